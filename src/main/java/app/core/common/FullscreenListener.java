/*
 * Keeps the activity's isFullscreen flag, its LayoutHelper and its scroll view in step with the
 * player's fullscreen state. Entering sets all three, and leaving undoes them in the same order.
 */
package app.core.common;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.quabeto.talklife.WellBeingExpertsDetailActivity;

/**
 * Gives the expert's video the screen while the player is fullscreen: the other parts are hidden
 * and the page stops scrolling; they come back when it leaves fullscreen.
 */
public class FullscreenListener implements YouTubePlayerFullScreenListener {

    public final WellBeingExpertsDetailActivity activity;

    public FullscreenListener(WellBeingExpertsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onYouTubePlayerEnterFullScreen() {
        activity.isFullscreen = true;
        activity.layoutHelper.setFullscreen(true);
        // Returns to the top before scrolling is turned off, so the page is not locked at a
        // scrolled offset. Leaving fullscreen does not restore the old position.
        activity.scrollView.scrollTo(0, 0);
        activity.scrollView.setScrollingEnabled(false);
    }

    @Override
    public void onYouTubePlayerExitFullScreen() {
        activity.isFullscreen = false;
        activity.layoutHelper.setFullscreen(false);
        activity.scrollView.setScrollingEnabled(true);
    }
}
