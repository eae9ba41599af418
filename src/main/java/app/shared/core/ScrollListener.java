/*
 * Pages in more comments on the post screen as the list scrolls, reading and updating the screen's
 * isLoading, lastPageSize, pageCount and items fields.
 */
package app.shared.core;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.PostDetailActivity;

/**
 * Loads the next page of comments when the list is scrolled near its end, as long as the last
 * page came back full (20).
 */
public class ScrollListener extends RecyclerView.OnScrollListener {

    private static final int PAGE_SIZE = 20;
    private final PostDetailActivity activity;

    public ScrollListener(PostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Loads only when no load is running, the last page was full and the last visible row is
        // at most one before the end; e.g. with 42 items, last visible position 40 or 41 triggers
        // while 39 does not.
        if (!activity.isLoading && activity.lastPageSize >= PAGE_SIZE
                && layoutManager.findLastVisibleItemPosition() >= activity.items.size() - 2) {
            activity.pageCount++;
            PostDetailActivity.loadComments(activity);
        }
    }
}
