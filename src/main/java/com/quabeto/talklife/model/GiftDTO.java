/*
 * Read-only gift record filled by Gson. The giver reuses CreatedBy, so isMe works on givers too,
 * and the date stays the API's text.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

/**
 * One gift given on a post: which gift, who gave it and when.
 */
public class GiftDTO {

    @SerializedName("GiftName")
    private String giftName;
    @SerializedName("ImageUrl")
    private String imageUrl;
    @SerializedName("GivenBy")
    private CreatedBy givenBy;
    @SerializedName("CreatedDate")
    private String createdDate;

    public String getGiftName() {
        return giftName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public CreatedBy getGivenBy() {
        return givenBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
