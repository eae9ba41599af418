package net.yslibrary.android.keyboardvisibilityevent;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for the KeyboardVisibilityEvent library (net.yslibrary), which no registry here serves:
 * tells the listener when the soft keyboard shows or hides, judged by how much of the activity's
 * content the visible window frame covers.
 */
public final class KeyboardVisibilityEvent {

    private KeyboardVisibilityEvent() {
    }

    public static void setEventListener(Activity activity, KeyboardVisibilityEventListener listener) {
        View root = activity.findViewById(android.R.id.content).getRootView();
        boolean[] shown = {false};
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect frame = new Rect();
            root.getWindowVisibleDisplayFrame(frame);
            // A keyboard takes more than 15% of the screen.
            boolean visible = root.getHeight() - frame.height() > root.getHeight() * 0.15f;
            if (visible != shown[0]) {
                shown[0] = visible;
                listener.onVisibilityChanged(visible);
            }
        });
    }
}
