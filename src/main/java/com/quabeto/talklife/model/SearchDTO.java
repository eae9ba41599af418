/*
 * Pairs each keyword search result with its kind so that one list can hold every kind. The fields
 * are final, so a row cannot change after it is built.
 */
package com.quabeto.talklife.model;

/**
 * One row of the keyword search: a user, blog, post, answer or viewed profile, and whether it is
 * hidden from the signed-in user.
 */
public class SearchDTO {

    /**
     * Tells the list how to read and draw the object that the row holds.
     */
    public enum eSearchDTOType {
        USER, BLOG, QUESTION, ANSWER, VIEWER_PROFILE
    }

    private final eSearchDTOType type;
    /**
     * Typed as Object, so callers must cast it to the class that matches type before using it.
     */
    private final Object object;
    /**
     * Set when the row is built, for example from a user's hide check, so the list can leave
     * hidden rows out.
     */
    private final boolean hide;

    public SearchDTO(eSearchDTOType type, Object object, boolean hide) {
        this.type = type;
        this.object = object;
        this.hide = hide;
    }

    public eSearchDTOType getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }

    public boolean isHide() {
        return hide;
    }
}
