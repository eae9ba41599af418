/*
 * Shows diary entries as a feed grouped under month headers, with an empty-state note when the
 * list is empty. loadEntries posts a JSON body with page index, page size 20 and start date to the
 * diary endpoint. Its callback appends headers and entries to the items list shared with a
 * FeedAdapter built with its diary flag set. setShared changes an entry's shared flag with a
 * separate request and reloads the whole list on success. Refresh, entry-added and entry-changed
 * events, the error hooks and RESULT_OK from request code 5 all restart through reloadFromStart.
 */
package com.quabeto.talklife;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quabeto.talklife.components.FontableTextView;
import com.quabeto.talklife.model.FeedTimeHeader;
import com.quabeto.talklife.model.QuestionDTO;
import com.quabeto.talklife.model.Users;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.tubb.smrv.SwipeMenuRecyclerView;

import app.main.core.DiaryItemListener;
import app.main.core.DiarySwipeListener;
import app.main.core.LoginCheckCallback;
import app.shared.core.TouchFeedback;
import app.shared.core.base.BaseActivity;
import app.shared.core.manager.AppConfigProvider;
import app.main.core.adapter.FeedAdapter;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.ApiService;
import app.main.core.api.QuestionListResponse;
import app.shared.core.fragments.FeedFragment;
import app.shared.core.theme.UsageTracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class PrivateDiaryActivity extends BaseActivity {

    public FontableTextView emptyView;
    public SwipeMenuRecyclerView recyclerView;
    public ImageButton backButton;
    public ImageButton newButton;
    public ImageButton searchButton;
    public SwipeRefreshLayout refreshLayout;
    public TextView nameText;
    public LinearLayout mainLayout;

    public FeedAdapter adapter;
    /**
     * Headers and entries in display order, held by reference by the adapter.
     */
    public final List<Object> items = new ArrayList<>();
    /**
     * Month in slot 0 and year in slot 1 of the latest header; both are reset to 0 on a first-page
     * load.
     */
    public final int[] monthYear = new int[]{0, 0};
    public int headerCount = 0;
    public boolean loading = false;
    /**
     * Sent as PageIndex. At 0 it also puts onSuccess into replace mode and sends an empty
     * StartDate.
     */
    public int pageOffset = 0;

    /**
     * Static form of setShared for callers that hold the activity.
     */
    public static void shareEntry(PrivateDiaryActivity activity, String id, boolean status) {
        activity.setShared(id, status);
    }

    /**
     * Builds and enqueues one page request. The start date is taken from the last item's
     * getCreatedOn2 only when pageOffset is not 0 and the list has items; otherwise it stays null.
     */
    public void loadEntries() {
        ApiClient client = ApiClient.getInstance(this);
        String startDate = null;
        if (pageOffset != 0 && items != null && items.size() != 0) {
            QuestionDTO lastPost = (QuestionDTO) items.get(items.size() - 1);
            startDate = lastPost.getCreatedOn2();
        }
        // A first page replaces everything, and later pages append. Because monthYear carries
        // across pages, a month split between two pages keeps one header.
        ApiCallback<QuestionListResponse> callback = new ApiCallback<QuestionListResponse>(this, true) {
            @Override
            public void onSuccess(Call<QuestionListResponse> call, QuestionListResponse response) {
                List<QuestionDTO> listQuestions = response.questions;
                if (pageOffset == 0) {
                    items.clear();
                    monthYear[0] = 0;
                    monthYear[1] = 0;
                    headerCount = 0;
                    pageOffset = 0;
                }
                loading = false;

                // A null list appends nothing but still notifies the adapter, so a first-page
                // reset shows as an empty list.
                if (listQuestions == null) {
                    adapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < listQuestions.size(); i++) {
                        QuestionDTO qDTO = listQuestions.get(i);
                        String createdOn = qDTO.getCreatedOn();
                        // Entries lacking a creation date are dropped without a header.
                        if (createdOn == null) {
                            continue;
                        }
                        // For a value shaped Y-M-D, dateParts[0] gives year Y and dateParts[1]
                        // gives month M. A missing hyphen or a non-numeric part throws out of
                        // onSuccess.
                        String[] dateParts = createdOn.split("-");
                        int year = Integer.parseInt(dateParts[0]);
                        int month = Integer.parseInt(dateParts[1]);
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
                    adapter.notifyDataSetChanged();
                }
                // The note follows the final list size, so it also shows after a first page that
                // returned null or only undated entries.
                if (items.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                stopRefreshing();
            }

            // On failure only the indicators stop; items and the empty note keep their state.
            @Override
            public void onError(Call<QuestionListResponse> call, int errorCode, QuestionListResponse response) {
                stopRefreshing();
            }

        };
        JSONObject object = new JSONObject();
        RequestBody body;
        try {
            // PageIndex and PageSize go out as JSON strings, not numbers, and the page size is
            // fixed at 20.
            object.put("PageIndex", String.valueOf(pageOffset));
            object.put("PageSize", String.valueOf(20));
            // The first page sends an empty StartDate. A later page sends the last entry's date,
            // but if that is null, JSONObject.put drops the key from the body.
            if (pageOffset != 0) {
                object.put("StartDate", startDate);
            } else {
                object.put("StartDate", "");
            }
            body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
        } catch (JSONException e) {
            // A JSON error abandons the request and leaves the loading indicator and refresh
            // spinner as they were.
            e.printStackTrace();
            return;
        }
        ApiService service = ApiClientProvider.getInstance(client.context).getService();
        if (body != null) {
            Call<QuestionListResponse> call = service.getDiaryEntries(body);
            client.registerCall(callback, call);
            call.enqueue(callback);
        }
    }

    /**
     * Hides both the loading overlay and the pull-to-refresh spinner; the callbacks use it on
     * success and on error.
     */
    public void stopRefreshing() {
        hideLoading();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Starting from page 0 makes the next response replace the list and reset the month headers.
     */
    public final void reloadFromStart() {
        pageOffset = 0;
        loading = false;
        loadEntries();
    }

    /**
     * Shows the loading indicator, then sends Id and IsShared, the latter as the text "true" or
     * "false". Success reloads the list from page 0, so the entry is redrawn from server data;
     * failure only stops the indicators. With no current user nothing is sent.
     */
    public final void setShared(String id, boolean status) {
        showLoading();
        ApiClient client = ApiClient.getInstance(this);
        ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>(this, true) {
            @Override
            public void onSuccess(Call<ApiResponse> call, ApiResponse response) {
                reloadFromStart();
            }

            @Override
            public void onError(Call<ApiResponse> call, int errorCode, ApiResponse response) {
                stopRefreshing();
            }
        };
        // only signed-in users can change the shared state
        if (AppConfigProvider.getInstance(client.context).getCurrentUser() != null) {
            JSONObject object = new JSONObject();
            RequestBody body;
            try {
                object.put("IsShared", "" + status);
                object.put("Id", id);
                body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            ApiService service = ApiClientProvider.getInstance(client.context).getService();
            if (body != null) {
                Call<ApiResponse> call = service.updateShared(body);
                client.registerCall(callback, call);
                call.enqueue(callback);
            }
        }
    }

    /**
     * Both entry events run the base handling first, then rebuild the list from page 0.
     */
    @Override
    public void onEntryAdded(String entry, String regId) {
        super.onEntryAdded(entry, regId);
        reloadFromStart();
    }

    @Override
    public void onEntryChanged(String entry, String regId) {
        super.onEntryChanged(entry, regId);
        reloadFromStart();
    }

    @Override
    public void onRefreshError(String message) {
        hideLoading();
        reloadFromStart();
    }

    @Override
    public String getScreenName() {
        return getString(R.string.my_diary_feed);
    }

    /**
     * Request code 5 with RESULT_OK reloads from page 0. A post-detail result swaps in the
     * returned QuestionDTO for the stored entry with the same id.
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
                            // Only the first match is replaced, at its old index, so the
                            // surrounding headers are left unchanged.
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

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Binds views, adds touch feedback and click handlers, builds the adapter with
     * DiaryItemListener, applies dark-mode colours and starts the first load with the indicator
     * shown. Nothing here depends on an intent extra.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = FirebasePerformance.startTrace("PrivateDiaryActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_diary);

        emptyView = findViewById(R.id.ftv_empty_note);
        recyclerView = findViewById(R.id.rv_feed);
        backButton = findViewById(R.id.ib_back);
        newButton = findViewById(R.id.ib_new);
        searchButton = findViewById(R.id.ib_search);
        refreshLayout = findViewById(R.id.srl_refresh);
        nameText = findViewById(R.id.ftv_name);
        mainLayout = findViewById(R.id.ll_main);

        backButton.setOnTouchListener(TouchFeedback.touchListener);
        searchButton.setOnTouchListener(TouchFeedback.touchListener);
        newButton.setOnTouchListener(TouchFeedback.touchListener);

        backButton.setOnClickListener(v -> finish());
        // Checks the current user in order: suspended, then not allowed to use the app, each with
        // its own dialog. Otherwise the login check runs, and the indicator is shown only when
        // checkLogin returns true; with no user, the login prompt appears.
        newButton.setOnClickListener(v -> {
            Users user = AppConfigProvider.getInstance(this).getCurrentUser();
            if (user != null) {
                if (user.isSuspended()) {
                    showSuspendedDialog();
                    return;
                } else if (!user.isAllowToUseApp()) {
                    showNotAllowedDialog();
                    return;
                }
                boolean loggedIn = ApiClient.getInstance(this).checkLogin(new LoginCheckCallback(this, this, true));
                if (loggedIn) {
                    showLoading();
                }
            } else {
                showLoginRequired();
            }
        });
        refreshLayout.setOnRefreshListener(this::reloadFromStart);
        recyclerView.addOnScrollListener(new DiarySwipeListener(this));
        searchButton.setOnClickListener(v -> {
            Intent searchIntent = new Intent(this, SearchKeywordActivity.class);
            searchIntent.putExtra("IS_DIARY", true);
            startActivity(searchIntent);
        });

        // The third argument is true here, where the profile post list passes false.
        adapter = new FeedAdapter(this, items, true);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        adapter.itemListener = new DiaryItemListener(this);

        showLoading();

        // set color
        if (UsageTracker.getInstance(this).isDarkMode()) {
            nameText.setBackgroundResource(R.color.app_bar_background_dark_mode);
            mainLayout.setBackgroundResource(R.color.app_background_dark_mode);
        }
        reloadFromStart();
        myTrace.stop();
    }

    @Override
    public void setupContentView() {
    }

    /**
     * Each error hook hides the loading indicator and restarts from page 0; onRetry shows the
     * indicator instead.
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

    /**
     * Static entry to reloadFromStart for callers that hold the activity.
     */
    public static void reload(PrivateDiaryActivity activity) {
        activity.reloadFromStart();
    }

    /**
     * Confirms sharing by calling setShared with true for the entry's id.
     */
    public void onShareConfirmed(QuestionDTO dto, DialogInterface dialog, int which) {
        setShared(dto.getId(), true);
    }

    /**
     * Closes the dialog whichever button was pressed.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
