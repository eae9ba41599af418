/*
 * Shows one user's posts as a vertical feed, with a month header before each run of posts from the
 * same month. The profile id comes from an intent extra, and without it the screen closes at once.
 * loadPosts requests a page from the user-posts endpoint. On success it appends headers and posts
 * to the items list shared with the FeedAdapter, clearing the list first when pageOffset is 0.
 * Pull-to-refresh, the retry and error hooks, and RESULT_OK from request code 5 all go through
 * reloadFromStart. A post-detail result patches one item in place.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quabeto.talklife.model.FeedTimeHeader;
import com.quabeto.talklife.model.QuestionDTO;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.tubb.smrv.SwipeMenuRecyclerView;

import app.main.core.PostItemListener;
import app.main.core.PostSwipeListener;
import app.shared.core.base.BaseToolbarActivity;
import app.shared.core.theme.UsageTracker;
import app.main.core.adapter.FeedAdapter;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.main.core.api.FeedCallback;
import app.main.core.api.QuestionListResponse;
import app.shared.core.fragments.FeedFragment;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class PreviousPostActivity extends BaseToolbarActivity {

    public ImageView backButton;
    public SwipeMenuRecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout contentLayout;
    public Toolbar toolbar;

    public String profileId;

    public FeedAdapter adapter;
    /**
     * Holds FeedTimeHeader and QuestionDTO objects in display order and is shared by reference
     * with the adapter, so each change must be followed by a notify call. Within this class a
     * header is only ever added directly before a post, so a non-empty list ends with a
     * QuestionDTO.
     */
    public final List<Object> items = new ArrayList<>();
    /**
     * Holds the month in slot 0 and the year in slot 1 of the last header added. Both are reset to
     * 0 on a first-page load, so the first dated post gets a header.
     */
    public final int[] monthYear = new int[]{0, 0};
    /**
     * Counts the headers inserted since the last first-page reset.
     */
    public int headerCount = 0;
    /**
     * Reset to false on every successful response and by reloadFromStart.
     */
    public boolean loading = false;
    /**
     * Page index sent with the request. At 0, onSuccess clears the list and the month state before
     * appending.
     */
    public int pageOffset = 0;

    /**
     * Requests one page of the profile's posts and applies it asynchronously. For later pages, the
     * last item's getCreatedOn2 value becomes the start date. The callback works on whatever the
     * fields hold when the response arrives, not when the request was made.
     */
    public void loadPosts() {
        ApiClient client = ApiClient.getInstance(this);
        String startDate = null;
        if (pageOffset != 0 && items != null && items.size() != 0) {
            // The cast relies on items ending with a post, which holds for everything this class
            // appends.
            QuestionDTO lastPost = (QuestionDTO) items.get(items.size() - 1);
            startDate = lastPost.getCreatedOn2();
        }
        FeedCallback<QuestionListResponse> callback = new FeedCallback<QuestionListResponse>(this, true) {
            @Override
            public void onSuccess(Call<QuestionListResponse> call, QuestionListResponse response) {
                List<QuestionDTO> listQuestions = response.questions;
                // A first page drops the old items and month state, so the new list starts fresh
                // and its first post gets a header.
                if (pageOffset == 0) {
                    items.clear();
                    monthYear[0] = 0;
                    monthYear[1] = 0;
                    headerCount = 0;
                    pageOffset = 0;
                }
                loading = false;

                // Even with a null list, the indicators stop, and after a first-page reset the
                // adapter shows the emptied list.
                if (listQuestions == null) {
                    adapter.notifyDataSetChanged();
                    hideLoading();
                    refreshLayout.setRefreshing(false);
                    return;
                }
                for (int i = 0; i < listQuestions.size(); i++) {
                    QuestionDTO qDTO = listQuestions.get(i);
                    // Posts without a creation date are skipped entirely, getting neither a header
                    // nor a list entry.
                    String createdOn = qDTO.getCreatedOn();
                    if (createdOn == null) {
                        continue;
                    }
                    // Year is the first hyphen-separated part and month the second, so a value
                    // shaped Y-M-D gives year Y and month M. A value without a hyphen or with a
                    // non-numeric part throws out of onSuccess.
                    String[] dateParts = createdOn.split("-");
                    int year = Integer.parseInt(dateParts[0]);
                    int month = Integer.parseInt(dateParts[1]);
                    // Because monthYear carries over between pages, a page that starts in the same
                    // month as the previous page's last post adds no second header.
                    if (year != monthYear[1] || month != monthYear[0]) {
                        // insert a month header whenever the month changes
                        headerCount++;
                        monthYear[0] = month;
                        monthYear[1] = year;
                        FeedTimeHeader header = new FeedTimeHeader();
                        header.setMonth(month);
                        header.setYear(year);
                        items.add(header);
                    }
                    items.add(qDTO);
                }
                // One full refresh after the whole page, since headers and posts were appended
                // together.
                adapter.notifyDataSetChanged();
                hideLoading();
                refreshLayout.setRefreshing(false);
            }

            // Failures only stop the indicators; the list keeps its contents and nothing is
            // retried here.
            @Override
            public void onError(Call<QuestionListResponse> call, int errorCode, String message) {
                hideLoading();
                refreshLayout.setRefreshing(false);
            }
        };
        // Sends the profile id, the current page offset, a literal 20 and, beyond the first page,
        // the start date. Every other argument is null or false.
        Call<QuestionListResponse> call = ApiClientProvider.getInstance(client.context).getService()
                .getUserPosts(profileId, Integer.valueOf(pageOffset), Integer.valueOf(20), null, Boolean.valueOf(false),
                        Boolean.valueOf(false), null, startDate, null, null, null, null, null, null, null, null);
        client.registerCall(callback, call);
        call.enqueue(callback);
    }

    /**
     * Resets paging so the next response replaces the list rather than extending it. It shows no
     * loading indicator itself, so callers that want one call showLoading first.
     */
    public final void reloadFromStart() {
        pageOffset = 0;
        loading = false;
        loadPosts();
    }

    @Override
    public void onRefreshError(String message) {
        hideLoading();
        reloadFromStart();
    }

    @Override
    public String getScreenName() {
        return getString(R.string.previous_post_screen);
    }

    /**
     * With request code 5 and RESULT_OK, the list reloads from page 0. A post-detail result
     * carrying a QuestionDTO replaces the first stored post with the same id, keeping its position
     * and headers; the adapter refreshes even when no id matches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                showLoading();
                reloadFromStart();
            }
        } else if (requestCode == FeedFragment.REQUEST_POST_DETAIL) {
            if (resultCode == RESULT_OK && data != null) {
                QuestionDTO dto = (QuestionDTO) data.getExtras().getSerializable("talklife.intent.question.dto");
                if (dto != null) {
                    for (Object item : items) {
                        if (item instanceof QuestionDTO) {
                            QuestionDTO qdto = (QuestionDTO) item;
                            if (qdto != null && qdto.getId().equals(dto.getId())) {
                                int index = items.indexOf(item);
                                items.set(index, dto);
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Closes the screen with finish rather than the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Binds views and listeners and reads the profile id. When the id is present, it applies
     * dark-mode colours, wires the adapter to items and starts the first load with the indicator
     * shown. The adapter exists only on that branch, and loadPosts' callback uses it, so loading
     * must not start earlier. The trace also spans the finish path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = FirebasePerformance.startTrace("PreviousPostActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previous_post);

        backButton = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.rv_feed);
        refreshLayout = findViewById(R.id.srl_refresh);
        contentLayout = findViewById(R.id.rl_content);
        toolbar = findViewById(R.id.toolbar);

        backButton.setOnClickListener(v -> finish());

        refreshLayout.setOnRefreshListener(this::reloadFromStart);

        recyclerView.addOnScrollListener(new PostSwipeListener(this));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            profileId = extras.getString("talklife.intent.profile_id");
        }
        if (profileId == null) {
            Timber.tag("PreviousPostActivity").d("userID is null, can't get profile!");
            finish();
        } else {
            if (UsageTracker.getInstance(this).isDarkMode()) {
                contentLayout.setBackgroundResource(R.color.app_background_dark_mode);
                toolbar.setBackgroundResource(R.color.app_bar_background_dark_mode);
            }

            // The third argument is false here, while the diary screen passes true to the same
            // adapter.
            adapter = new FeedAdapter(this, items, false);
            LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(llm);
            recyclerView.setAdapter(adapter);
            adapter.itemListener = new PostItemListener(this);

            showLoading();
            reloadFromStart();
        }

        myTrace.stop();
    }

    @Override
    public void setupContentView() {
    }

    /**
     * Each error hook hides the loading indicator and restarts from page 0; onRetry differs only
     * by showing the indicator instead.
     */
    @Override
    public void onConnectionLost() {
        hideLoading();
        reloadFromStart();
    }

    @Override
    public void onRetry() {
        showLoading();
        reloadFromStart();
    }

    @Override
    public void onLoadCancelled() {
        hideLoading();
        reloadFromStart();
    }

    @Override
    public void onSessionExpired() {
        hideLoading();
        reloadFromStart();
    }

    @Override
    public void onServerError() {
        hideLoading();
        reloadFromStart();
    }

}
