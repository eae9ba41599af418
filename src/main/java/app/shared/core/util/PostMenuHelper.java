/*
 * Does all its work in the constructor: a long press on the anchor flips the menu layout between
 * visible and invisible, then runs onToggle.
 */
package app.shared.core.util;

import android.app.Activity;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Lets a long press on the anchor (a video post's action bar) hide the post screen's bottom menu,
 * so it does not cover the video, and bring it back; onToggle, when given, runs after each change.
 */
public class PostMenuHelper {

    public PostMenuHelper(Activity activity, Runnable onToggle, CoordinatorLayout menuLayout, View anchor) {
        anchor.setOnLongClickListener(v -> {
            // INVISIBLE rather than GONE keeps the menu's space, so the rest of the screen does
            // not shift.
            menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            if (onToggle != null) {
                onToggle.run();
            }
            return true;
        });
    }
}
