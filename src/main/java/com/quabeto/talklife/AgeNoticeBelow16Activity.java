/*
 * Shows an age notice for users under 16. The back button is ignored, so the close button is the
 * only way forward. It sends a negative age confirmation through ApiClient with an
 * AgeBelow16Callback.
 */
package com.quabeto.talklife;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.AgeBelow16Callback;
import app.shared.core.api.ApiClient;
import app.shared.core.base.BaseActivity;

public class AgeNoticeBelow16Activity extends BaseActivity {
    public TextView closeButton, contentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = FirebasePerformance.startTrace("AgeNoticeBelow16Activity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_note_below16);

        contentText = (TextView)findViewById(R.id.tv_content);
        // LinkMovementMethod makes any links in the content text tappable.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        closeButton = (TextView)findViewById(R.id.tv_close);
        closeButton.setOnClickListener(view -> {
            ApiClient client = ApiClient.getInstance(this);
            // The loading indicator appears only when submitAgeConfirmation returns true; on false
            // the tap shows nothing.
            if(client.submitAgeConfirmation(false, new AgeBelow16Callback(this, this, true))) {
                showLoading();
            }
        });
        myTrace.stop();
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
