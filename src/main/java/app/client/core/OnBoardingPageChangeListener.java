/*
 * Tracks the selected intro page and hides the skip view on the final page, found by comparing the
 * position with the pager adapter's count.
 */
package app.client.core;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.quabeto.talklife.OnBoardingActivity;

/**
 * The intro's page changes: Skip shows on every page but the last, where Next ends the intro.
 */
public class OnBoardingPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    public final OnBoardingActivity activity;

    public OnBoardingPageChangeListener(OnBoardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // With 3 pages, count − 1 = 2, so positions 0 and 1 show Skip and position 2 hides it.
        // INVISIBLE keeps the view's space, so the layout does not shift.
        boolean last = position == activity.pagerAdapter.getCount() - 1;
        activity.skipView.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
    }
}
