/*
 * Tests the push handling of TLFirebaseMessagingService by feeding data-only RemoteMessages
 * straight into onMessageReceived. They check the notifications posted, the EventBus events, the
 * flags saved in AppConfigProvider and where tapping leads. setUp starts WorkManager and the
 * process lifecycle, seeds a stub with signed-in user "1", builds the service and registers an
 * Events subscriber. push turns alternating keys and values into the message data, and tap fires a
 * notification's PendingIntent and builds the MainFeedActivity it starts. tearDown stops
 * WorkManager and the stub.
 */
package com.quabeto.talklife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quabeto.talklife.model.AppConfig;
import com.quabeto.talklife.model.EventBusType;
import com.quabeto.talklife.model.Users;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.client.core.api.Achievements;
import app.shared.core.manager.AppConfigProvider;
import stubs.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Hears the events pushes post. */
    public static class Events {
        /**
         * Events in the order they were posted; tests read the last one or check that none
         * arrived.
         */
        public final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(Achievements.CompletedAchievement event) {
            got.add(event);
        }

        @Subscribe
        public void on(EventBusType event) {
            got.add(event);
        }
    }

    private TLApplication app;
    private StubBackend backend;
    private TLFirebaseMessagingService service;
    private ShadowNotificationManager notifications;
    private final Events events = new Events();

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // Uses MainFeedTest's helper to start WorkManager, which tearDown stops again.
        MainFeedTest.startWorkManager(app);
        TestSupport.processLifecycle(app);
        backend = TestSupport.backend(app);
        JsonObject user = backend.accounts.addUser("ann@example.com", "secret1", "Ann");
        user.addProperty("Age", "20");
        user.addProperty("Is16OrOverConfirmed", true);
        AppConfigProvider settings = AppConfigProvider.getInstance(app);
        settings.setAppConfig(new Gson().fromJson(backend.config().get("AppConfig"), AppConfig.class));
        // Saved before any screen is built so that the main screen reads the flag as false.
        settings.saveBoolean("IS_NEED_TO_SHOW_TUTORIAL", false, "TALKLIFE_DEFAULT_SETTING");
        settings.saveAuthToken(backend.accounts.signIn("1"));
        settings.saveUser(new Gson().fromJson(user, Users.class));
        // Builds the service through Robolectric so that it has a context and has run onCreate.
        service = Robolectric.setupService(TLFirebaseMessagingService.class);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Registered once per test; this works because Events has @Subscribe methods.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() throws Exception {
        MainFeedTest.stopWorkManager(app);
        backend.stop();
        TestSupport.reset();
    }

    private void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Reads the arguments as pairs, so an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The message carries only data, so every notification tested here is built by the service
        // itself.
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@gcm.googleapis.com").setData(data).build());
    }

    private String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    /** Taps the notification: its intent starts the main screen, which the host then creates. */
    private MainFeedActivity tap(Notification notification) throws Exception {
        // Sending the PendingIntent records the started activity on the application's shadow
        // rather than on any activity.
        notification.contentIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MainFeedActivity.class, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        // The main screen starts the chat after work of its own, so this waits for the intent to
        // be recorded.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void newTokenWhileSignedInGoesToTheServer() {
        service.onNewToken("token-1");
        // The new token is sent for user "1" because a user is signed in.
        TestSupport.await(() -> "token-1".equals(backend.feed.pushTokens.get("1")));
    }

    @Test
    public void votesAndOtherPushesShowANotificationThatOpensTheNotifications() throws Exception {
        push("NotifTypeKey", "PushVote", "VoteIDKey", "v1", "alert", "Your poll got a vote", "badge", "2");
        push("NotifTypeKey", "PushComment", "alert", "Bob commented on your post", "badge", "3");
        push("alert", "Welcome back");
        List<Notification> shown = notifications.getAllNotifications();
        // Vote, comment and plain alerts each post their own notification, whose text is the alert
        // value.
        assertEquals(3, shown.size());
        List<String> texts = new ArrayList<>();
        for (Notification notification : shown) {
            texts.add(text(notification));
        }
        assertTrue(texts.containsAll(List.of("Your poll got a vote", "Bob commented on your post", "Welcome back")));
        assertTrue(AppConfigProvider.getInstance(app).hasUnreadNotification());
        MainFeedActivity activity = tap(shown.get(0));
        // Tapping opens the main screen on page index 2, the notifications page.
        assertEquals(2, activity.mainPager.getCurrentItem());
    }

    @Test
    public void chatPushesShowANotificationAndTappingOpensTheChat() throws Exception {
        // xmppId is a JSON array; its first element becomes the chat's peer id.
        push("NotifTypeKey", "PushPrivateChat", "xmppId", "[\"1_2\"]", "alert", "Bob: hi");
        assertTrue(events.got.contains(EventBusType.NOTIFY_HAS_NEW_MESSAGE));
        assertTrue(AppConfigProvider.getInstance(app).getBoolean("IS_HAS_NEW_MESSAGE1", "talklife_chats"));
        assertEquals("Bob: hi", text(notifications.getAllNotifications().get(0)));
        Intent chat = next(tap(notifications.getAllNotifications().get(0)));
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1_2", chat.getStringExtra("talklife.extra.message.peerid"));
        // Opening the chat clears the notification that was tapped.
        assertEquals(0, notifications.size());

        push("NotifTypeKey", "PushGroupChat", "xmppId", "[\"grp_1\"]", "alert", "Bob in Friends: hello");
        chat = next(tap(notifications.getAllNotifications().get(0)));
        // A group chat's id goes in the conversation extra instead of the peer extra.
        assertEquals("grp_1", chat.getStringExtra("talklife.extra.message.conversationid"));
    }

    @Test
    public void giftCardPushShowsANotificationThatOpensTheCard() throws Exception {
        JsonObject card = new JsonObject();
        card.addProperty("Content", "A card for you");
        card.add("CreatedBy", backend.accounts.usersById.get("1"));
        card.add("Receiver", backend.accounts.usersById.get("1"));
        backend.feed.addPost(card);
        // QuestionId is a JSON array naming the post; tapping opens the gift card dialog with that
        // post's content.
        push("NotifTypeKey", "ReceiveGiftCard", "QuestionId", "[1]", "alert", "Bob sent you a card");
        assertEquals("Bob sent you a card", text(notifications.getAllNotifications().get(0)));
        tap(notifications.getAllNotifications().get(0));
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("A card for you", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }

    /** Badge pushes and achievements show no notification; the screen in front shows the achievement. */
    @Test
    public void badgeUpdatesAndAchievementsShowNoNotification() {
        // A badge push only marks unread notifications and posts nothing.
        push("NotifTypeKey", "badge", "alert", "", "badge", "4");
        assertTrue(AppConfigProvider.getInstance(app).hasUnreadNotification());
        push("NotifTypeKey", "UserActived", "alert", "Your account is active");
        // The activation push makes the app refetch its own user from the stub.
        TestSupport.await(() -> backend.served("POST /api/users/me"));
        // An achievement dialog needs a screen in front, so the main feed is built first.
        Robolectric.buildActivity(MainFeedActivity.class).setup();
        push("NotifTypeKey", "completedAchievement", "CompletedAchievement", "{\"Id\":\"a1\",\"Name\":\"First post\"}");
        // The CompletedAchievement JSON is parsed and posted on EventBus.
        assertEquals("First post", ((Achievements.CompletedAchievement) events.got.get(events.got.size() - 1)).name);
        assertEquals(0, notifications.size());
        assertEquals("First post", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void badPayloadsShowNothing() {
        // A gift card without QuestionId, a chat without xmppId and malformed achievement JSON
        // each post nothing and send no event.
        push("NotifTypeKey", "ReceiveGiftCard", "alert", "A card without its post");
        push("NotifTypeKey", "PushPrivateChat", "alert", "A chat without its room");
        push("NotifTypeKey", "completedAchievement", "CompletedAchievement", "not json");
        assertEquals(0, notifications.size());
        assertTrue(events.got.isEmpty());
    }
}
