/*
 * Shows a paged list of either hidden or blocked users; the "isHiddenMode" intent extra picks
 * which one, and hidden is the default. onCreate binds the views, reads the mode, builds the
 * adapter once with that mode, and starts the first load through the inherited reloadUsers.
 * loadUsers posts a JSON body with the page index and page size to one of two endpoints. Both
 * endpoints report to userListCallback, which replaces the rows on page 0, appends them on later
 * pages, and then shows or hides the mode-specific empty message. The callback and loadUsers share
 * inherited state: currentPage, isLoading, emptyText and swipeRefreshLayout.
 */
package com.quabeto.talklife;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quabeto.talklife.model.Users;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.lib.core.BaseListActivity;
import app.shared.core.theme.UsageTracker;
import app.shared.core.manager.AppConfigProvider;
import app.lib.core.adapter.UserListAdapter;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiService;
import app.lib.core.api.UsersResponse;
import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Screen displaying Hidden or Blocked users, depending on intent parameter
 */
public class HiddenBlockUserActivity extends BaseListActivity {
    public Toolbar toolbar;
    public ImageView backButton;
    public RelativeLayout contentLayout;
    public TextView titleText;

    public UserListAdapter userAdapter;
    /**
     * onCreate overwrites this from the intent before the adapter is built. The adapter receives
     * the mode at construction, so changing it afterwards would not change the adapter.
     */
    public boolean hiddenMode = true; // determines whether to display hidden or blocked users

    /**
     * Callback for API call to show list of users
     */
    public final ApiCallback<UsersResponse> userListCallback = new ApiCallback<UsersResponse>(this, true) {

        @Override
        public void onSuccess(Call<UsersResponse> call, UsersResponse data) {
            // Both the spinner and the loading overlay are stopped before the payload is
            // inspected, so they clear even when the list is null.
            swipeRefreshLayout.setRefreshing(false);
            hideLoading();

            List<Users> users = data.users;

            if (users != null) {

                // This cast requires the response to hold a concrete ArrayList. Any other List
                // implementation would throw ClassCastException here.
                ArrayList<Users> userList = (ArrayList<Users>) users;
                // Page 0 replaces the rows and later pages append. For example, page 0 with 20
                // users leaves 20 rows, and page 1 with another 20 leaves 40.
                if (currentPage == 0) {
                    userAdapter.items.clear();
                }
                userAdapter.items.addAll(userList);
                userAdapter.notifyDataSetChanged();

                // The count is checked after the merge, so an empty list on page 0 shows the empty
                // message. An empty later page keeps the earlier rows and hides the message.
                if (userAdapter.getCount() == 0) {

                    showEmptyMessage();

                } else {

                    if (emptyText != null) {
                        emptyText.setText("");
                        emptyText.setVisibility(View.GONE);
                    }
                }

            } else if (currentPage == 0) {
                // A null list on the first page clears stale rows. A null list on a later page
                // changes nothing.
                userAdapter.items.clear();
                userAdapter.notifyDataSetChanged();
                showEmptyMessage();
            }

            // The success path clears isLoading here, and the error path clears it below.
            isLoading = false;
        }

        @Override
        public void onError(Call<UsersResponse> call, int customErrorCode, UsersResponse response) {
            // On error the existing rows stay as they were; only the indicators and the loading
            // flag are reset.
            swipeRefreshLayout.setRefreshing(false);
            hideLoading();
            isLoading = false;
        }
    };

