/*
 * Topic id and name, filled by Gson or built directly through the constructor. Neither can change
 * once set, since there are no setters.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A topic that public chat groups belong to; a group list can be narrowed to one topic.
 */
public class GroupTopic implements Serializable {
    @SerializedName("Id")
    private int id;
    @SerializedName("Name")
    private String name;

    public GroupTopic(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
