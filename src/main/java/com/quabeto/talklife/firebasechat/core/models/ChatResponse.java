/*
 * Gson fills this from a chat backend answer, mapping each JSON key named in a SerializedName onto
 * its field. Fields for data a request does not return stay null, and the numeric ones stay 0. The
 * inherited ApiResponse part carries the rest of the answer.
 */
package com.quabeto.talklife.firebasechat.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.shared.core.api.ApiResponse;

/**
 * What the chat backend answers; each request fills the fields it concerns.
 */
public class ChatResponse extends ApiResponse {
    @SerializedName("Conversation")
    public FBConversation conversation;
    @SerializedName("Conversations")
    public List<FBConversation> conversations;
    /** The message just sent ("Message" is the error text). */
    @SerializedName("ChatMessage")
    public FBMessage chatMessage;
    @SerializedName("Messages")
    public List<FBMessage> messages;
    @SerializedName("User")
    public FBUser user;
    @SerializedName("Users")
    public List<FBUser> users;
    /** Users that could not be put in a new group. */
    @SerializedName("NotAddedUserIds")
    public List<String> notAddedUserIds;
    /** Where the next sync continues from. */
    @SerializedName("Seq")
    public long seq;
    /** How many of the user's conversations (not muted) have unread messages. */
    @SerializedName("Unread")
    public int unread;
}
