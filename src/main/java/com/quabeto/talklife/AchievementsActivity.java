/*
 * Lists the user's achievements from the API in a RecyclerView with pull-to-refresh. onCreate
 * binds the views, attaches a RewardsAdapter with spacing, and then calls loadRewards.
 * RewardsLoadCallback later fills the adapter and clears both the loading indicator and the
 * refresh spinner. The callback reads the public adapter and refreshLayout fields, so both must be
 * assigned before loadRewards first runs.
 */
package com.quabeto.talklife;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.adapter.RewardsAdapter;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.RewardsResponse;
import app.shared.core.base.BaseActivity;
import app.shared.core.util.SpacingItemDecoration;
import app.shared.core.theme.UsageTracker;

import retrofit2.Call;

public class AchievementsActivity extends BaseActivity {

    public RelativeLayout rootLayout;
    public ImageView backButton;
    public RecyclerView rewardsList;
    public SwipeRefreshLayout refreshLayout;
    public RewardsAdapter adapter;
    
    @Override
    public void setupContentView() {
        setContentView(R.layout.activity_achievement);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = FirebasePerformance.startTrace("AchievementsActivity");
        super.onCreate(savedInstanceState);

        // onCreate never sets a layout itself, so these lookups need the layout from
        // setupContentView to be in place by the time super.onCreate returns; otherwise they
        // return null.
        rootLayout = findViewById(R.id.rl_root);
        backButton = findViewById(R.id.ib_back);
        rewardsList = findViewById(R.id.rv_rewards);
        refreshLayout = findViewById(R.id.sf_achievement);
        adapter = new RewardsAdapter(this);
        rewardsList.setAdapter(adapter);
        // getDimension returns pixels as a float, and each cast truncates it, so a dimension of
        // 12.75px becomes 12.
        rewardsList.addItemDecoration(new SpacingItemDecoration(
                1,
                (int) getResources().getDimension(R.dimen.achievement_item_margin_spacing),
                (int) getResources().getDimension(R.dimen.achievement_item_margin_start_end),
                (int) getResources().getDimension(R.dimen.achievement_item_margin_start_end),
                (int) getResources().getDimension(R.dimen.achievement_item_margin_top),
                (int) getResources().getDimension(R.dimen.achievement_item_margin_bottom)));

        backButton.setOnClickListener(view -> onBackPressed());
        // A swipe reruns the same request; the callback turns the spinner off on both success and
        // error.
        refreshLayout.setOnRefreshListener(this::loadRewards);
        // The dark background is applied only in dark mode
        if (UsageTracker.getInstance(this).isDarkMode()) {
            rootLayout.setBackgroundResource(R.color.app_background_dark_mode);
        }

        loadRewards();
        myTrace.stop();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Builds the achievements call, registers it with the client together with its callback, and
     * enqueues it asynchronously. Retrofit on Android delivers callbacks on the main thread, so
     * showLoading runs before the callback's hideLoading.
     */
    public final void loadRewards() {
        ApiClient client = ApiClient.getInstance(this);
        // The activity is passed twice: once as the list owner and once as the Context, with
        // showProgress set to true.
        RewardsLoadCallback callback = new RewardsLoadCallback(this, this, true);
        Call<RewardsResponse> call = ApiClientProvider.getInstance(client.context).getService().getAchievements();
        client.registerCall(callback, call);
        call.enqueue(callback);
        showLoading();
    }

}
