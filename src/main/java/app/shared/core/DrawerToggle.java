/*
 * Drives the main screen's drawer effect. For every slide step, the base toggle runs first, and
 * then the activity's mainContentCard takes a translation, corner radius and elevation in
 * proportion to slideOffset, which runs from 0 (closed) to 1 (open).
 */
package app.shared.core;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.quabeto.talklife.MainFeedActivity;

/**
 * The main screen's drawer toggle: as a drawer slides open, the screen's content card moves aside
 * with it, rounding its corners and rising.
 */
public class DrawerToggle extends ActionBarDrawerToggle {

    public final MainFeedActivity activity;
    public final NavigationView left;
    public final NavigationView right;
    public final float elevation;
    public final int radius;

    public DrawerToggle(Activity host, MainFeedActivity activity, DrawerLayout drawerLayout, int openRes, int closeRes,
                        NavigationView left, NavigationView right, float elevation, int radius) {
        super(host, drawerLayout, openRes, closeRes);
        this.activity = activity;
        this.left = left;
        this.right = right;
        this.elevation = elevation;
        this.radius = radius;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        // The right drawer comes in from the right edge, so the card moves left; any other drawer
        // pushes it right. Example: a 300 px wide right drawer at offset 0.5 sets the card to -150
        // px.
        float direction = drawerView == right ? -1f : 1f;
        activity.mainContentCard.setTranslationX(direction * drawerView.getWidth() * slideOffset);
        // Radius and elevation scale linearly, so the card is flat with square corners when closed
        // and reaches the full radius and elevation when open.
        activity.mainContentCard.setRadius(radius * slideOffset);
        activity.mainContentCard.setCardElevation(elevation * slideOffset);
    }
}
