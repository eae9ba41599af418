/*
 * Holds one conversation as Gson builds it from the chat backend, each field mapped from the JSON
 * key in its SerializedName. AppConversation reads it through the getters to decide what is shown
 * and which lists it belongs in. The setters let code build or change one locally. It is
 * Serializable, so it can be passed whole together with its latest FBMessage, which is
 * Serializable too. Dates and lists may be absent from an answer and then stay null, which is why
 * readers check them.
 */
package com.quabeto.talklife.firebasechat.core.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A chat conversation: a private chat or a group, with its members, as the chat backend gives it
 * to the signed-in user (the unread count, marks, mute and block times are that user's).
 */
public class FBConversation implements Serializable {
    /**
     * The key for backend calls such as the delivered mark; a conversation without one is never
     * listed.
     */
    @SerializedName("Id")
    private String id;
    @SerializedName("Name")
    private String name;
    @SerializedName("Description")
    private String description;
    @SerializedName("AvatarUrl")
    private String avatarUrl;
    /**
     * Used for the newest-first order, and as the latest-activity time before any message exists.
     */
    @SerializedName("CreatedAt")
    private Date createdAt;
    /**
     * Chooses between AppConversation's group rules and its private-chat rules.
     */
    @SerializedName("IsGroup")
    private boolean isGroup;
    @SerializedName("IsPublic")
    private boolean isPublic;
    /**
     * Read by the public-group filters.
     */
    @SerializedName("IsPublicGroup")
    private boolean isPublicGroup;
    /** 1 for a featured public group. */
    @SerializedName("PublicGroupType")
    private int publicGroupType;
    @SerializedName("TopicId")
    private int topicId;
    /** 0 not synced, 1 syncing, 2 synced with the backend. */
    private int syncStatus;
    /**
     * May be null; AppConversation.isAdmin treats that as no admins.
     */
    @SerializedName("AdminUserIds")
    private List<String> adminUserIds;
    /**
     * The member ids, including the user's own when they are a member. May be null, which
     * AppConversation reads as no members.
     */
    @SerializedName("UserIds")
    private List<String> userIds;
    /**
     * Compared with the user's id to tell whether they own the conversation.
     */
    @SerializedName("OwnerId")
    private String ownerId;
    /** Whether the user has accepted this chat (started it, replied or accepted it). */
    @SerializedName("Accepted")
    private boolean accepted;
    /** Whether every message in it has reached the user's device. */
    @SerializedName("Delivered")
    private boolean delivered;
    @SerializedName("UnreadCount")
    private int unreadCount;
    /**
     * The value AppConversation.sortDataByScore orders by, highest first.
     */
    @SerializedName("Score")
    private int score;
    /**
     * Null for a chat with no message yet. Private chats without one stay out of every list.
     */
    @SerializedName("LatestMessage")
    private FBMessage latestMessage;
    /**
     * Null or past means not muted; it is compared with the current time on each check.
     */
    @SerializedName("MutedUntil")
    private Date mutedUntil;
    /** Until when the user is kicked out of this group; null when not kicked. */
    @SerializedName("BlockedUntil")
    private Date blockedUntil;
    /** The last message that the other members have all read, and received. */
    @SerializedName("ReadMessageId")
    private long readMessageId;
    /**
     * Like readMessageId, but for receipt. Because message ids grow with time, a message whose id
     * is at most this value has reached the other members.
     */
    @SerializedName("DeliveredMessageId")
    private long deliveredMessageId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public boolean isPublicGroup() {
        return isPublicGroup;
    }

    public void setPublicGroup(boolean publicGroup) {
        isPublicGroup = publicGroup;
    }

    public int getPublicGroupType() {
        return publicGroupType;
    }

    public void setPublicGroupType(int publicGroupType) {
        this.publicGroupType = publicGroupType;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public List<String> getAdminUserIds() {
        return adminUserIds;
    }

    public void setAdminUserIds(List<String> adminUserIds) {
        this.adminUserIds = adminUserIds;
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getScore() {
        return score;
    }

    public FBMessage getLatestMessage() {
        return latestMessage;
    }

    public Date getMutedUntil() {
        return mutedUntil;
    }

    public Date getBlockedUntil() {
        return blockedUntil;
    }

    public long getReadMessageId() {
        return readMessageId;
    }

    public long getDeliveredMessageId() {
        return deliveredMessageId;
    }
}
