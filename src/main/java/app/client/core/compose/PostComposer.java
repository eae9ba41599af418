/*
 * Ties an input field to its GIF preview. The constructor registers a GifSelectedHandler on the
 * input, and a GIF loaded later reaches showGif. The two URIs are kept in public fields for
 * whatever code sends the post.
 */
package app.client.core.compose;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.quabeto.talklife.components.GifKeyBoardMentionsEditText;

/**
 * The text input of a post or comment together with the GIF picked on the keyboard: the GIF is
 * shown in the preview and its link is kept for sending.
 */
public class PostComposer {

    public final Context context;
    public final GifKeyBoardMentionsEditText inputView;
    public final ImageView gifPreview;
    public Uri gifContentUri;
    public Uri gifLinkUri;

    public PostComposer(Context context, GifKeyBoardMentionsEditText inputView, ImageView gifPreview) {
        this.context = context;
        this.inputView = inputView;
        this.gifPreview = gifPreview;
        // The handler is registered as soon as the composer exists; it holds only a back-reference
        // to this composer.
        inputView.setOnGifSelected(new GifSelectedHandler(this));
    }

    public void showGif(GifDrawable gif, Uri contentUri, Uri linkUri) {
        gifContentUri = contentUri;
        gifLinkUri = linkUri;
        gifPreview.setImageDrawable(gif);
        gifPreview.setVisibility(View.VISIBLE);
        // The URIs are stored before the preview is shown and started, so the fields already match
        // what is on screen.
        gif.start();
    }

    /** Hears the GIFs the input takes from the keyboard. */
    public static class GifSelectedHandler implements GifKeyBoardMentionsEditText.OnGifSelectedListener {

        /**
         * GifLoadTarget reaches the composer's showGif through this field.
         */
        public final PostComposer composer;

        public GifSelectedHandler(PostComposer composer) {
            this.composer = composer;
        }
    }
}
