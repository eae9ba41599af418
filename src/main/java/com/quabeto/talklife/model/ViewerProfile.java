/*
 * Gson reads each viewed profile into this class, which is Serializable so it can be passed
 * between screens.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A profile the signed-in user has viewed, as the API lists them.
 */
public class ViewerProfile implements Serializable {

    @SerializedName("UserId")
    private String userId;
    /**
     * The search list uses this to hide a shadow-banned profile from the signed-in user.
     */
    @SerializedName("IsShadowBanning")
    private boolean isShadowBanning;

    public String getUserId() {
        return userId;
    }

    public boolean isShadowBanning() {
        return isShadowBanning;
    }

    @SerializedName("DisplayName")
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }
}
