package net.yslibrary.android.keyboardvisibilityevent;

/**
 * Stand-in for the KeyboardVisibilityEvent library's listener (see KeyboardVisibilityEvent).
 */
public interface KeyboardVisibilityEventListener {
    void onVisibilityChanged(boolean isOpen);
}
