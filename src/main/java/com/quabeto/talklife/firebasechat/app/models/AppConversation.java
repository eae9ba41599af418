/*
 * Wraps one FBConversation and answers the chat screens' questions about it for the signed-in
 * user, whose id every Context-taking method reads again from AppConfigProvider on each call. The
 * static sort helpers reorder a mixed Object list in place, newest or highest first. The instance
 * checks decide whether a conversation belongs in the inbox or search list for a filter, combining
 * membership, latest message, acceptance and block time. Peer lookup and the delivered mark are
 * handed on to ChatManager. Nothing is cached, so each answer reflects the wrapped conversation's
 * current fields.
 */
package com.quabeto.talklife.firebasechat.app.models;

import android.content.Context;

import com.quabeto.talklife.firebasechat.core.models.FBConversation;
import com.quabeto.talklife.firebasechat.core.models.FBMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.shared.core.chat.engine.callbacks.UserLookupCallback;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.ChatManager;

/**
 * A conversation as the chat screens see it for the signed-in user: what it shows, which lists
 * it belongs in, who the peer of a private chat is.
 */
public class AppConversation implements Serializable {

    /**
     * Final and read through by every getter, so later changes to the FBConversation show up here.
     */
    private final FBConversation conversation;

    public AppConversation(FBConversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Highest score first, because b is compared with a: scores 3 and 7 come out as 7, 3. Every
     * element must be an AppConversation, or the cast in sort throws ClassCastException.
     */
    public static void sortDataByScore(List<Object> data) {
        sort(data, (a, b) -> Integer.compare(b.conversation.getScore(), a.conversation.getScore()));
    }

    /**
     * Newest creation first. A conversation with no creation date counts as time 0, so it goes
     * after the dated ones.
     */
    public static void sortDataByCreatedAt(List<Object> data) {
        sort(data, (a, b) -> Long.compare(time(b.conversation.getCreatedAt()), time(a.conversation.getCreatedAt())));
    }

    /**
     * Most recent activity first, by getLatestMessageCreatedAt, so a conversation with no messages
     * is placed by when it was created.
     */
    public static void sortDataByLatestMessage(List<Object> data) {
        sort(data, (a, b) -> Long.compare(time(b.getLatestMessageCreatedAt()), time(a.getLatestMessageCreatedAt())));
    }

    /**
     * Sorts in place through Collections.sort, which is stable, so conversations that tie keep
     * their earlier relative order.
     */
    private static void sort(List<Object> data, Comparator<AppConversation> order) {
        Collections.sort(data, (a, b) -> order.compare((AppConversation) a, (AppConversation) b));
    }

    /**
     * Maps a missing date to 0 so that comparisons and the mute and block checks need no null
     * branch. A null mute or block time therefore means not muted or not blocked.
     */
    private static long time(Date date) {
        return date == null ? 0 : date.getTime();
    }

    /**
     * The signed-in user's id, read fresh on every call rather than stored.
     */
    private static String me(Context context) {
        return AppConfigProvider.getInstance(context).getUserId();
    }

    public FBConversation getConversation() {
        return conversation;
    }

    public String getId() {
        return conversation.getId();
    }

    public String getName() {
        return conversation.getName();
    }

    public String getAvatarUrl() {
        return conversation.getAvatarUrl();
    }

    public boolean isGroup() {
        return conversation.isGroup();
    }

    public boolean isPublicGroup() {
        return conversation.isPublicGroup();
    }

    /** The lists here carry no ad rows. */
    public boolean isAds() {
        return false;
    }

    public int getSyncStatus() {
        return conversation.getSyncStatus();
    }

    public int getUnreadCount() {
        return conversation.getUnreadCount();
    }

    public FBMessage getLatestMessage() {
        return conversation.getLatestMessage();
    }

    /**
     * Falls back to the conversation's own creation date while it has no message, so new chats
     * still get a place in the latest-message order.
     */
    public Date getLatestMessageCreatedAt() {
        FBMessage latest = conversation.getLatestMessage();
        return latest != null ? latest.getCreatedAt() : conversation.getCreatedAt();
    }

    /**
     * True only while the mute time lies ahead of now. A time one hour from now gives true; a
     * passed or null time gives false.
     */
    public boolean isMuted() {
        return time(conversation.getMutedUntil()) > System.currentTimeMillis();
    }

    /** Whether the user is kicked out of this group for now. */
    public boolean isBlocked() {
        return time(conversation.getBlockedUntil()) > System.currentTimeMillis();
    }

    /** A private chat that someone else started and the user has not answered or accepted. */
    public boolean isNotAcceptedConversation(Context context) {
        // Groups always give false; for a private chat the result is the inverse of the accepted
        // flag.
        return !isGroup() && !conversation.isAccepted();
    }

    /**
     * A missing member list counts as empty, so the result is then false.
     */
    public boolean isInConversation(Context context) {
        return getConversationMemberIds(context).contains(me(context));
    }

    public boolean hasMeIsOwner(Context context) {
        String me = me(context);
        // Calls equals on the user's id, so a missing user id gives false instead of matching a
        // missing owner.
        return me != null && me.equals(conversation.getOwnerId());
    }

    public boolean isAdmin(Context context) {
        List<String> admins = conversation.getAdminUserIds();
        // A missing admin list gives false.
        return admins != null && admins.contains(me(context));
    }

    public List<String> getConversationMemberIds(Context context) {
        List<String> ids = conversation.getUserIds();
        return ids != null ? ids : new ArrayList<>();
    }

    /** The other member of a private chat. */
    public String getPeerUserId(Context context) {
        // Returns the first member whose id differs from the user's. With members [me, B] it gives
        // B; with no other member it gives null.
        String me = me(context);
        for (String id : getConversationMemberIds(context)) {
            if (!id.equals(me)) {
                return id;
            }
        }
        return null;
    }

    public void getPeerUser(Context context, UserLookupCallback callback) {
        // The id passed is whatever getPeerUserId returns, null included; the result arrives
        // through callback.
        ChatManager.getInstance(context).lookupUser(getPeerUserId(context), callback);
    }

    /** Tells the backend that the messages that came while the user was away have reached them. */
    public void updateDeliveredToOfflinedMessage(Context context) {
        // Asks the backend only while the conversation is not marked delivered, so calls on a
        // delivered one send nothing.
        if (!conversation.isDelivered()) {
            ChatManager.getInstance(context).requestManager.markConversation(getId(), false);
        }
    }

    /**
     * Whether a list with this filter (null: the inbox, every kind) shows the conversation. Private
     * chats show once they have a message; nothing shows while the user is kicked out of it.
     */
    public boolean isValidConversationToShowInbox(Context context, ChatManager.ConversationFilter filter) {
        // A conversation without an id, or with a block time still ahead, never shows, whatever
        // the filter.
        if (getId() == null || isBlocked()) {
            return false;
        }
        boolean member = isInConversation(context);
        // A private chat needs the user as a member and at least one message. Then NEW_CHATS_ONLY
        // keeps the unaccepted ones, CHATTING_WITH_ONLY the accepted ones, the inbox (null) all of
        // them, and any group filter none.
        if (!isGroup()) {
            if (!member || getLatestMessage() == null) {
                return false;
            }
            if (filter == ChatManager.ConversationFilter.NEW_CHATS_ONLY) {
                return !conversation.isAccepted();
            } else if (filter == ChatManager.ConversationFilter.CHATTING_WITH_ONLY) {
                return conversation.isAccepted();
            }
            return filter == null;
        }
        // With no filter, a group shows only if the user is in it.
        if (filter == null) {
            return member;
        }
        // Private-group and joined-group filters require membership; featured, popular and new
        // public groups show whether or not the user is in them. For example, a public group of
        // type 1 that the user has not joined passes PUBLIC_GROUP_FEATURED but not
        // PUBLIC_GROUP_JOINED_GROUPS.
        switch (filter) {
            case PRIVATE_GROUP_ONLY:
                return member && !isPublicGroup();
            case PUBLIC_GROUP_JOINED_GROUPS:
                return member && isPublicGroup();
            case PUBLIC_GROUP_FEATURED:
                return isPublicGroup() && conversation.getPublicGroupType() == 1;
            case PUBLIC_GROUP_POPULAR_GROUPS:
            case PUBLIC_GROUP_NEW_GROUPS:
                return isPublicGroup();
            default:
                return false;
        }
    }

    /** The search lists only what the user is in. */
    public boolean isValidConversationToShowSearch(Context context, ChatManager.ConversationFilter filter) {
        // Adds membership on top of the inbox rule. Public groups the user has not joined, which
        // the featured, popular and new filters would let through, are left out.
        return isInConversation(context) && isValidConversationToShowInbox(context, filter);
    }
}
