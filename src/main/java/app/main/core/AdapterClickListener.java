/*
 * Forwards the conversation adapter's taps to static helpers on ConversationFilterActivity,
 * passing the activity it was built with. A tap goes to handleConversationClick. A long press
 * picks group or user settings by isGroup().
 */
package app.main.core;

import com.quabeto.talklife.ConversationFilterActivity;
import com.quabeto.talklife.firebasechat.app.models.AppConversation;

import app.main.core.adapter.ConversationAdapter;

/**
 * The conversation list's taps: a tap opens the conversation, a long press its group or user
 * settings.
 */
public class AdapterClickListener implements ConversationAdapter.ClickListener {

    private final ConversationFilterActivity activity;

    public AdapterClickListener(ConversationFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(AppConversation conversation) {
        ConversationFilterActivity.handleConversationClick(activity, conversation);
    }

    @Override
    public void onLongClick(AppConversation conversation) {
        // Any conversation that is not a group gets the user settings.
        if (conversation.isGroup()) {
            ConversationFilterActivity.openGroupSettings(activity, conversation);
        } else {
            ConversationFilterActivity.openUserSettings(activity, conversation);
        }
    }
}
