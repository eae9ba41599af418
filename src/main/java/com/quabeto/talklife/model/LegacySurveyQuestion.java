/*
 * Gson reads each question into this class. The Type enum maps the API's numeric code onto a
 * constant, which tells the screen how to collect the answer.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A question of the legacy survey shown after posting: the first one comes with the post, the
 * follow-ups come with the answer to it.
 */
public class LegacySurveyQuestion implements Serializable {

    /** How the question is answered; the API sends the number. */
    public enum Type {
        /**
         * Gson matches an enum against its SerializedName text, so a JSON value of 2, read as "2",
         * becomes ONE_WORD. A code not listed here does not match any constant.
         */
        @SerializedName("0") NONE,
        @SerializedName("1") YES_NO,
        @SerializedName("2") ONE_WORD,
        @SerializedName("3") SLIDER
    }

    /**
     * The question id that the answer is sent back with.
     */
    @SerializedName("Id")
    private int id;
    @SerializedName("Question")
    private String question;
    @SerializedName("Description")
    private String description;
    @SerializedName("Type")
    private Type type;

    public int getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getDescription() {
        return description;
    }

    public Type getType() {
        return type;
    }
}
