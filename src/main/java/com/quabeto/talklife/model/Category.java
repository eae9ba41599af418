/*
 * Read-only id and name filled by Gson; it is Serializable, so it can be stored or passed as one
 * object.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A post category as the API sends it.
 */
public class Category implements Serializable {

    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
