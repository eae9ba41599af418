/*
 * Gson reads an answer into this class, together with the user's selection and typed text. The
 * survey screen changes those two fields, and the whole object goes back to the API as it is, so
 * every serialized field takes part in the round trip.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

/**
 * One answer of a survey question and the user's choice or input for it; sent back as it is. A
 * next question id of "-1" goes to the next page, "0" ends the survey.
 */
public class SurveyAnswer {

    /** How the answer is given: picked alone or with others, picked with text, typed, or a time. */
    public enum AnswerType {
        /**
         * The numbers match what the API sends in AnswerType, and the int field below is compared
         * with getValue().
         */
        SINGLE_CHOICE(1),
        MULTIPLE_CHOICE(2),
        FREE(3),
        FREE_TEXT(4),
        CHOOSE_TIME(5);

        private final int value;

        AnswerType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @SerializedName("SurveyAnswerId")
    private String answerId;
    @SerializedName("SurveyQuestionId")
    private String questionId;
    @SerializedName("Answer")
    private String answer;
    /**
     * Kept as a raw int. Compare it with AnswerType.X.getValue(), because a number the enum does
     * not list still reads without an error.
     */
    @SerializedName("AnswerType")
    private int answerType;
    /**
     * The next question to show. "-1" moves on to the next page and "0" ends the survey.
     */
    @SerializedName("NextSurveyQuestionId")
    private String nextSurveyQuestionId;
    /**
     * Starts with what the API sent and is changed by the screen as the user picks. It is sent
     * back as IsSelected.
     */
    @SerializedName("IsSelected")
    private boolean selected;
    /**
     * The text typed for a FREE answer, or null if nothing was typed.
     */
    @SerializedName("UserInput")
    private String userInput;

    public String getAnswer() {
        return answer;
    }

    public int getAnswerType() {
        return answerType;
    }

    public String getNextSurveyQuestionId() {
        return nextSurveyQuestionId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getUserInput() {
        return userInput;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }
}
