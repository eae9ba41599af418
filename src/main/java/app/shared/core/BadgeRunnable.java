/*
 * Run after layout, when window positions are known. It converts the tab's window location into
 * the coordinates of the badge's parent and offsets the dot from there.
 */
package app.shared.core;

import android.view.View;
import android.widget.ImageView;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.quabeto.talklife.MainFeedActivity;

import app.shared.core.util.AppUtils;

/**
 * Puts a badge dot at the top right of a bottom-navigation tab's icon, once the tabs are laid out.
 */
public class BadgeRunnable implements Runnable {

    public final MainFeedActivity activity;
    public final BottomNavigationItemView itemView;
    public final ImageView badge;

    public BadgeRunnable(MainFeedActivity activity, BottomNavigationItemView itemView, ImageView badge) {
        this.activity = activity;
        this.itemView = itemView;
        this.badge = badge;
    }

    @Override
    public void run() {
        // Before the menu is inflated there is no tab; a later badge update places the dot. The tab
        // is looked up by id, as a new menu replaces the tab views.
        View tab = itemView == null ? null : activity.bottomNavigation.findViewById(itemView.getId());
        if (tab == null) {
            return;
        }
        // Both positions are relative to the window, so subtracting the parent's position gives
        // the tab's place inside the badge's parent.
        int[] tabAt = new int[2];
        int[] parentAt = new int[2];
        tab.getLocationInWindow(tabAt);
        ((View) badge.getParent()).getLocationInWindow(parentAt);
        int offset = AppUtils.dpToPx(activity, 6);
        // For example, a tab at x 300 in a parent at x 0, 120 px wide, with an 18 px offset gives
        // x = 300 + 60 + 18 = 378, just right of the tab's centre.
        badge.setX(tabAt[0] - parentAt[0] + tab.getWidth() / 2f + offset);
        badge.setY(tabAt[1] - parentAt[1] + offset);
    }
}
