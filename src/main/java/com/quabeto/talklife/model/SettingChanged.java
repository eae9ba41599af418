package com.quabeto.talklife.model;

/**
 * A setting changed on the settings screen, posted on EventBus so open screens can redraw.
 */
public enum SettingChanged {
    POST_GRADIENT, THEME
}
