/*
 * Handles the server's answer to an account deletion: success goes straight to the activity's
 * logout, while failure hides loading and shows the server's message if there is one.
 */
package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.SettingActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/** The account is deleted: the user is signed out. */
public class DeleteAccountCallback extends ApiCallback<ApiResponse> {

    private final SettingActivity activity;

    public DeleteAccountCallback(SettingActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        activity.logout();
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        activity.hideLoading();
        // A failure with no body or no message only hides loading.
        if (response != null && response.message != null) {
            activity.showMessage(response.message);
        }
    }
}
