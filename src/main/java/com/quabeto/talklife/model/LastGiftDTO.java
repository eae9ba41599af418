/*
 * A gift record read from the API by Gson and carried between screens through Serializable.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The latest gift given on a post.
 */
public class LastGiftDTO implements Serializable {

    /**
     * The image path of the gift, used to show which gift was given last.
     */
    @SerializedName("AvatarPathGift")
    private String avatarPathGift;

    public String getAvatarPathGift() {
        return avatarPathGift;
    }
}
