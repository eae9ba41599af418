/*
 * Finishes a purchase on the settings screen once the server call returns. Success removes the
 * stored purchase, marks ads as removed, saves the current user again and shows a confirmation. An
 * error hides loading and shows a message dialog.
 */
package app.shared.common;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.quabeto.talklife.R;
import com.quabeto.talklife.SettingActivity;

import app.shared.common.base.MessageDialog;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/**
 * The server has granted a Remove Ads purchase: the purchase kept for retrying is dropped and ads
 * are turned off. When it refuses, the purchase stays kept and an error shows.
 */
public class CompletePurchaseCallback extends ApiCallback<ApiResponse> {

    private final SettingActivity activity;
    private final Purchase purchase;

    public CompletePurchaseCallback(SettingActivity activity, Context context, boolean showProgress, Purchase purchase) {
        super(context, showProgress);
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        AppConfigProvider provider = AppConfigProvider.getInstance(activity);
        // Matched by order id, so only this purchase is dropped from the kept list.
        provider.removePurchasedItem(purchase.getOrderId());
        SettingActivity.markAdsRemoved(activity);
        provider.saveUser(provider.getCurrentUser());
        activity.showMessage(activity.getString(R.string.iap_ads_removed));
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        // The dialog has a single OK button with no action attached.
        activity.hideLoading();
        activity.showDialog(new MessageDialog("Error", activity.getString(R.string.iap_error_purchase),
                activity.getString(R.string.str_ok), null, null));
    }
}
