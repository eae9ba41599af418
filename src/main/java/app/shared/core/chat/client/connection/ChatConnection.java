/*
 * One shared instance holds a single flag. setConnected ignores a value equal to the current one;
 * otherwise it tells every registered listener, in the order they were added.
 */
package app.shared.core.chat.client.connection;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.shared.core.chat.client.listener.ChatListener;

/**
 * Whether the chat reaches its backend now; ChatManager sets it from each sync, and the listeners
 * hear each change.
 */
public class ChatConnection {

    private static ChatConnection instance;

    public boolean connected;
    public final List<ChatListener> listeners = new ArrayList<>();

    /**
     * Creates the instance on first use; synchronized, so threads racing on that first call still
     * share one instance.
     */
    public static synchronized ChatConnection getInstance(Context context) {
        if (instance == null) {
            instance = new ChatConnection();
        }
        return instance;
    }

    public void addListener(ChatListener listener) {
        // Adding the same listener twice keeps one entry, so it is told once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setConnected(boolean connected) {
        if (this.connected == connected) {
            return;
        }
        this.connected = connected;
        // Loops over a copy, so a listener may add or remove listeners inside its callback without
        // breaking the loop.
        for (ChatListener listener : new ArrayList<>(listeners)) {
            if (connected) {
                listener.onConnected();
            } else {
                listener.onDisconnected();
            }
        }
    }
}
