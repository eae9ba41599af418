/*
 * Two-page setup screen with a seek page and an info page in a ViewPager, plus a circle indicator.
 * Next and start both advance one page. On the last page they save the chosen time, post
 * NOTIFY_SHOW_SCREEN_SURVEY when a user is signed in, and finish. Back steps one page back, or
 * finishes on the first page. The pages list feeds both the adapter and saveSurveyTime, which
 * reads the seek fragment at index 0.
 */
package com.quabeto.talklife;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quabeto.talklife.components.FontableTextView;
import com.quabeto.talklife.model.EventBusType;
import com.quabeto.talklife.model.SurveyQuestion;
import com.quabeto.talklife.model.Users;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import org.greenrobot.eventbus.EventBus;
import com.viewpagerindicator.CirclePageIndicator;

import d.e.a.SurveyTimePageListener;
import app.shared.core.base.BaseActivity;
import app.shared.core.manager.AppConfigProvider;
import d.e.a.ga.SurveyTimeInfoFragment;
import d.e.a.ga.SurveyTimeSeekFragment;
import app.shared.core.util.ColorUtils;
import d.e.a.y9.SurveyTimePagerAdapter;
import app.shared.core.api.ApiCallback;
import app.shared.core.api.ApiClient;
import app.shared.core.api.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SurveyTimeActivity extends BaseActivity {

    public ViewPager pager;
    public ImageButton backButton;
    public CirclePageIndicator pageIndicator;
    public ImageButton nextButton;
    public FontableTextView startText;

    /**
     * Order matters: saveSurveyTime casts index 0 to SurveyTimeSeekFragment, so the seek page must
     * stay first.
     */
    public final List<Fragment> pages = new ArrayList<>();

    @Override
    public void setupContentView() {
        setContentView(R.layout.survey_time_activity);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace logSurveyTimeActivityTrace = FirebasePerformance.startTrace("SurveyTimeActivity"/* trace name */);
        super.onCreate(savedInstanceState);

        pager = findViewById(R.id.vp_content);
        backButton = findViewById(R.id.ib_back);
        pageIndicator = findViewById(R.id.indicator);
        nextButton = findViewById(R.id.ib_next);
        startText = findViewById(R.id.ftv_start);

        // Both touch handlers return false, so the touch is not consumed and the click listeners
        // below still fire.
        backButton.setOnTouchListener(SurveyTimeActivity::onTouchHighlight);
        nextButton.setOnTouchListener(SurveyTimeActivity::onTouchHighlightAlt);

        // With two pages, a tap on index 0 moves to index 1, and a tap on index 1 saves and
        // closes.
        nextButton.setOnClickListener(v -> {
            int currentIdx = pager.getCurrentItem();
            if (currentIdx < pages.size() - 1) {
                pager.setCurrentItem(++currentIdx);
            } else {
                saveSurveyTime();
                if (AppConfigProvider.getInstance(SurveyTimeActivity.this).getCurrentUser() != null) {
                    EventBus.getDefault().post(EventBusType.NOTIFY_SHOW_SCREEN_SURVEY);
                }
                finish();
            }
        });

        // Start repeats the next button's logic, so either control can finish the flow.
        startText.setOnClickListener(v -> {
            int currentIdx = pager.getCurrentItem();
            if (currentIdx < pages.size() - 1) {
                pager.setCurrentItem(++currentIdx);
            } else {
                saveSurveyTime();
                if (AppConfigProvider.getInstance(SurveyTimeActivity.this).getCurrentUser() != null) {
                    EventBus.getDefault().post(EventBusType.NOTIFY_SHOW_SCREEN_SURVEY);
                }
                finish();
            }
        });

        backButton.setOnClickListener(v -> {
            int currentIdx = pager.getCurrentItem();
            if (currentIdx != 0) {
                pager.setCurrentItem(--currentIdx);
            } else {
                finish();
            }
        });

        pager.addOnPageChangeListener(new SurveyTimePageListener(this));

        // Pages are added before the adapter is built from this list.
        pages.add(new SurveyTimeSeekFragment());
        pages.add(new SurveyTimeInfoFragment());

        SurveyTimePagerAdapter pagerAdapter = new SurveyTimePagerAdapter(getSupportFragmentManager(), pages);
        pager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(pager);
        pageIndicator.setSnap(true);
        pageIndicator.setCurrentItem(0);
        pageIndicator.setPageColor(Color.parseColor("#1A000000"));
        pageIndicator.setFillColor(Color.parseColor("#f1f1f1"));

        logSurveyTimeActivityTrace.stop();
    }

    /**
     * Stores seek progress + 1 as the survey time id, so progress 4 saves 5. If the seek bar is
     * not yet created, it saves 0. The user is marked opted in and saved locally before the update
     * request is sent. Both callbacks are empty, so the local value stays whether the request
     * succeeds or fails.
     */
    public final void saveSurveyTime() {
        Users currentUser = AppConfigProvider.getInstance(SurveyTimeActivity.this).getCurrentUser();
        if (currentUser != null) {
            SurveyTimeSeekFragment seekFragment =
                     (SurveyTimeSeekFragment) pages.get(0);
            if (seekFragment != null) {
                int minutes = 0;
                if (seekFragment.seekBar != null) {
                    minutes = seekFragment.seekBar.getProgress() + 1;
                }
                currentUser.setSurveyTimeId(minutes);
                currentUser.setSurveyOptIn(true);
                AppConfigProvider.getInstance(SurveyTimeActivity.this).saveUser(currentUser);

                final ApiClient apiClient = ApiClient.getInstance(SurveyTimeActivity.this);
                apiClient.updateSurveyTime(minutes,
                        SurveyQuestion.QuestionType.BASELINE.getValue(),
                        new ApiCallback<ApiResponse>(SurveyTimeActivity.this, false) {
                            @Override
                            public void onSuccess(final Call<ApiResponse> call, final ApiResponse response) {
                            }
                            @Override
                            public void onError(Call<ApiResponse> call, int errorCode, ApiResponse response) {
                            }
                });
            }
        }
    }

    /**
     * Applies ColorUtils' touch highlight with a fixed color and returns false so the event
     * continues to the click listener.
     */
    public static boolean onTouchHighlight(View view, MotionEvent event) {
        ColorUtils.highlightOnTouch(view, event, -16663067);
        return false;
    }

    public static boolean onTouchHighlightAlt(View view, MotionEvent event) {
        ColorUtils.highlightOnTouch(view, event, -16663067);
        return false;
    }

}
