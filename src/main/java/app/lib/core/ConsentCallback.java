/*
 * On success it hides the loading view, opens the survey from the response's questions and closes
 * the consent screen. On error it only hides the loading view, so the user stays on the consent
 * screen to try again.
 */
package app.lib.core;

import android.content.Context;

import com.quabeto.talklife.InformedConsentActivity;

import app.lib.core.api.SurveyQuestionsResponse;
import app.shared.core.api.ApiCallback;
import app.shared.core.managers.SurveyManager;
import retrofit2.Call;

/**
 * After consent, opens the survey whose questions arrived and closes the consent screen.
 */
public class ConsentCallback extends ApiCallback<SurveyQuestionsResponse> {

    private final InformedConsentActivity activity;

    public ConsentCallback(InformedConsentActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<SurveyQuestionsResponse> call, SurveyQuestionsResponse response) {
        activity.hideLoading();
        SurveyManager.openSurvey(activity, response.questions);
        activity.finish();
    }

    @Override
    public void onError(Call<SurveyQuestionsResponse> call, int code, SurveyQuestionsResponse response) {
        activity.hideLoading();
    }
}
