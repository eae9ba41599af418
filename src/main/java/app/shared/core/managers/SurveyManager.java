/*
 * Fetches the questions of a survey type through ApiClient and, on success, starts SurveyActivity
 * with them as a JSON extra. openSurvey is static so a caller that already holds questions can
 * start the screen without a request. Both paths end in the same empty check.
 */
package app.shared.core.managers;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.quabeto.talklife.SurveyActivity;
import com.quabeto.talklife.model.SurveyQuestion;

import java.util.List;

import app.lib.core.api.SurveyQuestionsResponse;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import retrofit2.Call;

/**
 * Opens the surveys: asks the server for the questions of a survey type and shows them.
 */
public class SurveyManager {

    private static SurveyManager instance;

    public static synchronized SurveyManager getInstance() {
        if (instance == null) {
            instance = new SurveyManager();
        }
        return instance;
    }

    /** Asks for the type's current survey and opens it; nothing opens when no question is due. */
    public void showSurvey(Activity activity, int questionType, boolean showProgress) {
        ApiClient.getInstance(activity).tryRequestSurvey(0, questionType,
                new ApiCallback<SurveyQuestionsResponse>(activity, showProgress) {
                    @Override
                    public void onSuccess(Call<SurveyQuestionsResponse> call, SurveyQuestionsResponse response) {
                        openSurvey(activity, response.questions);
                    }

                    @Override
                    public void onError(Call<SurveyQuestionsResponse> call, int code, SurveyQuestionsResponse response) {
                    }
                });
    }

    /** Starts the survey screen with these questions, if there are any. */
    public static void openSurvey(Activity activity, List<SurveyQuestion> questions) {
        if (questions == null || questions.isEmpty()) {
            return;
        }
        // The list travels as a Gson JSON string under this key, so SurveyActivity has to read the
        // same key and parse it back into SurveyQuestion objects.
        activity.startActivity(new Intent(activity, SurveyActivity.class)
                .putExtra("talklife.intent.survey_questions", new Gson().toJson(questions)));
    }
}
