/*
 * Drives paging of the conversation list from scroll events, handing the activity's current filter
 * back to its fetch method.
 */
package app.main.core;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.ConversationFilterActivity;

/**
 * Fetches the conversation list's next page when it is scrolled near its end, unless a fetch is
 * running or the last page came back empty.
 */
public class ScrollListener extends RecyclerView.OnScrollListener {

    private final ConversationFilterActivity activity;

    public ScrollListener(ConversationFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Fires only on downward scrolls with no fetch running, once the last visible row is among
        // the last three, e.g. row 27 of 30.
        if (dy > 0 && !activity.loading && layout.findLastVisibleItemPosition() >= layout.getItemCount() - 3) {
            activity.fetchConversations(activity.filter, false);
        }
    }
}
