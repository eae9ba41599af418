/*
 * Paging for the own-posts list: it reads and updates the activity's loading flag, page offset and
 * item list, then asks the activity to load.
 */
package app.main.core;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.PreviousPostActivity;

/**
 * Loads the next page of own posts when the list is scrolled to its end, while the last page
 * came full.
 */
public class PostSwipeListener extends RecyclerView.OnScrollListener {

    private final PreviousPostActivity activity;

    public PostSwipeListener(PreviousPostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        int posts = activity.items.size() - activity.headerCount;
        // Header rows are left out of the count. A next page is asked for only on a downward
        // scroll with the last row shown and no load running, once (pageOffset + 1) * 20 posts are
        // there, e.g. 40 for offset 1, so a short page ends paging.
        if (!activity.loading && dy > 0 && last >= activity.items.size() - 1 && posts >= (activity.pageOffset + 1) * 20) {
            activity.loading = true;
            activity.pageOffset++;
            activity.loadPosts();
        }
    }
}
