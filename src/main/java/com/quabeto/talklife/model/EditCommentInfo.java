/*
 * Immutable pair of an id and the comment being edited; both are fixed at construction.
 */
package com.quabeto.talklife.model;

/**
 * The comment being edited in the post screen's input, with its id.
 */
public class EditCommentInfo {

    private final String id;
    private final BaseComment comment;

    public EditCommentInfo(String id, BaseComment comment) {
        this.id = id;
        this.comment = comment;
    }

    public String getId() {
        return id;
    }

    public BaseComment getComment() {
        return comment;
    }
}
