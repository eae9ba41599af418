/*
 * Waits for the player to be ready before using it. onReady cues the video rather than playing it,
 * so it loads and waits for the user. It then swaps the activity's loading bar for its zoom
 * button.
 */
package app.core.common;

import android.view.View;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.quabeto.talklife.WellBeingExpertsDetailActivity;

/**
 * When the expert's player is ready: cues the expert's video, hides the loading bar and shows
 * the zoom (fullscreen) button.
 */
public class ExpertVideoPlayerListener extends AbstractYouTubePlayerListener {

    public final WellBeingExpertsDetailActivity activity;
    public final String videoId;

    public ExpertVideoPlayerListener(WellBeingExpertsDetailActivity activity, String videoId) {
        this.activity = activity;
        this.videoId = videoId;
    }

    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
        // The 0f is the start offset in seconds, so the video is cued from its beginning.
        youTubePlayer.cueVideo(videoId, 0f);
        activity.loadingBar.setVisibility(View.GONE);
        activity.zoomButton.setVisibility(View.VISIBLE);
    }
}
