/*
 * Callback for sending a survey page's answers. Both handlers are empty, so nothing in the survey
 * flow depends on the reply.
 */
package d.e.a;

import android.content.Context;

import com.quabeto.talklife.SurveyActivity;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * Sends a survey page's answers; the survey moves on without waiting, so the answer is not used.
 */
public class SurveyRequestCallback extends ApiCallback<ApiResponse> {

    /**
     * Held for the survey screen, though neither handler reads it.
     */
    public final SurveyActivity activity;

    public SurveyRequestCallback(SurveyActivity activity, Context context, boolean showProgress) {
        // showProgress is passed to ApiCallback, which decides whether a progress indicator shows
        // while the request runs.
        super(context, showProgress);
        this.activity = activity;
    }

    /**
     * Empty on purpose: the survey has already moved on, and on error nothing is retried.
     */
    @Override
    public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
    }

    @Override
    public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
    }
}
