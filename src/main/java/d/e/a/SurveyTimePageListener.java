/*
 * Swaps the Next arrow for Start when the intro pager reaches its last page, reading the pages
 * list and the two views from SurveyTimeActivity.
 */
package d.e.a;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.quabeto.talklife.SurveyTimeActivity;

/**
 * Shows Start instead of the Next arrow on the survey time intro's last page.
 */
public class SurveyTimePageListener implements ViewPager.OnPageChangeListener {

    private final SurveyTimeActivity activity;

    public SurveyTimePageListener(SurveyTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // With 3 pages, only position 2 counts as last. If pages is empty the bound is -1, which
        // no position matches.
        boolean last = position == activity.pages.size() - 1;
        // The two views always have opposite visibility, so exactly one of Next and Start is
        // shown.
        activity.nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        activity.startText.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
