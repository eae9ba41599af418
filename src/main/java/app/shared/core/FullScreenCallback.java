/*
 * Listens to the header's YouTube player. It hides the post screen's bottom menu and back button
 * on entering full screen and shows them again on exit.
 */
package app.shared.core;

import android.view.View;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.quabeto.talklife.PostDetailActivity;

/**
 * While the header's video plays full screen, the screen's bottom menu and back button step aside.
 */
public class FullScreenCallback implements YouTubePlayerFullScreenListener {

    private final PostDetailActivity activity;

    public FullScreenCallback(PostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onYouTubePlayerEnterFullScreen() {
        activity.bottomMenuLayout.setVisibility(View.GONE);
        activity.backButton.setVisibility(View.GONE);
    }

    @Override
    public void onYouTubePlayerExitFullScreen() {
        // Exit always sets both views to VISIBLE, whatever their visibility was before full screen
        // began.
        activity.bottomMenuLayout.setVisibility(View.VISIBLE);
        activity.backButton.setVisibility(View.VISIBLE);
    }
}
