package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A wellness center category as the API returns it, with the article its page shows.
 */
public class WellnessCategory implements Serializable {

    @SerializedName("Id")
    public String id;

    @SerializedName("Title")
    public String title;

    @SerializedName("Description")
    public String description;

    @SerializedName("Content")
    public String content;

    @SerializedName("ImageUrl")
    public String imageUrl;
}
