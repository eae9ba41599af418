/*
 * Pairs an answer's id with the sub-comment replies under it, as Gson reads them from the
 * "AnswerId" and "Replies" keys. The getters and setters expose the same public fields, and
 * replies stays null when that key is absent.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RepliesByAnswerIdDTO {
    @SerializedName("AnswerId")
    public String answerId;
    @SerializedName("Replies")
    public List<SubComment> replies;

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public List<SubComment> getReplies() {
        return replies;
    }

    public void setReplies(List<SubComment> replies) {
        this.replies = replies;
    }

}
