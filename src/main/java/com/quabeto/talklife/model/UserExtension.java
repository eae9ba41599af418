/*
 * Gson reads a user's extended profile and preference flags into this class, nested in Users. The
 * setters let the app update its local copy after the user changes a preference, so screens that
 * read Users see the new value. It is Serializable because Users is passed whole.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's profile details and preferences that the API sends beside the user, under
 * "UserExtension".
 */
public class UserExtension implements Serializable {

    /**
     * Kept as the free text the API sends, not as a fixed set of values.
     */
    @SerializedName("Gender")
    private String gender;
    /**
     * The JSON keys come from SerializedName. A field's Java name only matters to Java
     * serialization of a stored or passed object.
     */
    @SerializedName("IsRemoveTriggeringPosts")
    private boolean isRemoveTriggeringPosts;
    @SerializedName("IsDisabledAchievement")
    private boolean isDisabledAchievement;
    @SerializedName("IsHideBoostedPostMode")
    private boolean isHideBoostedPostMode;
    @SerializedName("IsEnabledMessageFollowingMode")
    private boolean isEnabledMessageFollowingMode;
    @SerializedName("IsDisabledNewConversationMode")
    private boolean isDisabledNewConversationMode;
    @SerializedName("IsEnabledEnterToSendMode")
    private boolean isEnabledEnterToSendMode;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isRemoveTriggeringPosts() {
        return isRemoveTriggeringPosts;
    }

    public boolean isDisabledAchievement() {
        return isDisabledAchievement;
    }

    public boolean isHideBoostedPostMode() {
        return isHideBoostedPostMode;
    }

    public boolean isEnabledMessageFollowingMode() {
        return isEnabledMessageFollowingMode;
    }

    public boolean isDisabledNewConversationMode() {
        return isDisabledNewConversationMode;
    }

    public boolean isEnabledEnterToSendMode() {
        return isEnabledEnterToSendMode;
    }

    /**
     * These setters change only this object.
     */
    public void setRemoveTriggeringPosts(boolean value) {
        this.isRemoveTriggeringPosts = value;
    }

    public void setDisabledAchievement(boolean value) {
        this.isDisabledAchievement = value;
    }

    public void setHideBoostedPostMode(boolean value) {
        this.isHideBoostedPostMode = value;
    }

    public void setEnabledMessageFollowingMode(boolean value) {
        this.isEnabledMessageFollowingMode = value;
    }

    public void setDisabledNewConversationMode(boolean value) {
        this.isDisabledNewConversationMode = value;
    }

    public void setEnabledEnterToSendMode(boolean value) {
        this.isEnabledEnterToSendMode = value;
    }
}
