/*
 * Mutable month and year holder for a list heading; both start at 0 until set.
 */
package com.quabeto.talklife.model;

/**
 * A month heading between posts in the own-posts and diary lists.
 */
public class FeedTimeHeader {

    private int month;
    private int year;

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
