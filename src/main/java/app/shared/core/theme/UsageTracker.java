/*
 * Reports dark mode from the AppCompat default night mode and picks text colours from it, through
 * one shared instance.
 */
package app.shared.core.theme;

import android.content.Context;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * The app's theme as the screens read it: whether dark mode is on (TLApplication and the settings
 * switch set it through AppCompatDelegate) and the text colours that go with it.
 */
public class UsageTracker {

    private static final UsageTracker instance = new UsageTracker();

    /**
     * The context is ignored; every caller gets the same eagerly created instance.
     */
    public static UsageTracker getInstance(Context context) {
        return instance;
    }

    public boolean isDarkMode() {
        // Only MODE_NIGHT_YES counts as dark. Follow-system and the other modes read as light,
        // whatever the device's own setting.
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }

    /** Titles, names and the main text: white on dark, near black on light. */
    public int getTextColor() {
        return isDarkMode() ? Color.WHITE : Color.parseColor("#DE000000");
    }

    /** Body and secondary text: white at about 82% on dark, grey on light. */
    public int getSecondaryTextColor() {
        return isDarkMode() ? Color.parseColor("#D1FFFFFF") : Color.parseColor("#8A000000");
    }
}
