/*
 * Every method has an empty default, so a listener overrides just what it needs.
 * ActiveChatFragment and ChatThreadFragment register through ChatManager.addConversationListener
 * and remove themselves from ChatManager.listeners in onDestroyView.
 */
package app.shared.core.chat.engine.callbacks;

import com.quabeto.talklife.firebasechat.core.models.FBConversation;
import com.quabeto.talklife.firebasechat.core.models.FBUser;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Told by ChatManager about changes to the user's conversations. Listeners override what they use.
 */
public interface ConversationListener {
    /** The user became a member of the conversation. */
    default void onJoinedConversation(FBConversation conversation) {
    }

    /** The user is no longer a member of the conversation. */
    default void onLeftConversation(FBConversation conversation) {
    }

    /** The time until which the user is kept out of the conversation changed (null: not kept out). */
    default void onConversationTimeUpdated(String conversationId, Date time) {
    }

    default void onConversationAdded(FBConversation conversation) {
    }

    /**
     * ChatThreadFragment redraws its title and message states from this when the id is its own;
     * ActiveChatFragment adds the id to its inbox and redraws the list.
     */
    default void onUpdatedConversation(FBConversation conversation) {
    }

    /** A user's name or picture was loaded from the backend. */
    default void onUpdatedUserInfo(FBUser user) {
    }

    default void onChangedConversationMembers(String conversationId, List<String> members) {
    }

    default void onMembersChanged(Set<String> membersChanged) {
    }
}
