/*
 * Lets the user pick a cover image from a list fetched from the server and returns the chosen
 * cover's image URL to the caller. reloadCovers empties the list, shows the loader and, for a
 * logged-in user, queues a getCovers request handled by CoverListCallback. Tapping a cover the
 * adapter reports as valid sets RESULT_OK with the URL and finishes; tapping an invalid one shows
 * a confirm dialog that reloads the list.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabeto.talklife.components.FontableTextView;
import com.quabeto.talklife.model.Cover;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.CoverListCallback;
import app.shared.core.adapter.CoverAdapter;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiService;
import app.shared.core.api.CoversResponse;
import app.shared.core.base.BaseActivity;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.manager.DialogManager;
import app.common.helper.text.StringHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class ChooseCoverActivity extends BaseActivity {

    public FontableTextView titleView;
    public RecyclerView coverList;
    /**
     * Final, so it is cleared and refilled in place and never reassigned; the adapter is built on
     * this same list.
     */
    public final List<Cover> covers = new ArrayList<>();
    public CoverAdapter coverAdapter;
    public FontableTextView cancelView;

    /**
     * Needs coverAdapter, so it can run only after onCreate has built the adapter. Without a
     * logged-in user no request is sent.
     */
    public void reloadCovers() {

        covers.clear();
        // refresh the list after clearing it
        coverAdapter.notifyDataSetChanged();

        showLoading();

        ApiClient apiClient = ApiClient.getInstance(this);
        CoverListCallback callback = new CoverListCallback(this, this, true);
        if (AppConfigProvider.getInstance(apiClient.context).getCurrentUser() != null) {
            RequestBody body = RequestBody.create(StringHelper.jsonBody(), MediaType.parse("application/json; charset=utf-8"));
            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
            if (body != null) {
                Call<CoversResponse> call = service.getCovers(body);
                apiClient.registerCall(callback, call);
                call.enqueue(callback);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Trace myTrace = com.google.firebase.perf.FirebasePerformance.startTrace("ChooseCoverActivity");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_cover);

        titleView = findViewById(R.id.ftv_title);
        coverList = findViewById(R.id.rv_cover);
        cancelView = findViewById(R.id.ftv_cancel);

        // OR-ing keeps the existing paint flags and adds the underline.
        titleView.setPaintFlags(titleView.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);

        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, RecyclerView.VERTICAL, false);


        coverAdapter = new CoverAdapter(covers, this);

        coverList.setLayoutManager(layoutManager);
        coverList.setAdapter(coverAdapter);

        reloadCovers();

        // Finishing without setResult gives the caller RESULT_CANCELED.
        cancelView.setOnClickListener(view -> this.finish());

        coverAdapter.listener = (isValid, cover) -> {
            if (isValid) {
                Intent intent = new Intent();
                // The URL travels under the talklife.intent.tl.cover.url key, which the caller
                // reads back.
                intent.putExtra("talklife.intent.tl.cover.url", cover.getImageUrl());
                setResult(RESULT_OK, intent);
                this.finish();

            } else {

                DialogManager.getInstance().showConfirm(this, dialog -> {
                    reloadCovers();

                });

            }

        };
        myTrace.stop();
    }

    @Override
    public void setupContentView() {

    }
}
