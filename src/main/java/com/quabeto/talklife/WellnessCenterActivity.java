/*
 * Lists wellness categories fetched from the server in a vertical RecyclerView that the user can
 * pull to refresh. onCreate and loadCategories each build a JSON body, create the category
 * request, register it with ApiClient and enqueue a CategoriesCallback. On success the callback
 * replaces the contents of the shared category list, notifies the adapter, ends the refresh
 * spinner, starts a separate status request and hides the loading view; on error it only ends the
 * spinner and hides loading. Tapping a category opens WellnessArticleActivity with a copy of the
 * list and the tapped index.
 */
package com.quabeto.talklife;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quabeto.talklife.model.WellnessCategory;

import app.core.common.DefaultCallback;
import app.core.common.adapter.WellnessCategoryAdapter;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.ApiService;
import app.core.common.api.CategoriesResponse;
import app.shared.core.base.BaseToolbarActivity;
import app.shared.core.manager.AnalyticsTracker;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.util.ColorUtils;
import app.common.helper.text.StringHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class WellnessCenterActivity extends BaseToolbarActivity {
    /**
     * Shared by reference with the adapter, so the callback changes its contents in place and must
     * not replace the list object.
     */
    public final List<WellnessCategory> categories = new ArrayList<>();
    public android.widget.LinearLayout mainLayout;
    public android.widget.ImageButton backButton;
    public android.widget.TextView title;
    public android.widget.ImageView logo;
    public WellnessCategoryAdapter adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout header;

    @Override
    public String getScreenName() {
        return getString(R.string.wellness_center_screen);
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final com.google.firebase.perf.metrics.Trace trace = com.google.firebase.perf.FirebasePerformance.startTrace("WellnessCenterActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wellness_center);
        header = findViewById(R.id.ll_header);
        backButton = findViewById(R.id.btnBack);
        title = findViewById(R.id.tv_title);
        logo = findViewById(R.id.iv_logo);
        refreshLayout = findViewById(R.id.srl_refresh);
        recyclerView = findViewById(R.id.rv_data);
        mainLayout = findViewById(R.id.ll_main);
        AnalyticsTracker.getInstance(this).logEvent(getString(R.string.event_open_wellness_center));
        adapter = new WellnessCategoryAdapter(this, categories);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Only the dark theme is applied; the provider result is not used.
        AppConfigProvider.getInstance(this);
        title.setTextColor(Color.parseColor("#313F51"));
        logo.setImageResource(R.drawable.ic_header_pukka_dark);
        backButton.setImageResource(R.drawable.ic_wellness_back_dark);
        header.setBackground(ColorUtils.getDrawable(this, R.drawable.shape_header_wellness_bg_dark));
        mainLayout.setBackgroundColor(Color.parseColor("#2E3459"));
        // Paired with hideLoading in both callback outcomes.
        showLoading();
        final ApiClient apiClient = ApiClient.getInstance(this);
        // showProgress true makes the base callback show the loading view while the call runs.
        final CategoriesCallback callback = new CategoriesCallback(this, this, true);
        @SuppressWarnings("ConstantConditions") final RequestBody body = RequestBody.create(StringHelper.jsonBody(), MediaType.parse("application/json; charset=utf-8"));
        final ApiService apiService = ApiClientProvider.getInstance(apiClient.context).getService();
        // The request is only built and sent inside this check.
        if (body != null) {
            final Call<CategoriesResponse> categoriesCall = apiService.postWellnessCategories(body);
            // Registered with the client before being enqueued, the same order loadCategories
            // uses.
            apiClient.registerCall(callback, categoriesCall);
            categoriesCall.enqueue(callback);
        }
        backButton.setOnClickListener(view -> finish());
        // A pull repeats the request via loadCategories; each callback outcome turns the spinner
        // off.
        refreshLayout.setOnRefreshListener(this::loadCategories);
        adapter.onCategoryClick = (category) -> {
            final Intent intent = new Intent(this, WellnessArticleActivity.class);
            // The list is copied into an ArrayList so it can be put as a Serializable extra,
            // giving the article screen a snapshot taken at click time.
            intent.putExtra("WELLNESS_CATEGORY", new ArrayList<>(categories));
            // indexOf matches with equals and returns the first match, or -1 if the category is
            // absent.
            intent.putExtra("SELECTED_CATEGORY_INDEX", categories.indexOf(category));
            startActivity(intent);
        };
        trace.stop();
    }

    /**
     * Same request steps as in onCreate, minus showLoading; the spinner that started this call is
     * turned off by the callback.
     */
    public final void loadCategories() {
        final ApiClient apiClient = ApiClient.getInstance(this);
        final CategoriesCallback callback = new CategoriesCallback(this, this, true);
        @SuppressWarnings("ConstantConditions") final RequestBody body = RequestBody.create(StringHelper.jsonBody(), MediaType.parse("application/json; charset=utf-8"));
        final ApiService apiService = ApiClientProvider.getInstance(apiClient.context).getService();
        if (body != null) {
            final Call<CategoriesResponse> categoriesCall = apiService.postWellnessCategories(body);
            apiClient.registerCall(callback, categoriesCall);
            categoriesCall.enqueue(callback);
        }
    }

    /**
     * A static nested class that holds the activity in a field, and reaches its list, adapter and
     * refresh layout through that field.
     */
    public static class CategoriesCallback extends ApiCallback {
        public final WellnessCenterActivity wellnessCenterActivity;

        public CategoriesCallback(WellnessCenterActivity wellnessCenterActivity, Context context, boolean showProgress) {
            super(context, showProgress);
            this.wellnessCenterActivity = wellnessCenterActivity;
        }

        @Override
        public void onError(Call call, int errorCode, ApiResponse response) {
            // On failure the list and adapter are left as they were.
            wellnessCenterActivity.refreshLayout.setRefreshing(false);
            wellnessCenterActivity.hideLoading();
        }

        @Override
        public void onSuccess(Call call, ApiResponse response) {
            // Assumes the response for this call is a CategoriesResponse.
            CategoriesResponse catResponse = (CategoriesResponse) response;

            // Clearing before addAll makes each response replace the list, so repeated refreshes
            // do not stack duplicate categories.
            wellnessCenterActivity.categories.clear();
            wellnessCenterActivity.categories.addAll(catResponse.categories);

            wellnessCenterActivity.adapter.notifyDataSetChanged();

            wellnessCenterActivity.refreshLayout.setRefreshing(false);

            final ApiClient apiClient = ApiClient.getInstance(wellnessCenterActivity);
            // showProgress false, so the status request shows no loading view; its result is
            // handled by DefaultCallback, not here.
            final DefaultCallback statusCallback = new DefaultCallback(wellnessCenterActivity, wellnessCenterActivity, false);
            final Call<ApiResponse> statusCall = ApiClientProvider.getInstance(apiClient.context).getService().fetchWellnessCenterStatus();
            apiClient.registerCall(statusCallback, statusCall);
            statusCall.enqueue(statusCallback);

            // Called after the status request is enqueued, so loading hides without waiting for
            // that request.
            wellnessCenterActivity.hideLoading();
        }
    }
}
