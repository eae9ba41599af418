/*
 * Serves a fixed list of ready-made fragment instances: getItem returns the same instance for a
 * position every time and getCount is the list's size. As a FragmentPagerAdapter it keeps created
 * pages in the fragment manager and resumes only the current one.
 */
package d.e.a.y9;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The survey time intro's pages, in the order given.
 */
public class SurveyTimePagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> pages;

    public SurveyTimePagerAdapter(FragmentManager fm, List<Fragment> pages) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
