package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

/**
 * A top-level comment (answer) on a post.
 */
public class MainComment extends BaseComment {

    @SerializedName("QuestionId")
    private String questionId;

    public String getQuestionId() {
        return questionId;
    }
}
