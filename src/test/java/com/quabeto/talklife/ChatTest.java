package com.quabeto.talklife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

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

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private TLApplication app;
    private StubBackend backend;
    private final String[] tokens = new String[30];

    @After
    public void tearDown() throws Exception {
        backend.stop();
        TestSupport.reset();
    }

    /** Signs in user 1 (Ann) in the app; users 2..n exist on the stub with their own sessions. */
    private void signIn(int users) throws Exception {
        app = ApplicationProvider.getApplicationContext();
        backend = TestSupport.backend(app);
        for (int i = 1; i <= users; i++) {
            backend.accounts.addUser("u" + i + "@example.com", "secret1", i == 1 ? "Ann" : i == 2 ? "Bob" : "User " + i);
            tokens[i] = backend.accounts.signIn(String.valueOf(i));
        }
        AppConfigProvider provider = AppConfigProvider.getInstance(app);
        provider.saveAuthToken(tokens[1]);
        provider.saveUser(new Gson().fromJson(backend.accounts.usersById.get("1"), Users.class));
        provider.setAppConfig(new Gson().fromJson(backend.config().get("AppConfig"), AppConfig.class));
        TestSupport.processLifecycle(app);
    }

    /** A chat route called as user n, as another device of that user would. */
    private JsonObject as(int user, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "api/chat/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Token", tokens[user]);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** User n writes to Ann. */
    private void write(int user, String text) throws Exception {
        String id = as(user, "private", "{\"PeerId\":\"1\"}").getAsJsonObject("Conversation").get("Id").getAsString();
        as(user, "send", "{\"ConversationId\":\"" + id + "\",\"Text\":\"" + text + "\"}");
    }

    /** The main screen's messaging page (MainPagerAdapter's page 1), shown in a plain host. */
    private FragmentActivity inbox() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ActiveChatFragment()).commitNow();
        return host;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps a row of the dialog's list. */
    private static void pick(int item) {
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void inboxOnMainFeedListsNewestFirstWithUnreadAndLoadsMore() throws Exception {
        signIn(25);
        for (int i = 2; i <= 25; i++) {
            write(i, "hello from " + i);
            Thread.sleep(2);
        }
        FragmentActivity main = inbox();
        RecyclerView list = main.findViewById(R.id.rv_data);
        TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("User 25", text(first, R.id.tv_name));
        assertEquals("hello from 25", text(first, R.id.tv_message));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_unread).getVisibility());
        assertEquals("1", text(first, R.id.tv_unread));
        list.scrollBy(0, 100000);
        TestSupport.await(() -> list.getAdapter().getItemCount() == 24);
    }

    @Test
    public void twoUsersExchangeMessagesInAPrivateChat() throws Exception {
        signIn(2);
        write(2, "Hi Ann");
        AppConfigProvider provider = AppConfigProvider.getInstance(app);
        Activity list = Robolectric.buildActivity(ConversationFilterActivity.class, new Intent(app, ConversationFilterActivity.class)
                .putExtra("CONVERSATION_FILTER", ChatManager.ConversationFilter.NEW_CHATS_ONLY)).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_data);
        TestSupport.await(() -> rows.getChildCount() == 1 && provider.getBoolean("IS_HAS_NEW_MESSAGE1", "talklife_chats"));
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("2", open.getStringExtra("talklife.extra.message.peerid"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        RecyclerView messages = chat.findViewById(R.id.rv_messages);
        TestSupport.await(() -> messages.getChildCount() == 1);
        assertEquals("Hi Ann", text(messages.getChildAt(0), R.id.tv_text));

        ((TextView) chat.findViewById(R.id.et_message)).setText("Hello Bob");
        chat.findViewById(R.id.tv_send).performClick();
        Chat.Conversation stored = backend.chat.conversations.get("1_2");
        TestSupport.await(() -> messages.getChildCount() == 2 && stored.messages.size() == 2);
        assertEquals("Hello Bob", stored.messages.get(1).get("Text").getAsString());
        assertEquals("", text(root(chat), R.id.et_message));

        as(2, "send", "{\"ConversationId\":\"1_2\",\"Text\":\"How are you?\"}");
        TestSupport.await(() -> messages.getChildCount() == 3);
        assertEquals("How are you?", text(messages.getChildAt(2), R.id.tv_text));
        // Read in the open chat: the badge goes; answered: the chat leaves the "not chatting with" list.
        TestSupport.await(() -> !provider.getBoolean("IS_HAS_NEW_MESSAGE1", "talklife_chats") && rows.getChildCount() == 0);
    }

    @Test
    public void newGroupWithChosenUsersThenGroupSettingsKickAMember() throws Exception {
        signIn(3);
        backend.accounts.usersById.get("3").addProperty("IsChatDisabled", true);
        FragmentActivity page = inbox();
        page.findViewById(R.id.tv_new_group).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView users = chat.findViewById(R.id.rv_users);
        TestSupport.await(() -> users.getChildCount() == 2);
        ((TextView) chat.findViewById(R.id.et_group_name)).setText("Friends");
        users.getChildAt(0).performClick();
        users.getChildAt(1).performClick();
        chat.findViewById(R.id.tv_create).performClick();
        TestSupport.await(() -> chat.findViewById(R.id.tv_welcome) != null && "Friends".equals(text(root(chat), R.id.tv_title)));
        assertEquals(app.getString(R.string.msg_can_not_added_some_users),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(java.util.List.of("1", "2"), backend.chat.conversations.get("grp_1").members);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_welcome).getVisibility());

        chat.findViewById(R.id.tv_setting).performClick();
        TestSupport.await(() -> chat.findViewById(R.id.rv_members) != null);
        RecyclerView members = chat.findViewById(R.id.rv_members);
        TestSupport.await(() -> members.getChildCount() == 2 && "Bob".equals(text(members.getChildAt(1), R.id.tv_name)));
        members.getChildAt(1).performClick();
        pick(0);
        long hour = System.currentTimeMillis() + 3600000L;
        TestSupport.await(() -> backend.chat.conversations.get("grp_1").blockedUntil.containsKey("2"));
        assertTrue(Math.abs(backend.chat.conversations.get("grp_1").blockedUntil.get("2") - hour) < 60000);
    }

    @Test
    public void userSettingsFromInboxMuteTheChatAndOpenProfile() throws Exception {
        signIn(2);
        write(2, "Hi Ann");
        FragmentActivity page = inbox();
        RecyclerView list = page.findViewById(R.id.rv_data);
        TestSupport.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performLongClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("Bob", text(root(chat), R.id.tv_name));
        assertEquals(app.getString(R.string.chat_not_muted), text(root(chat), R.id.tv_mute_status));
        chat.findViewById(R.id.tv_mute).performClick();
        pick(0);
        TestSupport.await(() -> backend.chat.conversations.get("1_2").mutedUntil.containsKey("1")
                && list.getChildAt(0).findViewById(R.id.tv_muted).getVisibility() == View.VISIBLE);
        assertTrue(text(root(chat), R.id.tv_mute_status).startsWith("Muted until"));
        chat.findViewById(R.id.tv_profile).performClick();
        assertEquals("2", shadowOf(chat).getNextStartedActivity().getStringExtra("talklife.intent.profile_id"));
    }
}
