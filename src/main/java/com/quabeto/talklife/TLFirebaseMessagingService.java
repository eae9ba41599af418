/*
 * Handles Firebase Cloud Messaging callbacks. When the token changes, it registers the new token
 * with the API, but only for a signed-in user. Each incoming message has its data map copied into
 * a Bundle and is sent to exactly one PushNotificationHandler path, chosen by NotifTypeKey. The
 * checks run in a fixed order: a vote id, then chat types, then badge-only types, then gift cards,
 * then completed achievements, and finally a plain notification. Any exception during routing is
 * caught and printed, so a malformed message is dropped and the service keeps running.
 */
package com.quabeto.talklife;

import android.os.Bundle;
import android.text.TextUtils;

import com.quabeto.talklife.model.Users;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;

import app.client.core.api.Achievements;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiResponse;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.managers.PushNotificationHandler;
import app.shared.core.util.AppUtils;

import java.lang.reflect.Type;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import timber.log.Timber;

public class TLFirebaseMessagingService extends FirebaseMessagingService {

    public TLFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String token) {
        String TAG = "FireBaseService";
        Timber.tag(TAG).d("onNewToken() called");
        // When no user is signed in, the new token is not sent anywhere. The empty callbacks mean
        // the registration result is ignored whether it succeeds or fails.
        Users currentUser = AppConfigProvider.getInstance(this).getCurrentUser();
        if (currentUser != null) {
            ApiClient.getInstance(this).registerPushToken(token, new ApiCallback<ApiResponse>(this, false) {

                @Override
                public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
                }

                @Override
                public void onError(Call<ApiResponse> call, int errorCode, ApiResponse responseError) {
                }
            });
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String TAG = "FireBaseService";
        Timber.tag(TAG).i("onGcmMessageReceived() called with: remoteMessage%s", remoteMessage.getData());

        // The data map is copied into a Bundle, so every later lookup is a getString call, which
        // returns null for a key the message lacks.
        Bundle gcmEvent = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            gcmEvent.putString(entry.getKey(), entry.getValue());
        }
        String notificationTitle = null;
        // Text from getNotification() is kept only as a fallback, used when the data carries no
        // NotifTypeKey.
        if (remoteMessage.getNotification() != null) {
            notificationTitle = remoteMessage.getNotification().getTitle();
        }
        PushNotificationHandler notificationHandler =
                PushNotificationHandler.getInstance(this);
        Timber.tag("PushNotificationManager").i("handleNotification with bundle %s", gcmEvent);
        try {
            String message = gcmEvent.getString("alert");
            String badge = gcmEvent.getString("badge");
            // The badge defaults to an empty string, so no handler method below ever receives a
            // null badge.
            if (badge == null) {
                badge = "";
            }
            String userId = gcmEvent.getString("UserId");
            // awardId is a static field on the handler, so it is shared state. It is overwritten
            // on every message, and becomes null when AwardId is absent, before any routing
            // happens.
            PushNotificationHandler.awardId = gcmEvent.getString("AwardId");
            String notifType = gcmEvent.getString("NotifTypeKey");
            String voteId = gcmEvent.getString("VoteIDKey");
            // A missing CompletedAchievement becomes an empty string rather than null.
            String completedAchievement = gcmEvent.containsKey("CompletedAchievement")
                    ? gcmEvent.getString("CompletedAchievement") : "";
            Timber.tag("PushNotificationManager").i("onMessage - pushID:%s", badge);
            Timber.tag("PushNotificationManager").i("The message received is: %s", message);
            Timber.tag("PushNotificationManager").i("User ID === %s", userId);
            Timber.tag("PushNotificationManager").i("NotifTypeKey %s", notifType);
            Timber.tag("PushNotificationManager").i("message %s", message);
            Timber.tag("PushNotificationManager").i("awardId %s", PushNotificationHandler.awardId);
            if (!AppUtils.isEmpty(notifType)) {
                // A vote id takes priority over every type, so a message with both a NotifTypeKey
                // and a VoteIDKey always shows a vote notification.
                if (!TextUtils.isEmpty(voteId)) {
                    notificationHandler.showVoteNotification(message, badge, voteId, true);
                } else if (!notifType.contains("PushPrivateChat") && !notifType.contains("PushGroupChat")) {
                    // Messages of these types do not show a notification; they only update the
                    // badge.
                    if (!notifType.contains("UserActived") && !notifType.contains("PushDeleteComment")
                            && !notifType.contains("PushDeleteReply") && !notifType.contains("badge")) {
                        if (notifType.contains("ReceiveGiftCard")) {
                            // Square brackets are stripped from QuestionId, so "[42]" becomes
                            // "42". A missing QuestionId throws here, the outer catch handles it,
                            // and nothing is shown.
                            notificationHandler.showGiftCardNotification(
                                    gcmEvent.getString("QuestionId").replace("[", "").replace("]", ""), message, true);
                        } else if (notifType.contains("completedAchievement")) {
                            // A completed achievement is posted only while a user is signed in.
                            // The JSON text is parsed into Achievements.CompletedAchievement and
                            // posted on the default EventBus. A parse failure is caught here and
                            // does not reach the outer handler.
                            if (AppConfigProvider.getInstance(notificationHandler.context).getCurrentUser() != null) {
                                try {
                                    EventBus eventBus = EventBus.getDefault();
                                    Object achievement = new Gson().fromJson(completedAchievement,
                                            (Type) Achievements.CompletedAchievement.class);
                                    // For a non-primitive class, Primitives.wrap returns that same
                                    // class, so this is a checked cast of the parsed object to
                                    // CompletedAchievement.
                                    eventBus.post(Primitives.wrap(Achievements.CompletedAchievement.class)
                                            .cast(achievement));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            notificationHandler.showNotification(message, badge, true);
                        }
                    } else {
                        notificationHandler.updateBadge(message, badge, notifType, true);
                    }
                } else {
                    // The xmppId has its surrounding [" and "] removed, so ["abc"] becomes abc.
                    // The group flag is true only when the type contains PushGroupChat.
                    notificationHandler.showChatNotification(
                            gcmEvent.getString("xmppId").replace("[\"", "").replace("\"]", ""), message,
                            notifType.contains("PushGroupChat"), true);
                }
            } else if (!TextUtils.isEmpty(notificationTitle)) {
                notificationHandler.showNotification(notificationTitle, badge, true);
            } else {
                // With no type and no title, the alert text is shown, even if it is null.
                notificationHandler.showNotification(message, badge, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
