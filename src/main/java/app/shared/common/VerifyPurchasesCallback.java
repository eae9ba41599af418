/*
 * Handles the server's check of restored purchase receipts. Success starts a reload of the current
 * user; failure shows an error dialog.
 */
package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.R;
import com.quabeto.talklife.SettingActivity;

import java.util.List;

import app.shared.common.base.MessageDialog;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/** Restored purchases the server found paid: the user is reloaded to get what they grant. */
public class VerifyPurchasesCallback extends ApiCallback<ApiResponse> {

    private final SettingActivity activity;
    public VerifyPurchasesCallback(SettingActivity activity, Context context, boolean showProgress, List<String> receipts) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        // The loading view is not cleared here; success goes straight on to refreshUser.
        SettingActivity.refreshUser(activity);
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        // The loading view is cleared first. The dialog has only an OK button and no listener.
        activity.hideLoading();
        activity.showDialog(new MessageDialog("Error", activity.getString(R.string.iap_restore_failed),
                activity.getString(R.string.str_ok), null, null));
    }
}
