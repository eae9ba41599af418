/*
 * Adapts a Pusher channel subscription to NewCommentCallback by passing each event's data string
 * on unparsed.
 */
package app.shared.core.manager;

import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

import app.shared.core.NewCommentCallback;

/**
 * Hands each "new-comment" event of a post's channel (a comment as JSON) to the post screen.
 */
public class PusherCommentListener implements SubscriptionEventListener {

    private final NewCommentCallback callback;

    public PusherCommentListener(PusherManager manager, NewCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onEvent(PusherEvent event) {
        // The payload stays a JSON string, and parsing is left to the callback.
        callback.onNewComment(event.getData());
    }
}
