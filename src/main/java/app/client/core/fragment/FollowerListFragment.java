/*
 * Shows a paged list of users through a FollowUserAdapter over the fragment's own users list. The
 * fragment only starts requests: load marks it as loading and asks the hosting FollowerActivity
 * for the page at pageIndex. The activity then appends results to users and calls
 * onFirstPageLoaded or onMorePageLoaded, which clear the flag and decide whether more pages exist.
 * Subclasses change the title, the adapter's list kind and the activity method that loads a page.
 */
package app.client.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quabeto.talklife.FollowerActivity;
import com.quabeto.talklife.R;
import com.quabeto.talklife.model.Users;

import java.util.ArrayList;

import app.client.core.adapter.FollowUserAdapter;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiResponse;
import retrofit2.Call;

/**
 * A user's followers, loaded page by page from FollowerActivity as the list scrolls to its end; a
 * row opens that profile, its button follows or unfollows the user.
 */
public class FollowerListFragment extends BaseFragment {

    /**
     * Rows requested per page; a page that returns fewer rows is taken as the last.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * The adapter is given this same list object, so appending here and notifying the adapter
     * shows the new rows.
     */
    public ArrayList<Users> users;
    public int pageIndex;
    public BaseAdapter adapter;
    public Context context;
    public FollowUserAdapter.Listener listener;
    public ListView listView;
    public TextView emptyView;
    /**
     * loading stops the scroll listener from requesting a page again while a request is out;
     * reachedEnd stops further requests for good.
     */
    public boolean loading;
    public boolean reachedEnd;

    protected boolean isFollowingList() {
        return false;
    }

    protected int titleRes() {
        return R.string.follow_title_followers;
    }

    protected void loadPage(FollowerActivity activity) {
        activity.loadFollowers(pageIndex, PAGE_SIZE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_list, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(titleRes());
        listView = view.findViewById(R.id.lv_users);
        emptyView = view.findViewById(R.id.tv_empty);
        // Row taps open the profile through the host activity; button taps toggle following.
        listener = new FollowUserAdapter.Listener() {
            @Override
            public void onUserClick(Users user) {
                getBaseActivity().openProfile(user.getId());
            }

            @Override
            public void onFollowClick(Users user) {
                toggleFollow(user);
            }
        };
        // Keeps an existing list when the view is created again, rather than replacing it.
        if (users == null) {
            users = new ArrayList<>();
        }
        FollowUserAdapter userAdapter = new FollowUserAdapter(context, users, isFollowingList());
        userAdapter.listener = listener;
        adapter = userAdapter;
        listView.setAdapter(userAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // first + visible >= total means the last row is on screen. With 20 rows, first 15
                // and 5 visible gives 20 ≥ 20, so the next page is requested. total > 0 keeps an
                // empty list from triggering a load.
                if (!loading && !reachedEnd && total > 0 && first + visible >= total) {
                    pageIndex++;
                    load();
                }
            }
        });
        // Every newly created view restarts from page 0.
        pageIndex = 0;
        load();
        return view;
    }

    private void load() {
        loading = true;
        // The host is cast, so this fragment works only inside FollowerActivity.
        loadPage((FollowerActivity) getActivity());
    }

    /** A page shorter than PAGE_SIZE was the last one. */
    public void onFirstPageLoaded() {
        loading = false;
        // First page of 20: a full page leaves reachedEnd false, while 12 users set it true.
        reachedEnd = users.size() < PAGE_SIZE;
    }

    public void onMorePageLoaded() {
        loading = false;
        // After pageIndex 2, full pages give 60 users; 55 means the last page was short, so
        // reachedEnd becomes true.
        reachedEnd = users.size() < (pageIndex + 1) * PAGE_SIZE;
    }

    private void toggleFollow(Users user) {
        // Requests the opposite of the current state. The Users object and its row change only
        // after the server accepts.
        boolean follow = !user.isFollowing();
        ApiClient.getInstance(context).follow(user.getId(), follow, new ApiCallback<ApiResponse>(context, true) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
                // This is the same Users object the adapter shows, so the notify relabels its
                // button.
                user.setFollowing(follow);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call<ApiResponse> call, int code, ApiResponse response) {
            }
        });
    }
}
