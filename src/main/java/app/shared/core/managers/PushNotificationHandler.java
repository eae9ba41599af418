/*
 * Lazily created singleton on the application context. Each show method first records state,
 * either unread flags in AppConfigProvider or an EventBus post for chats. Only when alert is true
 * does it build a MainFeedActivity intent for notify. notify makes sure the high-importance
 * channel exists on Android O and later, wraps the intent in an immutable PendingIntent keyed by
 * the notification id, and posts a notification that clears itself when tapped. Vote, gift card
 * and chat notifications use the hash of their id, so a repeat replaces the earlier one, while
 * plain ones take a rising counter and stack.
 */
package app.shared.core.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quabeto.talklife.ChatActivity;
import com.quabeto.talklife.MainFeedActivity;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.EventBusType;
import com.quabeto.talklife.model.Users;

import org.greenrobot.eventbus.EventBus;

import app.shared.core.api.ApiClient;
import app.shared.core.manager.AppConfigProvider;

/**
 * Shows the notifications that pushes ask for; each opens the main screen with the extras that
 * route it (a chat, a gift card, the notifications page). Also hands out the device's push token.
 */
public class PushNotificationHandler {

    /** Gets the device's push token. */
    public interface TokenListener {
        void onToken(String token);
    }

    /**
     * The channel the notifications are posted to; creating it again on each notify leaves the
     * existing channel's settings as they are.
     */
    private static final String CHANNEL = "talklife_push";
    private static PushNotificationHandler instance;
    /** The award of the last push received; null when it named none. */
    public static String awardId;

    public final Context context;
    /**
     * Id counter for showNotification; it starts at 1 and is not stored, so it restarts with the
     * process.
     */
    private int nextId = 1;

    private PushNotificationHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushNotificationHandler getInstance(Context context) {
        if (instance == null) {
            instance = new PushNotificationHandler(context);
        }
        return instance;
    }

    public void addTokenListener(TokenListener listener) {
        // Only success is handled, so when fetching the token fails the listener is never called.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(listener::onToken);
    }

    public void showVoteNotification(String message, String badge, String voteId, boolean alert) {
        markUnread(badge);
        // The unread flag is set even when alert is false, so silent pushes still raise it.
        if (alert) notify(voteId.hashCode(), message, toNotifications());
    }

    public void showGiftCardNotification(String questionId, String message, boolean alert) {
        Intent intent = new Intent(context, MainFeedActivity.class)
                .putExtra("talklife.extra.question.gift.card.id", questionId)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Unlike the other methods, this one sets no unread flag for a gift card.
        if (alert) notify(questionId.hashCode(), message, intent);
    }

    public void showNotification(String message, String badge, boolean alert) {
        markUnread(badge);
        if (alert) notify(nextId++, message, toNotifications());
    }

    /** A push that only changes counts; an activated account reloads the user. */
    public void updateBadge(String message, String badge, String type, boolean alert) {
        markUnread(badge);
        // type must not be null here; a type that contains "UserActived" reloads the user with no
        // callback.
        if (type.contains("UserActived")) {
            ApiClient.getInstance(context).refreshUser(null);
        }
    }

    /** Marks a new message and shows it; the chat opens through the main screen. */
    public void showChatNotification(String conversationId, String message, boolean isGroup, boolean alert) {
        AppConfigProvider provider = AppConfigProvider.getInstance(context);
        Users user = provider.getCurrentUser();
        if (user != null) {
            // The flag is kept per user, with the user's id appended to the key, and it is skipped
            // when no one is signed in.
            provider.saveBoolean("IS_HAS_NEW_MESSAGE" + user.getId(), true, "talklife_chats");
        }
        // Posted whatever alert is, so open screens learn of the message even when no notification
        // is shown.
        EventBus.getDefault().post(EventBusType.NOTIFY_HAS_NEW_MESSAGE);
        // Without SINGLE_TOP the main screen starts anew, and its onCreate opens the chat.
        Intent intent = new Intent(context, MainFeedActivity.class)
                .putExtra("talklife.extra.messagenotification", true)
                .putExtra("talklife.extra.message.conversationid", conversationId)
                .putExtra("talklife.extra.message.action", isGroup ? ChatActivity.ChatAction.OPEN_GROUP_CHAT.ordinal()
                        : ChatActivity.ChatAction.OPEN_PRIVATE_CHAT.ordinal())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (alert) notify(conversationId.hashCode(), message, intent);
    }

    /** Removes the notifications still showing. */
    public void clearPending() {
        manager().cancelAll();
    }

    /**
     * SINGLE_TOP with CLEAR_TOP reuses a running main screen, which then gets the extra through
     * onNewIntent.
     */
    private Intent toNotifications() {
        return new Intent(context, MainFeedActivity.class)
                .putExtra("talklife.extra.go.to.notifications", true)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    // A badge count above zero means unread notifications; the main screen shows the flag.
    private void markUnread(String badge) {
        // An empty count, a non-digit count or zero leaves the flag as it is, and nothing here
        // ever clears it.
        if (!TextUtils.isEmpty(badge) && TextUtils.isDigitsOnly(badge) && Integer.parseInt(badge) > 0) {
            AppConfigProvider provider = AppConfigProvider.getInstance(context);
            // Set both in memory and in storage, so that the running process and later launches
            // both see it.
            provider.unreadNotification = true;
            provider.saveBoolean("HAS_UNREAD_NOTIFICATION", true, "users");
        }
    }

    private NotificationManager manager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void notify(int id, String message, Intent intent) {
        // An empty message posts nothing, though the caller has already changed its state.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager().createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
        // The request code is the notification id, so each notification keeps its own
        // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras when an id repeats. NEW_TASK is
        // needed to start an activity from a context that is not an activity.
        PendingIntent pending = PendingIntent.getActivity(context, id, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Posting under an id that is already showing replaces that notification.
        manager().notify(id, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_push_small)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(pending)
                .build());
    }
}
