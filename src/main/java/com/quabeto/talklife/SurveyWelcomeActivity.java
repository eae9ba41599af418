/*
 * Shows a survey welcome subject and HTML description in a fragment from the layout, using a
 * SurveyWelcome decoded from the "SURVEY_WELCOME" extra. onCreate only decodes, and onResume fills
 * the views, so the text is applied again on every resume.
 */
package com.quabeto.talklife;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;

import com.quabeto.talklife.fragment.SurveyWelcomeFragment;
import com.quabeto.talklife.model.SurveyWelcome;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.gson.Gson;

import app.shared.core.base.BaseActivity;

public class SurveyWelcomeActivity extends BaseActivity {

    public SurveyWelcomeFragment welcomeFragment;
    public SurveyWelcome surveyWelcome;

    @Override
    public void setupContentView() {
        setContentView(R.layout.survey_welcome_activity);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace logSurveyWelcomeActivityTrace = FirebasePerformance
                .startTrace("SurveyWelcomeActivity"/* trace name */);
        super.onCreate(savedInstanceState);

        // Looked up by id in the layout, so it can be null; onResume checks for that.
        welcomeFragment = (SurveyWelcomeFragment)
                getSupportFragmentManager().findFragmentById(R.id.frg_survey_welcome);

        String json = getIntent().getStringExtra("SURVEY_WELCOME");

        // A missing extra leaves surveyWelcome null, and onResume then leaves the views untouched.
        if (json != null) {
            surveyWelcome = new Gson().fromJson(json, SurveyWelcome.class);
        }

        logSurveyWelcomeActivityTrace.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (welcomeFragment != null && surveyWelcome != null) {
            welcomeFragment.subjectText.setText(surveyWelcome.getSurveyWelcomeSubject());
            welcomeFragment.descriptionText.setClickable(true);
            // LinkMovementMethod makes links in the HTML description respond to taps.
            welcomeFragment.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
            welcomeFragment.descriptionText.setText(Html.fromHtml(surveyWelcome.getSurveyWelcomeDesc()));
        }
    }
}
