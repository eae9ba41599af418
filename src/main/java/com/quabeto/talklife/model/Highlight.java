/*
 * Read-only highlight option filled by Gson. type decides how it is offered, and productIdAndroid
 * is needed only for the types bought in the store.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A highlight the user can pick: type 1 paid and owned, 2 free, 4 hero pin, others to buy with
 * productIdAndroid.
 */
public class Highlight implements Serializable {

    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Color")
    private String color;
    /**
     * Defaults to 0 when missing, which falls among the types to buy.
     */
    @SerializedName("Type")
    private int type;
    @SerializedName("ProductIdAndroid")
    private String productIdAndroid;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public int getType() {
        return type;
    }

    public String getProductIdAndroid() {
        return productIdAndroid;
    }
}