    @Override
    public void loadUsers(int pageIndex, int pageSize) {
        // The two branches differ only in the endpoint and in the extra UserId field of the
        // blocked request.
        if (hiddenMode) {
            ApiClient apiClient = ApiClient.getInstance(this);
            // Without an auth token no request is sent, so userListCallback is not invoked for
            // this page.
            if (AppConfigProvider.getInstance(apiClient.context).getAuthToken() != null) {
                // If the auth token exists
                JSONObject json = new JSONObject();
                RequestBody body;
                try {
                    // Both numbers are sent as strings; for example, pageIndex 2 becomes "2".
                    json.put("PageIndex", "" + pageIndex);
                    json.put("PageSize", "" + pageSize);
                    body = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If building the JSON fails, the method returns before any call is made.
                    return;
                }

                ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();

                if (body != null) {
                    Call<UsersResponse> apiCall = service.getHiddenUsers(body);
                    if (userListCallback != null) {
                        // The call is registered with ApiClient against the callback before it is
                        // enqueued.
                        apiClient.registerCall(userListCallback, apiCall);
                        apiCall.enqueue(userListCallback);
                    }
                }
            }
        } else {
            ApiClient apiClient = ApiClient.getInstance(this);
            if (AppConfigProvider.getInstance(apiClient.context).getAuthToken() != null) {
                // If the auth token exists
                JSONObject json = new JSONObject();
                RequestBody body;
                try {
                    // Only the blocked-users request includes the current user's id.
                    json.put("UserId", apiClient.getUserId());
                    json.put("PageIndex", "" + pageIndex);
                    json.put("PageSize", "" + pageSize);
                    body = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();

                if (body != null) {
                    Call<UsersResponse> apiCall = service.getBlockedUsers(body);
                    if (userListCallback != null) {
                        apiClient.registerCall(userListCallback, apiCall);
                        apiCall.enqueue(userListCallback);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the adapter, so it reflects every page merged so far.
        return userAdapter.getCount();
    }

    /**
     * The text depends on hiddenMode. Nothing happens when emptyText is null.
     */
    public final void showEmptyMessage() {
        if (hiddenMode) {
            if (emptyText != null) {
                emptyText.setText("No Hidden Users");
                emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            if (emptyText != null) {
                emptyText.setText("No Blocked Users");
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void refresh() {
        // A pull-to-refresh goes through the same reloadUsers(false) path as the first load in
        // onCreate.
        reloadUsers(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace covers all of onCreate and is stopped on its last line.
        Trace myTrace = FirebasePerformance.startTrace("HiddenBlockUserActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hiden_block_user);

        toolbar = findViewById(R.id.toolbar);
        backButton = findViewById(R.id.iv_back);
        contentLayout = findViewById(R.id.rl_content);
        // swipeRefreshLayout, listView and emptyText are inherited fields. They must be assigned
        // here because the callback and showEmptyMessage read them.
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        listView = findViewById(R.id.listView);
        emptyText = findViewById(R.id.tvEmpty);
        titleText = findViewById(R.id.tv_title);

        Bundle bundle = getIntent().getExtras();
        // Without extras, hiddenMode keeps its default of true.
        if (bundle != null) {
            // determine whether to display hidden or blocked users, default is hidden users
            hiddenMode = bundle.getBoolean("isHiddenMode", true);
        }

        backButton.setOnClickListener(view -> {
            finish();
        });

        // adapterListener is declared further down, but it is a field initializer, so it is
        // already set when onCreate runs.
        if (userAdapter == null) {

            // determine whether to use hidden or blocked user adapter, default is hidden user adapter
            userAdapter = new UserListAdapter(HiddenBlockUserActivity.this, hiddenMode, adapterListener);
        }

        // The adapter is attached before the first load, so the callback's notifyDataSetChanged
        // updates a bound list.
        listView.setAdapter(userAdapter);

        if (swipeRefreshLayout != null) {
            // The activity itself is the refresh and scroll listener, which is how refresh() and
            // paging are reached.
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        if (listView != null) {
            listView.setOnScrollListener(this);
        }

        // The overlay shown here is hidden by userListCallback on success or error.
        showLoading();
        reloadUsers(false);

        // Apply dark UI theme
        if (UsageTracker.getInstance(this).isDarkMode()) {
            // Only the background and the toolbar change colour in dark mode. The text colour is
            // set unconditionally below.
            contentLayout.setBackgroundResource(R.color.app_background_dark_mode);
            toolbar.setBackgroundResource(R.color.app_bar_background_dark_mode);
        }

        // The empty-message colour comes from UsageTracker regardless of mode.
        emptyText.setTextColor(UsageTracker.getInstance(this).getTextColor());

        // using different titles based on mode
        if (hiddenMode) {
            // The title follows the same mode as the adapter and the empty message.
            titleText.setText("Manage Hidden Users");
        } else {
            titleText.setText("Manage Blocked Users");
        }

        myTrace.stop();
    }

    /**
     * Listener for actions performed on the user list
     */
    public final UserListAdapter.Listener adapterListener = new UserListAdapter.Listener() {
    };
}
