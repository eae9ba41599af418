/*
 * Attached to a closing animator, it finishes the close by hiding the animated view and removing
 * the activity's overlay view.
 */
package app.shared.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.quabeto.talklife.PostDetailActivity;

/**
 * Ends a menu item's closing animation: the item is hidden and the screen's overlay taken away.
 */
public class AnimationEndListener extends AnimatorListenerAdapter {

    private final PostDetailActivity activity;
    private final View view;

    public AnimationEndListener(PostDetailActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // INVISIBLE keeps the item's place in the layout, while GONE takes the overlay out of it.
        view.setVisibility(View.INVISIBLE);
        activity.overlayView.setVisibility(View.GONE);
    }
}
