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
        View menuView = (View) itemView.getParent();
        int offset = AppUtils.dpToPx(activity, 6);
        badge.setX(activity.bottomNavigation.getX() + menuView.getX() + itemView.getX() + itemView.getWidth() / 2f + offset);
        badge.setY(activity.bottomNavigation.getY() + menuView.getY() + itemView.getY() + offset);
    }
}
