/*
 * Click handler for chat search rows. A group row opens its group chat by conversation id, and any
 * other row opens a private chat with the row's peer id, name and avatar URL.
 */
package app.shared.core;

import com.quabeto.talklife.SearchChatActivity;
import com.quabeto.talklife.model.InboxSearch;

import app.shared.core.adapter.BaseListAdapter;

/**
 * Opens what a chat search row names: the group, or the private chat with the person.
 */
public class ItemClickListener implements BaseListAdapter.OnItemClickListener<InboxSearch> {

    private final SearchChatActivity activity;

    public ItemClickListener(SearchChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(InboxSearch item) {
        if (item.isGroup()) {
            activity.openGroupChat(item.getConversationId(), false);
        } else {
            activity.openPrivateChat(item.getPeerId(), item.getName(), item.getAvatarUrl());
        }
    }
}
