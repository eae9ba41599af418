/*
 * Gson-filled author data attached to posts, comments and gifts; with only getters, every value
 * comes from the JSON. isMe compares the id with the current user from AppConfigProvider, and
 * BaseComment relies on it for its hide and delete rules.
 */
package com.quabeto.talklife.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.shared.core.manager.AppConfigProvider;

/**
 * The author of a post or comment as the API sends it with the item.
 */
public class CreatedBy implements Serializable {

    @SerializedName("Id")
    private String id;
    @SerializedName("DisplayName")
    private String displayName;
    @SerializedName("AvatarPath")
    private String avatarPath;
    /** 1, 2 and 3 are staff types, whose posts take the staff colour. */
    @SerializedName("UserType")
    private int userType;
    @SerializedName("IsAdmin")
    private boolean isAdmin;
    @SerializedName("IsABC")
    private boolean isABC;
    @SerializedName("IsBuddy")
    private boolean isBuddy;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isIsAdmin() {
        return isAdmin;
    }

    /** Whether the author is one of the moderators. */
    public boolean isABC() {
        return isABC;
    }

    public boolean isBuddy() {
        return isBuddy;
    }

    /** Whether the signed-in user is this author. */
    public boolean isMe(Context context) {
        Users me = AppConfigProvider.getInstance(context).getCurrentUser();
        // False when no user is signed in or the author has no id. For example, author id u1
        // against a current user whose id is u1 gives true.
        return me != null && id != null && id.equals(me.getId());
    }
}
