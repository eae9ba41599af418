/*
 * Registered through ChatConnection.addListener; each change of state calls exactly one of the
 * two.
 */
package app.shared.core.chat.client.listener;

/**
 * Told when the chat connection comes up or goes down.
 */
public interface ChatListener {
    void onConnected();

    void onDisconnected();
}
