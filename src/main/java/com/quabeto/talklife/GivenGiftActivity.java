/*
 * Lists the gifts given on one question, page by page, within the BaseListActivity framework.
 * onCreate binds the base class's list, empty-text and refresh views, attaches the scroll and
 * refresh listeners, and starts loading through reloadUsers. loadUsers posts one page request. The
 * reply goes to showGifts, which uses the inherited currentPage to choose between replacing and
 * appending items.
 */
package com.quabeto.talklife;

import android.os.Bundle;
import android.view.View;

import com.quabeto.talklife.model.GiftDTO;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.lib.core.BaseListActivity;
import app.common.core.adapters.GivenGiftAdapter;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiService;
import app.common.core.api.GivenGiftListResponse;
import app.shared.core.manager.AppConfigProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class GivenGiftActivity extends BaseListActivity implements View.OnClickListener {

    public GivenGiftAdapter adapter;
    public String questionId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace trace = FirebasePerformance.getInstance().newTrace(GivenGiftActivity.class.getSimpleName());
        trace.start();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_given_gifts);

        findViewById(R.id.btnClose).setOnClickListener(this);
        emptyText = findViewById(R.id.tvEmpty);
        listView = findViewById(R.id.listView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Swipe-to-refresh is disabled for the user, although the refresh listener is still
        // attached below.
        swipeRefreshLayout.setEnabled(false);

        adapter = new GivenGiftAdapter(this);
        adapter.onItemAction = this::onAdapterAction;
        listView.setAdapter(adapter);

        // The id stays a string here and is parsed to an int in loadUsers; a missing or
        // non-numeric value makes Integer.parseInt throw there.
        questionId = getIntent().getStringExtra("talklife.intent.talklife_question_id");
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        if (listView != null) {
            listView.setOnScrollListener(this);
        }

        reloadUsers(false);
        trace.stop();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public String getScreenName() {
        return resolveString(R.string.gift_given_screen);
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClose) {
            finish();
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getCount();
    }

    @Override
    public void loadUsers(int pageIndex, int pageSize) {

        ApiClient client = ApiClient.getInstance(this);
        // Built with showDialog false. Both paths stop the refresh spinner, hide loading and clear
        // the inherited isLoading flag.
        ApiCallback<GivenGiftListResponse> callback = new ApiCallback<GivenGiftListResponse>(this, false) {

            @Override
            public void onSuccess(Call<GivenGiftListResponse> call, GivenGiftListResponse response) {
                GivenGiftActivity.this.swipeRefreshLayout.setRefreshing(false);
                GivenGiftActivity.this.hideLoading();
                showGifts(response.gifts);
                GivenGiftActivity.this.isLoading = false;
            }

            @Override
            public void onError(Call<GivenGiftListResponse> call, int code, GivenGiftListResponse response) {
                GivenGiftActivity.this.swipeRefreshLayout.setRefreshing(false);
                GivenGiftActivity.this.hideLoading();
                GivenGiftActivity.this.isLoading = false;
            }
        };
        if (AppConfigProvider.getInstance(client.context).getCurrentUser() != null) {
            JSONObject object = new JSONObject();
            RequestBody body;
            try {
                // The body looks like {"PageIndex":0,"PageSize":20,"QuestionId":42}, with
                // QuestionId sent as a number rather than a string.
                object.put("PageIndex", pageIndex);
                object.put("PageSize", pageSize);
                object.put("QuestionId", Integer.parseInt(questionId));
                body = RequestBody.create(object.toString(), MediaType.parse("application/json; charset=utf-8"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            ApiService service = ApiClientProvider.getInstance(client.context).getService();
            if (body != null) {
                Call<GivenGiftListResponse> call = service.getGivenGifts(body);
                client.registerCall(callback, call);
                call.enqueue(callback);
            }
        }
    }

    @Override
    public void refresh() {
        reloadUsers(false);
    }

    /**
     * On page 0, existing items are cleared before the new ones are added; later pages append. A
     * null list on page 0 empties the list and shows the prompt, while on a later page it changes
     * nothing.
     */
    private void showGifts(List<GiftDTO> gifts) {

        if (gifts != null) {
            if (currentPage == 0)
                adapter.items.clear();
            // The cast requires the response list to be an ArrayList; any other List type throws
            // ClassCastException.
            adapter.addItems((ArrayList<GiftDTO>) gifts);
            adapter.notifyDataSetChanged();
            // The prompt is shown only when the adapter is still empty after merging this page.
            if(adapter.getCount()==0){
                emptyText.setText("Go ahead and give someone a gift");
                emptyText.setVisibility(View.VISIBLE);
            }else{
                if(emptyText!=null) {
                    emptyText.setText("");
                    emptyText.setVisibility(View.GONE);
                }
            }
        }else{
            if(currentPage == 0) {
                adapter.items.clear();
                adapter.notifyDataSetChanged();
                emptyText.setText("Go ahead and give someone a gift");
                emptyText.setVisibility(View.VISIBLE);
            }
        }

    }
}
