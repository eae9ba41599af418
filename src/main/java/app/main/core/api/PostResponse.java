/*
 * A Gson reply type whose fields are filled from the named JSON keys; SubmitPostCallback reads its
 * crisis and survey fields to choose what follows the post. Missing booleans read as false and
 * missing objects as null.
 */
package app.main.core.api;

import com.google.gson.annotations.SerializedName;
import com.quabeto.talklife.model.LegacySurveyQuestion;
import com.quabeto.talklife.model.QuestionDTO;
import com.quabeto.talklife.model.SurveyProvider;

import app.shared.core.api.ApiResponse;

/**
 * The answer to a new or edited post: the stored post and what should follow it (crisis support,
 * the self-harm survey or the older survey's question).
 */
public class PostResponse extends ApiResponse {

    @SerializedName("Question")
    public QuestionDTO question;
    @SerializedName("GoToCrisis")
    public boolean goToCrisis;
    @SerializedName("HasSelfHarmSurvey")
    public boolean hasSelfHarmSurvey;
    @SerializedName("SurveyProvider")
    public SurveyProvider surveyProvider;
    @SerializedName("PriSurvey")
    public LegacySurveyQuestion priSurvey;
}
