/*
 * Holds a flag per tip section for the user. It is Serializable so the whole object can be stored
 * per user and read back.
 */
package com.quabeto.talklife.model;

import java.io.Serializable;

/**
 * Which tips for helping others a user has read through ("Understand"); kept per user.
 */
public class TipsHelp implements Serializable {

    /**
     * All flags start false, which means nothing has been read yet. Java serialization matches
     * fields by name, so renaming one drops its stored value.
     */
    private boolean listeningSelected;
    private boolean keepSafeSelected;
    private boolean lookAfterSelected;

    public boolean isListeningSelected() {
        return listeningSelected;
    }

    public void setListeningSelected(boolean listeningSelected) {
        this.listeningSelected = listeningSelected;
    }

    public boolean isKeepSafeSelected() {
        return keepSafeSelected;
    }

    public void setKeepSafeSelected(boolean keepSafeSelected) {
        this.keepSafeSelected = keepSafeSelected;
    }

    public boolean isLookAfterSelected() {
        return lookAfterSelected;
    }

    public void setLookAfterSelected(boolean lookAfterSelected) {
        this.lookAfterSelected = lookAfterSelected;
    }
}
