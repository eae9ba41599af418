/*
 * Records one mention in the comment box. The public fields are changed in place as the text
 * around them is edited.
 */
package com.quabeto.talklife.model;

/**
 * A mention typed into a comment: the shown text (key) at a position and length in the input, and
 * the tag text (value) that replaces it when the comment is sent.
 */
public class UserTag {
    /**
     * The mention's start index and length in the input text, so the range [position, position +
     * length) is swapped for value when the comment is sent. Both must be updated when text is
     * inserted before the mention.
     */
    public int position;
    public int length;
    public String key;
    public String value;

    public UserTag(int position, int length, String key, String value) {
        this.position = position;
        this.length = length;
        this.key = key;
        this.value = value;
    }
}
