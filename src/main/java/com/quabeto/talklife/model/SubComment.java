package com.quabeto.talklife.model;

/**
 * A reply to a comment. Its members come with the comment screen.
 */
public class SubComment {
}
