/*
 * Lists online moderators followed by buddies in one ListView, fetched with a POST request and
 * refreshable by swipe. loadModerators shows a loading state and enqueues the request through the
 * shared API client. On success it rebuilds the adapter's items and records where each group
 * starts in the adapter. Both success and error stop the swipe spinner and hide loading. Recycled
 * rows have their avatar cleared, and tapping an avatar opens that user's profile.
 */
package com.quabeto.talklife;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quabeto.talklife.model.Users;
import com.google.firebase.perf.metrics.Trace;

import app.client.core.adapter.ModeratorAdapter;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiService;
import app.client.core.api.OnlineModeratorsResponse;
import app.shared.core.base.BaseActivity;
import app.common.helper.text.StringHelper;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class ModeratorOnlineActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AbsListView.RecyclerListener {
    /**
     * These fields are read by the callback in loadModerators, which is only created after
     * onCreate has assigned them.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    public ModeratorAdapter adapter;
    public View emptyView;

    @Override
    public String getScreenName() {
        return getString(R.string.moderator_online_screen);
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = com.google.firebase.perf.FirebasePerformance.startTrace("ModeratorOnlineActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moderator_online);
        ListView lv = (ListView) findViewById(R.id.listview);
        lv.setRecyclerListener(this);

        emptyView = findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);

        // A blank header 15 pixels tall adds top spacing. ListView positions count this header,
        // while indices inside the adapter do not.
        View headerView = new View(this);
        headerView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT, 15));
        lv.addHeaderView(headerView);


        adapter = new ModeratorAdapter(this);
        // A null user is ignored, so tapping such an avatar does nothing.
        adapter.onAvatarClickListener = user -> {
            if (user != null) {
                openProfile(user.getId());
            }
        };
        lv.setAdapter(adapter);
        // No row click handler is set; profiles open only through the avatar listener.
        lv.setOnItemClickListener(null);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(this);

        findViewById(R.id.iv_close_right_menu).setOnClickListener(this);

        loadModerators();
        myTrace.stop();
    }



    public final void loadModerators() {
        showLoading();
        ApiClient apiClient = ApiClient.getInstance(this);
        ApiCallback<OnlineModeratorsResponse> callback = new ApiCallback<OnlineModeratorsResponse>(this, true) {
            @Override
            public void onSuccess(Call<OnlineModeratorsResponse> call, OnlineModeratorsResponse response) {
                swipeRefreshLayout.setRefreshing(false);
                ModeratorOnlineActivity.this.hideLoading();

                List<Users> moderators = response.moderators;
                List<Users> buddies = response.buddies;

                // Items are cleared on every load, so a refresh replaces the list rather than
                // appending to it.
                adapter.items.clear();
                int firstListIndex;
                // -1 marks a group that is absent from the response.
                int secondListIndex = -1;

                if(moderators != null && moderators.size()>0){
                    adapter.addUsers(moderators);
                    firstListIndex = 0;
                } else {
                    firstListIndex = -1;
                }

                if(buddies != null && buddies.size()>0){
                    // Buddies start where moderators end. If getCount returns 3 after three
                    // moderators are added, buddyStartIndex is 3. With no moderators it is 0, and
                    // moderatorStartIndex is -1.
                    secondListIndex = adapter.getCount();
                    adapter.addUsers(buddies);
                }

                adapter.moderatorStartIndex = firstListIndex;
                adapter.buddyStartIndex = secondListIndex;
                adapter.notifyDataSetChanged();

                // The empty view shows only when both groups were missing or empty.
                if (adapter.getCount() == 0)
                    emptyView.setVisibility(View.VISIBLE);
                else
                    emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call<OnlineModeratorsResponse> call, int code, OnlineModeratorsResponse response) {
                swipeRefreshLayout.setRefreshing(false);
                ModeratorOnlineActivity.this.hideLoading();
            }
        };
        RequestBody body = RequestBody.create(StringHelper.jsonBody(), MediaType.parse("application/json; charset=utf-8"));
        ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
        if (body != null) {
            Call<OnlineModeratorsResponse> call = service.getOnlineModerators(body);
            // The call is registered with the API client before it is enqueued, the same order
            // this code's other screens use for their requests.
            apiClient.registerCall(callback, call);
            call.enqueue(callback);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the full load, which clears and rebuilds both groups.
        loadModerators();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_close_right_menu){
            finish();
        }
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        // Clearing the drawable on recycle drops the previous user's avatar, so a reused row does
        // not show the old picture.
        ImageView ivAvatar = (ImageView) view.findViewById(R.id.ivAvatar);
        if (ivAvatar != null) {
            ivAvatar.setImageDrawable(null);
        }
    }
}
