/*
 * A lazily created singleton shared by the whole process and holding no state. navigateTo builds a
 * ChatActivity intent whose action extra is the ordinal of a ChatAction entry, then starts it from
 * the given activity.
 */
package app.main.core.helper;

import android.app.Activity;
import android.content.Intent;

import com.quabeto.talklife.ChatActivity;
import com.quabeto.talklife.firebasechat.app.models.AppConversation;

/**
 * Takes the user to a conversation: the group, or the private chat with its other member.
 */
public class NavigationHelper {

    private static NavigationHelper instance;

    public static synchronized NavigationHelper getInstance() {
        if (instance == null) {
            instance = new NavigationHelper();
        }
        return instance;
    }

    public void navigateTo(Activity activity, AppConversation conversation) {
        Intent intent = new Intent(activity, ChatActivity.class);
        // Group chats are opened by conversation id. Private chats are opened by the peer user id
        // that the conversation gives for this activity's context, with the conversation name used
        // as the display name.
        if (conversation.isGroup()) {
            intent.putExtra("talklife.extra.message.action", ChatActivity.ChatAction.OPEN_GROUP_CHAT.ordinal());
            intent.putExtra("talklife.extra.message.conversationid", conversation.getId());
        } else {
            intent.putExtra("talklife.extra.message.action", ChatActivity.ChatAction.OPEN_PRIVATE_CHAT.ordinal());
            intent.putExtra("talklife.extra.message.peerid", conversation.getPeerUserId(activity));
            intent.putExtra("talklife.extra.message.displayname", conversation.getName());
        }
        activity.startActivity(intent);
    }
}
