/*
 * Handles the server's answer to sign-out. Only a successful reply logs the user out locally.
 */
package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.SettingActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/** The server has ended the session: the user is signed out here too. */
public class SignOutCallback extends ApiCallback<ApiResponse> {

    private final SettingActivity activity;

    public SignOutCallback(SettingActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
        activity.logout();
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
        // When the server call fails, the user stays signed in on this device and only the loading
        // view is cleared.
        activity.hideLoading();
    }
}
