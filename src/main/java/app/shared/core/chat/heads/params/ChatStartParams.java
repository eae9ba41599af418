package app.shared.core.chat.heads.params;

/**
 * What a chat connection is opened for: null connects the session without opening a conversation.
 */
public class ChatStartParams {
}
