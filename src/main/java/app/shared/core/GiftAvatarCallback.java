package app.shared.core;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quabeto.talklife.PostDetailActivity;

/**
 * Puts the post's last gift picture, once loaded, in the gift badge and starts its pulse.
 */
public class GiftAvatarCallback extends SimpleImageLoadingListener {

    private final PostDetailActivity activity;

    public GiftAvatarCallback(PostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        activity.givenGiftIcon.setImageBitmap(loadedImage);
        activity.animateGiftIcon();
    }
}
