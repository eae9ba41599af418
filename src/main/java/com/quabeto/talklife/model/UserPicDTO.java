/*
 * Gson reads each gallery photo into this class, which is Serializable so that photos can be
 * passed to a viewer screen.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One photo of a user's gallery as the API lists it.
 */
public class UserPicDTO implements Serializable {

    /**
     * The id used to act on one photo.
     */
    @SerializedName("Id")
    private String id;
    @SerializedName("ImageUrl")
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
