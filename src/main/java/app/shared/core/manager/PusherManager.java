/*
 * Keeps the Pusher client in a public static field that other code sets and reads, beside an
 * eagerly created singleton. Its unsubscribe does nothing while no client exists. applyHostSetting
 * lets a stored setting redirect a PusherOptions before a client is built from it.
 */
package app.shared.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.connection.ConnectionState;

/**
 * The app's one Pusher client (live events such as new comments), shared by the screens that
 * listen on a channel.
 */
public class PusherManager {

    /** Setting (in the default settings) naming the Pusher server as "host:port", reached without TLS. */
    public static final String PUSHER_HOST = "PUSHER_HOST";

    /**
     * Null until it is assigned elsewhere, and each use in this class checks for that.
     */
    public static Pusher pusher;
    private static final PusherManager instance = new PusherManager();

    /** What a screen hears about the connection; it overrides only what it needs. */
    public interface ConnectionCallback {
        default void onStateChanged(ConnectionState state) {
        }

        default void onError(String message) {
        }
    }

    public static PusherManager getInstance() {
        return instance;
    }

    /** When the PUSHER_HOST setting names a server, the options point at it instead. */
    public static void applyHostSetting(Context context, PusherOptions options) {
        String host = AppConfigProvider.getInstance(context).getString(PUSHER_HOST, null, AppConfigProvider.DEFAULT_SETTINGS);
        if (!TextUtils.isEmpty(host)) {
            // The value is split at its last colon, so "myhost:6001" gives host "myhost" and
            // websocket port 6001.
            int colon = host.lastIndexOf(':');
            options.setHost(host.substring(0, colon));
            options.setWsPort(Integer.parseInt(host.substring(colon + 1)));
            // With TLS off, the client connects over plain ws to that port.
            options.setUseTLS(false);
        }
    }

    public void unsubscribe(String channelName) {
        if (pusher != null) {
            pusher.unsubscribe(channelName);
        }
    }
}
