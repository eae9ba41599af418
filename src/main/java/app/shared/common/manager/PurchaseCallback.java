/*
 * Bridges the server's purchase-begin request to the billing flow. The constructor captures
 * everything the store purchase needs, so onSuccess can hand the activity, product and listener
 * straight to BillingManager.purchase, while onError reports -100 with no data to the same
 * listener.
 */
package app.shared.common.manager;

import android.app.Activity;
import android.content.Context;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * The server's answer to a purchase's begin call: once opened, the store's purchase flow starts;
 * when refused, the purchase ends with -100.
 */
public class PurchaseCallback extends ApiCallback<ApiResponse> {

    private final BillingManager billingManager;
    private final Activity activity;
    private final String productId;
    /**
     * Passed on to purchase on success and called directly on error, so it hears the outcome
     * either way and must accept both.
     */
    private final BillingManager.BillingCallback listener;

    public PurchaseCallback(BillingManager billingManager, Context context, boolean showProgress, Activity activity,
                            String productId, BillingManager.BillingCallback listener) {
        super(context, showProgress);
        this.billingManager = billingManager;
        this.activity = activity;
        this.productId = productId;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        billingManager.purchase(activity, productId, listener);
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        listener.onResult(-100, null);
    }
}
