/*
 * Shows a static information screen whose styling follows the UsageTracker dark-mode flag. In dark
 * mode the content and toolbar backgrounds change and the body text turns translucent white. The
 * title color always comes from getTextColor, and the logo is always the same drawable. The back
 * button only finishes the screen.
 */
package com.quabeto.talklife;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.shared.core.base.BaseActivity;
import app.shared.core.theme.UsageTracker;

public class BouncerModeActivity extends BaseActivity {
    public RelativeLayout contentLayout;
    public Toolbar appToolbar;
    public ImageView logoView;
    public ImageView backButton;
    public TextView titleView;
    public TextView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bouncer_mode);
        backButton = (ImageView)findViewById(R.id.iv_back);
        contentLayout = (RelativeLayout)findViewById(R.id.rl_content);
        appToolbar = (Toolbar)findViewById(R.id.toolbar);
        logoView = (ImageView)findViewById(R.id.iv_logo);
        titleView = (TextView)findViewById(R.id.tv_title);
        contentView = (TextView)findViewById(R.id.tv_content);
        // Dark mode styling is applied only in dark mode; the logo has one look
        if (UsageTracker.getInstance(this).isDarkMode()) {
            contentLayout.setBackgroundResource(R.color.app_background_dark_mode);
            appToolbar.setBackgroundResource(R.color.app_bar_background_dark_mode);
        }
        UsageTracker.getInstance(this).isDarkMode();
        logoView.setImageResource(R.drawable.ic_bounce_mode_logo_dark);
        // The title color is taken from the tracker in both modes, unlike the body text, which is
        // changed only in dark mode.
        titleView.setTextColor(UsageTracker.getInstance(this).getTextColor());
        if (UsageTracker.getInstance(this).isDarkMode()) {
            // The color string is ARGB: an alpha of 0xD1 (209 of 255, about 82 percent opaque) on
            // white. In light mode the layout's own color stays.
            contentView.setTextColor(Color.parseColor("#D1FFFFFF"));
        }
        backButton.setOnClickListener(view -> finish());
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
