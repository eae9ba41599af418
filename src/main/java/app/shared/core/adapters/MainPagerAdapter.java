/*
 * Pager adapter for three fixed pages. getItem builds them by position, and instantiateItem and
 * destroyItem keep weak references to the live ones in fragments. The same two methods also keep
 * the activity's currentFragment field pointing at the messaging page while it is attached and
 * clear it when that page goes. getFeedPage reads position 0 from the map.
 */
package app.shared.core.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quabeto.talklife.MainFeedActivity;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.shared.core.dialogs.ActiveChatFragment;
import app.shared.core.fragments.NotificationFragment;
import app.shared.core.fragments.PageFragment;
import app.shared.core.fragments.PostFragment;

/**
 * The main screen's pages: 0 the feeds, 1 messaging, 2 notifications; the live ones by position.
 * The messaging page is the screen's currentFragment while it exists.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Every page class must be a PostFragment, since instantiateItem casts to it. References may
     * be cleared by the collector even while their entries remain.
     */
    public final Map<Integer, Reference<PostFragment>> fragments = new HashMap<>();
    private final MainFeedActivity activity;

    public MainPagerAdapter(MainFeedActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            // Position 0 is the feed page, 1 the messaging page, and any other position the
            // notifications page.
            return new PageFragment();
        }
        return position == 1 ? new ActiveChatFragment() : new NotificationFragment();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        PostFragment fragment = (PostFragment) super.instantiateItem(container, position);
        fragments.put(position, new WeakReference<>(fragment));
        // This is also reached when the manager hands back an existing fragment, so
        // currentFragment is set again after the activity is recreated.
        if (fragment instanceof ActiveChatFragment) {
            activity.currentFragment = (ActiveChatFragment) fragment;
        }
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        // The field is cleared only when the page being destroyed is the one it holds, so a
        // different fragment stored there is left alone.
        if (object == activity.currentFragment) {
            activity.currentFragment = null;
        }
        super.destroyItem(container, position, object);
    }

    /** The feed page, while it exists. */
    public PageFragment getFeedPage() {
        // Returns null when page 0 has not been instantiated, has been destroyed, or has been
        // collected. The cast relies on getItem always putting a PageFragment at position 0.
        Reference<PostFragment> reference = fragments.get(0);
        return reference == null ? null : (PageFragment) reference.get();
    }
}
