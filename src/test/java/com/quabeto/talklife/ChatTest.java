/*
 * Runs the chat screens end to end under Robolectric against the stub backend. signIn adds users
 * to the stub, gives each a session and stores user 1's token, user record and config in
 * AppConfigProvider, so the app acts as user 1. The helpers as, write and say call the stub's chat
 * routes over HTTP with other users' tokens, as their own devices would. Screens are built from
 * the intents the app starts, and TestSupport.await polls until the UI and the stub's stored
 * conversations agree. Each test stops the backend and resets the support state afterwards.
 */
package com.quabeto.talklife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quabeto.talklife.model.AppConfig;
import com.quabeto.talklife.model.Users;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import app.shared.core.dialogs.ActiveChatFragment;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.ChatManager;
import stubs.Chat;
import stubs.StubBackend;

/** The chat as Ann (user 1) uses it in the app, while the others write through the stub's chat routes. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private TLApplication app;
    private StubBackend backend;
    /**
     * Indexed by user number, so slot 0 stays empty; 30 slots cover the largest tests' 25 users.
     */
    private final String[] tokens = new String[30];

    @After
    public void tearDown() throws Exception {
        // Runs after each test, even a failed one, so the next test starts with a new backend and
        // reset support state.
        backend.stop();
        TestSupport.reset();
    }

    /** Signs in user 1 (Ann) in the app; users 2..n exist on the stub with their own sessions. */
    private void signIn(int users) throws Exception {
        app = ApplicationProvider.getApplicationContext();
        backend = TestSupport.backend(app);
        // Users are numbered from 1: user 1 is Ann, user 2 is Bob and the rest are "User n", names
        // the assertions below depend on.
        for (int i = 1; i <= users; i++) {
            backend.accounts.addUser("u" + i + "@example.com", "secret1", i == 1 ? "Ann" : i == 2 ? "Bob" : "User " + i);
            // Every user gets a session on the stub, but only user 1's token goes into the app.
            tokens[i] = backend.accounts.signIn(String.valueOf(i));
        }
        AppConfigProvider provider = AppConfigProvider.getInstance(app);
        provider.saveAuthToken(tokens[1]);
        // The app's stored user is built from the stub's own JSON record for user 1, so both sides
        // agree on ids and names.
        provider.saveUser(new Gson().fromJson(backend.accounts.usersById.get("1"), Users.class));
        provider.setAppConfig(new Gson().fromJson(backend.config().get("AppConfig"), AppConfig.class));
        TestSupport.processLifecycle(app);
    }

    /** A chat route called as user n, as another device of that user would. */
    private JsonObject as(int user, String path, String json) throws Exception {
        // Every chat route is a POST under api/chat/ with a JSON body and the session token in the
        // Token header.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "api/chat/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Token", tokens[user]);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // Statuses of 400 and above are read from the error stream, because getInputStream throws
        // for them, so the stub's JSON error body is still returned.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** User n writes to Ann. */
    private void write(int user, String text) throws Exception {
        // Asks the stub for user n's private conversation with peer 1, then sends into it using
        // the conversation id from the answer.
        say(user, as(user, "private", "{\"PeerId\":\"1\"}").getAsJsonObject("Conversation").get("Id").getAsString(), text);
    }

    private void say(int user, String conversation, String text) throws Exception {
        // The text goes into the JSON as it is, so callers pass text without quotes or
        // backslashes.
        as(user, "send", "{\"ConversationId\":\"" + conversation + "\",\"Text\":\"" + text + "\"}");
    }

    /** A chat page's filtered list, as its filter button opens it. */
    private static Activity filtered(Activity page, ChatManager.ConversationFilter filter) {
        ((ViewGroup) page.findViewById(R.id.ll_filters)).getChildAt(filter.ordinal()).performClick();
        // The filter buttons sit in ll_filters in the enum's order, so the ordinal selects the
        // button; its click starts the filtered list, which is built from that intent.
        return Robolectric.buildActivity(ConversationFilterActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** The chat screen that the activity started. */
    private static ChatActivity chatFrom(Activity activity) {
        // Takes the oldest started intent not yet taken from activity, so any earlier start must
        // already have been consumed.
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** The main screen's messaging page (MainPagerAdapter's page 1), shown in a plain host. */
    private FragmentActivity inbox() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist when the host is returned.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ActiveChatFragment()).commitNow();
        return host;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps a row of the dialog's list. */
    private static void pick(int item) {
        // Idling first lets the dialog opened by the previous click be shown before it is fetched;
        // idling after runs the work the pick starts.
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void inboxListsNewestFirstWithUnreadMarksAndLoadsMore() throws Exception {
        // Users 2 to 25 each write once; the 2 ms sleep keeps message times apart, so the
        // newest-first order is fixed with user 25 on top.
        signIn(25);
        for (int i = 2; i <= 25; i++) {
            write(i, "hello from " + i);
            Thread.sleep(2);
        }
        FragmentActivity main = inbox();
        RecyclerView list = main.findViewById(R.id.rv_data);
        // The first page holds 20 of the 24 conversations.
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        View first = list.getLayoutManager().findViewByPosition(0);
        // User 25 wrote last, so that row heads the list, with one unread message.
        assertEquals("User 25", text(first, R.id.tv_name));
        assertEquals("hello from 25", text(first, R.id.tv_message));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_unread).getVisibility());
        assertEquals("1", text(first, R.id.tv_unread));
        // Scrolling to the end loads the next page, bringing the count to all 24.
        list.scrollBy(0, 100000);
        TestSupport.await(() -> list.getAdapter().getItemCount() == 24);
    }

    @Test
    public void twoUsersExchangeMessagesInAPrivateChat() throws Exception {
        signIn(2);
        write(2, "Hi Ann");
        AppConfigProvider provider = AppConfigProvider.getInstance(app);
        Activity list = filtered(inbox(), ChatManager.ConversationFilter.NEW_CHATS_ONLY);
        RecyclerView rows = list.findViewById(R.id.rv_data);
        // Waits for the one conversation from user 2 in the new-chats list and for the new-message
        // flag to be set in stored preferences.
        TestSupport.await(() -> rows.getChildCount() == 1 && provider.getBoolean("IS_HAS_NEW_MESSAGE1", "talklife_chats"));
        rows.getChildAt(0).performClick();
        ChatActivity chat = chatFrom(list);
        // The row opens the chat with user 2 as its peer, passed as an intent extra.
        assertEquals("2", chat.getIntent().getStringExtra("talklife.extra.message.peerid"));
        RecyclerView messages = chat.findViewById(R.id.rv_messages);
        TestSupport.await(() -> messages.getChildCount() == 1);
        assertEquals("Hi Ann", text(messages.getChildAt(0), R.id.tv_text));

        ((TextView) chat.findViewById(R.id.et_message)).setText("Hello Bob");
        chat.findViewById(R.id.tv_send).performClick();
        // The stub keys a private conversation by the two user ids joined with an underscore, here
        // 1_2.
        Chat.Conversation stored = backend.chat.conversations.get("1_2");
        // Both the screen and the stub must hold two messages before the stored text is checked.
        TestSupport.await(() -> messages.getChildCount() == 2 && stored.messages.size() == 2);
        assertEquals("Hello Bob", stored.messages.get(1).get("Text").getAsString());
        // Sending clears the input field.
        assertEquals("", text(root(chat), R.id.et_message));

        // User 2 answers through the stub; the open chat must show it with no action by user 1.
        say(2, "1_2", "How are you?");
        TestSupport.await(() -> messages.getChildCount() == 3);
        assertEquals("How are you?", text(messages.getChildAt(2), R.id.tv_text));
        // Read in the open chat: the badge goes; answered: the chat leaves the "not chatting with" list.
        TestSupport.await(() -> !provider.getBoolean("IS_HAS_NEW_MESSAGE1", "talklife_chats") && rows.getChildCount() == 0);
    }

    @Test
    public void userWhoSignsInWhileTheAppRunsChats() throws Exception {
        // Starts with no stored session: only the config is set, so user 1 signs in through the
        // login screen.
        app = ApplicationProvider.getApplicationContext();
        backend = TestSupport.backend(app);
        backend.accounts.addUser("u1@example.com", "secret1", "Ann");
        backend.accounts.addUser("u2@example.com", "secret1", "Bob");
        AppConfigProvider.getInstance(app).setAppConfig(new Gson().fromJson(backend.config().get("AppConfig"), AppConfig.class));
        TestSupport.processLifecycle(app);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View step = login.getCurrentFragment().getView();
        ((TextView) step.findViewById(R.id.et_email)).setText("u1@example.com");
        ((TextView) step.findViewById(R.id.et_password)).setText("secret1");
        step.findViewById(R.id.btn_sign_in).performClick();
        // Sign-in is done once the login screen starts its next screen.
        TestSupport.await(() -> shadowOf(login).getNextStartedActivity() != null);
        // The chat is opened from the login screen right after sign-in, before any conversation
        // between users 1 and 2 exists.
        login.openPrivateChat("2", "Bob", null);
        ChatActivity chat = chatFrom(login);
        TestSupport.await(() -> backend.served("POST /api/chat/mark")); // the chat is open: its first page shown, then marked read
        ((TextView) chat.findViewById(R.id.et_message)).setText("Hello Bob");
        chat.findViewById(R.id.tv_send).performClick();
        RecyclerView messages = chat.findViewById(R.id.rv_messages);
        // Conversation 1_2 exists on the stub only after the first send creates it.
        TestSupport.await(() -> backend.chat.conversations.containsKey("1_2")
                && backend.chat.conversations.get("1_2").messages.size() == 1 && messages.getChildCount() == 1);
        assertEquals("Hello Bob", text(messages.getChildAt(0), R.id.tv_text));
    }

    @Test
    public void newGroupWithChosenUsersThenGroupSettingsKickAMember() throws Exception {
        signIn(3);
        // User 3 has chat disabled on the stub, so of the two users chosen only user 2 is added
        // and the app warns about users it could not add.
        backend.accounts.usersById.get("3").addProperty("IsChatDisabled", true);
        FragmentActivity page = inbox();
        page.findViewById(R.id.tv_new_group).performClick();
        ChatActivity chat = chatFrom(page);
        RecyclerView users = chat.findViewById(R.id.rv_users);
        // Two candidates are listed: users 2 and 3, everyone but user 1.
        TestSupport.await(() -> users.getChildCount() == 2);
        ((TextView) chat.findViewById(R.id.et_group_name)).setText("Friends");
        users.getChildAt(0).performClick();
        users.getChildAt(1).performClick();
        chat.findViewById(R.id.tv_create).performClick();
        // The group is open once its welcome view exists and its name is the title.
        TestSupport.await(() -> chat.findViewById(R.id.tv_welcome) != null && "Friends".equals(text(root(chat), R.id.tv_title)));
        assertEquals(app.getString(R.string.msg_can_not_added_some_users),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Members are user 1 and user 2, the only user who could be added; the stub names the
        // first group grp_1.
        assertEquals(java.util.List.of("1", "2"), backend.chat.conversations.get("grp_1").members);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_welcome).getVisibility());

        chat.findViewById(R.id.tv_setting).performClick();
        TestSupport.await(() -> chat.findViewById(R.id.rv_members) != null);
        RecyclerView members = chat.findViewById(R.id.rv_members);
        TestSupport.await(() -> members.getChildCount() == 2 && "Bob".equals(text(members.getChildAt(1), R.id.tv_name)));
        // Tapping user 2's row opens a dialog, and its first option blocks user 2 in the group.
        members.getChildAt(1).performClick();
        pick(0);
        // Taken just after the pick, so the stub's block time should lie within a minute of one
        // hour ahead.
        long hour = System.currentTimeMillis() + 3600000L;
        TestSupport.await(() -> backend.chat.conversations.get("grp_1").blockedUntil.containsKey("2"));
        assertTrue(Math.abs(backend.chat.conversations.get("grp_1").blockedUntil.get("2") - hour) < 60000);
        // Back: the settings are not chat content, so the default handling returns to the group;
        // there the conversation's own back handling closes the chat.
        chat.onBackPressed();
        // Idles so the back navigation's fragment change is applied before the members list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(chat.findViewById(R.id.rv_members));
        assertFalse(chat.isFinishing());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void userSettingsFromInboxMuteTheChatAndOpenProfile() throws Exception {
        signIn(3);
        write(2, "Hi Ann");
        FragmentActivity page = inbox();
        RecyclerView list = page.findViewById(R.id.rv_data);
        TestSupport.await(() -> list.getChildCount() == 1);
        // A long press opens the chat screen on user 2's settings instead of the conversation.
        list.getChildAt(0).performLongClick();
        ChatActivity chat = chatFrom(page);
        assertEquals("Bob", text(root(chat), R.id.tv_name));
        assertEquals(app.getString(R.string.chat_not_muted), text(root(chat), R.id.tv_mute_status));
        chat.findViewById(R.id.tv_mute).performClick();
        // The first mute option; the stub then records a mute time for user 1, and the inbox row
        // shows its muted mark.
        pick(0);
        TestSupport.await(() -> backend.chat.conversations.get("1_2").mutedUntil.containsKey("1")
                && list.getChildAt(0).findViewById(R.id.tv_muted).getVisibility() == View.VISIBLE);
        assertTrue(text(root(chat), R.id.tv_mute_status).startsWith("Muted until"));
        chat.findViewById(R.id.tv_profile).performClick();
        // The profile button starts a screen carrying user 2's id.
        assertEquals("2", shadowOf(chat).getNextStartedActivity().getStringExtra("talklife.intent.profile_id"));

        // Another user's settings from the inbox reach the chat screen that is already open.
        write(3, "Hey Ann");
        // User 3 wrote last, so that row moves to the top.
        TestSupport.await(() -> list.getChildCount() == 2 && "User 3".equals(text(list.getChildAt(0), R.id.tv_name)));
        list.getChildAt(0).performLongClick();
        // The settings intent is handed to the chat screen that is already open through
        // onNewIntent, so no second chat screen is built.
        chat.onNewIntent(shadowOf(page).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        // The open screen now shows user 3's settings in place of user 2's.
        assertEquals("User 3", text(root(chat), R.id.tv_name));
    }

    @Test
    public void searchChatsByNamePageByPage() throws Exception {
        signIn(25);
        for (int i = 2; i <= 25; i++) {
            write(i, "hello");
        }
        FragmentActivity page = inbox();
        page.findViewById(R.id.tv_search).performClick();
        SearchChatActivity search = Robolectric.buildActivity(SearchChatActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView list = search.findViewById(R.id.rv_data);
        // Search loads 20 conversations first, like the inbox.
        TestSupport.await(() -> search.adapter.getItemCount() == 20);
        list.scrollBy(0, 100000);
        // Scrolling loads the remaining four, and every name must be loaded before the search text
        // is set.
        TestSupport.await(() -> search.adapter.getItemCount() == 24 && search.adapter.items.stream().allMatch(i -> i.getName() != null));
        ((TextView) search.findViewById(R.id.et_search)).setText("user 2");
        shadowOf(Looper.getMainLooper()).idle();
        // The match ignores case: "user 2" finds User 20 to User 25, six in all, while user 2 is
        // named Bob and does not match.
        assertEquals(6, search.adapter.getItemCount());
        list.getChildAt(0).performClick();
        // The first row of the result is user 25, the newest of the six.
        assertEquals("25", shadowOf(search).getNextStartedActivity().getStringExtra("talklife.extra.message.peerid"));
    }

    @Test
    public void connectionBarFollowsChatReceiverReconnectsBackgroundStops() throws Exception {
        signIn(2);
        // With the sync route taken out, the chat cannot sync, so the connection bar appears; the
        // route is kept to put back below.
        StubBackend.Route sync = backend.routes.remove("POST /api/chat/sync");
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)).setup();
        View bar = screen.get().findViewById(R.id.rl_connection);
        TestSupport.await(() -> backend.served("POST /api/chat/sync"));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bar.getVisibility());
        backend.routes.put("POST /api/chat/sync", sync);
        long sent = SystemClock.uptimeMillis();
        // A connectivity broadcast after the route is back should make the chat reconnect at once.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.await(() -> bar.getVisibility() == View.GONE);
        // The receiver reconnected at once, not at the next poll three seconds on.
        assertTrue(SystemClock.uptimeMillis() - sent < 1000);

        ChatManager chat = ChatManager.getInstance(app);
        // The screen goes to the background, and the chat keeps running for 179 seconds of virtual
        // time.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(179, TimeUnit.SECONDS);
        assertTrue(chat.started);
        // By 181 seconds it has stopped and disconnected, so the background limit lies between the
        // two, and the bar shows again.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertFalse(chat.started || chat.connected);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Bringing the screen back starts the chat again, makes it active and hides the bar.
        screen.restart().resume();
        TestSupport.await(() -> chat.started && chat.active && bar.getVisibility() == View.GONE);
    }

    @Test
    public void privateChatIdRules() throws Exception {
        signIn(2);
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)).setup();
        // Only ids with an underscore that start with neither grp nor sp open a private chat, and
        // its peer is the id that is not user 1's: 2 for both 1_2 and 2_1.
        for (String id : new String[]{"grp_1", "sp_3", "1_2", "2_1"}) {
            screen.newIntent(new Intent().putExtra("talklife.extra.message.action", ChatActivity.ChatAction.OPEN_PRIVATE_CHAT.ordinal()).putExtra("talklife.extra.message.conversationid", id));
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = screen.get().getSupportFragmentManager().findFragmentById(R.id.fl_content);
            assertEquals(id.contains("_") && !id.startsWith("grp") && !id.startsWith("sp") ? "2" : null,
                    shown == null ? null : shown.getArguments().getString("PEER_ID"));
        }
        // Signed out, a pair of ids names no peer: the chat shown stays.
        AppConfigProvider.getInstance(app).clearUserData();
        Fragment shown = screen.get().getSupportFragmentManager().findFragmentById(R.id.fl_content);
        screen.newIntent(new Intent().putExtra("talklife.extra.message.action", ChatActivity.ChatAction.OPEN_PRIVATE_CHAT.ordinal()).putExtra("talklife.extra.message.conversationid", "1_3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, screen.get().getSupportFragmentManager().findFragmentById(R.id.fl_content));
    }

    @Test
    public void filtersSplitNewChatsChattingWithAndGroups() throws Exception {
        signIn(3);
        write(2, "Hi");
        write(3, "Hey");
        say(1, "1_3", "Hello");
        as(1, "groups", "{\"Name\":\"Friends\",\"UserIds\":[\"2\"]}");
        // Names expected for filters 0, 1 and 2, in the enum's order.
        String[] expected = {"Bob", "User 3", "Friends"};
        FragmentActivity page = inbox();
        for (int f = 0; f < 3; f++) {
            ChatManager.ConversationFilter filter = ChatManager.ConversationFilter.values()[f];
            Activity list = filtered(page, filter);
            RecyclerView rows = list.findViewById(R.id.rv_data);
            TestSupport.await(() -> rows.getChildCount() > 0);
            assertEquals(1, rows.getChildCount());
            assertEquals(expected[f], text(rows.getChildAt(0), R.id.tv_name));
            // The filtered screen's title is the filter's own title string.
            assertEquals(app.getString(filter.getTitle()), text(root(list), R.id.tv_title));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screens() throws Exception {
        signIn(4);
        write(3, "Are you around later?");
        write(4, "Thanks for yesterday");
        write(2, "Hi Ann, how are you?");
        say(1, "1_2", "Good, thanks Bob!");
        say(2, "1_2", "Glad to hear it");
        FragmentActivity page = inbox();
        RecyclerView list = page.findViewById(R.id.rv_data);
        // Three conversations, with users 2, 3 and 4; user 2's is the newest and comes first.
        TestSupport.await(() -> list.getChildCount() == 3);
        png(page, "ActiveChatFragment");
        list.getChildAt(0).performClick();
        ChatActivity chat = chatFrom(page);
        // The chat with user 2 holds its three messages.
        TestSupport.await(() -> ((RecyclerView) chat.findViewById(R.id.rv_messages)).getChildCount() == 3);
        png(chat, "ChatActivity");
    }

    private static void png(Activity activity, String name) throws Exception {
        // Half a second of idle time lets pending main-thread work, such as layout, run before
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        View decor = root(activity);
        // The bitmap takes the decor view's laid-out size; the folder is made if missing, and a
        // name that is used again overwrites its file.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
