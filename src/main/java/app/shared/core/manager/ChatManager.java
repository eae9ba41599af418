/*
 * Runs chat as a singleton on the main thread's Handler. startChat sets started and active,
 * connect sets connected and posts poll, and poll works only while connected and active. Each poll
 * sends the last sequence number, merges the returned conversations into conversationsById, hands
 * new messages to ChatEventListener listeners, records the unread flag, marks ChatConnection
 * connected and runs the requests that waited for it. Other requests, including those of the inner
 * RequestManager, go through a ChatCallback, whose onResponse fills the caches before the caller's
 * onSuccess runs.
 */
package app.shared.core.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quabeto.talklife.R;
import com.quabeto.talklife.firebasechat.app.models.AppConversation;
import com.quabeto.talklife.firebasechat.core.models.ChatResponse;
import com.quabeto.talklife.firebasechat.core.models.FBConversation;
import com.quabeto.talklife.firebasechat.core.models.FBMessage;
import com.quabeto.talklife.firebasechat.core.models.FBUser;
import com.quabeto.talklife.model.EventBusType;
import com.quabeto.talklife.model.GroupTopic;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiService;
import app.shared.core.chat.client.connection.ChatConnection;
import app.shared.core.chat.engine.callbacks.ChatEventListener;
import app.shared.core.chat.engine.callbacks.ConversationListener;
import app.shared.core.chat.engine.callbacks.ConversationsCallback;
import app.shared.core.chat.engine.callbacks.UserLookupCallback;
import app.shared.core.chat.heads.params.ChatStartParams;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The app's chat session: started and connected while the app is in the foreground, stopped when
 * it has stayed in the background for a while. While connected and active it asks the chat
 * backend every few seconds what changed (conversations, new messages, the unread count), keeps
 * the conversations it has seen and tells its listeners.
 */
public class ChatManager {

    public enum Severity {
        BASIC, MEDIUM, DETAIL
    }

    /** Which conversations a list shows; a null filter shows them all. */
    public enum ConversationFilter {
        NEW_CHATS_ONLY(R.string.chat_filter_new_chats),
        CHATTING_WITH_ONLY(R.string.chat_filter_chatting_with),
        PRIVATE_GROUP_ONLY(R.string.chat_filter_groups),
        PUBLIC_GROUP_POPULAR_GROUPS(R.string.chat_filter_popular_groups),
        PUBLIC_GROUP_NEW_GROUPS(R.string.chat_filter_new_groups),
        PUBLIC_GROUP_FEATURED(R.string.chat_filter_featured_groups),
        PUBLIC_GROUP_JOINED_GROUPS(R.string.chat_filter_joined_groups);

        /**
         * A string resource id for the filter's label.
         */
        private final int title;

        ConversationFilter(int title) {
            this.title = title;
        }

        public int getTitle() {
            return title;
        }
    }

    /** A chat request's callback: what the answer carries is kept by the manager first. */
    public abstract static class ChatCallback extends ApiCallback<ChatResponse> {
        public ChatCallback(Context context, boolean showProgress) {
            super(context, showProgress);
        }

        @Override
        public void onResponse(Call<ChatResponse> call, Response<ChatResponse> response) {
            // Caching happens before super.onResponse so that onSuccess and the listeners already
            // find the answer's conversations and users in the manager; only successful answers
            // with a body are kept.
            if (response.isSuccessful() && response.body() != null) {
                getInstance(context).keep(response.body());
            }
            super.onResponse(call, response);
        }

        @Override
        public void onError(Call<ChatResponse> call, int code, ChatResponse response) {
        }
    }

    /**
     * Milliseconds between the end of one sync and the start of the next.
     */
    private static final long POLL_INTERVAL = 3000L;
    /**
     * Preference file name for the per-user unread-message flag.
     */
    private static final String CHATS = "talklife_chats";
    private static ChatManager instance;

