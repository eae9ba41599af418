/*
 * Reads the paging state (loading, pageOffset, items, headerCount) from the activity and writes it
 * back before loadEntries. The activity must clear loading once the page arrives, or paging stops.
 */
package app.main.core;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.PrivateDiaryActivity;

/**
 * Loads the next page of diary entries when the list is scrolled to its end, while the last
 * page came full.
 */
public class DiarySwipeListener extends RecyclerView.OnScrollListener {

    private final PrivateDiaryActivity activity;

    public DiarySwipeListener(PrivateDiaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        int entries = activity.items.size() - activity.headerCount;
        // Header rows are left out of the entry count, and pages hold 20 entries. With pageOffset
        // 0, 20 or more entries means page 0 was full. The dy > 0 check ignores upward scrolls.
        if (!activity.loading && dy > 0 && last >= activity.items.size() - 1 && entries >= (activity.pageOffset + 1) * 20) {
            activity.loading = true;
            activity.pageOffset++;
            activity.loadEntries();
        }
    }
}
