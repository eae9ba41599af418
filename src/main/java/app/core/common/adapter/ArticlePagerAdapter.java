/*
 * Feeds a view pager one ArticlePageFragment per category, built on demand from its position. The
 * state adapter may drop and rebuild pages, which works because each page carries its own category
 * in its arguments.
 */
package app.core.common.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quabeto.talklife.model.WellnessCategory;

import java.util.List;

import app.core.common.fragments.ArticlePageFragment;

/**
 * One article page for each wellness category, in the list's order.
 */
public class ArticlePagerAdapter extends FragmentStatePagerAdapter {

    private final List<WellnessCategory> categories;

    public ArticlePagerAdapter(FragmentManager fragmentManager, List<WellnessCategory> categories) {
        // Only the visible page reaches the resumed state; the others stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        return ArticlePageFragment.newInstance(categories.get(position));
    }

    @Override
    public int getCount() {
        return categories.size();
    }
}
