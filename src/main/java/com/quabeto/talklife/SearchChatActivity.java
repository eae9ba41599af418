/*
 * Shows the user's chat conversations as one list split into groups, people not yet chatted with
 * and people being chatted with, and can limit it to one of these through the SEARCH_FILTER intent
 * extra. reloadList rebuilds the rows from ChatManager's in-memory conversationsById map. A server
 * query for up to 20 conversations adds more rows when that map yields fewer than 20. Both paths
 * go through showConversations, which merges new conversations into the adapter's current rows,
 * skips ids already listed and sorts the result. The activity registers as a conversation listener
 * in onCreate, rebuilds the list on joins, leaves, time updates and conversation updates, and
 * removes itself in onDestroy.
 */
package com.quabeto.talklife;

import android.os.Bundle;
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
import com.quabeto.talklife.model.InboxSearch;

import app.shared.core.InboxSearchAdapter;
import app.shared.core.ItemClickListener;
import app.shared.core.ChatScrollListener;
import app.shared.core.base.BaseActivity;
import app.shared.core.theme.UsageTracker;
import app.shared.core.chat.engine.callbacks.ChatEventListener;
import app.shared.core.chat.engine.callbacks.ConversationListener;
import app.shared.core.chat.engine.callbacks.ConversationsCallback;
import app.shared.core.chat.engine.callbacks.UserLookupCallback;
import app.shared.core.manager.ChatManager;
import app.shared.core.util.AppUtils;
import app.shared.core.util.SpacingItemDecoration;
import app.shared.core.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class SearchChatActivity extends BaseActivity implements ConversationListener, ChatEventListener {
    public ImageView backButton;
    public RelativeLayout contentLayout;
    public Toolbar toolbar;
    public RecyclerView recyclerView;
    public BaseListAdapter<InboxSearch> adapter;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Set to true when a server query starts. A successful query for the current filter then sets
     * it to true only if zero conversations came back, and a failed one sets it to false.
     */
    public boolean noResults = false;
    /**
     * Read once from the intent in onCreate. Null means all three categories are shown. Query
     * callbacks compare their own filter with this field to drop results that no longer apply.
     */
    public ChatManager.ConversationFilter searchFilter;
    public TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat);
        backButton = findViewById(R.id.iv_back);

        contentLayout = findViewById(R.id.rl_content);
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.rv_data);
        swipeRefresh = findViewById(R.id.srl_refresh);
        titleView = findViewById(R.id.tv_title);

        // Registered here and removed in onDestroy through ChatManager's listeners collection. In
        // between, the callbacks at the end of the class rebuild the list.
        ChatManager.getInstance(this).addConversationListener(this);
        // If the extra is missing, the cast yields null. No title is set below in that case, and
        // showConversations accepts every category.
        searchFilter = (ChatManager.ConversationFilter) getIntent().getSerializableExtra("SEARCH_FILTER");
        if(searchFilter==ChatManager.ConversationFilter.CHATTING_WITH_ONLY) {
            titleView.setText("Chatting with");
        }else if(searchFilter==ChatManager.ConversationFilter.NEW_CHATS_ONLY) {
            titleView.setText("Not chatting with");
        }else if(searchFilter==ChatManager.ConversationFilter.PRIVATE_GROUP_ONLY) {
            titleView.setText("Groups");
        }
        adapter = new InboxSearchAdapter(this, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(this, 8.0f)));
        recyclerView.setAdapter(adapter);
        noResults = false;

        // The local map is tried first. A server query runs only when it yields fewer than 20
        // rows: for example, 5 matching cached conversations give 5 < 20, so the query for 20 more
        // starts.
        reloadList();
        if (adapter.getItemCount() < 20) {
            loadConversations(searchFilter, true);
        }

        // The dark mode colours are applied only in dark mode.
        if (UsageTracker.getInstance(this).isDarkMode()) {
            contentLayout.setBackgroundResource(R.color.app_background_dark_mode);
            toolbar.setBackgroundResource(R.color.app_bar_background_dark_mode);
        }

        backButton.setOnClickListener(v -> finish());
        // Pull-to-refresh only rebuilds from the in-memory map and starts no server query.
        // reloadList switches the spinner off itself.
        swipeRefresh.setOnRefreshListener(this::reloadList);

        adapter.onItemClickListener = new ItemClickListener(this);
        recyclerView.addOnScrollListener(new ChatScrollListener(this));
    }

    @Override
    public void onDestroy() {
        // Taking the activity out of ChatManager's listeners stops the rebuild callbacks from
        // reaching it once it is destroyed.
        ChatManager.getInstance(this).listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The rows are rebuilt from the map each time the screen comes back to the front, before
        // super.onResume runs.
        reloadList();
        super.onResume();
    }

    /**
     * Asks ChatManager for up to 20 conversations matching filter, passing null as the second
     * argument and forward unchanged. Rows arrive through showConversations. The spinner stays on
     * until a callback for the still-current filter arrives.
     */
    public final void loadConversations(ChatManager.ConversationFilter filter, boolean forward) {
        noResults = true;
        swipeRefresh.setRefreshing(true);
        ChatManager.getInstance(this).queryConversations(filter, null, 20, forward, new ConversationsCallback() {
            @Override
            public void onConversationsLoaded(List<FBConversation> conversations) {
                // Ignore results that belong to a filter that is no longer shown
                if (filter != searchFilter) {
                    return;
                }
                // An empty page gives true and any non-empty page gives false: for example, 20
                // conversations give false.
                noResults = conversations.size() > 0 ? false : true;
                swipeRefresh.setRefreshing(false);
                // The page is appended to the rows already shown, and conversations whose ids are
                // already listed are skipped.
                showConversations(conversations);

            }

            @Override
            public void onFailed(String error) {
                // Same stale-filter check as on success, so a failure from an old filter leaves
                // the spinner and noResults to the current query.
                if (filter != searchFilter) {
                    return;
                }
                // A failed query is not treated as empty, so noResults becomes false rather than
                // true.
                noResults = false;
                swipeRefresh.setRefreshing(false);
            }

        });
    }

    /**
     * Clearing the adapter first matters. showConversations starts from a copy of adapter.items
     * and skips ids already present, so without the clear, updated conversations would keep their
     * old rows and removed ones would stay.
     */
    public final void reloadList() {
        adapter.items.clear();
        adapter.filteredItems.clear();
        adapter.notifyDataSetChanged();
        Map<String, FBConversation> conversations = ChatManager.getInstance(this).conversationsById;
        // Copied into a new list so showConversations walks a snapshot rather than the live map
        // values.
        List<FBConversation> list = new ArrayList<>(conversations.values());
        showConversations(list);
        // The rebuild finishes synchronously, so the refresh spinner can be stopped right away.
        swipeRefresh.setRefreshing(false);

    }

    /**
     * Builds the new row list from a copy of the current rows plus one InboxSearch per new
     * conversation, then sorts it and hands it to the adapter. A null or empty list still re-sorts
     * and re-sets the existing rows.
     */
    public final void showConversations(List<FBConversation> conversations) {
        ArrayList<InboxSearch> data = new ArrayList<>(adapter.items);
        if (conversations != null && conversations.size() > 0) {
            for (int i = 0; i < conversations.size(); i++) {
                FBConversation fbConversation = conversations.get(i);
                AppConversation conversation = new AppConversation(fbConversation);
                boolean isExist = false;
                InboxSearch searchItem = new InboxSearch();
                // Each conversation is scanned against every row, so merging n conversations into
                // m rows takes up to n times m comparisons. Rows with a null conversation id never
                // match.
                for (InboxSearch listed : data) {
                    if (listed.getConversationId() != null &&
                            listed.getConversationId().equals(fbConversation.getId())) {
                        isExist = true;
                        break;
                    }
                }
                // Skip a conversation that is already listed
                if (isExist) {
                    continue;
                }
                // Categories are tried in the order group, not chatting with, chatting with. The
                // first branch whose filter matches and whose validity check passes wins, and a
                // conversation that passes none is dropped. With a filter set, only that filter's
                // branch can match.
                if ((searchFilter  == null || searchFilter == ChatManager.ConversationFilter.PRIVATE_GROUP_ONLY)
                        && conversation.isValidConversationToShowSearch(this, ChatManager.ConversationFilter.PRIVATE_GROUP_ONLY)) {
                    searchItem.setName(conversation.getName());
                    searchItem.setAvatarUrl(conversation.getAvatarUrl());
                    searchItem.setGroup(true);
                    searchItem.setTypeItem(2); // group
                    searchItem.setLastMessageAt(conversation.getLatestMessageCreatedAt());
                    searchItem.setConversationId(conversation.getId());
                    // The member count is the size of the conversation's member id list.
                    searchItem.setNumMember(conversation.getConversationMemberIds(this).size());
                    searchItem.setTag(0);
                    data.add(searchItem);
                } else if ((searchFilter  == null || searchFilter == ChatManager.ConversationFilter.NEW_CHATS_ONLY)
                        && conversation.isValidConversationToShowSearch(this, ChatManager.ConversationFilter.NEW_CHATS_ONLY)) {
                    // Peer rows hold only the ids at first; the name and avatar are filled in when
                    // the lookup below returns.
                    searchItem.setPeerId(conversation.getPeerUserId(this));
                    searchItem.setConversationId(conversation.getId());
                    Timber.tag("getUser").d("getUser from search");
                    // The lookup can finish after the row has been added and sorted. Its callback
                    // writes into the same searchItem object and refreshes the whole adapter. On
                    // either error callback the row keeps no name or avatar.
                    conversation.getPeerUser(this, new UserLookupCallback() {
                        @Override
                        public void onUserLoaded(FBUser user, boolean fromServer) {
                            searchItem.setName(user.getName());
                            searchItem.setAvatarUrl(user.getAvatarUrl());
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String errorCode) {

                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {

                        }
                    });
                    // These setters run right after getPeerUser is called, so the row is complete
                    // apart from its name and avatar until the lookup returns.
                    searchItem.setGroup(false);
                    searchItem.setTypeItem(1); // not chatting with
                    searchItem.setLastMessageAt(conversation.getLatestMessageCreatedAt());
                    searchItem.setTag(0);
                    data.add(searchItem);
                } else if ((searchFilter == null || searchFilter == ChatManager.ConversationFilter.CHATTING_WITH_ONLY)
                        && conversation.isValidConversationToShowSearch(this, ChatManager.ConversationFilter.CHATTING_WITH_ONLY)) {
                    // Same handling as the branch above, except that typeItem is 0. The name and
                    // avatar again come from the asynchronous lookup.
                    searchItem.setPeerId(conversation.getPeerUserId(this));
                    searchItem.setConversationId(conversation.getId());
                    Timber.tag("getUser").d("getUser from search");
                    conversation.getPeerUser(this, new UserLookupCallback() {
                        @Override
                        public void onUserLoaded(FBUser user, boolean fromServer) {
                            searchItem.setName(user.getName());
                            searchItem.setAvatarUrl(user.getAvatarUrl());
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String errorCode) {

                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {

                        }
                    });
                    searchItem.setGroup(false);
                    searchItem.setTypeItem(0); // chatting with
                    searchItem.setLastMessageAt(conversation.getLatestMessageCreatedAt());
                    searchItem.setTag(0);
                    data.add(searchItem);
                }
            }
        }
        // Sorting runs after every new row is appended, so merged rows are ordered together with
        // the rows already shown.
        InboxSearch.sortDataByLatestMessage(data);
        adapter.setItems(data);
    }

    /**
     * Joins, leaves, time updates and conversation updates all rebuild the whole list from the
     * map. User info and member changes only log, and the message, typing, online and connection
     * callbacks do nothing.
     */
    @Override
    public void onJoinedConversation(FBConversation conversation) {
        Timber.tag("NewChatActivity").d("onJoinedConversation %s", conversation.getId());
        reloadList();
    }

    @Override
    public void onLeftConversation(FBConversation conversation) {
        Timber.tag("NewChatActivity").d("onLeftConversation");
        reloadList();
    }

    @Override
    public void onConversationTimeUpdated(String conversationId, Date time) {
        reloadList();
    }

    /**
     * Additions do not rebuild the list.
     */
    @Override
    public void onConversationAdded(FBConversation conversation) {

    }

    @Override
    public void onUpdatedConversation(FBConversation conversation) {
        Timber.tag("NewChatActivity").d("onUpdatedConversation");
        reloadList();
    }

    @Override
    public void onUpdatedUserInfo(FBUser user) {
        Timber.tag("NewChatActivity").d("onUpdatedUserInfo");
    }

    @Override
    public void onMessageDeleted(FBMessage message) {

    }

    @Override
    public void onTypingChanged(String conversationId, List<String> typingIds) {

    }

    @Override
    public void onOnlineChanged(String conversationId, boolean isOnline) {

    }

    @Override
    public void onChangedConversationMembers(String conversationId, List<String> members) {
        Timber.tag("NewChatActivity").d("onChangedConversationMembers");
    }

    @Override
    public void onMembersChanged(Set<String> membersChanged) {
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
    public void setupContentView() {
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onSyncComplete() {

    }
}
