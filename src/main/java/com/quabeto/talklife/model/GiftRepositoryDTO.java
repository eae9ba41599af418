/*
 * Read-only gift option filled by Gson from the gift list; with only getters, every value comes
 * from the JSON.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

/**
 * A gift the user can give on a post, as the gift list sends it.
 */
public class GiftRepositoryDTO {

    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("ImageUrl")
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
