/*
 * Handles the server's check of a Remove Ads receipt. On success the activity marks ads removed,
 * the current user is saved again and a confirmation message shows. On failure a single-button
 * error dialog appears.
 */
package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.R;
import com.quabeto.talklife.SettingActivity;

import java.util.List;

import app.shared.common.base.MessageDialog;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/** A Remove Ads purchase the server found paid: ads are turned off for the user. */
public class VerifyAdsCallback extends ApiCallback<ApiResponse> {

    private final SettingActivity activity;
    public VerifyAdsCallback(SettingActivity activity, Context context, boolean showProgress, List<String> receipts) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        SettingActivity.markAdsRemoved(activity);
        AppConfigProvider provider = AppConfigProvider.getInstance(activity);
        // Saving after markAdsRemoved persists any change it made to the current user.
        provider.saveUser(provider.getCurrentUser());
        activity.showMessage(activity.getString(R.string.iap_ads_removed));
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        activity.hideLoading();
        // A null negative label and a null listener give a dialog with only the OK button and
        // nobody hearing the answer.
        activity.showDialog(new MessageDialog("Error", activity.getString(R.string.iap_restore_failed),
                activity.getString(R.string.str_ok), null, null));
    }
}
