package com.pixplicity.sharp;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.view.View;

/**
 * Stand-in for Sharp's SharpDrawable (see Sharp): a drawable of the SVG's picture. Pictures are
 * drawn on a software layer, as Sharp sets up the view for them.
 */
public class SharpDrawable extends PictureDrawable {

    public SharpDrawable(Picture picture) {
        super(picture);
    }

    public SharpDrawable(View view, Picture picture) {
        super(picture);
        prepareView(view);
    }

    public static void prepareView(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
