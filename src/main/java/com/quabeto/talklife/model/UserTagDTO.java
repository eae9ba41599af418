/*
 * Gson reads a tag's Id and Name keys into these fields through its default case-insensitive name
 * matching only if a naming policy is set, so read it with the parser that produces it.
 */
package com.quabeto.talklife.model;

import java.io.Serializable;

/**
 * A user tagged in a post's text, read from the tag's {"Id", "Name"} JSON.
 */
public class UserTagDTO implements Serializable {
    public String id;
    public String name;
}
