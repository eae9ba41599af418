/*
 * A Glide target that waits for a decoded GifDrawable and passes it, with the two URIs it was
 * built with, to the composer held by the handler. The preview and the links are therefore set
 * together. Clearing the load does nothing.
 */
package app.client.core.compose;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives the GIF that Glide loaded from a keyboard pick and hands it to the composer.
 */
public class GifLoadTarget extends CustomTarget<GifDrawable> {

    private final PostComposer.GifSelectedHandler handler;
    /**
     * Both URIs are captured at construction, so the GIF arrives paired with the links of the pick
     * that started its load.
     */
    private final Uri contentUri;
    private final Uri linkUri;

    public GifLoadTarget(PostComposer.GifSelectedHandler handler, Uri contentUri, Uri linkUri) {
        this.handler = handler;
        this.contentUri = contentUri;
        this.linkUri = linkUri;
    }

    @Override
    public void onResourceReady(GifDrawable resource, Transition<? super GifDrawable> transition) {
        handler.composer.showGif(resource, contentUri, linkUri);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
