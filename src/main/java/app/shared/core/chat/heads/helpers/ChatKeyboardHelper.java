/*
 * Holds the current chat activity weakly and sets that activity's window to resize for the soft
 * keyboard when it first asks. hideKeyboard then closes the keyboard from whichever view has
 * focus.
 */
package app.shared.core.chat.heads.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

/**
 * Keeps a chat screen's input above the soft keyboard (the window resizes for it) and hides the
 * keyboard when the chat asks.
 */
public class ChatKeyboardHelper {

    private static ChatKeyboardHelper instance;
    private final WeakReference<Activity> activity;

    private ChatKeyboardHelper(Activity activity) {
        this.activity = new WeakReference<>(activity);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static ChatKeyboardHelper getInstance(Activity activity) {
        // A new instance replaces the old one when a different activity asks, or when the old
        // activity was collected; either way the new activity gets its resize mode set.
        if (instance == null || instance.activity.get() != activity) {
            instance = new ChatKeyboardHelper(activity);
        }
        return instance;
    }

    public void hideKeyboard() {
        Activity current = activity.get();
        View focus = current == null ? null : current.getCurrentFocus();
        // Does nothing when the activity is gone or no view holds focus, because hiding needs a
        // window token.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) current.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
