/*
 * Names the events posted on the app's EventBus.
 */
package com.quabeto.talklife.model;

/**
 * The app-wide events posted on the EventBus. Some carry one value with them, set just before
 * posting and read by the subscriber.
 */
public enum EventBusType {
    NOTIFY_HAS_NEW_MESSAGE,
    NOTIFY_SHOW_SELF_HARM_SURVEY_INTRO_AFTER_20s,
    NOTIFY_SHOW_SELF_HARM_SURVEY_AFTER_20s,
    NOTIFY_SHOW_SELF_HARM_SURVEY,
    NOTIFY_SHOW_SCREEN_SURVEY,
    NOTIFY_SHOW_BASELINE_SURVEY,
    NOTIFY_SHOW_WEEKLY_SURVEY,
    NOTIFY_SHOW_DAILY_SURVEY,
    NOTIFY_SHOW_GIFT_CARD,
    NOTIFY_DISABLE_ADS,
    REQUEST_ADS;

    /**
     * Each enum constant exists once per process, so this value is shared by every post of the
     * same constant. A later setExtraData replaces it, and a subscriber reads whatever was set
     * last, not a copy per event.
     */
    private Object extraData;

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }
}
