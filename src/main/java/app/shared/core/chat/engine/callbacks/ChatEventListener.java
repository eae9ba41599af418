/*
 * Every method has an empty default, so a screen overrides only the events it uses.
 * ChatThreadFragment, for example, reacts only to onMessageReceived and filters it by conversation
 * id.
 */
package app.shared.core.chat.engine.callbacks;

import com.quabeto.talklife.firebasechat.core.models.FBMessage;

import java.util.List;

/**
 * Told by ChatManager about messages and the people in a chat; a ConversationListener that also
 * implements this gets these events. Listeners override what they use.
 */
public interface ChatEventListener {
    /** A message from someone else arrived. */
    default void onMessageReceived(FBMessage message) {
    }

    /**
     * Each message event carries the whole FBMessage, so a receiver can match it to a conversation
     * through getConversationId.
     */
    default void onMessageRead(FBMessage message) {
    }

    default void onMessageUpdated(FBMessage message) {
    }

    default void onMessageDeleted(FBMessage message) {
    }

    default void onTypingChanged(String conversationId, List<String> typingIds) {
    }

    default void onOnlineChanged(String conversationId, boolean isOnline) {
    }

    default void onConnected() {
    }

    default void onDisconnected() {
    }

    default void onSyncComplete() {
    }
}