    public final Context context;
    /**
     * The poll and stop runnables are posted to the main looper.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Requests waiting for the connection; dropped when the app leaves the foreground. */
    public final List<Runnable> pendingRequests = new ArrayList<>();
    /**
     * started means a session has begun, connected that polling is wanted, and active that the app
     * is in view; poll runs only when connected and active, and connect does nothing unless
     * started.
     */
    public boolean started;
    public boolean connected;
    public boolean active;
    /**
     * startChat removes any pending post of this, so a session restarted before the delay runs out
     * is not stopped.
     */
    public final Runnable stopRunnable = this::stop;

    /** Every conversation seen in this session, by id. */
    public final Map<String, FBConversation> conversationsById = new HashMap<>();
    /**
     * Chat users by id, filled from answers and used by lookupUser as a cache.
     */
    public final Map<String, FBUser> users = new HashMap<>();
    /**
     * Linked, so listeners are told in the order they were added; a listener added twice is kept
     * once.
     */
    public final Set<ConversationListener> listeners = new LinkedHashSet<>();
    public final RequestManager requestManager = new RequestManager();
    /** The conversation a chat screen has open, or null. */
    public ChatStartParams activeChat;
    /**
     * The next page to fetch for each filter and topic key, used by queryConversations.
     */
    private final Map<String, Integer> nextPages = new HashMap<>();
    private final Runnable pollRunnable = this::poll;
    /**
     * The sync request in flight, if any; a new poll cancels it so only one sync is out at a time.
     */
    private Call<ChatResponse> syncCall;
    /**
     * The sequence number of the last sync answer, sent as After; it is reset to 0 when the user
     * changes.
     */
    private long syncSeq;
    /**
     * The user the caches belong to; poll compares it with the signed-in user.
     */
    private String userId;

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

    /** Starts the session, active as in the foreground: the callers start it for a signed-in user. */
    public void startChat(String reason, Severity severity) {
        log(reason, severity);
        // Cancels a pending delayed stop; polling itself only starts with connect.
        handler.removeCallbacks(stopRunnable);
        started = true;
        active = true;
    }

    /** Starts the session and connects it; null params open no conversation. */
    public void startChat(ChatStartParams params) {
        startChat("startChat", Severity.BASIC);
        connect(params);
    }

