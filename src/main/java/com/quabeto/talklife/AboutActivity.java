/*
 * Shows an about screen with a back button and two text links. Each link opens TermPopupActivity
 * and passes a URL string resource under the "talklife.intent.term.url" extra. onCreate inflates
 * the layout itself, so setupContentView stays empty.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import com.quabeto.talklife.components.FontableTextView;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import app.shared.core.TouchFeedback;
import app.shared.core.base.BaseToolbarActivity;

public class AboutActivity extends BaseToolbarActivity {

    public ImageButton backButton;
    public FontableTextView privacyLink;
    public FontableTextView termLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace starts before super.onCreate and stops at the end of onCreate, so it times the
        // base setup, the layout inflation and the listener wiring together.
        Trace myTrace = FirebasePerformance.startTrace("AboutActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        backButton = (ImageButton)findViewById(R.id.ib_back);
        privacyLink = (FontableTextView)findViewById(R.id.tv_privacy);
        termLink = (FontableTextView)findViewById(R.id.tv_term);

        // The touch listener only gives press feedback; the click listener on the next line does
        // the navigation.
        backButton.setOnTouchListener(TouchFeedback.touchListener);
        backButton.setOnClickListener(view -> onBackPressed());
        // This handler and the terms handler differ only in which string resource supplies the
        // URL; the popup reads it back from the same extra key.
        privacyLink.setOnClickListener(view -> {
            String url = getString(R.string.app_privacy_link);
            Intent intent = new Intent(AboutActivity.this, TermPopupActivity.class);
            intent.putExtra("talklife.intent.term.url", url);
            startActivity(intent);
        });

        termLink.setOnClickListener(view -> {
            String url = getString(R.string.app_term_link);
            Intent intent = new Intent(AboutActivity.this, TermPopupActivity.class);
            intent.putExtra("talklife.intent.term.url", url);
            startActivity(intent);
        });

        myTrace.stop();
    }

    @Override
    public void setupContentView() {

    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public String getScreenName() {
        return getString(R.string.about_talklife_screen);
    }
}
