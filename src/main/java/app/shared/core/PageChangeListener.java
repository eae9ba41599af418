/*
 * Keeps the bottom navigation in step with the main pager.
 */
package app.shared.core;

import androidx.viewpager.widget.ViewPager;

import com.quabeto.talklife.MainFeedActivity;
import com.quabeto.talklife.R;

/**
 * Keeps the main screen's bottom navigation on the tab of the page in view, without running the
 * tab's own action.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Pager positions 0, 1 and 2 map in order to the feed, messaging and notification items, so
     * this order must match the pager's pages.
     */
    private static final int[] TABS = {R.id.ni_feed, R.id.ni_messaging, R.id.ni_notification};
    public final MainFeedActivity activity;

    public PageChangeListener(MainFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.bottomNavigation.getMenu().findItem(TABS[position]).setChecked(true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
