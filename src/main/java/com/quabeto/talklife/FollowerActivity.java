/*
 * Hosts either a follower list or a following list fragment for one user, chosen by intent extras.
 * onCreate resolves which screen to show and which user to show, then creates both fragments and
 * places the selected one. loadFollowers and loadFollowing take a page index and page size and
 * post UserId, PageIndex and PageSize, defaulting to the current user's id. On success each writes
 * directly into its fragment's users list, adapter and empty view, then calls the fragment's
 * first-page or more-page hook, using the fragment's own pageIndex to choose.
 */
package com.quabeto.talklife;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.client.core.adapter.FollowUserAdapter;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiService;
import app.client.core.api.FollowListResponse;
import app.shared.core.base.BaseActivity;
import app.shared.core.manager.AppConfigProvider;
import app.client.core.fragment.BaseFragment;
import app.client.core.fragment.FollowerListFragment;
import app.client.core.fragment.FollowingListFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class FollowerActivity extends BaseActivity {

    /**
     * <pre>
     * The screen is displayed
     * </pre>
     */
    public enum SettingScreen {
        FOLLOWER(1),
        FOLLOWING(2);

        /**
         * The value runs one above the ordinal (FOLLOWER is 1, ordinal 0), while the intent lookup
         * in onCreate goes by ordinal.
         */
        public final int value;

        private SettingScreen(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public FollowerListFragment followerList;

    public FollowingListFragment followingList;

    /**
     * True only when the "user_id" extra equals the current user's id; without the extra it stays
     * false, even though the lists then fall back to the current user.
     */
    public boolean isOwnProfile = false;

    public String userId;
    public SettingScreen screen = SettingScreen.FOLLOWER;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace trace = FirebasePerformance.startTrace("SettingsActivity");
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                // The intent int is an array index: 0 or a missing key gives FOLLOWER, and 1 gives
                // FOLLOWING. An out-of-range index is caught here and screen stays FOLLOWER.
                screen = SettingScreen.values()[extras.getInt("talklife.intent.setting.screen")];
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                userId = extras.getString("talklife.intent.user_id");
            } catch (Exception e) {
                // Any failure while reading the extra leaves userId null, which the loaders treat
                // as "use the current user".
                userId = null;
            }

        }

        // A null userId never equals the current user's id, so isOwnProfile stays false in that
        // case.
        if (AppConfigProvider.getInstance(this).getCurrentUser() != null &&
                AppConfigProvider.getInstance(this).getCurrentUser().getId().equals(userId)) {
            isOwnProfile = true;
        }

        // finish() does not end onCreate, so the fragments below are still created and one of them
        // is placed.
        if (AppConfigProvider.getInstance(this).getCurrentUser() == null) {
            finish();
        }

        // Both fragments are created up front, because the load callbacks write to followerList
        // and followingList whichever one is on screen.
        followerList = new FollowerListFragment();
        followingList = new FollowingListFragment();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.setting_sign_out_popup_title));
        builder.setMessage(getString(R.string.setting_sign_out_popup_content));
        builder.setPositiveButton("YES", (dialog, which) -> {
            logout();
        });
        builder.setNegativeButton("NO", null);

        BaseFragment newScreen = null;
        switch (screen) {
            case FOLLOWER:
                newScreen = followerList;
                break;
            case FOLLOWING:
                newScreen = followingList;
                break;
        }
        if (newScreen != null) {
            replaceFragment(newScreen, false, false);
        }

        trace.stop();
    }

    /**
     * Loads one page of followers into followerList. The id must parse as an int: a user id of
     * "42" is sent as the JSON number 42, and a non-numeric id throws at parseInt before any
     * request is built.
     */
    public void loadFollowers(int pageIndex, int pageSize) {
        String userId = this.userId;
        if (TextUtils.isEmpty(userId)) {
            userId = AppConfigProvider.getInstance(this).getCurrentUser().getId();
        }

        ApiClient apiClient = ApiClient.getInstance(this);
        int parsedUserId = Integer.parseInt(userId);
        ApiCallback<FollowListResponse> callback = new ApiCallback<FollowListResponse>(this, true) {
            @Override
            public void onError(Call<FollowListResponse> call, int errorCode, FollowListResponse response) {
                hideLoading();
            }

            @Override
            public void onSuccess(Call<FollowListResponse> call, FollowListResponse response) {
                // Copies the returned users; an empty page skips the block below, leaving the
                // existing list and adapter unchanged even on page 0.
                ArrayList list = new ArrayList<>(response.users);
                FollowerListFragment fragment = followerList;
                if (list.size() > 0) {
                    // The list is reset when the fragment is on page 0, so reloading the first
                    // page replaces the users instead of appending. For example, page 0 with 20
                    // users followed by page 1 with 20 users gives 40 items.
                    if (fragment.users == null || fragment.pageIndex == 0) {
                        fragment.users = new ArrayList<>();
                    }
                    fragment.users.addAll(list);
                    BaseAdapter adapter = fragment.adapter;
                    if (adapter == null) {
                        // The adapter is created only while the fragment has a context; the false
                        // flag marks follower rows, while the following list passes true.
                        if (fragment.context != null) {
                            FollowUserAdapter newAdapter = new FollowUserAdapter(fragment.context, fragment.users, false);
                            fragment.adapter = newAdapter;
                            newAdapter.listener = fragment.listener;
                            fragment.listView.setAdapter(newAdapter);
                        }
                    } else {
                        FollowUserAdapter userAdapter = (FollowUserAdapter) adapter;
                        userAdapter.items = fragment.users;
                        userAdapter.notifyDataSetChanged();
                    }
                }
                // The empty view shows only when an adapter exists with zero items; with no
                // adapter yet, the else branch hides it, unlike loadFollowing.
                if (fragment.adapter != null && fragment.adapter.getCount() == 0) {
                    TextView emptyView = fragment.emptyView;
                    if (emptyView != null) {
                        emptyView.setText("No Followers");
                        fragment.emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    TextView emptyView = fragment.emptyView;
                    if (emptyView != null) {
                        emptyView.setText("");
                        fragment.emptyView.setVisibility(View.GONE);
                    }
                }
                // The fragment's pageIndex field, not this method's parameter, decides which
                // completion hook runs.
                if (fragment.pageIndex == 0) {
                    fragment.onFirstPageLoaded();
                } else {
                    fragment.onMorePageLoaded();
                }
                hideLoading();
            }
        };
        // Without a signed-in user no request is sent, and the callback never runs.
        if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
            JSONObject body = new JSONObject();
            RequestBody requestBody;
            try {
                body.put("UserId", parsedUserId);
                body.put("PageIndex", pageIndex);
                body.put("PageSize", pageSize);
                requestBody = RequestBody.create(body.toString(), MediaType.parse("application/json; charset=utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
            if (requestBody != null) {
                Call<FollowListResponse> call = service.getFollowers(requestBody);
                apiClient.registerCall(callback, call);
                call.enqueue(callback);
            }
        }
    }

    /**
     * Mirrors loadFollowers for followingList and getFollowing. The differences are the true
     * adapter flag, no context check before creating the adapter, and an empty view that also
     * shows when no adapter exists.
     */
    public void loadFollowing(int pageIndex, int pageSize) {
        String userId = this.userId;
        if (TextUtils.isEmpty(userId)) {
            userId = AppConfigProvider.getInstance(this).getCurrentUser().getId();
        }

        ApiClient apiClient = ApiClient.getInstance(this);
        int parsedUserId = Integer.parseInt(userId);
        ApiCallback<FollowListResponse> callback = new ApiCallback<FollowListResponse>(FollowerActivity.this, true) {
            @Override
            public void onError(Call<FollowListResponse> call, int errorCode, FollowListResponse response) {
                hideLoading();
            }

            @Override
            public void onSuccess(Call<FollowListResponse> call, FollowListResponse response) {
                ArrayList list = new ArrayList<>(response.users);
                FollowingListFragment fragment = followingList;
                if (list.size() > 0) {
                    // The same page-0 reset as the follower list: a reloaded first page replaces
                    // the stored users rather than adding to them.
                    if (fragment.users == null || fragment.pageIndex == 0) {
                        fragment.users = new ArrayList<>();
                    }
                    fragment.users.addAll(list);
                    BaseAdapter adapter = fragment.adapter;
                    if (adapter == null) {
                        FollowUserAdapter newAdapter = new FollowUserAdapter(fragment.context, fragment.users, true);
                        fragment.adapter = newAdapter;
                        newAdapter.listener = fragment.listener;
                        fragment.listView.setAdapter(newAdapter);
                    } else {
                        FollowUserAdapter userAdapter = (FollowUserAdapter) adapter;
                        userAdapter.items = fragment.users;
                        userAdapter.notifyDataSetChanged();
                    }
                }
                // Here a null adapter also counts as empty, so an empty first page shows "No
                // Following Users".
                if (fragment.adapter == null || fragment.adapter.getCount() == 0) {
                    TextView emptyView = fragment.emptyView;
                    if (emptyView != null) {
                        emptyView.setText("No Following Users");
                        fragment.emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    TextView emptyView = fragment.emptyView;
                    if (emptyView != null) {
                        emptyView.setText("");
                        fragment.emptyView.setVisibility(View.GONE);
                    }
                }
                if (fragment.pageIndex == 0) {
                    fragment.onFirstPageLoaded();
                } else {
                    fragment.onMorePageLoaded();
                }
                hideLoading();
            }
        };
        if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
            JSONObject body = new JSONObject();
            RequestBody requestBody;
            try {
                body.put("UserId", parsedUserId);
                body.put("PageIndex", pageIndex);
                body.put("PageSize", pageSize);
                requestBody = RequestBody.create(body.toString(), MediaType.parse("application/json; charset=utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
            if (requestBody != null) {
                Call<FollowListResponse> call = service.getFollowing(requestBody);
                apiClient.registerCall(callback, call);
                call.enqueue(callback);
            }
        }
    }

    @Override
    public void setupContentView() {
        // This screen sets its layout here rather than in onCreate, unlike the other screens.
        setContentView(R.layout.activity_settings);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
