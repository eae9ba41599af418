/*
 * Read-only chat user profile that Gson fills from the backend's User and Users entries; with only
 * getters, every value comes from the JSON.
 */
package com.quabeto.talklife.firebasechat.core.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A chat user as the chat backend shows them to others: id, name and picture.
 */
public class FBUser implements Serializable {
    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("AvatarUrl")
    private String avatarUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
