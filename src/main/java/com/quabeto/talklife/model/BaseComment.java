package com.quabeto.talklife.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A comment on a post as the API sends it.
 */
public class BaseComment implements Serializable {

    @SerializedName("Id")
    private String id;
    @SerializedName("Content")
    private String content;
    @SerializedName("CreatedBy")
    private CreatedBy createdBy;
    @SerializedName("IsShadowBanning")
    private boolean isShadowBanning;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public CreatedBy getCreatedBy() {
        return createdBy;
    }

    /** A shadow-banned author's comment is hidden from everyone but the author. */
    public boolean isHide(Context context) {
        return isShadowBanning && (createdBy == null || !createdBy.isMe(context));
    }
}
