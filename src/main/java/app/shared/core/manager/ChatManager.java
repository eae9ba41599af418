package app.shared.core.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.shared.core.chat.heads.params.ChatStartParams;

/**
 * The app's chat session: started and connected while the app is in the foreground, stopped when
 * it has stayed in the background for a while.
 */
public class ChatManager {

    public enum Severity {
        BASIC, MEDIUM, DETAIL
    }

    private static ChatManager instance;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Requests waiting for the connection; dropped when the app leaves the foreground. */
    public final List<Runnable> pendingRequests = new ArrayList<>();
    public boolean started;
    public boolean connected;
    public boolean active;
    public final Runnable stopRunnable = this::stop;

    private ChatManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager(context);
        }
        return instance;
    }

    public void log(String message, Severity severity) {
        Log.d("ChatManager", severity + ": " + message);
    }

    public void startChat(String reason, Severity severity) {
        log(reason, severity);
        handler.removeCallbacks(stopRunnable);
        started = true;
    }

    public void connect(ChatStartParams params) {
        if (started) {
            connected = true;
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Disconnects and ends the session. */
    public void stop() {
        log("stop", Severity.BASIC);
        connected = false;
        active = false;
        started = false;
    }
}
