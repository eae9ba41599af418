/*
 * Gson reads a top-level comment into this class, which adds the post it belongs to and its reply
 * summary to the fields BaseComment holds.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

/**
 * A top-level comment on a post, with the count and time of its replies.
 */
public class MainComment extends BaseComment {

    /**
     * The id of the post this comment is on.
     */
    @SerializedName("QuestionId")
    private String questionId;
    /**
     * Has a setter so the list can update the count locally when a reply is added or removed.
     */
    @SerializedName("ReplyCount")
    private int replyCount;
    /**
     * Kept as the text the API sends. It is not parsed here, so callers that compare times must
     * parse it themselves.
     */
    @SerializedName("LatestRepliedAt")
    private String latestRepliedAt;

    public String getQuestionId() {
        return questionId;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getLatestRepliedAt() {
        return latestRepliedAt;
    }

    public void setLatestRepliedAt(String latestRepliedAt) {
        this.latestRepliedAt = latestRepliedAt;
    }
}
