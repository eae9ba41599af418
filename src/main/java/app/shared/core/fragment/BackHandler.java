/*
 * ChatThreadFragment implements it to hide the keyboard and finish the activity.
 */
package app.shared.core.fragment;

/**
 * Content that handles the Back key itself.
 */
public interface BackHandler {
    void handleBackPress();
}
