/*
 * Events posted when one local display setting changes.
 */
package com.quabeto.talklife.model;

/**
 * Posted on the EventBus when a local display setting changes, so open screens redraw.
 */
public enum SettingChanged {
    /**
     * POST_GRADIENT is posted for the post background style, and THEME for the app theme.
     */
    POST_GRADIENT, THEME
}
