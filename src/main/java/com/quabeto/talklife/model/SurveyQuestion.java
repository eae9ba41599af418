/*
 * Gson reads one survey page into this class: its question, its numeric survey type and its answer
 * list. The screen changes the answers in place, and they go back with the page.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a survey: the question, the survey type it belongs to and its answers.
 */
public class SurveyQuestion {

    /** The survey a question belongs to, as the API numbers it. */
    public enum QuestionType {
        /**
         * Compare getQuestionType() with getValue(), not with ordinal(): SCREENING has value 1 but
         * ordinal 0.
         */
        SCREENING(1),
        BASELINE(2),
        DAILY(3),
        WEEKLY(4),
        HARVARD_AFTER_POSTING(5),
        CORNELL_AFTER_POSTING(6);

        private final int value;

        QuestionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @SerializedName("SurveyQuestionId")
    private String questionId;
    @SerializedName("Question")
    private String question;
    /**
     * Kept as a raw int, so a type number that the enum does not list still reads without an
     * error.
     */
    @SerializedName("QuestionType")
    private int questionType;
    /**
     * Can be null if the API leaves the key out. The setter lets the screen swap in a list it has
     * prepared itself.
     */
    @SerializedName("SurveyAnswers")
    private List<SurveyAnswer> surveyAnswers;

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestion() {
        return question;
    }

    public int getQuestionType() {
        return questionType;
    }

    public List<SurveyAnswer> getSurveyAnswers() {
        return surveyAnswers;
    }

    public void setSurveyAnswers(List<SurveyAnswer> surveyAnswers) {
        this.surveyAnswers = surveyAnswers;
    }
}
