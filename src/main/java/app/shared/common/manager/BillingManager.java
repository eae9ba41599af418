/*
 * Wraps a single BillingClient for the app, created once from the application context. Every
 * public call first goes through connect, which reuses a ready client or starts a connection and
 * then continues in its listener; a failed connection is passed on as the answer. purchase looks
 * up the product's details, keeps the caller's callback in pendingCallback and launches the store
 * flow. The store answers later through onPurchasesUpdated, which hands the result to that
 * callback once and clears it. Because the callback is a single field, a newer purchase replaces
 * an older pending one.
 */
package app.shared.common.manager;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.shared.core.manager.ChatManager;

/**
 * Google Play Billing for the settings screen: connects to the store when needed, lists the user's
 * in-app purchases and buys a product. Where there is no store, the connection fails and every
 * call answers with that failure, so nothing is bought.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /** The outcome of a purchase: a BillingResponseCode and, on success, the purchase. */
    public interface BillingCallback {
        void onResult(int responseCode, Purchase purchase);
    }

    private interface ConnectionListener {
        void onConnected(BillingResult result);
    }

    /**
     * Created lazily by getInstance, which is synchronized so two threads can't build two clients.
     */
    private static BillingManager instance;

    public final Context context;
    public final BillingClient billingClient;
    /** The purchase flow under way, which hears the store's answer. */
    public BillingCallback pendingCallback;

    private BillingManager(Context context) {
        // The application context is kept so the singleton doesn't hold on to whichever screen
        // first asked for it.
        this.context = context.getApplicationContext();
        // The manager listens to its own client, so every purchase update arrives in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this.context).setListener(this).enablePendingPurchases().build();
    }

    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }
        return instance;
    }

    public void log(String message, ChatManager.Severity severity) {
        ChatManager.getInstance(context).log(message, severity);
    }

    private void connect(ConnectionListener listener) {
        // A ready client answers at once with a built OK result, so callers handle both paths the
        // same way.
        if (billingClient.isReady()) {
            listener.onConnected(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The setup result, OK or not, is passed straight on; each caller decides what a
                // failure means.
                listener.onConnected(result);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** Lists the user's in-app purchases; a failed connection is answered with its result and no purchases. */
    public void queryInventory(PurchasesResponseListener listener) {
        connect(result -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // A fresh ArrayList is passed, so the listener gets a non-null empty list on
                // failure.
                listener.onQueryPurchasesResponse(result, new ArrayList<>());
                return;
            }
            billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, listener);
        });
    }

    /** Starts the store's purchase flow for an in-app product; the callback hears how it ended. */
    public void purchase(Activity activity, String productId, BillingCallback callback) {
        connect(result -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // A failed connection answers with its own code and no purchase.
                callback.onResult(result.getResponseCode(), null);
                return;
            }
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build()))
                    .build();
            billingClient.queryProductDetailsAsync(params, (detailsResult, details) -> {
                // Both a failed lookup and an OK lookup that finds nothing end here. An OK but
                // empty result, such as an unknown product id, is reported as ITEM_UNAVAILABLE; a
                // failure keeps its own code.
                if (detailsResult.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()) {
                    callback.onResult(details.isEmpty() && detailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            ? BillingClient.BillingResponseCode.ITEM_UNAVAILABLE : detailsResult.getResponseCode(), null);
                    return;
                }
                // Stored before launching, so the store's answer, which arrives through
                // onPurchasesUpdated, reaches this callback.
                pendingCallback = callback;
                BillingFlowParams flow = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details.get(0)).build()))
                        .build();
                BillingResult launch = billingClient.launchBillingFlow(activity, flow);
                if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // When the launch fails, the stored callback is cleared so a later update
                    // can't reach it, and it hears the launch code here instead.
                    pendingCallback = null;
                    callback.onResult(launch.getResponseCode(), null);
                }
            });
        });
    }

    /** The store's answer to the purchase flow under way. */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Read and cleared before the call, so the callback runs at most once per flow, even if it
        // starts another purchase.
        BillingCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            // Only the first purchase is passed on; a null or empty list gives a null purchase.
            callback.onResult(result.getResponseCode(), purchases == null || purchases.isEmpty() ? null : purchases.get(0));
        }
    }
}
