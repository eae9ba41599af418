/*
 * Shows one well-being expert's detail screen from an ExpertDetail carried in the launching
 * intent. onCreate binds the views, fills the texts and avatar, and logs a page-view event keyed
 * by the expert id. When the expert has a YouTube URL, the static image is swapped for a
 * YouTubePlayerView that is built once, tied to the activity lifecycle, and released in onDestroy.
 * Back press and the zoom button share the player's fullscreen state, so back leaves fullscreen
 * before closing the screen. The book area logs a click event and opens BlogWebViewActivity with
 * the expert's blog link.
 */
package com.quabeto.talklife;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabeto.talklife.components.LockableScrollView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import app.core.common.ExpertVideoPlayerListener;
import app.core.common.FullscreenListener;
import app.shared.core.TouchFeedback;
import app.core.common.adapter.WellBeingAdapter;
import app.shared.core.base.BaseToolbarActivity;
import app.shared.core.manager.AnalyticsTracker;
import app.shared.core.theme.UsageTracker;
import app.shared.core.util.AppUtils;
import app.shared.core.util.ColorUtils;
import app.core.common.util.LayoutHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class WellBeingExpertsDetailActivity extends BaseToolbarActivity {

    public ImageButton backButton;
    public TextView title;
    public TextView content;
    public TextView user;
    public TextView subtitleUser;
    public TextView linkName;
    public ImageView avatar;
    /**
     * Stays null when the intent lacks the detail extra; the fill-in block and the book click
     * handler both check for null before reading it.
     */
    public WellBeingAdapter.ExpertDetail expertDetail;
    public ViewGroup contentContainer, mainLayout, bookContainer;
    public RoundedImageView image;
    public RelativeLayout youtubeLayout;
    public LinearLayout youtubeContainer;
    public ImageView playButton;
    public View userInfo;
    public android.widget.ProgressBar loadingBar;
    public LockableScrollView scrollView;
    public LinearLayout contentLayout;
    public View spaceView;
    /**
     * Read once in onCreate: when true, the image and loading bar are hidden and the zoom button
     * is shown.
     */
    public boolean isFullscreen;
    public LayoutHelper layoutHelper;
    public android.widget.ImageView zoomButton;

    /**
     * Created only in the video branch of onCreate, so onBackPressed and onDestroy must null-check
     * it.
     */
    public YouTubePlayerView youtubePlayer;

    @Override
    public String getScreenName() {
        return getString(R.string.well_being_expert_screen_detail);
    }

    @Override
    public void setupContentView() {

    }

    @Override
    public void onBackPressed() {
        // With the player in fullscreen, the first back press only leaves fullscreen and a second
        // one finishes; with no player, back finishes at once.
        if (youtubePlayer != null && youtubePlayer.isFullScreen()) {
            youtubePlayer.exitFullScreen();
            return;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace starts before super.onCreate, so the measured span covers the whole setup.
        // There is no early return, so trace.stop at the end runs whenever onCreate completes.
        final com.google.firebase.perf.metrics.Trace trace = com.google.firebase.perf.FirebasePerformance.startTrace("WellBeingExpertDetailActivity");
        super.onCreate(savedInstanceState);
        // Both the intent and the extra are checked, so a launch without the extra leaves
        // expertDetail null rather than failing.
        if (getIntent() != null && getIntent().hasExtra("talklife.extra.well_being.category.detail")) {
            expertDetail = (WellBeingAdapter.ExpertDetail) getIntent().getSerializableExtra("talklife.extra.well_being.category.detail");
        }
        // Must come before the findViewById calls, which would otherwise return null.
        setContentView(R.layout.activity_wellbeing_experts_detail);
        backButton = findViewById(R.id.ib_back);
        title = findViewById(R.id.tv_title);
        content = findViewById(R.id.tv_content);
        user = findViewById(R.id.tv_user);
        subtitleUser = findViewById(R.id.tv_subtitle_user);
        linkName = findViewById(R.id.tv_link_name);
        avatar = findViewById(R.id.ci_avatar);
        mainLayout = findViewById(R.id.rl_main);
        bookContainer = findViewById(R.id.rl_book_container);
        contentContainer = findViewById(R.id.cl_main_content);
        youtubeLayout = findViewById(R.id.rl_youtube);
        youtubeContainer = findViewById(R.id.ll_youtube);
        image = findViewById(R.id.iv_image);
        playButton = findViewById(R.id.iv_play);
        loadingBar = findViewById(R.id.pb_loading);
        zoomButton = findViewById(R.id.iv_zoom);
        userInfo = findViewById(R.id.ll_user_infos);
        scrollView = findViewById(R.id.sv_main);
        contentLayout = findViewById(R.id.ll_content);
        spaceView = findViewById(R.id.space);
        title.setTextColor(UsageTracker.getInstance(this).getTextColor());
        content.setTextColor(UsageTracker.getInstance(this).getSecondaryTextColor());
        // Only the dark theme is applied; the theme check result is not used.
        UsageTracker.getInstance(this).isDarkMode();
        contentContainer.setBackgroundResource(R.drawable.shape_well_being_detail_category_full_bg_dark);
        UsageTracker.getInstance(this).isDarkMode();
        mainLayout.setBackgroundColor(Color.parseColor("#1D1D1D"));
        if (expertDetail != null) {
            user.setText(expertDetail.userName);
            content.setText(expertDetail.content);
            title.setText(expertDetail.title);
            subtitleUser.setText(expertDetail.subtitle);
            linkName.setText(expertDetail.linkName);
            // The load uses the application context, so the request is not bound to this
            // activity's lifecycle; the placeholder color shows until the image arrives, and
            // DiskCacheStrategy.ALL caches both the source and the transformed image.
            Glide.with(getApplicationContext()).load(expertDetail.avatarUrl).centerCrop()
                    .placeholder(R.color.profile_avatar_place_holder).diskCacheStrategy(DiskCacheStrategy.ALL).into(avatar);
            final Bundle bundle = new Bundle();
            // The id is turned into a string so the bundle carries it under the same "expertId"
            // key the book click event uses.
            bundle.putString("expertId", String.valueOf(expertDetail.id));
            AnalyticsTracker.getInstance(this).logEvent(getString(R.string.event_page_views_for_each_expert), bundle);
            final String youtubeUrl = expertDetail.youtubeUrl;
            // TextUtils.isEmpty is true for both null and "", so either value keeps the plain
            // image layout.
            if (!TextUtils.isEmpty(youtubeUrl)) {
                youtubeLayout.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                final String videoId = AppUtils.getYoutubeVideoId(youtubeUrl);
                playButton.setVisibility(View.GONE);
                // Only created in the video branch; it receives the user info, title, content,
                // book and spacer views.
                layoutHelper = new LayoutHelper(this, userInfo, title, content, bookContainer, spaceView);
                // Guards against building a second player if this block runs again on the same
                // instance.
                if (youtubePlayer == null) {
                    // Inflated with no parent and attachToRoot false, so the view can be added to
                    // the container below.
                    youtubePlayer = (YouTubePlayerView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_youtube_item, null, false);
                    getLifecycle().addObserver(youtubePlayer);
                    // Automatic initialization is switched off so that the explicit initialize
                    // call, with ExpertVideoPlayerListener holding this activity and the video id,
                    // is the one that starts the player.
                    youtubePlayer.setEnableAutomaticInitialization(false);
                    youtubePlayer.initialize(new ExpertVideoPlayerListener(this, videoId), false);
                    final FullscreenListener fullscreenListener = new FullscreenListener(this);
                    youtubePlayer.addFullScreenListener(fullscreenListener);
                }
                // A view can have only one parent and addView throws IllegalStateException
                // otherwise, so the player is detached from any earlier parent first.
                if (youtubePlayer.getParent() != null) {
                    ((ViewGroup) youtubePlayer.getParent()).removeView(youtubePlayer);
                }
                // Clears the container so the player ends up as its only child.
                youtubeContainer.removeAllViews();
                youtubeContainer.addView(youtubePlayer);
                youtubeContainer.setVisibility(View.VISIBLE);
                if (isFullscreen) {
                    image.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                    zoomButton.setVisibility(View.VISIBLE);
                }
                // Toggles on the same controller and flag that back-press uses: exitFullScreen()
                // when isFullScreen is set, enterFullScreen() otherwise.
                zoomButton.setOnClickListener(view -> {
                    youtubePlayer.toggleFullScreen();
                });
            }
        }
        // The click does nothing while expertDetail is null; otherwise it logs the book event,
        // then opens the blog view with blogLink under the "talklife.intent.blog.link" extra.
        bookContainer.setOnClickListener(new ColorUtils.ClickListener(view -> {
            if (expertDetail != null) {
                final Bundle bundle = new Bundle();
                bundle.putString("expertId", String.valueOf(expertDetail.id));
                AnalyticsTracker.getInstance(this).logEvent(getString(R.string.event_book_button_clicks_for_each_expert), bundle);
                final Intent blogWebViewIntent = new Intent(this, BlogWebViewActivity.class);
                blogWebViewIntent.putExtra("talklife.intent.blog.link", expertDetail.blogLink);
                startActivity(blogWebViewIntent);
            }
        }));
        backButton.setOnTouchListener(TouchFeedback.touchListener);
        // The click goes through onBackPressed, so the on-screen back button also leaves
        // fullscreen first.
        backButton.setOnClickListener(new ColorUtils.ClickListener(view -> onBackPressed()));
        // Reached on every normal completion of onCreate, since the method has no early return.
        trace.stop();
    }

    @Override
    public void onDestroy() {
        if (youtubePlayer != null) {
            // Frees the player before the activity is torn down; skipped when no video was shown.
            youtubePlayer.release();
        }
        super.onDestroy();
    }
}
