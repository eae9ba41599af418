/*
 * Immutable entry placed in the comment list below a main comment's replies. mainCommentId ties it
 * to that comment, and every field is fixed at construction.
 */
package com.quabeto.talklife.model;

/**
 * The list entry under a comment's replies: LOAD fetches more, OPEN shows the cached ones again,
 * HIDE collapses them. count is how many replies it stands for.
 */
public class ControlSubComment {

    public enum ControlType {
        LOAD, OPEN, HIDE
    }

    private final ControlType controlType;
    private final String mainCommentId;
    private final int count;
    /**
     * Passed through as given; nothing here parses it.
     */
    private final String latestRepliedAt;

    public ControlSubComment(ControlType controlType, String mainCommentId, int count, String latestRepliedAt) {
        this.controlType = controlType;
        this.mainCommentId = mainCommentId;
        this.count = count;
        this.latestRepliedAt = latestRepliedAt;
    }

    public ControlType getControlType() {
        return controlType;
    }

    public String getMainCommentId() {
        return mainCommentId;
    }

    public int getCount() {
        return count;
    }

    public String getLatestRepliedAt() {
        return latestRepliedAt;
    }
}
