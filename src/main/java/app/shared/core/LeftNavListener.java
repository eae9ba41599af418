/*
 * One shared listener for the left navigation view. Each selection goes to
 * MainFeedActivity.ignoreNavigationItem, and its result decides whether the item is shown as
 * selected.
 */
package app.shared.core;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;
import com.quabeto.talklife.MainFeedActivity;

/**
 * The left navigation view's item listener; the menu fragment in the drawer handles the entries.
 */
public final class LeftNavListener implements NavigationView.OnNavigationItemSelectedListener {

    public static final LeftNavListener INSTANCE = new LeftNavListener();

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return MainFeedActivity.ignoreNavigationItem(item);
    }
}
