/*
 * Subclasses supply loadUsers, getItemCount and refresh, and this class turns pull-to-refresh and
 * list scrolling into page requests. onScroll asks for a page only when the end is visible,
 * nothing is loading and every earlier page came back full. It sets isLoading before the request,
 * so further scroll events are ignored until the subclass clears it.
 */
package app.lib.core;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.shared.core.base.BaseActivity;

/**
 * A screen whose list loads page by page: pulling down reloads the first page, and scrolling to
 * the end of a full page loads the next one. isLoading (BaseActivity's) holds off paging while a
 * request runs; the screen's callbacks clear it.
 */
public abstract class BaseListActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    public static final int PAGE_SIZE = 20;

    public SwipeRefreshLayout swipeRefreshLayout;
    public ListView listView;
    public TextView emptyText;
    /**
     * Zero-based index of the last page requested; reloadUsers resets it to 0 and onScroll raises
     * it by one.
     */
    public int currentPage;

    /** Requests one page; the screen's callback shows it (page 0 replaces the list). */
    public abstract void loadUsers(int pageIndex, int pageSize);

    public abstract int getItemCount();

    @Override
    public abstract void refresh();

    @Override
    public void setupContentView() {
    }

    /** Loads the first page again, with the loading view when asked. */
    public void reloadUsers(boolean showLoading) {
        currentPage = 0;
        if (showLoading) {
            showLoading();
        }
        loadUsers(0, PAGE_SIZE);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!isLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && getItemCount() >= (currentPage + 1) * PAGE_SIZE) {
            isLoading = true;
            currentPage++;
            loadUsers(currentPage, PAGE_SIZE);
        }
    }
}
