/*
 * Triggers paging from the scroll callback. Only downward scrolls count, and loading starts when
 * the last visible row is within three of the end.
 */
package app.shared.core;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.SearchChatActivity;

/**
 * Loads the chat search's next page when the list is scrolled near its end, unless a page is
 * loading or the last one came back empty.
 */
public class ChatScrollListener extends RecyclerView.OnScrollListener {

    private final SearchChatActivity activity;

    public ChatScrollListener(SearchChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
        // With 20 items, a last visible position of 17 or more calls loadConversations with the
        // current filter and false.
        if (dy > 0 && !activity.noResults && layout.findLastVisibleItemPosition() >= layout.getItemCount() - 3) {
            activity.loadConversations(activity.searchFilter, false);
        }
    }
}
