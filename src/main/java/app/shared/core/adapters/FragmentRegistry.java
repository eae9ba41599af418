/*
 * Pager adapter with one FeedFragment per FeedFragment.Type, in the enum's order, titled from a
 * string array. instantiateItem and destroyItem keep weakly held references to the fragments now
 * attached, by position, so other code can reach a live feed page without keeping it alive.
 */
package app.shared.core.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quabeto.talklife.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.shared.core.fragments.FeedFragment;

/**
 * The feed page's pager: one FeedFragment per feed type, titled for the tabs, and the live ones by
 * position.
 */
public class FragmentRegistry extends FragmentPagerAdapter {

    /**
     * Entries are added in instantiateItem and removed in destroyItem. A reference's get may still
     * return null if the fragment has been collected, so readers must check it.
     */
    public final Map<Integer, Reference<FeedFragment>> fragments = new HashMap<>();
    private final String[] titles;

    public FragmentRegistry(Context context, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Indexed by page position, so the array needs at least as many entries as
        // FeedFragment.Type has values, or getPageTitle throws.
        titles = context.getResources().getStringArray(R.array.feed_titles);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position n is the enum value with ordinal n, so reordering the Type constants reorders
        // the pages.
        return FeedFragment.newInstance(FeedFragment.Type.values()[position]);
    }

    @Override
    public int getCount() {
        return FeedFragment.Type.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass returns the fragment the manager already holds, for example after
        // recreation, instead of calling getItem. Recording the reference here therefore covers
        // both new and restored pages.
        FeedFragment fragment = (FeedFragment) super.instantiateItem(container, position);
        fragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The entry is dropped before the superclass detaches the fragment, so the map never
        // points at a page that has been destroyed.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
