/*
 * Read-only card offer filled by Gson; with only getters, every value comes from the JSON. The
 * store product id and the server package id travel in one object together with the picture.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

/**
 * A greeting card on sale: its picture and the store product and server package that buy it.
 */
public class Card {

    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("ImageUrl")
    private String imageUrl;
    @SerializedName("ProductId")
    private String productId;
    @SerializedName("PackageId")
    private String packageId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getProductId() {
        return productId;
    }

    public String getPackageId() {
        return packageId;
    }
}
