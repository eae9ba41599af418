/*
 * Holds one chat search row and orders a list of rows by recency. Rows are filled through the
 * setters, and sortDataByLatestMessage then reorders the caller's list in place by lastMessageAt,
 * newest first.
 */
package com.quabeto.talklife.model;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One row of the chat search: a group, or a person the user chats with (typeItem 0) or has a
 * chat request from (typeItem 1); groups are typeItem 2.
 */
public class InboxSearch {
    private String name;
    private String avatarUrl;
    private boolean group;
    /**
     * 0 for a person the user chats with, 1 for a person with a pending chat request, 2 for a
     * group.
     */
    private int typeItem;
    private Date lastMessageAt;
    private String conversationId;
    private String peerId;
    /**
     * The member count shown for a group row.
     */
    private int numMember;
    private int tag;

    /** Newest message first; rows without a time go last. */
    public static void sortDataByLatestMessage(List<InboxSearch> data) {
        // Sorts the given list in place, so it must be modifiable and non-null. Collections.sort
        // is stable, so rows with equal times, including several with no time, keep their incoming
        // order.
        Collections.sort(data, (a, b) -> {
            // A missing time counts as 0 ms, the earliest possible, which is what sends such rows
            // to the end.
            long ta = a.lastMessageAt == null ? 0 : a.lastMessageAt.getTime();
            long tb = b.lastMessageAt == null ? 0 : b.lastMessageAt.getTime();
            // The arguments are swapped to sort descending: for a at 5000 ms and b with no time,
            // ta = 5000 and tb = 0, so compare(0, 5000) is negative and a comes first.
            return Long.compare(tb, ta);
        });
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public int getTypeItem() {
        return typeItem;
    }

    public void setTypeItem(int typeItem) {
        this.typeItem = typeItem;
    }

    public Date getLastMessageAt() {
        return lastMessageAt;
    }

    public void setLastMessageAt(Date lastMessageAt) {
        this.lastMessageAt = lastMessageAt;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public int getNumMember() {
        return numMember;
    }

    public void setNumMember(int numMember) {
        this.numMember = numMember;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
