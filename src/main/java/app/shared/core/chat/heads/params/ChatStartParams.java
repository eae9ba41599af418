/*
 * An immutable set of five values fixed in the constructor. ChatThreadFragment builds one through
 * startParams and hands that same object to ChatManager.connect and to closeChat.
 */
package app.shared.core.chat.heads.params;

/**
 * What a chat connection is opened for: the conversation a chat screen shows (a peer for a private
 * chat, a conversation id for a group). Null connects the session without opening a conversation.
 */
public class ChatStartParams {
    public final String peerId;
    public final String conversationId;
    public final String displayName;
    public final String avatarUrl;
    public final boolean group;

    public ChatStartParams(String peerId, String conversationId, String displayName, String avatarUrl, boolean group) {
        this.peerId = peerId;
        this.conversationId = conversationId;
        this.displayName = displayName;
        this.avatarUrl = avatarUrl;
        this.group = group;
    }
}
