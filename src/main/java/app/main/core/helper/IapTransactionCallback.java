package app.main.core.helper;

import android.app.Activity;
import android.content.Context;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import app.shared.core.manager.IapManager;
import retrofit2.Call;

/**
 * Once the server has opened the purchase, runs the store's purchase flow for the product; if the
 * server refused, the listener hears -100.
 */
public class IapTransactionCallback extends ApiCallback<ApiResponse> {

    private final IapManager iapManager;
    private final String productId;
    private final Activity activity;
    private final IapManager.PurchaseListener listener;

    public IapTransactionCallback(IapManager iapManager, Context context, boolean showProgress, String productId,
                                  Activity activity, IapManager.PurchaseListener listener) {
        super(context, showProgress);
        this.iapManager = iapManager;
        this.productId = productId;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        iapManager.purchase(activity, productId, listener);
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        listener.onPurchaseResult(-100, null);
    }
}
