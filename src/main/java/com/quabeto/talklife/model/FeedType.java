/*
 * Maps each post kind to its numeric FeedTypeId and back.
 */
package com.quabeto.talklife.model;

/**
 * What a post is made of; its value is the post's FeedTypeId.
 */
public enum FeedType {
    TEXT(0), PHOTO(1);

    private final int value;

    FeedType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type with this FeedTypeId, or null when none has it. */
    public static FeedType valueOf(int value) {
        for (FeedType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
