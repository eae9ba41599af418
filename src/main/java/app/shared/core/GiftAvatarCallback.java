/*
 * Image loader listener for the post's gift badge. When the image has loaded, its bitmap goes into
 * the activity's givenGiftIcon and animateGiftIcon runs. Start, failure and cancel do nothing, so
 * a failed load leaves the badge as it was and does not animate it.
 */
package app.shared.core;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quabeto.talklife.PostDetailActivity;

/**
 * Puts the post's last gift picture in its gift badge and plays the badge animation.
 */
public class GiftAvatarCallback implements ImageLoadingListener {

    private final PostDetailActivity activity;

    public GiftAvatarCallback(PostDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // The bitmap is set on givenGiftIcon instead of the view argument, so the badge is always
        // the target.
        activity.givenGiftIcon.setImageBitmap(bitmap);
        activity.animateGiftIcon();
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
