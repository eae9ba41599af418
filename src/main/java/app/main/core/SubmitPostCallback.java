/*
 * Handles the result of sending a post from the write screen. On success it passes the server's
 * follow-up fields and the user's survey opt-in to WritePostActivity.checkCrisisSurvey; on failure
 * it shows the server's message.
 */
package app.main.core;

import android.content.Context;

import com.quabeto.talklife.R;
import com.quabeto.talklife.WritePostActivity;
import com.quabeto.talklife.model.Users;

import app.main.core.api.PostResponse;
import app.shared.core.api.ApiCallback;
import app.shared.core.manager.AppConfigProvider;
import retrofit2.Call;

/**
 * Hears the new post's answer: runs the crisis and survey follow-up the server asks for, which
 * closes the write screen.
 */
public class SubmitPostCallback extends ApiCallback<PostResponse> {

    private final WritePostActivity activity;

    public SubmitPostCallback(WritePostActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<PostResponse> call, PostResponse response) {
        activity.hideLoading();
        // With no stored user, the survey opt-in counts as false.
        Users user = AppConfigProvider.getInstance(context).getCurrentUser();
        WritePostActivity.checkCrisisSurvey(activity, response.surveyProvider, response.priSurvey,
                response.goToCrisis, response.hasSelfHarmSurvey, user != null && user.isSurveyOptIn(),
                response.hasSelfHarmSurvey);
    }

    @Override
    public void onError(Call<PostResponse> call, int code, PostResponse response) {
        activity.hideLoading();
        // A missing response or message falls back to the generic failure text.
        activity.showMessage(response != null && response.message != null
                ? response.message : activity.getString(R.string.msg_post_failed));
    }
}
