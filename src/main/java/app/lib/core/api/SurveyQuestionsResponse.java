/*
 * Gson fills questions from the key "SurveyQuestions"; ConsentCallback passes this list to
 * SurveyManager.openSurvey.
 */
package app.lib.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.SurveyQuestion;

import java.util.List;

import app.shared.core.api.ApiResponse;

/**
 * The questions of the survey the user is asked to take; empty when none is due.
 */
public class SurveyQuestionsResponse extends ApiResponse {

    @SerializedName("SurveyQuestions")
    public List<SurveyQuestion> questions;
}
