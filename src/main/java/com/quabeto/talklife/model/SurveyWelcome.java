/*
 * Gson reads the survey welcome text into this class, which is Serializable so it can be passed to
 * the screen that shows it.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The welcome shown before a survey: a subject and an HTML description.
 */
public class SurveyWelcome implements Serializable {

    @SerializedName("SurveyWelcomeSubject")
    private String surveyWelcomeSubject;
    /**
     * HTML text, which has to be rendered as HTML and not set as plain text.
     */
    @SerializedName("SurveyWelcomeDesc")
    private String surveyWelcomeDesc;

    public String getSurveyWelcomeSubject() {
        return surveyWelcomeSubject;
    }

    public String getSurveyWelcomeDesc() {
        return surveyWelcomeDesc;
    }
}
