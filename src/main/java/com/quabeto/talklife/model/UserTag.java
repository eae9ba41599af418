package com.quabeto.talklife.model;

/**
 * A mention in the comment being written: the shown key (e.g. "@Ann") at its position, and the
 * "@+{json}" value that replaces it when the comment is sent.
 */
public class UserTag {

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
