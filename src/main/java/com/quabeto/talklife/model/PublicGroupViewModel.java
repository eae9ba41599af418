/*
 * Holds one public group as Gson reads it from server JSON under capitalised keys such as
 * "AdminUserIds", and turns it into an FBConversation for the chat layer. convertToFBConversation
 * copies the id, name, description, group type, topic, avatar and creation date across unchanged.
 * It flags the result as a group and a public group with setPublic(false), and rewrites both
 * integer id lists as string lists. The remaining methods are plain getters and setters over the
 * same public fields.
 */
package com.quabeto.talklife.model;

import com.quabeto.talklife.firebasechat.core.models.FBConversation;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PublicGroupViewModel {

    @SerializedName("AdminUserIds")
    public List<Integer> adminUserIds;
    @SerializedName("AvatarUrl")
    public String avatarUrl;
    @SerializedName("CreatedAt")
    public Date createdAt;
    @SerializedName("Description")
    public String description;
    @SerializedName("Id")
    public String id;
    @SerializedName("Name")
    public String name;
    @SerializedName("PublicGroupType")
    public int publicGroupType;
    @SerializedName("TopicId")
    public int topicId;
    @SerializedName("UserIds")
    public List<Integer> userIds;

    /**
     * Builds a new FBConversation on each call, so changing the result does not change this
     * object's fields. Both id lists must be non-null because the loops iterate them directly. An
     * empty list gives an empty string list.
     */
    public FBConversation convertToFBConversation(){
        FBConversation fbConversation = new FBConversation();
        fbConversation.setId(this.id);
        fbConversation.setName(this.name);
        fbConversation.setPublicGroup(true);
        fbConversation.setPublic(false);
        fbConversation.setGroup(true);
        // value of SyncStatus.SYNCED
        fbConversation.setSyncStatus(2);
        fbConversation.setDescription(this.description);
        fbConversation.setPublicGroupType(this.publicGroupType);
        // Each Integer becomes its decimal string and list order is kept, so [12, 305] becomes
        // ["12", "305"]. A null element would throw NullPointerException when it is unboxed.
        ArrayList<String> adminUserIds = new ArrayList<>();
        for(Integer id : this.adminUserIds){
            adminUserIds.add(String.valueOf(id.intValue()));
        }
        fbConversation.setAdminUserIds(adminUserIds);
        ArrayList<String> userIds = new ArrayList<>();
        for(Integer id : this.userIds){
            userIds.add(String.valueOf(id.intValue()));
        }
        fbConversation.setTopicId(this.topicId);
        fbConversation.setUserIds(userIds);
        fbConversation.setAvatarUrl(this.avatarUrl);
        fbConversation.setCreatedAt(this.createdAt);
        return fbConversation;
    }

    public List<Integer> getAdminUserIds() {
        return adminUserIds;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPublicGroupType() {
        return publicGroupType;
    }

    public int getTopicId() {
        return topicId;
    }

    public List<Integer> getUserIds() {
        return userIds;
    }

    public void setAdminUserIds(List<Integer> adminUserIds) {
        this.adminUserIds = adminUserIds;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublicGroupType(int publicGroupType) {
        this.publicGroupType = publicGroupType;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setUserIds(List<Integer> userIds) {
        this.userIds = userIds;
    }
}
