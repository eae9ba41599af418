/*
 * Plain mutable holder for an unfinished comment: its comment id, its text, the post it belongs to
 * through questionID, a createdAt value, the tagged users and curtag. Every field except
 * questionID can change after creation. The tag list is stored as passed, without copying.
 */
package com.quabeto.talklife.model;

import java.util.List;

/**
 * An unsent comment kept for a post until it is sent or cleared, with its mentions.
 */
public class DraftComment {
    private String commentID;
    private String content;
    /**
     * Has no setter, so a draft stays with the post it was made for.
     */
    private String questionID;
    private long createdAt;
    private List<UserTag> userTags;
    private int curtag;

    public DraftComment(String commentID, String content, String questionID, long createdAt, List<UserTag> userTags, int curtag) {
        this.commentID = commentID;
        this.content = content;
        this.questionID = questionID;
        this.createdAt = createdAt;
        // Keeps the caller's list itself, so later changes the caller makes to that list show in
        // the draft.
        this.userTags = userTags;
        this.curtag = curtag;
    }

    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getQuestionID() {
        return questionID;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public List<UserTag> getUserTags() {
        return userTags;
    }

    public void setUserTags(List<UserTag> userTags) {
        this.userTags = userTags;
    }

    public int getCurtag() {
        return curtag;
    }

    public void setCurtag(int curtag) {
        this.curtag = curtag;
    }
}
