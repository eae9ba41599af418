/*
 * Moderator menu screen. Each entry is routed through one click handler to another activity. Three
 * entries open the same blog web view, each with its own link under a shared extra key. Others
 * open the online moderator list or the feedback screen, and the close button finishes the
 * activity. Creation is timed with a Firebase Performance trace.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.perf.metrics.Trace;

import app.shared.core.base.BaseActivity;
import app.shared.core.manager.AnalyticsTracker;

public class ModeratorIntroActivity extends BaseActivity implements View.OnClickListener{
    @Override
    public String getScreenName() {
        return getString(R.string.moderator_screen);
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace spans super.onCreate, layout inflation and listener wiring, and is stopped at
        // the end of onCreate.
        Trace myTrace = com.google.firebase.perf.FirebasePerformance.startTrace("ModeratorIntroActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moderator_intro);
        findViewById(R.id.dl_ModeratorOnline).setOnClickListener(this);
        findViewById(R.id.dl_BecomeModerator).setOnClickListener(this);
        findViewById(R.id.dl_GiveFeedback).setOnClickListener(this);
        findViewById(R.id.ib_close).setOnClickListener(this);
        findViewById(R.id.dl_BecomeBuddy).setOnClickListener(this);
        findViewById(R.id.tv_guide).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvTitle)).setMovementMethod(new LinkMovementMethod());

        myTrace.stop();
    }

    @Override
    public void onClick(View v) {
        // Stays null for close and for any unmatched id, so only branches that build an intent
        // reach startActivity.
        Intent intent = null;
        int id = v.getId();
        if (id == R.id.dl_ModeratorOnline) {
            intent = new Intent(this, ModeratorOnlineActivity.class);
        } else if (id == R.id.dl_BecomeModerator) {
            // Only the become-moderator entry logs an analytics event before navigating.
            AnalyticsTracker.getInstance(this).logEvent(getString(R.string.moderator_become));

            intent = new Intent(this, BlogWebViewActivity.class);
            // The same extra key is used by all three web-view entries in this class; only the
            // link value differs.
            intent.putExtra("talklife.intent.blog.link", getString(R.string.become_moderator_link));
        }  else if (id == R.id.dl_BecomeBuddy) {
            intent = new Intent(this, BlogWebViewActivity.class);
            intent.putExtra("talklife.intent.blog.link", getString(R.string.become_buddy_link));
        } else if (id == R.id.dl_GiveFeedback) {
            intent = new Intent(this, FeedbackActivity.class);
        }
        else if (id == R.id.ib_close) {
            // Close only finishes; intent stays null, so nothing else starts.
            finish();
        }
        else if(id == R.id.tv_guide){
            intent = new Intent(this, BlogWebViewActivity.class);
            intent.putExtra("talklife.intent.blog.link", "https://peerapp.example/help-us-keep-the-community-awesome");
        }


        if(intent != null){
            startActivity(intent);
        }
    }
}
