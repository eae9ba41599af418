/*
 * Answers ChatManager.queryConversations through one of its two methods; ActiveChatFragment takes
 * an empty page to mean that no more pages follow.
 */
package app.shared.core.chat.engine.callbacks;

import com.quabeto.talklife.firebasechat.core.models.FBConversation;

import java.util.List;

/**
 * Gets one page of conversations, or why it could not be loaded.
 */
public interface ConversationsCallback {
    void onConversationsLoaded(List<FBConversation> conversations);

    void onFailed(String error);
}
