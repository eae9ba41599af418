/*
 * Gson fills these public fields straight from the version check reply.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

/**
 * A promotion the server sends with the version check: a title, a text, an image and a link.
 */
public class Promotion {

    @SerializedName("Title")
    public String title;
    @SerializedName("Description")
    public String description;
    /**
     * An image to show with the promotion, and below it the link opened when the user follows it.
     */
    @SerializedName("ImageUrl")
    public String imageUrl;
    @SerializedName("Url")
    public String url;
}
