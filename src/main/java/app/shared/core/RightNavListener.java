/*
 * A shared, stateless listener for the right navigation view that hands every selected item to
 * MainFeedActivity.ignoreMenuItem and returns that result as whether the selection is handled.
 */
package app.shared.core;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;
import com.quabeto.talklife.MainFeedActivity;

/**
 * The right navigation view's item listener; the menu fragment in the drawer handles the entries.
 */
public final class RightNavListener implements NavigationView.OnNavigationItemSelectedListener {

    public static final RightNavListener INSTANCE = new RightNavListener();

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return MainFeedActivity.ignoreMenuItem(item);
    }
}
