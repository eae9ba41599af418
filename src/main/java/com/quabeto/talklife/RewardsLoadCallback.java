/*
 * Handles the achievements API response for AchievementsActivity. On success it hides loading,
 * stops the refresh spinner and rebuilds the adapter's list in two sections. The completed header
 * and completed achievements come first, then the in-progress header and the rest, each keeping
 * server order. On error it only clears the loading and refresh state, so the list already shown
 * stays.
 */
package com.quabeto.talklife;

import android.content.Context;
import android.text.TextUtils;

import app.shared.core.adapter.RewardsAdapter;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.RewardsResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class RewardsLoadCallback extends ApiCallback {

    public final AchievementsActivity activity;

    /**
     * The activity is kept to reach its loading methods, refreshLayout and adapter; context and
     * showProgress go to ApiCallback.
     */
    public RewardsLoadCallback(AchievementsActivity activity, Context context, boolean showProgress) {
        super(context, showProgress);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call call, ApiResponse response) {
        RewardsResponse rewardsResponse = (RewardsResponse)response;
        activity.hideLoading();
        activity.refreshLayout.setRefreshing(false);
        RewardsAdapter adapter = activity.adapter;
        List<RewardsResponse.Achievement> achievements = rewardsResponse.achievements;
        // The list is created if needed and then cleared, so each response replaces the items
        // rather than appending to them.
        if (adapter.items == null) {
            adapter.items = new ArrayList<>();
        }
        adapter.items.clear();
        List items = adapter.items;
        ArrayList sections = new ArrayList<>();
        ArrayList completed = new ArrayList<>();
        ArrayList inProgress = new ArrayList<>();
        // Achievements with a completion value are listed as done, the rest as in progress
        for (Object item : achievements) {
            if (item instanceof RewardsResponse.Achievement) {
                if (!TextUtils.isEmpty(((RewardsResponse.Achievement) item).completedAt)) {
                    completed.add(item);
                    continue;
                }
                inProgress.add(item);
            }
        }
        // A header is added only when its section has entries, so an empty response leaves an
        // empty list with no headers.
        if (!completed.isEmpty()) {
            sections.add(new RewardsAdapter.HeaderItem(adapter.context.getString(R.string.item_achievement_title_success)));
            sections.addAll(completed);
        }
        if (!inProgress.isEmpty()) {
            sections.add(new RewardsAdapter.HeaderItem(adapter.context.getString(R.string.item_achievement_title_in_progress)));
            sections.addAll(inProgress);
        }
        items.addAll(sections);
        // notifyDataSetChanged rebinds every row, since the whole list was replaced.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Call call, int errorCode, ApiResponse errorResponse) {
        activity.hideLoading();
        activity.refreshLayout.setRefreshing(false);
    }
}
