/*
 * Serves the intro fragments from the given list by position. Its count is what the page-change
 * listener uses to find the last page.
 */
package app.client.core.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The intro's pages, one fragment each.
 */
public class OnBoardingPagerAdapter extends FragmentPagerAdapter {

    public final ArrayList<Fragment> fragments;

    public OnBoardingPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        // With this behavior only the page on screen is resumed; the other pages are held at
        // STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
