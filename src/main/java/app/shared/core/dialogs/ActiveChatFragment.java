/*
 * Builds the page's filter chips and action links, then fills a RecyclerView from ChatManager in
 * pages of 20. Loaded conversation ids collect in a set. show() rebuilds the rows from
 * ChatManager's current conversations for those ids, filters them, sorts them and redraws.
 * ConversationListener events add ids and call show() again, so the list follows live changes
 * while the view exists.
 */
package app.shared.core.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.ChatActivity;
import com.quabeto.talklife.ConversationFilterActivity;
import com.quabeto.talklife.R;
import com.quabeto.talklife.SearchChatActivity;
import com.quabeto.talklife.firebasechat.app.models.AppConversation;
import com.quabeto.talklife.firebasechat.core.models.FBConversation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.main.core.adapter.ConversationAdapter;
import app.main.core.helper.NavigationHelper;
import app.shared.core.chat.engine.callbacks.ConversationListener;
import app.shared.core.chat.engine.callbacks.ConversationsCallback;
import app.shared.core.manager.ChatManager;

/**
 * The main screen's messaging page: the user's conversations, newest first with unread marks (more
 * load as the list is scrolled), the filtered lists, the chat search and starting a new group.
 */
public class ActiveChatFragment extends ChatFragment implements ConversationListener {

    private final List<Object> rows = new ArrayList<>();
    /**
     * Every conversation id the page has loaded or been told about. The set drops repeats, and its
     * order does not matter because show() sorts the rows.
     */
    private final Set<String> ids = new LinkedHashSet<>();
    private ConversationAdapter adapter;
    private TextView emptyView;
    /**
     * Set while a page request is out, and left set after an empty page, so scrolling asks for no
     * more pages.
     */
    private boolean loading;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_page, container, false);
        // Hidden until ChatFragment.onResume makes it visible, so it shows only on the page in
        // view.
        view.setVisibility(View.INVISIBLE);
        emptyView = view.findViewById(R.id.tv_empty);
        LinearLayout filters = view.findViewById(R.id.ll_filters);
        // One chip per ConversationFilter value; each opens the filter screen with its filter as
        // the CONVERSATION_FILTER extra.
        for (ChatManager.ConversationFilter filter : ChatManager.ConversationFilter.values()) {
            TextView chip = new TextView(getContext());
            chip.setText(filter.getTitle());
            chip.setTextColor(ContextCompat.getColor(requireContext(), R.color.chat_accent));
            chip.setPadding(0, 16, 32, 16);
            chip.setOnClickListener(v -> startActivity(new Intent(getContext(), ConversationFilterActivity.class)
                    .putExtra("CONVERSATION_FILTER", filter)));
            filters.addView(chip);
        }
        view.findViewById(R.id.tv_search).setOnClickListener(v -> startActivity(new Intent(getContext(), SearchChatActivity.class)));
        // The action travels as the enum's ordinal, so ChatActivity has to read it back as an int.
        view.findViewById(R.id.tv_new_group).setOnClickListener(v -> startActivity(new Intent(getContext(), ChatActivity.class)
                .putExtra("talklife.extra.message.action", ChatActivity.ChatAction.START_NEW_GROUP.ordinal())));
        adapter = new ConversationAdapter(requireContext(), rows);
        adapter.clickListener = new ConversationAdapter.ClickListener() {
            @Override
            public void onClick(AppConversation conversation) {
                NavigationHelper.getInstance().navigateTo(requireActivity(), conversation);
            }

            @Override
            public void onLongClick(AppConversation conversation) {
                // A long press opens the conversation's settings, the group ones or the user ones
                // depending on isGroup, and passes the conversation as extra data.
                ChatActivity.ChatAction action = conversation.isGroup()
                        ? ChatActivity.ChatAction.OPEN_GROUP_SETTING : ChatActivity.ChatAction.OPEN_USER_SETTING;
                startActivity(new Intent(getContext(), ChatActivity.class)
                        .putExtra("talklife.extra.message.action", action.ordinal())
                        .putExtra("talklife.extra.message.extradata", conversation));
            }
        };
        RecyclerView list = view.findViewById(R.id.rv_data);
        LinearLayoutManager layout = new LinearLayoutManager(getContext());
        list.setLayoutManager(layout);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls near the end load more. With 20 rows, getItemCount() - 3
                // is 17, so a visible index of 17 or more starts the next page.
                if (dy > 0 && !loading && layout.findLastVisibleItemPosition() >= layout.getItemCount() - 3) {
                    load(false);
                }
            }
        });
        // Registered here and removed in onDestroyView, so events reach the page only while it has
        // its views.
        ChatManager.getInstance(requireContext()).addConversationListener(this);
        load(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        ChatManager.getInstance(requireContext()).listeners.remove(this);
        super.onDestroyView();
    }

    /** The first page of the inbox, or the next one. */
    private void load(boolean first) {
        loading = true;
        // Asks for 20 conversations; first is true only for the initial request made from
        // onCreateView.
        ChatManager.getInstance(requireContext()).queryConversations(null, null, 20, first, new ConversationsCallback() {
            @Override
            public void onConversationsLoaded(List<FBConversation> conversations) {
                for (FBConversation conversation : conversations) {
                    ids.add(conversation.getId());
                }
                show();
                // A non-empty page clears the flag for the next scroll; an empty one keeps it set,
                // which ends paging.
                loading = conversations.isEmpty();
            }

            @Override
            public void onFailed(String error) {
                // Cleared on failure so that a later scroll can try again.
                loading = false;
            }
        });
    }

    /** The listed conversations as ChatManager has them now, newest first. */
    private void show() {
        // The callback can arrive after the fragment has left its activity, and then there is
        // nothing to draw into.
        if (getContext() == null) {
            return;
        }
        rows.clear();
        for (String id : ids) {
            FBConversation conversation = ChatManager.getInstance(requireContext()).conversationsById.get(id);
            // Ids that ChatManager no longer holds, or that fail the inbox check, are skipped but
            // stay in ids.
            if (conversation != null && new AppConversation(conversation).isValidConversationToShowInbox(requireContext(), null)) {
                rows.add(new AppConversation(conversation));
            }
        }
        AppConversation.sortDataByLatestMessage(rows);
        adapter.notifyDataSetChanged();
        // The empty message shows exactly when no row passed the filter.
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onJoinedConversation(FBConversation conversation) {
        // A join is handled as an update: the id is added and the list redrawn.
        onUpdatedConversation(conversation);
    }

    @Override
    public void onUpdatedConversation(FBConversation conversation) {
        ids.add(conversation.getId());
        show();
    }

    @Override
    public void onLeftConversation(FBConversation conversation) {
        // The id is kept; show() leaves the conversation out once ChatManager no longer has it or
        // it fails the inbox check.
        show();
    }
}
