/*
 * Hosts the guidelines screen by inflating its layout and placing a GuidelinesFragment through
 * replaceFragment, timing onCreate with a Firebase Performance trace. Back press simply finishes
 * the activity.
 */
package com.quabeto.talklife;

import android.os.Bundle;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.common.core.fragments.GuidelinesFragment;
import app.shared.core.base.BaseActivity;

public class GuideLinesActivity extends BaseActivity {

    @Override
    public void setupContentView() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace trace = FirebasePerformance.getInstance().newTrace(GuideLinesActivity.class.getSimpleName());
        trace.start();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidelines);

        replaceFragment(new GuidelinesFragment(), false, false);

        trace.stop();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
