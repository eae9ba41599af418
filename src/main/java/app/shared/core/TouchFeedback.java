/*
 * Holds one shared touch listener that passes every touch event to ColorUtils.applyTouchEffect;
 * the private constructor keeps the class from being instantiated.
 */
package app.shared.core;

import android.view.View;

import app.shared.core.util.ColorUtils;

/**
 * The press feedback of the app's buttons: dimmed while the finger is down. The touch is not
 * consumed, so the button's click listener still fires.
 */
public final class TouchFeedback {

    public static final View.OnTouchListener touchListener = (view, event) -> {
        ColorUtils.applyTouchEffect(view, event);
        return false;
    };

    private TouchFeedback() {
    }
}
