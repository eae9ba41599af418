/*
 * Read-only cover choice filled by Gson. isValid defaults to false when the JSON leaves it out, so
 * such a cover counts as not choosable.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A profile cover image the user can choose; an invalid one can no longer be chosen.
 */
public class Cover implements Serializable {

    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("ImageUrl")
    private String imageUrl;
    @SerializedName("IsValid")
    private boolean isValid;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isValid() {
        return isValid;
    }
}
