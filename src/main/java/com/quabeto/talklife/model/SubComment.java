/*
 * Gson reads a reply to a comment into this class, adding the link to its parent.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

/**
 * A reply to a comment; AnswerId names the comment it replies to.
 */
public class SubComment extends BaseComment {

    /**
     * The Java name differs from the JSON key: AnswerId is the id of the MainComment this replies
     * to.
     */
    @SerializedName("AnswerId")
    private String mainCommentId;

    public String getMainCommentId() {
        return mainCommentId;
    }
}
