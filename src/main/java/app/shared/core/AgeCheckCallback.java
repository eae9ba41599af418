/*
 * Handles refreshed user info on the main screen. The response user is saved first; then its age
 * string is parsed and checked, together with the confirmation flag, to decide whether to open the
 * under-16 notice. Errors are ignored.
 */
package app.shared.core;

import android.content.Context;
import android.text.TextUtils;

import com.quabeto.talklife.MainFeedActivity;
import com.quabeto.talklife.model.Users;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.UserInfoResponse;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/**
 * Rechecks an under-16 user against the server: the user is kept as the server has it, and one
 * still under 16 and unconfirmed gets the under-16 notice.
 */
public class AgeCheckCallback extends ApiCallback<UserInfoResponse> {

    public final MainFeedActivity activity;

    public AgeCheckCallback(MainFeedActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<UserInfoResponse> call, UserInfoResponse response) {
        Users user = response.user;
        if (user == null) {
            return;
        }
        AppConfigProvider.getInstance(activity).saveUser(user);
        // An empty age counts as 0, so a user with no age and no confirmation gets the notice. For
        // example, "15" unconfirmed opens it, while "15" confirmed does not.
        int age = TextUtils.isEmpty(user.getAge()) ? 0 : Integer.parseInt(user.getAge());
        if (age < 16 && !user.isIs16OrOverConfirmed()) {
            MainFeedActivity.startAgeNoticeBelow16(activity);
        }
    }

    @Override
    public void onError(Call<UserInfoResponse> call, int code, UserInfoResponse response) {
    }
}
