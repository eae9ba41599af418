/*
 * Handles the reply to reloading the current user. Success rebuilds the settings screen, and
 * failure only clears the loading indicator.
 */
package app.shared.common;

import android.content.Context;

import com.quabeto.talklife.SettingActivity;
import com.quabeto.talklife.model.Users;

import app.shared.core.api.ApiCallback;
import retrofit2.Call;

/** The user reloaded from the server (ApiClient keeps it): the settings are rebuilt from it. */
public class RefreshUserCallback extends ApiCallback<Users> {

    private final SettingActivity activity;

    public RefreshUserCallback(SettingActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<Users> call, Users response) {
        // The response object itself is not read here.
        SettingActivity.refreshActivity(activity);
    }

    @Override
    public void onError(Call<Users> call, int code, Users response) {
        // A failed reload leaves the settings showing their current values.
        activity.hideLoading();
    }
}
