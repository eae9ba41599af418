/*
 * Asks a user over 16 to confirm before continuing. Accept does something only while the checkbox
 * is ticked: it then sends a positive age confirmation with an AgeOver16Callback. Cancel closes
 * the screen without submitting, and back is ignored.
 */
package com.quabeto.talklife;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.AgeOver16Callback;
import app.shared.core.api.ApiClient;
import app.shared.core.base.BaseActivity;

public class AgeNoticeOver16Activity extends BaseActivity {

    public TextView acceptButton, cancelButton, contentText;
    public CheckBox confirmCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = FirebasePerformance.startTrace("AgeNoticeOver16Activity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_note_above16);

        acceptButton = (TextView)findViewById(R.id.tv_accept);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        contentText = (TextView)findViewById(R.id.tv_content);
        confirmCheckBox = (CheckBox)findViewById(R.id.cb_confirm);
        // LinkMovementMethod makes any links in the content text tappable.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        acceptButton.setOnClickListener(view -> {
            boolean checked = confirmCheckBox.isChecked();
            // A tap while the box is unchecked does nothing and shows no message.
            if(!checked) {
                return;
            }
            ApiClient client = ApiClient.getInstance(this);
            // The loading indicator appears only when the client returns true for the submission.
            if(client.submitAgeConfirmation(true, new AgeOver16Callback(this, this, true))) {
                showLoading();
            }

        });
        cancelButton.setOnClickListener(view -> finish());
        myTrace.stop();

    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void setupContentView() {

    }
}
