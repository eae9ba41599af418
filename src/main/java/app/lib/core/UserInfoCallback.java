/*
 * Stores the user from a successful response through AppConfigProvider, using the activity as
 * context. Failures are ignored, and the stored user stays as it was.
 */
package app.lib.core;

import android.app.Activity;
import android.content.Context;

import com.quabeto.talklife.model.Users;

import app.shared.core.api.ApiCallback;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/**
 * Keeps the signed-in user as the server sent it, so the help screen's links use the current
 * account.
 */
public class UserInfoCallback extends ApiCallback<Users> {

    public final Activity activity;

    public UserInfoCallback(Activity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<Users> call, Users user) {
        AppConfigProvider.getInstance(activity).saveUser(user);
    }

    @Override
    public void onError(Call<Users> call, int code, Users response) {
    }
}
