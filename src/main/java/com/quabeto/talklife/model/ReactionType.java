/*
 * Maps each reaction onto the number the API expects.
 */
package com.quabeto.talklife.model;

/**
 * The reactions a user can put on a post; the value is what the API's react call sends.
 */
public enum ReactionType {
    /**
     * The numbers are part of the API contract, so a constant's value must not be changed, and a
     * new reaction needs a number the API knows.
     */
    HEART(1), STAR(2);

    private final int value;

    ReactionType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
