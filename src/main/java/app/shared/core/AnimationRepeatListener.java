/*
 * Only onAnimationEnd acts: it calls animateGiftIcon on the activity. This forms a loop for as
 * long as that method starts a new animation with this listener.
 */
package app.shared.core;

import android.view.animation.Animation;

import com.quabeto.talklife.PostDetailActivity;

/**
 * Starts the gift icon's pulse again each time it ends, so the icon keeps drawing the eye.
 */
public class AnimationRepeatListener implements Animation.AnimationListener {

    private final PostDetailActivity activity;

    public AnimationRepeatListener(PostDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Start and repeat events need no action.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.animateGiftIcon();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
