/*
 * Saves the user returned by the confirmation request and finishes the given activity, which ends
 * the notice screen. On error it shows the server's message or a fallback string and leaves the
 * activity open.
 */
package app.shared.core;

import android.content.Context;

import com.quabeto.talklife.R;
import com.quabeto.talklife.model.Users;

import app.shared.core.api.ApiCallback;
import app.shared.core.base.BaseActivity;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/**
 * The answer to the over-16 confirmation: the confirmed user is kept and the notice closes, so the
 * app goes on; a failure is shown and the notice stays.
 */
public class AgeOver16Callback extends ApiCallback<Users> {

    public final BaseActivity activity;

    public AgeOver16Callback(BaseActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<Users> call, Users user) {
        // Uses the context passed to the constructor and held by ApiCallback, not the activity
        // field.
        AppConfigProvider.getInstance(context).saveUser(user);
        activity.finish();
    }

    @Override
    public void onError(Call<Users> call, int code, Users response) {
        // A null body or a null message falls back to the local failure string.
        activity.showMessage(response != null && response.message != null
                ? response.message : activity.getString(R.string.age_notice_failed));
    }
}
