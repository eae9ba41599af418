/*
 * Help screen that offers a helpline web page, the phone dialer, an external chat link carrying
 * the auth token, and a crisis support screen. onCreate reads the survey provider and the
 * self-harm survey flags from the launching intent, then starts loading crisis support content
 * through NewCrisisCallback. On destroy, if the survey module is enabled and a self-harm survey
 * was requested, it posts an EventBus event carrying the survey provider.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quabeto.talklife.components.FontableTextView;
import com.quabeto.talklife.model.EventBusType;
import com.quabeto.talklife.model.SurveyProvider;
import com.google.firebase.perf.metrics.Trace;

import app.client.core.NewCrisisCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.base.BaseActivity;
import app.shared.core.manager.AppConfigProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NewCrisisActivity extends BaseActivity implements View.OnClickListener {

    public FontableTextView crisisSupportText;
    public SurveyProvider surveyProvider;
    public boolean hasSelfHarmSurvey;
    public boolean hasSelfHarmSurveyOptIn;
    @Override
    public String getScreenName() {
        return getString(R.string.i_need_help_screen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = com.google.firebase.perf.FirebasePerformance.startTrace("NewCrisisActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_crisis);

        FontableTextView btnChat = (FontableTextView) findViewById(R.id.btnChat);

        crisisSupportText = (FontableTextView) findViewById(R.id.tv_crisis_support);
        crisisSupportText.setOnClickListener(this);
        findViewById(R.id.btnHelpLine).setOnClickListener(this);
        findViewById(R.id.btnCallEmergency).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
        btnChat.setOnClickListener(this);
        // The extra is an ordinal into SurveyProvider. A missing extra gives the first constant,
        // and an index outside the range of values() throws ArrayIndexOutOfBoundsException.
        int providerIndex = getIntent().getIntExtra("talklife.extra.survey.provider", 0);
        surveyProvider = SurveyProvider.values()[providerIndex];
        // Both flags default to false, so without these extras onDestroy posts no survey event.
        hasSelfHarmSurvey = getIntent().getBooleanExtra("HAS_SELFHARM_SURVEY", false);
        hasSelfHarmSurveyOptIn = getIntent().getBooleanExtra("HAS_SELFHARM_SURVEY_OPTIN", false);

        // The activity is passed both as context and as the callback's target screen.
        ApiClient.getInstance(this).loadCrisisSupport(new NewCrisisCallback(this, this, false));
        myTrace.stop();
    }

    @Override
    public void setupContentView() {
    }

    @Override
    public void onBackPressed() {
        // Back just finishes, which leads to onDestroy and its survey check.
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btnHelpLine:
                intent = new Intent(this, BlogWebViewActivity.class);
                intent.putExtra("talklife.intent.blog.link", "https://peerapp.example/get-professional-help-now");
                break;
            case R.id.btnCallEmergency:
                // ACTION_DIAL opens the dialer with no number filled in and needs no call
                // permission.
                intent = new Intent(Intent.ACTION_DIAL);
                break;
            case R.id.btnChat:
                // The whole chat case is wrapped in a try, so a missing browser or an unparsable
                // URL only prints a stack trace.
                try {
                    Intent chatIntent = new Intent(Intent.ACTION_VIEW);
                    String url = "https://peerconnect.example/onboarding/";
                    String token = AppConfigProvider.getInstance(this).getAuthToken();
                    // The token is URL-encoded and appended to the end of the base URL. With no
                    // token, the bare base URL opens.
                    if (!TextUtils.isEmpty(token)) {
                        try {
                            String encoded = URLEncoder.encode(token, "UTF-8");
                            url += encoded;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    chatIntent.setData(Uri.parse(url));
                    startActivity(chatIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnClose:
                finish();
                break;

            case R.id.tv_crisis_support:
                intent = new Intent(this, CrisisSupportActivity.class);
                break;
        }
        // The chat and close cases leave intent null: chat starts its own intent inside its block,
        // and close only finishes.
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The survey module's state is read from the loaded app config at destroy time, not at
        // creation.
        boolean useSurvey = AppConfigProvider.getInstance(this).getAppConfig().getModules().getSurvey().isEnabled();
        if (useSurvey && hasSelfHarmSurvey) {
            // Without opt-in the intro event is chosen; with opt-in the survey event itself.
            // Either way the provider is attached as extra data.
            EventBusType eventBusType = ((!hasSelfHarmSurveyOptIn) ?
                    EventBusType.NOTIFY_SHOW_SELF_HARM_SURVEY_INTRO_AFTER_20s
                    : EventBusType.NOTIFY_SHOW_SELF_HARM_SURVEY_AFTER_20s);
            eventBusType.setExtraData(surveyProvider);
            org.greenrobot.eventbus.EventBus.getDefault().post(eventBusType);
        }
        super.onDestroy();
    }

}
