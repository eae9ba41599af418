/*
 * Holds one message as Gson reads it from the chat backend; with only getters, every value comes
 * from the JSON. It appears as a conversation's latest message and in message lists. Its createdAt
 * places a conversation in the latest-activity order, and its growing id can be compared with a
 * conversation's read and delivered ids.
 */
package com.quabeto.talklife.firebasechat.core.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One chat message: text or an image, with its sender and time. Ids grow with time.
 */
public class FBMessage implements Serializable {
    @SerializedName("Id")
    private long id;
    @SerializedName("ConversationId")
    private String conversationId;
    @SerializedName("SenderId")
    private String senderId;
    @SerializedName("SenderName")
    private String senderName;
    @SerializedName("Text")
    private String text;
    @SerializedName("ImageUrl")
    private String imageUrl;
    /**
     * May be null; the conversation sort then treats it as time 0.
     */
    @SerializedName("CreatedAt")
    private Date createdAt;

    public long getId() {
        return id;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
