/*
 * Keeps the five views to hide in an array built once. setFullscreen toggles all of them together
 * with the window's fullscreen flag, so calling it twice with the same value changes nothing
 * further.
 */
package app.core.common.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Switches the expert detail page between its normal layout and a fullscreen video: the window
 * goes fullscreen and the expert's info, title, text, book button and spacer are hidden.
 */
public class LayoutHelper {

    private final Activity activity;
    private final View[] views;

    public LayoutHelper(Activity activity, View userInfo, TextView title, TextView content, ViewGroup bookContainer, View space) {
        this.activity = activity;
        // None of these views may be null, because setFullscreen calls setVisibility on each one
        // directly.
        this.views = new View[]{userInfo, title, content, bookContainer, space};
    }

    public void setFullscreen(boolean fullscreen) {
        for (View view : views) {
            // Uses GONE rather than INVISIBLE, so the hidden views give up their space to the
            // video.
            view.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        }
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
