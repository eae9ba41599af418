/*
 * Gson reads a wellness category into this class, which adds the article fields to those of
 * Category.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

/**
 * A wellness center category: a category with the article its page shows.
 */
public class WellnessCategory extends Category {

    @SerializedName("Title")
    public String title;

    @SerializedName("Description")
    public String description;

    /**
     * The article body that the category page shows, below the title and image.
     */
    @SerializedName("Content")
    public String content;

    @SerializedName("ImageUrl")
    public String imageUrl;
}
