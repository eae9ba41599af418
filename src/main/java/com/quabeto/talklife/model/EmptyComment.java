package com.quabeto.talklife.model;

/**
 * The placeholder entry a post's comment list shows when it has no comments.
 */
public class EmptyComment {
}
