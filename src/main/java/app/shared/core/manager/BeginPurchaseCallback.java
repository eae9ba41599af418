/*
 * Links a server request to the store purchase: it is the callback for a call that opens the
 * transaction, and on success it hands the saved activity, product and listener to
 * IapManager.purchase.
 */
package app.shared.core.manager;

import android.app.Activity;
import android.content.Context;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * Once the server has opened the purchase's transaction, starts the store's purchase flow; when
 * the server refuses, tells the listener -100.
 */
public class BeginPurchaseCallback extends ApiCallback<ApiResponse> {

    public final IapManager iapManager;
    public final Activity activity;
    public final String productId;
    public final IapManager.PurchaseListener listener;

    public BeginPurchaseCallback(IapManager iapManager, Context context, boolean showProgress, Activity activity,
                                 String productId, IapManager.PurchaseListener listener) {
        // The context and showProgress go to ApiCallback; the activity is kept apart because the
        // store's purchase flow is started from it.
        super(context, showProgress);
        this.iapManager = iapManager;
        this.activity = activity;
        this.productId = productId;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        iapManager.purchase(activity, productId, listener);
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        // Every server error, whatever its code or body, is reported the same way, with no
        // purchase.
        listener.onPurchaseResult(-100, null);
    }
}
