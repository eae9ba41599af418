/*
 * One story item, built by the constructor or read by Gson, and passed between screens through
 * Serializable. The answer text can be edited in place with setStoryContent.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One item of a user's story: a prompt (storyName) and the user's answer (storyContent).
 */
public class Story implements Serializable {

    /**
     * Id of the story item that an edited answer is saved against.
     */
    @SerializedName("Id")
    private String id;
    @SerializedName("StoryName")
    private String storyName;
    @SerializedName("StoryContent")
    private String storyContent;
    /**
     * Both Gson and Java serialization skip transient fields, so only the constructor sets the
     * icon. A Story read from JSON or passed through a Bundle ends up with 0.
     */
    private transient int iconRes;

    public Story(String id, String storyName, String storyContent, int iconRes) {
        this.id = id;
        this.storyName = storyName;
        this.storyContent = storyContent;
        this.iconRes = iconRes;
    }

    public String getId() {
        return id;
    }

    public String getStoryName() {
        return storyName;
    }

    public String getStoryContent() {
        return storyContent;
    }

    /**
     * Lets an editor update the answer text in place before it is saved.
     */
    public void setStoryContent(String storyContent) {
        this.storyContent = storyContent;
    }

    public int getIconRes() {
        return iconRes;
    }
}
