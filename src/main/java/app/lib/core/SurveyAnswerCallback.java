/*
 * Works on the activity's shared questions list, which must hold at least the first question, or
 * subList(1, size) throws. Each answer response replaces everything after entry 0 with the new
 * follow-ups. If any follow-ups remain, the activity moves one question on and shows it; otherwise
 * it submits. On error, only the loading view goes.
 */
package app.lib.core;

import android.content.Context;

import com.quabeto.talklife.LegacySurveyActivity;

import app.lib.core.api.SurveyAnswerResponse;
import app.shared.core.api.ApiCallback;
import retrofit2.Call;

/**
 * Takes the follow-up questions that the legacy survey's first answer leads to and shows the
 * next one; with none, the survey is submitted as it is.
 */
public class SurveyAnswerCallback extends ApiCallback<SurveyAnswerResponse> {

    private final LegacySurveyActivity activity;

    public SurveyAnswerCallback(LegacySurveyActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<SurveyAnswerResponse> call, SurveyAnswerResponse response) {
        activity.hideLoading();
        // Answering the first question again replaces the follow-ups it led to before.
        activity.questions.subList(1, activity.questions.size()).clear();
        // A null list counts as no follow-ups.
        if (response.questions != null) {
            activity.questions.addAll(response.questions);
        }
        // A size above 1 means at least one follow-up arrived. For example, 3 returned questions
        // give a size of 4, and the index moves from the first question at 0 to 1.
        if (activity.questions.size() > 1) {
            activity.currentIndex++;
            activity.showQuestion();
        } else {
            activity.submitSurvey();
        }
    }

    @Override
    public void onError(Call<SurveyAnswerResponse> call, int code, SurveyAnswerResponse response) {
        activity.hideLoading();
    }
}
