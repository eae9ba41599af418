/*
 * Gson fills the SerializedName fields from the API. The transient fields are skipped by both Gson
 * and Java serialization and hold only screen state, which the post screen sets while it builds
 * its list. isHide and isCanDelete combine these fields with the signed-in user from
 * AppConfigProvider, through CreatedBy.isMe, to decide what the user sees and may remove. Like
 * state and like count have setters so the screen can update them locally after the user acts.
 */
package com.quabeto.talklife.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.shared.core.manager.AppConfigProvider;

/**
 * A comment on a post or a reply to one, as the API sends it, with the list state the post screen
 * keeps on it (next item type, hidden, the Hawk's delete-reason entry).
 */
public class BaseComment implements Serializable {

    @SerializedName("Id")
    private String id;
    @SerializedName("Content")
    private String content;
    @SerializedName("CreatedBy")
    private CreatedBy createdBy;
    /**
     * Kept as the API's text; nothing here parses it.
     */
    @SerializedName("CreatedOn")
    private String createdOn;
    /** The comment's age as text, e.g. "5 sec", "3 min", "2 hr". */
    @SerializedName("TimePost")
    private String timePost;
    @SerializedName("IsPinned")
    private boolean isPinned;
    @SerializedName("IsAnonymous")
    private boolean isAnonymous;
    @SerializedName("IsDeleted")
    private boolean isDeleted;
    /**
     * Feeds isHide: a shadow-banned comment stays visible only to its author.
     */
    @SerializedName("IsShadowBanning")
    private boolean isShadowBanning;
    @SerializedName("IsLike")
    private boolean isLike;
    @SerializedName("LikeCount")
    private int likeCount;

    /**
     * Set by the screen, never from JSON, since transient fields are not read by Gson.
     */
    private transient boolean fromTheHawk;
    /**
     * Manual hide flag that isHide combines with the shadow-ban rule.
     */
    private transient boolean hide;
    /** What follows in the list: 1 a comment, 2 a reply, 3 a reply control, -1 anything else. */
    private transient int nextItemType = -1;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public CreatedBy getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(CreatedBy createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getTimePost() {
        return timePost;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public boolean isAnonymous() {
        return isAnonymous;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isFromTheHawk() {
        return fromTheHawk;
    }

    public void setFromTheHawk(boolean fromTheHawk) {
        this.fromTheHawk = fromTheHawk;
    }

    public int getNextItemType() {
        return nextItemType;
    }

    public void setNextItemType(int nextItemType) {
        this.nextItemType = nextItemType;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    /** Hidden when marked so, or when its shadow-banned author is someone else. */
    public boolean isHide(Context context) {
        // && binds tighter than ||, so the manual flag alone hides the comment. Otherwise a
        // shadow-banned comment is shown to its author, hidden from everyone else, and hidden from
        // all when it has no author.
        return hide || isShadowBanning && (createdBy == null || !createdBy.isMe(context));
    }

    /** Admins and moderators may delete any comment, authors their own. */
    public boolean isCanDelete(Context context) {
        Users me = AppConfigProvider.getInstance(context).getCurrentUser();
        // With no signed-in user, nothing can be deleted.
        if (me == null) return false;
        // A staff role is checked first. Otherwise only the author qualifies, so a comment without
        // author data cannot be deleted by anyone outside staff.
        return me.isAdminOrModerator() || createdBy != null && createdBy.isMe(context);
    }
}
