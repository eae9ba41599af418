/*
 * Shows one server feed in a paged list. Presenter holds the items, the next page index and the
 * loading and lastPage flags. onCreateView builds the adapter over presenter.items, loads the next
 * page when scrolling nears the end, and starts again from page 0 on pull-to-refresh or when the
 * list is empty. Each answer appends its posts (or replaces the list on page 0), advances the page
 * and ends in done(), which stops the spinner, toggles the empty view and reloads the adapter.
 */
package app.shared.core.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.quabeto.talklife.PostDetailActivity;
import com.quabeto.talklife.R;

import java.util.ArrayList;
import java.util.List;

import app.main.core.adapter.FeedAdapter;
import app.main.core.api.QuestionListResponse;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import retrofit2.Call;

/**
 * One feed of the main screen (its type says which), newest posts first, a page at a time as the
 * user scrolls; pull to refresh starts over. Tapping a post opens it.
 */
public class FeedFragment extends Fragment {

    /** The feeds, in the inner pager's order; the ordinal is the feed the server is asked for. */
    public enum Type {
        /**
         * The ordinal is both sent as FeedType and stored in the arguments, so reordering or
         * inserting values changes the feed the server is asked for and the feed a recreated
         * fragment restores.
         */
        MOST_RECENT, POPULAR, NO_REPLIES, NEED_HELP, RANDOM
    }

    /**
     * Also the end test: an answer with fewer than 20 posts marks the last page.
     */
    public static final int PAGE_SIZE = 20;
    /** The request code PostDetailActivity answers with the post as it left it. */
    public static final int REQUEST_POST_DETAIL = 10211;

    /** Loads the feed's pages into feedList. */
    public class Presenter {
        public final List<Object> items = new ArrayList<>();
        public FeedAdapter feedList;
        /**
         * Index of the next page to request; 0 means the next answer replaces the list.
         */
        public int page;
        /**
         * True while a request is in flight, which keeps the scroll listener from starting
         * another.
         */
        public boolean loading;
        public boolean lastPage;
        private Call<QuestionListResponse> call;

        /** Loads the next page; a page 0 answer replaces the list. A load still running is dropped. */
        public void load() {
            // Cancels an earlier request, e.g. a scroll load overtaken by pull-to-refresh, so only
            // one call is held here at a time.
            if (call != null) {
                call.cancel();
            }
            loading = true;
            JsonObject body = new JsonObject();
            body.addProperty("FeedType", type.ordinal());
            body.addProperty("PageIndex", page);
            body.addProperty("PageSize", PAGE_SIZE);
            ApiClient client = ApiClient.getInstance(requireContext());
            ApiCallback<QuestionListResponse> callback = new ApiCallback<QuestionListResponse>(requireActivity(), false) {
                @Override
                public void onSuccess(Call<QuestionListResponse> c, QuestionListResponse response) {
                    // page is read when the answer arrives; resetToFirstPage sets it to 0 before
                    // refresh calls load.
                    if (page == 0) {
                        items.clear();
                    }
                    if (response.questions != null) {
                        items.addAll(response.questions);
                    }
                    // A full page of 20 keeps paging going; 7 posts or null ends it, and scroll
                    // loads stop until resetToFirstPage.
                    lastPage = response.questions == null || response.questions.size() < PAGE_SIZE;
                    // Advanced only on success, so after an error the next scroll asks for the
                    // same page again.
                    page++;
                    done();
                }

                @Override
                public void onError(Call<QuestionListResponse> c, int code, QuestionListResponse response) {
                    done();
                }
            };
            call = client.service().getFeed(ApiClient.jsonBody(body.toString()));
            client.registerCall(callback, call);
            call.enqueue(callback);
        }

        /**
         * Runs on both success and error, so the loading flag and the spinner are cleared either
         * way.
         */
        private void done() {
            loading = false;
            call = null;
            refreshLayout.setRefreshing(false);
            // After an error the empty view reflects whatever items were already loaded.
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            feedList.reload();
        }
    }

    public Type type;
    public final Presenter presenter = new Presenter();
    public SwipeRefreshLayout refreshLayout;
    public TextView emptyView;

    public static FeedFragment newInstance(Type type) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putInt("type", type.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns the ordinal stored by newInstance back into the enum.
        type = Type.values()[requireArguments().getInt("type")];
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        refreshLayout = view.findViewById(R.id.srl_refresh);
        emptyView = view.findViewById(R.id.tv_empty);
        RecyclerView recyclerView = view.findViewById(R.id.rv_feed);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given presenter.items, and done() calls reload after each change to it.
        presenter.feedList = new FeedAdapter(getContext(), presenter.items, false);
        presenter.feedList.itemListener = (post, position) -> requireActivity().startActivityForResult(
                new Intent(getActivity(), PostDetailActivity.class)
                        .putExtra("talklife.intent.post_detail_id", post.getId())
                        .putExtra("talklife.intent.question.dto", post), REQUEST_POST_DETAIL);
        recyclerView.setAdapter(presenter.feedList);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Loads when the last visible row is within three of the end, e.g. with 20 items,
                // position 17 satisfies 17 >= 17.
                if (!presenter.loading && !presenter.lastPage
                        && layoutManager.findLastVisibleItemPosition() >= presenter.items.size() - 3) {
                    presenter.load();
                }
            }
        });
        refreshLayout.setOnRefreshListener(() -> {
            resetToFirstPage();
            refresh();
        });
        // Presenter belongs to the fragment, so when only the view is rebuilt, existing items are
        // kept and no reload starts.
        if (presenter.items.isEmpty()) {
            resetToFirstPage();
            refresh();
        }
        return view;
    }

    /** Starts the feed over: the next load fetches the first page. */
    public void resetToFirstPage() {
        // Items are not cleared here; the old posts stay visible until the page 0 answer replaces
        // them.
        presenter.page = 0;
        presenter.lastPage = false;
    }

    /** Shows the refresh spinner and loads the next page (the first after resetToFirstPage). */
    public void refresh() {
        // Does nothing before onCreateView has built the views, since done() also needs
        // refreshLayout.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            presenter.load();
        }
    }
}
