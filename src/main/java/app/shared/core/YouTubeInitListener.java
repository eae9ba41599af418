/*
 * A player listener for the post screen's header video. When the player reports ready, it cues the
 * stored video id at position 0 and sets the screen's showVideoControls flag. If the header holder
 * exists, it also hides the thumbnail and play button and shows the video toggle.
 */
package app.shared.core;

import android.view.View;

import androidx.annotation.NonNull;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.quabeto.talklife.PostDetailActivity;

/**
 * Once the header's player is ready it cues the post's video; from then on the header shows the
 * player's own controls instead of the thumbnail and play button, and the full-screen toggle.
 */
public class YouTubeInitListener extends AbstractYouTubePlayerListener {

    private final PostDetailActivity activity;
    private final String videoId;

    public YouTubeInitListener(PostDetailActivity activity, String videoId) {
        this.activity = activity;
        this.videoId = videoId;
    }

    @Override
    public void onReady(@NonNull YouTubePlayer player) {
        if (videoId != null) {
            // Cueing loads the video without starting playback; a null id leaves the player
            // without a video, but the header is still switched over.
            player.cueVideo(videoId, 0f);
        }
        activity.showVideoControls = true;
        if (activity.headerHolder != null) {
            activity.headerHolder.thumbnailView.setVisibility(View.GONE);
            activity.headerHolder.playButtonView.setVisibility(View.GONE);
            activity.headerHolder.videoToggle.setVisibility(View.VISIBLE);
        }
    }
}
