/*
 * Shows one page of chat conversations, picked by a filter from the launching intent, in a
 * pull-to-refresh list and keeps it current through chat-manager callbacks. onCreate wires the
 * views, registers for events and calls reloadFilter, which hands off to fetchConversations to
 * query pageSize conversations. The query callback records the ids that pass the inbox check in
 * selectedIds. loadConversations then rebuilds the shown list by looking each id up in the chat
 * manager's shared conversationsById map and sorting by a filter-specific key. Conversation,
 * user-info and time events re-run that rebuild, and static helpers route item clicks to chat
 * screens or a join dialog.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quabeto.talklife.firebasechat.app.models.AppConversation;
import com.quabeto.talklife.firebasechat.core.models.FBConversation;
import com.quabeto.talklife.firebasechat.core.models.FBMessage;
import com.quabeto.talklife.firebasechat.core.models.FBUser;
import com.quabeto.talklife.model.GroupTopic;

import app.main.core.AdapterClickListener;
import app.main.core.JoinGroupCallback;
import app.main.core.ScrollListener;
import app.main.core.adapter.ConversationAdapter;
import app.shared.core.base.BaseActivity;
import app.shared.core.chat.engine.callbacks.ChatEventListener;
import app.shared.core.chat.engine.callbacks.ConversationListener;
import app.shared.core.chat.engine.callbacks.ConversationsCallback;
import app.shared.core.manager.ChatManager;
import app.main.core.fragment.JoinPublicGroupDialog;
import app.main.core.helper.NavigationHelper;
import app.shared.core.theme.UsageTracker;
import app.shared.core.util.AppUtils;
import app.shared.core.util.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class ConversationFilterActivity extends BaseActivity implements ConversationListener, ChatEventListener {

    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public RelativeLayout contentLayout;
    public SwipeRefreshLayout swipeRefresh;

    public ConversationAdapter adapter;
    /**
     * Same list instance the adapter renders; it holds AppConversation objects typed as Object, so
     * every change here must be followed by a notify call on the adapter.
     */
    public final List<Object> conversations = new ArrayList<>();

    /**
     * Set true when a fetch starts; after a successful page it stays true only if that page was
     * null or empty, and it goes back to false on failure or on reloadFilter.
     */
    public boolean loading = false;


    public ChatManager.ConversationFilter filter = ChatManager.ConversationFilter.NEW_CHATS_ONLY;
    /**
     * Ids accepted from query pages; the visible list is always derived from this set, and ids
     * whose conversation is missing from the map or no longer valid are dropped during each
     * rebuild.
     */
    public final Set<String> selectedIds = new HashSet<>();
    public TextView acceptAllView;
    public TextView titleView;
    public ImageView backButton;
    /**
     * Conversations requested per query: 20 by default, lowered to 10 for the popular-groups
     * filter in onCreate.
     */
    public int pageSize = 20;
    public GroupTopic groupTopic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_new_chat);

        this.backButton = this.findViewById(R.id.iv_back);
        this.contentLayout = this.findViewById(R.id.rl_content);
        this.toolbar = this.findViewById(R.id.toolbar);
        this.recyclerView = this.findViewById(R.id.rv_data);
        this.swipeRefresh = this.findViewById(R.id.srl_refresh);
        this.acceptAllView = this.findViewById(R.id.tv_accept_all);
        this.titleView = this.findViewById(R.id.tv_title);

        // The launching intent must carry CONVERSATION_FILTER; without it filter becomes null and
        // the getTitle call below throws a NullPointerException. GROUP_TOPIC is optional and
        // passed to the query as is, null included.
        this.filter = (ChatManager.ConversationFilter) getIntent().getSerializableExtra("CONVERSATION_FILTER");
        this.groupTopic = (GroupTopic) getIntent().getSerializableExtra("GROUP_TOPIC");

        // Paired with the listener removal in onDestroy.
        ChatManager.getInstance(this).addConversationListener(this);

        // Accept-all only applies to new chats, so it is hidden for every other filter.
        if (this.filter != ChatManager.ConversationFilter.NEW_CHATS_ONLY) {
            this.acceptAllView.setVisibility(View.GONE);
        }

        if (this.filter == ChatManager.ConversationFilter.PUBLIC_GROUP_POPULAR_GROUPS) {
            this.pageSize = 10;
        }

        this.titleView.setText(this.filter.getTitle());

        // The adapter gets the conversations list itself rather than a copy, which is why clearing
        // or refilling that list and notifying is enough to redraw.
        this.adapter = new ConversationAdapter(this, conversations);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(this, 8.0F)));
        this.recyclerView.setAdapter(this.adapter);

        // the dark mode backgrounds are applied only in dark mode
        if (UsageTracker.getInstance(this).isDarkMode()) {
            this.contentLayout.setBackgroundResource(R.color.app_background_dark_mode);
            this.toolbar.setBackgroundResource(R.color.app_bar_background_dark_mode);
        }

        // The first load runs as a refresh, which also empties selectedIds before the first page
        // arrives.
        this.reloadFilter(this.filter, true);

        // Accept-all scans every conversation in the chat manager's map, not only the rows shown
        // here, and collects one-to-one conversations that have an id and are not yet accepted.
        // For example, three pending private chats and one group yield three ids; with none, no
        // loading indicator appears and no request is sent.
        this.acceptAllView.setOnClickListener(v -> {
            Collection<FBConversation> values = ChatManager.getInstance(this).conversationsById.values();
            ArrayList<String> idsToAccept = new ArrayList<>();
            for (FBConversation conversation : values) {
                AppConversation conv = new AppConversation(conversation);
                if (conv.getId() != null && !conv.isGroup()) {
                    if (conv.isNotAcceptedConversation(this)) {

                        idsToAccept.add(conversation.getId());
                    }
                }
            }
            if (idsToAccept.size() > 0) {
                this.showLoading();
                ChatManager.getInstance(this).requestManager.acceptConversations(idsToAccept, new JoinGroupCallback(this));
            }
        });

        this.backButton.setOnClickListener(v -> {
            this.finish();

        });
        // Pull-to-refresh repeats the initial load with the current filter, discarding the
        // previous selection.
        this.swipeRefresh.setOnRefreshListener(() -> reloadFilter(filter, true));

        this.adapter.clickListener = new AdapterClickListener(this);

        this.recyclerView.addOnScrollListener(new ScrollListener(this));
    }

    @Override
    public void onDestroy() {
        ChatManager.getInstance(this).listeners.remove(this);
        super.onDestroy();
    }

    /**
     * Rebuilds the visible list from selectedIds. For example, with selectedIds {a, b, c}, where a
     * and b are in the map and valid and c is missing, rows a and b are shown and c is removed
     * from the set. The result is sorted by score for popular groups, by creation time for new or
     * featured groups, and by latest message otherwise.
     */
    public final void loadConversations() {
        this.conversations.clear();

        Map<String, FBConversation> conversationMap = ChatManager.getInstance(getApplicationContext()).conversationsById;

        ArrayList<Object> appData = new ArrayList<>();

        HashSet<String> expiredConversationIDs = new HashSet<>();

        // Dropped ids are gathered in a separate set and removed after the loop, because removing
        // from selectedIds while iterating it would throw ConcurrentModificationException.
        for (String id : selectedIds) {
            FBConversation conv = conversationMap.get(id);
            if (conv != null) {
                AppConversation appConversation = new AppConversation(conv);
                // A conversation that stops passing the filter check leaves the selection for
                // good; only a later fetch can bring it back.
                if (appConversation.isValidConversationToShowInbox(this, filter)) {
                    appData.add(appConversation);
                } else {
                    expiredConversationIDs.add(conv.getId());
                }
            } else {
                expiredConversationIDs.add(id);   // mark this conversation will be removed
            }
        }

        selectedIds.removeAll(expiredConversationIDs);   //remove selected ID by expired

        if (this.filter == ChatManager.ConversationFilter.PUBLIC_GROUP_POPULAR_GROUPS) {
            AppConversation.sortDataByScore(appData);
        } else if (this.filter == ChatManager.ConversationFilter.PUBLIC_GROUP_NEW_GROUPS
                || this.filter == ChatManager.ConversationFilter.PUBLIC_GROUP_FEATURED) {
            AppConversation.sortDataByCreatedAt(appData);
        } else {
            AppConversation.sortDataByLatestMessage(appData);
        }

        this.conversations.addAll(appData);

        // The whole list is rebuilt each time, so a full data-set notification is used instead of
        // item-level ones.
        this.adapter.notifyDataSetChanged();
        this.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onUpdatedConversation(FBConversation conversation) {
        Timber.tag("ConversationFilterActivity").d("onUpdatedConversation");
        this.loadConversations();
    }

    @Override
    public void onMessageReceived(FBMessage message) {

    }

    @Override
    public void onMessageRead(FBMessage message) {

    }

    @Override
    public void onMessageUpdated(FBMessage message) {

    }

    @Override
    public void onMessageDeleted(FBMessage message) {

    }

    @Override
    public void onJoinedConversation(FBConversation conversation) {
        Timber.tag("ConversationFilterActivity").d("onJoinedConversation %s", conversation.getId());
        loadConversations();
    }

    @Override
    public void onLeftConversation(FBConversation conversation) {
        Timber.tag("ConversationFilterActivity").d("onLeftConversation");
        // The id is removed before rebuilding so the row disappears even if the conversation is
        // still in the map and still passes the filter check.
        this.selectedIds.remove(conversation.getId());

        this.loadConversations();
    }

    @Override
    public void onConversationAdded(FBConversation conversation) {

    }

    @Override
    public void onConnected() {
    }

    /**
     * Clears the visible rows and the loading flag before starting a fetch; selectedIds is cleared
     * only when fetchConversations runs with isRefresh true.
     */
    public final void reloadFilter(ChatManager.ConversationFilter filter, boolean isRefresh) {
        this.conversations.clear();
        this.adapter.notifyDataSetChanged();
        this.loading = false;

        if (isRefresh || this.conversations.size() < pageSize) {
            this.fetchConversations(filter, isRefresh);
        }
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public void onUpdatedUserInfo(FBUser fbUser) {
        Timber.tag("ConversationFilterActivity").d("onUpdatedUserInfo");
        loadConversations();
    }

    @Override
    public void onOnlineChanged(String conversationId, boolean isOnline) {
        // Online-state changes only redraw existing rows; the list is not rebuilt or re-sorted.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSyncComplete() {
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConversationTimeUpdated(String conversationID, Date createdAt) {
        // Time changes can alter sort order, hence a full rebuild.
        this.loadConversations();
    }

    @Override
    public void onMembersChanged(Set<String> userIdSet) {
    }

    @Override
    public void onTypingChanged(String conversationID, List<String> typingIds) {
    }

    @Override
    public void onChangedConversationMembers(String conversationID, List<String> members) {
        Timber.tag("ConversationFilterActivity").d("onChangedConversationMembers");
    }

    /**
     * With isRefresh true the selection and rows are emptied so the page replaces them; with false
     * the page's ids are added to the existing selection. The spinner is on while the query runs.
     */
    public final void fetchConversations(ChatManager.ConversationFilter filter, boolean isRefresh) {
        //--fire up the loading message
        this.loading = true;
        this.swipeRefresh.setRefreshing(true);
        if (isRefresh) {
            this.selectedIds.clear();
            this.conversations.clear();
            this.adapter.notifyDataSetChanged();
        }
        ChatManager.getInstance(this).queryConversations(filter, groupTopic, this.pageSize, isRefresh, new ConversationsCallback() {
            @Override
            public void onConversationsLoaded(List<FBConversation> fbConversations) {
                // A null or empty page adds nothing, but the rebuild below still runs and prunes
                // expired ids.
                if (fbConversations != null && fbConversations.size() > 0) {
                    for (FBConversation conv : fbConversations) {
                        AppConversation appConversation = new AppConversation(conv);
                        appConversation.updateDeliveredToOfflinedMessage(ConversationFilterActivity.this);
                        if (appConversation.isValidConversationToShowInbox(getApplicationContext(), filter)) {
                            // For joined groups, conversations for which hasMeIsOwner returns true
                            // are left out; every other filter keeps any conversation that passes
                            // the inbox check.
                            if (filter == ChatManager.ConversationFilter.PUBLIC_GROUP_JOINED_GROUPS) {
                                if (!appConversation.hasMeIsOwner(getApplicationContext())) {
                                    selectedIds.add(conv.getId());
                                }
                            } else {
                                selectedIds.add(conv.getId());
                            }
                        }
                    }
                }
                reloadConversations(ConversationFilterActivity.this);

                loading = fbConversations == null || fbConversations.size() <= 0;
                swipeRefresh.setRefreshing(false);

            }

            @Override
            public void onFailed(String error) {
                // On failure the current selection and rows are left as they were; only the
                // loading state and spinner are reset.
                loading = false;
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Load conversations into adapter
     */
    public static void reloadConversations(ConversationFilterActivity activity) {
        activity.loadConversations();
    }

    /**
     * The three settings helpers differ only in the ChatAction ordinal they pass. CLEAR_TOP with
     * SINGLE_TOP means an existing ChatActivity at the top of its task receives the intent through
     * onNewIntent instead of a new instance being created.
     */
    public static void openUserSettings(ConversationFilterActivity activity, AppConversation conversation) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("talklife.extra.message.action", ChatActivity.ChatAction.OPEN_USER_SETTING.ordinal());
        intent.putExtra("talklife.extra.message.extradata", conversation);
        activity.startActivity(intent);
    }

    public static void openChatSpaceSettings(ConversationFilterActivity activity, AppConversation conversation) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("talklife.extra.message.action", ChatActivity.ChatAction.OPEN_SPACE_SETTING.ordinal());
        intent.putExtra("talklife.extra.message.extradata", conversation);
        activity.startActivity(intent);
    }

    public static void openGroupSettings(ConversationFilterActivity activity, AppConversation conversation) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("talklife.extra.message.action", ChatActivity.ChatAction.OPEN_GROUP_SETTING.ordinal());
        intent.putExtra("talklife.extra.message.extradata", conversation);
        activity.startActivity(intent);
    }

    /**
     * Actually handle a user clicking a conversation in the main list.
     */
    public static void handleConversationClick(ConversationFilterActivity activity, AppConversation conversation) {
        // Null items and ad rows do nothing on click.
        if (conversation != null && !conversation.isAds()) {
            // 1: syncing, 0: not synced
            if (conversation.getSyncStatus() == 1 || conversation.getSyncStatus() == 0) {
                // Clicks are swallowed without feedback until the conversation reaches a status
                // other than these two.
                return;
            }

            // Public groups open directly when the user is already in them; otherwise a join
            // dialog is shown. Other groups open directly, and one-to-one chats open by the peer's
            // user id.
            if (conversation.isPublicGroup()) {
                if (conversation.isInConversation(activity)) {
                    activity.openGroupChat(conversation.getId(), false);
                } else {
                    JoinPublicGroupDialog joinPublicGroupDialog = new JoinPublicGroupDialog();
                    Bundle args = new Bundle();
                    args.putSerializable("CONVERSATION", conversation);
                    joinPublicGroupDialog.setArguments(args);
                    // After a successful join the dialog opens the group chat, passing true as the
                    // second argument instead of the false used for groups that are already
                    // joined.
                    joinPublicGroupDialog.onJoined = () -> activity.openGroupChat(conversation.getId(), true);
                    joinPublicGroupDialog.show(activity.getSupportFragmentManager(), "JoinPublicGroupDialog");
                }
            } else if (conversation.isGroup()) {
                activity.openGroupChat(conversation.getId(), false);
            } else {
                String peerUserId = conversation.getPeerUserId(activity);
                activity.openPrivateChat(peerUserId, null, null);
            }
        }
    }

    /**
     * Delegates navigation for this conversation to the shared NavigationHelper.
     */
    public static void navigateToConversation(ConversationFilterActivity activity, AppConversation conversation) {
        NavigationHelper.getInstance().navigateTo(activity, conversation);
    }


}
