package com.quabeto.talklife.firebasechat.core.models;

import java.util.Date;
import java.util.List;

/**
 * A chat conversation: a private chat or a group, with its members.
 */
public class FBConversation {
    private String id;
    private String name;
    private String description;
    private String avatarUrl;
    private Date createdAt;
    private boolean isGroup;
    private boolean isPublic;
    private boolean isPublicGroup;
    private int publicGroupType;
    private int topicId;
    private int syncStatus;
    private List<String> adminUserIds;
    private List<String> userIds;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public void setPublicGroup(boolean publicGroup) {
        isPublicGroup = publicGroup;
    }

    public void setPublicGroupType(int publicGroupType) {
        this.publicGroupType = publicGroupType;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setAdminUserIds(List<String> adminUserIds) {
        this.adminUserIds = adminUserIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }
}
