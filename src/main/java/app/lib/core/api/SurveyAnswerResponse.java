/*
 * Gson maps the JSON key "Questions" into questions. A missing key leaves it null, which
 * SurveyAnswerCallback treats as no follow-ups.
 */
package app.lib.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.LegacySurveyQuestion;

import java.util.List;

import app.shared.core.api.ApiResponse;

/**
 * The follow-up questions that the answer to a legacy survey's first question leads to.
 */
public class SurveyAnswerResponse extends ApiResponse {

    @SerializedName("Questions")
    public List<LegacySurveyQuestion> questions;
}