    /** Connects a started session; params name the conversation a chat screen opens (null: none). */
    public void connect(ChatStartParams params) {
        if (params != null) {
            // Null params keep the previous activeChat rather than clearing it.
            activeChat = params;
        }
        // Before startChat this only records the params, and no polling starts.
        if (started) {
            connected = true;
            // Removing first keeps a single poll loop when connect is called again.
            handler.removeCallbacks(pollRunnable);
            handler.post(pollRunnable);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        // Going inactive just lets the running loop end at its next check; going active again
        // polls at once.
        if (active && connected) {
            handler.removeCallbacks(pollRunnable);
            handler.post(pollRunnable);
        }
    }

    /** Disconnects and ends the session. */
    public void stop() {
        log("stop", Severity.BASIC);
        connected = false;
        active = false;
        started = false;
        handler.removeCallbacks(pollRunnable);
        if (syncCall != null) {
            // With connected now false, neither answer path of a sync can schedule another poll.
            syncCall.cancel();
            syncCall = null;
        }
        ChatConnection.getInstance(context).setConnected(false);
    }

    /** The chat screen showing these params has closed. */
    public void closeChat(ChatStartParams params) {
        // Compared by identity, so a screen that closes after another has opened does not clear
        // the newer screen's params.
        if (activeChat == params) {
            activeChat = null;
        }
    }

    public boolean hasActiveChat() {
        return activeChat != null;
    }

    /** Whether the open conversation is no longer for the user: they were kicked out of it. */
    public boolean shouldCloseChat() {
        FBConversation conversation = activeChat == null || activeChat.conversationId == null
                ? null : conversationsById.get(activeChat.conversationId);
        // Answers from the cached copy only, so it is as fresh as the last sync or response.
        return conversation != null && new AppConversation(conversation).isBlocked();
    }

    public boolean isLoggedOut() {
        return AppConfigProvider.getInstance(context).getCurrentUser() == null;
    }

    public void addConversationListener(ConversationListener listener) {
        listeners.add(listener);
    }

    /** One page of the user's conversations for the filter: the first page when firstPage, else the next. */
    public void queryConversations(ConversationFilter filter, GroupTopic topic, int pageSize, boolean firstPage,
                                   ConversationsCallback callback) {
        // Pages are counted per filter and topic; for example, filter null and topic 5 give the
        // key "null/5", and no topic gives topic 0.
        String key = filter + "/" + (topic == null ? 0 : topic.getId());
        // A later call without firstPage continues from the stored page; with none stored it
        // starts at 0.
        int page = firstPage || !nextPages.containsKey(key) ? 0 : nextPages.get(key);
        JSONObject body = json("PageIndex", page, "PageSize", pageSize);
        // A null filter is put as null, which Android's JSONObject treats as removing the key, so
        // no Filter is sent.
        put(body, "Filter", filter == null ? null : filter.name());
        put(body, "TopicId", topic == null ? 0 : topic.getId());
        service().getConversations(ApiClient.jsonBody(body.toString())).enqueue(new ChatCallback(context, false) {
            @Override
            public void onSuccess(Call<ChatResponse> call, ChatResponse response) {
                List<FBConversation> list = response.conversations != null ? response.conversations : new ArrayList<>();
                // An empty page does not advance the count, so the next call asks for the same
                // page again. Example: page 0 returns 20 conversations, so the next call sends
                // PageIndex 1; if page 1 is empty, it stays 1.
                nextPages.put(key, list.isEmpty() ? page : page + 1);
                callback.onConversationsLoaded(list);
            }

            @Override
            public void onError(Call<ChatResponse> call, int code, ChatResponse response) {
                // The server's message is passed when there is one, else the error code as text.
                callback.onFailed(response != null && response.message != null ? response.message : String.valueOf(code));
            }
        });
    }

    /** A user from the cache, else from the backend (then the listeners hear of it too). */
    public void lookupUser(String id, UserLookupCallback callback) {
        FBUser cached = users.get(id);
        if (cached != null) {
            // The false flag marks a cached answer; a fetched user is reported with true.
            callback.onUserLoaded(cached, false);
            return;
        }
        service().getChatUser(ApiClient.jsonBody(json("UserId", id).toString())).enqueue(new ChatCallback(context, false) {
            @Override
            public void onSuccess(Call<ChatResponse> call, ChatResponse response) {
                // ChatCallback has already stored response.user in users, so the next lookup of
                // this id is served from the cache.
                callback.onUserLoaded(response.user, true);
                // Listeners are iterated over a copy, so a listener may register another while
                // being told without a ConcurrentModificationException.
                for (ConversationListener listener : new ArrayList<>(listeners)) {
                    listener.onUpdatedUserInfo(response.user);
                }
            }

            @Override
            public void onError(Call<ChatResponse> call, int code, ChatResponse response) {
                if (response == null || response.message == null) {
                    callback.onError(String.valueOf(code));
                } else {
                    callback.onError(String.valueOf(code), response.message);
                }
            }
        });
    }

    /** The private chat with a user, made when there is none yet. */
    public void openPrivateConversation(String peerId, ChatCallback callback) {
        enqueue(service().openPrivateConversation(ApiClient.jsonBody(json("PeerId", peerId).toString())), callback);
    }

    /** A page of a conversation's messages, oldest first, before the given id (0: the latest). */
    public void loadMessages(String conversationId, long beforeId, ChatCallback callback) {
        JSONObject body = json("ConversationId", conversationId, "BeforeId", beforeId);
        // The page size is fixed at 30 messages.
        put(body, "PageSize", 30);
        enqueue(service().getMessages(ApiClient.jsonBody(body.toString())), callback);
    }

    /** Sends text or an image (base64 JPEG); while disconnected it waits for the connection. */
    public void sendMessage(String conversationId, String text, String image, ChatCallback callback) {
        // This is the flag that onSynced sets true after each successful sync and poll's error
        // path sets false.
        if (!ChatConnection.getInstance(context).connected) {
            // The retry runs after the next successful sync and checks the connection again, so it
            // may wait more than once.
            pendingRequests.add(() -> sendMessage(conversationId, text, image, callback));
            return;
        }
        JSONObject body = json("ConversationId", conversationId, "Text", text);
        put(body, "Image", image);
        enqueue(service().sendMessage(ApiClient.jsonBody(body.toString())), callback);
    }

    public void searchUsers(String name, int pageIndex, ChatCallback callback) {
        JSONObject body = json("Name", name, "PageIndex", pageIndex);
        put(body, "PageSize", 20);
        enqueue(service().searchChatUsers(ApiClient.jsonBody(body.toString())), callback);
    }

    private void enqueue(Call<ChatResponse> call, ChatCallback callback) {
        // Every request sent this way is registered with ApiClient first; queryConversations,
        // lookupUser, markConversation and poll enqueue directly instead.
        ApiClient.getInstance(context).registerCall(callback, call);
        call.enqueue(callback);
    }

    /** Takes in what an answer carries: one conversation is told to the listeners, a page is not. */
    void keep(ChatResponse response) {
        if (response.conversation != null) {
            merge(response.conversation, true);
        }
        if (response.conversations != null) {
            for (FBConversation conversation : response.conversations) {
                merge(conversation, false);
            }
        }
        if (response.user != null) {
            // Users are replaced by id, so the newest copy wins.
            users.put(response.user.getId(), response.user);
        }
        if (response.users != null) {
            for (FBUser user : response.users) {
                users.put(user.getId(), user);
            }
        }
    }

    private void merge(FBConversation conversation, boolean notify) {
        conversation.setSyncStatus(2);
        // The new copy replaces the old one; the old one is kept only to compare membership and
        // block time.
        FBConversation old = conversationsById.put(conversation.getId(), conversation);
        if (!notify) {
            return;
        }
        // Example: with no old copy and the user now in the conversation, listeners get
        // onJoinedConversation; with no old copy and the user not in it, they get
        // onUpdatedConversation.
        boolean was = old != null && new AppConversation(old).isInConversation(context);
        boolean is = new AppConversation(conversation).isInConversation(context);
        // A change of the blocked-until time, including from none to a time, is told as well as
        // the membership event.
        boolean blockChanged = !Objects.equals(old == null ? null : old.getBlockedUntil(), conversation.getBlockedUntil());
        for (ConversationListener listener : new ArrayList<>(listeners)) {
            if (is && !was) {
                listener.onJoinedConversation(conversation);
            } else if (was && !is) {
                listener.onLeftConversation(conversation);
            } else {
                listener.onUpdatedConversation(conversation);
            }
            if (blockChanged) {
                listener.onConversationTimeUpdated(conversation.getId(), conversation.getBlockedUntil());
            }
        }
    }

    private void poll() {
        // Clears any queued poll first, so a poll run early by connect or setActive leaves only
        // one loop.
        handler.removeCallbacks(pollRunnable);
        if (!connected || !active) {
            return;
        }
        String me = AppConfigProvider.getInstance(context).getUserId();
        // A different signed-in user, or a sign-out, resets the cursor and every cache, so data
        // kept for the last account is dropped.
        if (!Objects.equals(me, userId)) {
            userId = me;
            syncSeq = 0;
            conversationsById.clear();
            users.clear();
            nextPages.clear();
        }
        if (syncCall != null) {
            syncCall.cancel();
        }
        syncCall = service().syncChat(ApiClient.jsonBody(json("After", syncSeq).toString()));
        syncCall.enqueue(new ApiCallback<ChatResponse>(context, false) {
            @Override
            public void onSuccess(Call<ChatResponse> call, ChatResponse response) {
                syncCall = null;
                onSynced(response);
                // The next poll is scheduled only after the answer arrives, so this loop has one
                // sync out at a time.
                schedulePoll();
            }

            @Override
            public void onError(Call<ChatResponse> call, int code, ChatResponse response) {
                syncCall = null;
                // A failed sync marks the connection down, so sendMessage queues until a later
                // sync succeeds, and polling keeps retrying every interval.
                ChatConnection.getInstance(context).setConnected(false);
                schedulePoll();
            }
        });
    }

    private void schedulePoll() {
        if (connected && active) {
            handler.postDelayed(pollRunnable, POLL_INTERVAL);
        }
    }

    private void onSynced(ChatResponse response) {
        if (response.conversations != null) {
            for (FBConversation conversation : response.conversations) {
                merge(conversation, true);
            }
        }
        if (response.messages != null) {
            for (FBMessage message : response.messages) {
                for (ConversationListener listener : new ArrayList<>(listeners)) {
                    if (listener instanceof ChatEventListener) {
                        ((ChatEventListener) listener).onMessageReceived(message);
                    }
                }
            }
        }
        // The cursor moves to the answer's seq, so the next sync asks only for what changed after
        // it.
        syncSeq = response.seq;
        AppConfigProvider provider = AppConfigProvider.getInstance(context);
        String key = "IS_HAS_NEW_MESSAGE" + userId;
        // The event is posted only when the flag changes. Example: no flag saved reads as true, so
        // a first sync with unread 0 saves false and posts, and a second with unread 0 does
        // nothing.
        if (userId != null && provider.getBoolean(key, CHATS) != response.unread > 0) {
            provider.saveBoolean(key, response.unread > 0, CHATS);
            EventBus.getDefault().post(EventBusType.NOTIFY_HAS_NEW_MESSAGE);
        }
        ChatConnection.getInstance(context).setConnected(true);
        // Pending requests are copied and cleared before running, so a request that queues itself
        // again waits for the next sync instead of looping here.
        List<Runnable> waiting = new ArrayList<>(pendingRequests);
        pendingRequests.clear();
        for (Runnable request : waiting) {
            request.run();
        }
    }

    private ApiService service() {
        return ApiClient.getInstance(context).service();
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject body = new JSONObject();
        // Arguments go key, value, key, value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(body, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return body;
    }

    private static void put(JSONObject body, String key, Object value) {
        try {
            body.put(key, value);
        } catch (JSONException e) {
            // JSONException becomes unchecked, so building a body needs no try blocks at the call
            // sites.
            throw new IllegalArgumentException(e);
        }
    }

    /** The one-off chat requests: accepting chats, joining and making groups, muting, read marks. */
    public class RequestManager {

        public void acceptConversations(ArrayList<String> ids, ChatCallback callback) {
            // Example: ids a and b are sent as {"ConversationIds": ["a","b"]}.
            JSONObject body = json("ConversationIds", new JSONArray(ids));
            enqueue(service().acceptConversations(ApiClient.jsonBody(body.toString())), callback);
        }

        public void joinGroup(String conversationId, ChatCallback callback) {
            enqueue(service().joinGroup(ApiClient.jsonBody(json("ConversationId", conversationId).toString())), callback);
        }

        /** A new group of the user and the given users; the answer names those who could not be added. */
        public void createGroup(String name, Collection<String> userIds, boolean publicGroup, ChatCallback callback) {
            JSONObject body = json("Name", name, "UserIds", new JSONArray(userIds));
            put(body, "IsPublic", publicGroup);
            enqueue(service().createGroup(ApiClient.jsonBody(body.toString())), callback);
        }

        /** Mutes the conversation's notifications for a time in milliseconds; 0 unmutes it. */
        public void mute(String conversationId, long duration, ChatCallback callback) {
            JSONObject body = json("ConversationId", conversationId, "Duration", duration);
            enqueue(service().muteConversation(ApiClient.jsonBody(body.toString())), callback);
        }

        /** Marks everything in the conversation received, and read too when asked. */
        public void markConversation(String conversationId, boolean read) {
            JSONObject body = json("ConversationId", conversationId, "Read", read);
            // Sent without a caller callback; any conversation in the answer is still cached by
            // ChatCallback.
            service().markConversation(ApiClient.jsonBody(body.toString())).enqueue(new ChatCallback(context, false) {
                @Override
                public void onSuccess(Call<ChatResponse> call, ChatResponse response) {
                }
            });
        }
    }
}
