/*
 * Scroll listener that pages the keyword search results of SearchKeywordActivity.
 */
package app.shared.core;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.SearchKeywordActivity;

/**
 * Loads the next page of search results at the end of the list; a page that came short marks the
 * end.
 */
public class KeywordScrollListener extends RecyclerView.OnScrollListener {

    private final SearchKeywordActivity activity;

    public KeywordScrollListener(SearchKeywordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        // Only a downward scroll with the last loaded result visible counts, and only while no
        // page is loading and the end has not been reached.
        if (activity.endReached || activity.isLoading || dy <= 0 || last < activity.results.size() - 1) {
            return;
        }
        // A full page holds 20 results. Example: with pageIndex 1, 35 results is below 40, so the
        // end is marked; 40 results would raise pageIndex to 2 and search again.
        if (activity.results.size() < (activity.pageIndex + 1) * 20) {
            activity.endReached = true;
        } else {
            activity.pageIndex++;
            activity.searchAll();
        }
    }
}
