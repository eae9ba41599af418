package com.quabeto.talklife;

import android.content.Context;

import app.core.common.DefaultCallback;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.core.common.api.CategoriesResponse;

import retrofit2.Call;

/**
 * Fills the owning activity's list from the categories response and clears both loading
 * indicators.
 */
public class WellnessCenterActivity$CategoriesCallback extends ApiCallback {
    public final WellnessCenterActivity wellnessCenterActivity;

    public WellnessCenterActivity$CategoriesCallback(WellnessCenterActivity wellnessCenterActivity, Context context, boolean showError) {
        super(context, showError);
        this.wellnessCenterActivity = wellnessCenterActivity;
    }

    @Override
    public void onError(Call call, int errorCode, ApiResponse response) {
        CategoriesResponse catResponse = (CategoriesResponse) response;
        wellnessCenterActivity.refreshLayout.setRefreshing(false);
        wellnessCenterActivity.hideLoading();
    }

    @Override
    public void onSuccess(Call call, ApiResponse response) {
        CategoriesResponse catResponse = (CategoriesResponse) response;

        // Clear plus addAll swaps the contents without replacing the list the adapter holds. A
        // null categories field would make addAll throw.
        wellnessCenterActivity.categories.clear();
        wellnessCenterActivity.categories.addAll(catResponse.categories);

        wellnessCenterActivity.adapter.notifyDataSetChanged();

        wellnessCenterActivity.refreshLayout.setRefreshing(false);

        // Every successful load, refreshes included, also fires the status request. Its callback
        // is built with false, and its result is not read here.
        final WellnessCenterActivity activity = wellnessCenterActivity;
        final ApiClient instance = ApiClient.getInstance(activity);
        final DefaultCallback statusCallback = new DefaultCallback(activity, activity, false);
        final Call<ApiResponse> statusCall = ApiClientProvider.getInstance(instance.context).getService().fetchWellnessCenterStatus();
        instance.registerCall(statusCallback, statusCall);
        statusCall.enqueue(statusCallback);

        // Loading is hidden once the status call is started, without waiting for it to finish.
        wellnessCenterActivity.hideLoading();
    }
}
