/*
 * Bridges Pusher connection events to a PusherManager.ConnectionCallback, whose methods do nothing
 * unless overridden.
 */
package app.shared.core.manager;

import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionStateChange;

/**
 * Passes the Pusher connection's state changes and errors on to a screen's callback.
 */
public class PusherConnectionListener implements ConnectionEventListener {

    private final PusherManager.ConnectionCallback callback;

    public PusherConnectionListener(PusherManager manager, PusherManager.ConnectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConnectionStateChange(ConnectionStateChange change) {
        // Only the new state is passed on; the previous state in the change is dropped.
        callback.onStateChanged(change.getCurrentState());
    }

    @Override
    public void onError(String message, String code, Exception e) {
        // Only the message reaches the callback, and the code and exception are discarded.
        callback.onError(message);
    }
}
