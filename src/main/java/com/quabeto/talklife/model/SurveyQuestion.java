package com.quabeto.talklife.model;

/**
 * A survey question; its type tells which survey it belongs to.
 */
public class SurveyQuestion {

    /** The surveys, by the number the server uses. */
    public enum QuestionType {
        SCREENING(1), BASELINE(2), DAILY(3), WEEKLY(4), HARVARD_AFTER_POSTING(5), CORNELL_AFTER_POSTING(6);

        private final int value;

        QuestionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
