package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.shared.core.api.ApiResponse;

/**
 * A user of the app as the API returns it.
 */
public class Users extends ApiResponse implements Serializable {

    @SerializedName("Id")
    private String id;

    @SerializedName("DisplayName")
    private String displayName;

    @SerializedName("Email")
    private String email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}
