/*
 * Crisis-help screen that sends the user to outside help resources. onCreate chooses between two
 * layouts using the IS_FROM_SELFHARM_SURVEY extra, wires every button to onClick, renders two HTML
 * string resources and requests user info. onClick builds an intent from the clicked view id. The
 * help-line, dial and crisis-support intents are started through one guarded startActivity at the
 * end. Chat starts its own intent, and close simply finishes.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quabeto.talklife.components.FontableTextView;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.base.BaseActivity;
import app.lib.core.UserInfoCallback;
import app.shared.core.manager.AppConfigProvider;
import app.shared.core.api.ApiClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class INeedHelpActivity extends BaseActivity implements View.OnClickListener {
    public FontableTextView crisisSupportText;

    /**
     * This is left empty because onCreate sets the layout itself.
     */
    @Override
    public void setupContentView() {
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity.
        finish();
    }

    @Override
    public void onClick(View v) {
        // The value stays null for chat, close and unknown ids, so the shared launch below is
        // skipped for them.
        Intent intent = null;

        if (v.getId() == R.id.btnHelpLine) {

            intent = new Intent(this, BlogWebViewActivity.class);
            // The web-view screen receives the page address under this extra key.
            intent.putExtra("talklife.intent.blog.link", "https://support-site.example/get-professional-help-now");
        } else if (v.getId() == R.id.btnCallEmergency) {

            // ACTION_DIAL is built without data, so the dialer opens with no number filled in.
            intent = new Intent(Intent.ACTION_DIAL);

        } else if (v.getId() == R.id.btnChat) {

            try {
                Intent chatIntent = new Intent(Intent.ACTION_VIEW);

                // The URL-encoded user id is appended to this base. For example, an id of "a b"
                // gives ".../onboarding/a+b", and an empty id leaves the base alone.
                String preurl = "https://peer-chat.example/onboarding/";

                String userId = AppConfigProvider.getInstance(this).getUserId();

                if (!TextUtils.isEmpty(userId)) {
                    try {
                        userId = URLEncoder.encode(userId, "UTF-8");
                        preurl += userId;
                    } catch (UnsupportedEncodingException e) {
                        // If encoding fails, preurl stays without the id and is still opened.
                        e.printStackTrace();
                    }

                }

                chatIntent.setData(Uri.parse(preurl));
                startActivity(chatIntent);

            }catch(Exception e)
            {
                // A failure to open the chat link, such as no app to handle it, is logged rather
                // than crashing.
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.btnClose) {

            finish();

        } else if (v.getId() == R.id.tv_crisis_support) {

            intent = new Intent(this, CrisisSupportActivity.class);
        }

        if (intent != null) {
            // Starting an intent with no matching activity throws ActivityNotFoundException, which
            // this catch absorbs.
            try {

                startActivity(intent);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

    }

    @Override
    public String getScreenName() {
        // The screen name comes from a string resource.
        return getString(R.string.i_need_help_screen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace myTrace = com.google.firebase.perf.FirebasePerformance.startTrace("INeedHelpActivity");
        super.onCreate(savedInstanceState);

        // this allows Self Harm Survey to reuse activity for different layout
        boolean isFromSelfHarmSurvey = getIntent().getBooleanExtra("IS_FROM_SELFHARM_SURVEY", false);
        // Both layouts must contain every id looked up below. Otherwise findViewById returns null
        // and the setOnClickListener calls throw.
        if (!isFromSelfHarmSurvey) {
            setContentView(R.layout.activity_ineedhelp);
        } else {
            setContentView(R.layout.activity_self_harm_survey_thank);
        }

        FontableTextView btnChat = (FontableTextView) findViewById(R.id.btnChat);
        crisisSupportText = (FontableTextView) findViewById(R.id.tv_crisis_support);

        (findViewById(R.id.btnHelpLine)).setOnClickListener(this);
        (findViewById(R.id.btnCallEmergency)).setOnClickListener(this);
        (findViewById(R.id.btnClose)).setOnClickListener(this);
        btnChat.setOnClickListener(this);

        TextView tvNationLife = (TextView) findViewById(R.id.tvCallInfo);
        // Html.fromHtml turns the markup in these string resources into styled text.
        tvNationLife.setText(Html.fromHtml(getString(R.string.national_life)));
        TextView tvHelpingVictim = (TextView) findViewById(R.id.tvChildHelp);
        tvHelpingVictim.setText(Html.fromHtml(getString(R.string.helping_victims)));

        crisisSupportText.setOnClickListener(this);

        // The result is handled inside UserInfoCallback, which gets this activity both as context
        // and as its second argument.
        ApiClient.getInstance(INeedHelpActivity.this).loadUserInfo(new UserInfoCallback(INeedHelpActivity.this, this, false));

        myTrace.stop();
    }
}
