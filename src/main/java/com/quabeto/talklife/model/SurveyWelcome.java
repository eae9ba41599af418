package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

/**
 * The welcome shown before a survey: a subject and an HTML description.
 */
public class SurveyWelcome {

    @SerializedName("SurveyWelcomeSubject")
    private String surveyWelcomeSubject;
    @SerializedName("SurveyWelcomeDesc")
    private String surveyWelcomeDesc;

    public String getSurveyWelcomeSubject() {
        return surveyWelcomeSubject;
    }

    public String getSurveyWelcomeDesc() {
        return surveyWelcomeDesc;
    }
}
