package com.rafakob.drawme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for DrawMe's LinearLayout, which no registry serves: a plain LinearLayout whose look
 * comes from its background.
 */
public class DrawMeLinearLayout extends LinearLayout {

    public DrawMeLinearLayout(Context context) {
        super(context);
    }

    /**
     * Ignores DrawMe's own shape and colour attributes.
     */
    public DrawMeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
