/*
 * Pages through wellness categories in a ViewPager with a circle indicator, starting at a chosen
 * page. The category list and the start index come from the "WELLNESS_CATEGORY" and
 * "SELECTED_CATEGORY_INDEX" extras, the same keys WellnessCenterActivity puts. The indicator is
 * bound only after the adapter is set, and its colors are set twice, so the later values are the
 * ones shown.
 */
package com.quabeto.talklife;

import android.graphics.Color;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.quabeto.talklife.model.WellnessCategory;
import com.viewpagerindicator.CirclePageIndicator;

import app.core.common.adapter.ArticlePagerAdapter;
import app.shared.core.base.BaseToolbarActivity;
import app.shared.core.manager.AppConfigProvider;

import java.util.ArrayList;
import java.util.List;

public class WellnessArticleActivity extends BaseToolbarActivity {
    /**
     * Filled once from the intent and handed to the pager adapter as the same list object.
     */
    public final List<WellnessCategory> categories = new ArrayList<>();
    public android.widget.RelativeLayout mainLayout;
    public ViewPager viewPager;
    public android.widget.ImageButton backButton;
    public CirclePageIndicator pageIndicator;
    public android.widget.TextView articleTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final com.google.firebase.perf.metrics.Trace trace = com.google.firebase.perf.FirebasePerformance.startTrace("WellnessArticleActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wellness_article);
        mainLayout = findViewById(R.id.ll_main);
        viewPager = findViewById(R.id.vp_content);
        backButton = findViewById(R.id.btnBack);
        pageIndicator = findViewById(R.id.indicator);
        articleTitle = findViewById(R.id.tv_article);
        // Precondition: the intent must carry the list extra, since addAll on a null extra throws
        // NullPointerException.
        categories.addAll((ArrayList) getIntent().getSerializableExtra("WELLNESS_CATEGORY"));
        // Defaults to 0; ViewPager clamps the item, so an index of -1 (a category not found by
        // indexOf) opens page 0 and an index past the end opens the last page.
        final int selectedPosition = getIntent().getIntExtra("SELECTED_CATEGORY_INDEX", 0);
        final ArticlePagerAdapter adapter = new ArticlePagerAdapter(getSupportFragmentManager(), categories);
        viewPager.setAdapter(adapter);
        // The indicator reads its page count from the pager's adapter, which is why the adapter is
        // set first.
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setFillColor(Color.parseColor("#59B8BA"));
        // Overwritten below by the white-based page color; the fill color is set again to the same
        // value.
        pageIndicator.setPageColor(Color.parseColor("#7329314C"));
        pageIndicator.setStrokeWidth(0f);
        // Radius and stroke widths are in pixels; a zero stroke draws the circles with no outline.
        pageIndicator.setRadius(8.0f);
        viewPager.setCurrentItem(selectedPosition);
        // Only the dark theme is applied; the provider result is not used.
        AppConfigProvider.getInstance(this);
        articleTitle.setTextColor(Color.parseColor("#FFFFFF"));
        mainLayout.setBackgroundColor(Color.parseColor("#2E3459"));
        pageIndicator.setFillColor(Color.parseColor("#59B8BA"));
        pageIndicator.setPageColor(Color.parseColor("#73FFFFFF"));
        backButton.setOnClickListener(view -> finish());
        trace.stop();
    }

    @Override
    public void setupContentView() {

    }
}
