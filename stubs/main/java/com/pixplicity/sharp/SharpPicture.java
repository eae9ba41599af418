package com.pixplicity.sharp;

import android.graphics.Picture;
import android.graphics.RectF;

/**
 * Stand-in for Sharp's SharpPicture (see Sharp): the drawn SVG and its bounds.
 */
public class SharpPicture {

    private final Picture picture;
    private final RectF bounds;

    SharpPicture(Picture picture) {
        this.picture = picture;
        this.bounds = new RectF(0, 0, picture.getWidth(), picture.getHeight());
    }

    public Picture getPicture() {
        return picture;
    }

    public RectF getBounds() {
        return bounds;
    }
}
