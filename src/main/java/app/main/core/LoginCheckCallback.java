/*
 * Turns the server's answer about the current user into one of three outcomes on the diary screen:
 * a suspended dialog, a not-allowed dialog, or the write screen opened for a private post. Every
 * outcome hides the loading indicator first, and among errors only an unauthorised answer asks the
 * user to sign in.
 */
package app.main.core;

import android.content.Context;
import android.content.Intent;

import com.quabeto.talklife.PrivateDiaryActivity;
import com.quabeto.talklife.WritePostActivity;
import com.quabeto.talklife.model.Users;

import app.shared.core.api.ApiCallback;
import retrofit2.Call;

/**
 * Hears the session check of the diary's New button: a user who may write starts a private post,
 * whose result (request 5) reloads the diary.
 */
public class LoginCheckCallback extends ApiCallback<Users> {

    private final PrivateDiaryActivity activity;

    public LoginCheckCallback(PrivateDiaryActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<Users> call, Users user) {
        activity.hideLoading();
        // Suspension is tested before permission, so a user who is both suspended and not allowed
        // sees only the suspended dialog.
        if (user.isSuspended()) {
            activity.showSuspendedDialog();
        } else if (!user.isAllowToUseApp()) {
            activity.showNotAllowedDialog();
        } else {
            activity.startActivityForResult(new Intent(activity, WritePostActivity.class)
                    .putExtra("IS_PRIVATE_POST", true), 5);
        }
    }

    @Override
    public void onError(Call<Users> call, int code, Users response) {
        activity.hideLoading();
        if (code == 401) {
            activity.showLoginRequired();
        }
    }
}
