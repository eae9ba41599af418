/*
 * Wraps one BillingClient, built on the application context with this object as its purchase
 * listener, behind a lazily created singleton. Both public operations go through connect, which
 * runs the task at once when the client is ready and otherwise after startConnection reports; a
 * failing result is passed down as an error instead of a query. A purchase first looks up the
 * product's details, then stores the caller's listener in pendingPurchase and launches the store's
 * flow. The outcome later arrives in onPurchasesUpdated, which takes that listener and clears it.
 * Only one listener is held, so starting a second purchase before the first ends replaces it.
 */
package app.shared.core.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play in-app purchases through the billing library: owned items and the purchase flow.
 * Where no store is installed the library reports billing unavailable, so nothing is bought.
 */
public class IapManager implements PurchasesUpdatedListener {

    /** The outcome of a purchase: a billing response code (0 OK) and the purchase when it went through. */
    public interface PurchaseListener {
        /**
         * purchase is null whenever responseCode is not OK, and the code can come from setup, the
         * details query or the launch, as well as from the store's final answer.
         */
        void onPurchaseResult(int responseCode, Purchase purchase);
    }

    /**
     * Work that waits until the billing connection is settled; setup carries OK or the code that
     * ended the attempt.
     */
    private interface Connected {
        void run(BillingResult setup);
    }

    private static IapManager instance;

    public final Context context;
    private final BillingClient billingClient;
    /**
     * The listener of the flow now on screen. It is set just before the launch and cleared when
     * the launch fails or when onPurchasesUpdated reports.
     */
    private PurchaseListener pendingPurchase;

    private IapManager(Context context) {
        // The application context is kept so that the singleton never holds an activity alive.
        this.context = context.getApplicationContext();
        // The billing library needs enablePendingPurchases before build, and this object receives
        // every purchase update.
        billingClient = BillingClient.newBuilder(this.context).setListener(this).enablePendingPurchases().build();
    }

    public static synchronized IapManager getInstance(Context context) {
        if (instance == null) {
            instance = new IapManager(context);
        }
        return instance;
    }

    /**
     * Writes to logcat under the tag IapManager, with the severity's string form placed before the
     * message.
     */
    public void log(String message, ChatManager.Severity severity) {
        Log.d("IapManager", severity + ": " + message);
    }

    /** The user's owned in-app items; an empty list with the failing result when the store can't answer. */
    public void queryPurchases(PurchasesResponseListener listener) {
        connect(setup -> {
            if (setup.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // An empty list, never null, so callers read a failure the same way as an empty
                // answer and tell them apart only by the result code.
                listener.onQueryPurchasesResponse(setup, new ArrayList<>());
                return;
            }
            // Only INAPP products are asked for, so subscriptions are not listed.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP).build(), listener);
        });
    }

    /** Runs the store's purchase flow for productId; the listener hears how it ended. */
    public void purchase(Activity activity, String productId, PurchaseListener listener) {
        connect(setup -> {
            if (setup.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                listener.onPurchaseResult(setup.getResponseCode(), null);
                return;
            }
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build();
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                    .setProductList(Collections.singletonList(product)).build(), (result, details) -> {
                // Details come back empty when the store does not know productId; that case is
                // reported as ITEM_UNAVAILABLE, while a failing query passes its own code.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()) {
                    listener.onPurchaseResult(result.getResponseCode() != BillingClient.BillingResponseCode.OK
                            ? result.getResponseCode() : BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, null);
                    return;
                }
                // Set before the launch because onPurchasesUpdated can find the caller only
                // through this field.
                pendingPurchase = listener;
                BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                        Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details.get(0)).build())).build();
                BillingResult launch = billingClient.launchBillingFlow(activity, params);
                // A flow that never opened sends no update, so the listener is cleared and told
                // now.
                if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    pendingPurchase = null;
                    listener.onPurchaseResult(launch.getResponseCode(), null);
                }
            });
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Taking the listener and clearing it first means each purchase is reported once, and
        // updates that arrive with nothing pending are dropped.
        PurchaseListener listener = pendingPurchase;
        pendingPurchase = null;
        if (listener == null) {
            return;
        }
        // Only the first purchase is passed on, since each flow offers a single product; a
        // cancelled flow arrives here as USER_CANCELED with no purchase.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            listener.onPurchaseResult(BillingClient.BillingResponseCode.OK, purchases.get(0));
        } else {
            listener.onPurchaseResult(result.getResponseCode(), null);
        }
    }

    private void connect(Connected task) {
        if (billingClient.isReady()) {
            // A ready client skips setup, and the task sees a built OK result.
            task.run(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                task.run(result);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnection is tried here; the client is no longer ready, so the next call
                // to connect starts a new one.
                task.run(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build());
            }
        });
    }
}
