/*
 * Shows a crisis-support screen offering a prefilled text message, a dismiss button and a contact
 * dialog. When the IS_SHOW_ONCE extra is true it uses a separate layout and sends an
 * updateDenyCrisis request with a JSON body built by StringHelper. The request's callbacks are
 * empty, so its outcome does not affect the screen. Both layouts must supply the three views bound
 * afterwards, and both back and the no button close the activity.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quabeto.talklife.components.FontableTextView;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiClientProvider;
import app.shared.core.api.ApiResponse;
import app.shared.core.api.ApiService;
import app.shared.core.base.BaseActivity;
import app.main.core.dialog.CrisisContactDialog;
import app.shared.core.manager.AnalyticsTracker;
import app.common.helper.text.StringHelper;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class CrisisSupportActivity extends BaseActivity {
    public FontableTextView sendSmsView;
    public FontableTextView noView;
    public FontableTextView termView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace trace = com.google.firebase.perf.FirebasePerformance.startTrace("CrisisSupportActivity");

        super.onCreate(savedInstanceState);

        // A missing extra counts as false and selects the regular layout.
        boolean isShowOnce = getIntent().getBooleanExtra("IS_SHOW_ONCE", false);

        if(isShowOnce) {
            this.setContentView(R.layout.activity_crisis_support_once);

            ApiClient apiClient = ApiClient.getInstance(this);
            ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>(this, false) {
                @Override
                public void onSuccess(Call<ApiResponse> call, ApiResponse response) {

                }

                @Override
                public void onError(Call<ApiResponse> call, int e, ApiResponse response) {

                }
            };
            RequestBody body = RequestBody.create(StringHelper.jsonBody(), MediaType.parse("application/json; charset=utf-8"));
            ApiService service = ApiClientProvider.getInstance(apiClient.context).getService();
            if (body != null) {
                Call<ApiResponse> call = service.updateDenyCrisis(body);
                apiClient.registerCall(callback, call);
                call.enqueue(callback);
            }
        } else {
            this.setContentView(R.layout.activity_crisis_support);
        }

        // The views are looked up after the layout is chosen, so each layout needs these ids or
        // the listener setup fails with a NullPointerException.
        this.sendSmsView = this.findViewById(R.id.tv_send_sms);
        this.noView = this.findViewById(R.id.tv_no);
        this.termView = this.findViewById(R.id.tv_term);

        // The analytics event is logged before the messaging app opens with the number from the
        // sms: URI and the text from the sms_body extra.
        this.sendSmsView.setOnClickListener(v -> {
            AnalyticsTracker.getInstance(CrisisSupportActivity.this).logEvent(this.getString(R.string.event_text_to_crisis_support));
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:85258"));
            sendIntent.putExtra("sms_body", "TALKLIFE I\u2019m struggling right now and could do with some support.");
            startActivity(sendIntent);
        });

        this.noView.setOnClickListener(v -> {
            this.finish();
        });

        this.termView.setOnClickListener(v -> {
            CrisisContactDialog contactDialog = new CrisisContactDialog(this);
            contactDialog.show();
        });

        trace.stop();
    }


    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public String getScreenName() {
        return null;
    }
}
