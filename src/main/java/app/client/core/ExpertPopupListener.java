/*
 * Reacts to the popup's answer. A negative answer finishes the held activity, and a positive one
 * does nothing, so the user stays on the screen that showed the notice.
 */
package app.client.core;

import android.app.Activity;

import app.shared.core.fragments.PopupDialogFragment;

/**
 * The answer to the well-being experts' notice: going on keeps the screen, declining leaves it.
 */
public class ExpertPopupListener implements PopupDialogFragment.Listener {

    public final Activity activity;

    public ExpertPopupListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnswer(boolean positive) {
        if (!positive) {
            activity.finish();
        }
    }
}
