package com.ogaclejapan.arclayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for ArcLayout (com.ogaclejapan.arclayout), which no registry serves: lays its children
 * out evenly on the upper half of a circle whose centre is the middle of its bottom edge.
 */
public class ArcLayout extends ViewGroup {

    public ArcLayout(Context context) {
        super(context);
    }

    /**
     * Ignores ArcLayout's own arc attributes, such as origin and radius; the radius here always
     * comes from the view's size and its largest child.
     */
    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int cx = (r - l) / 2;
        int cy = b - t;
        int largest = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            largest = Math.max(largest, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        int radius = Math.min(cx, cy) - largest / 2;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            double angle = Math.PI * (i + 1) / (count + 1);
            int x = cx - (int) Math.round(radius * Math.cos(angle));
            int y = cy - (int) Math.round(radius * Math.sin(angle));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h / 2, x - w / 2 + w, y - h / 2 + h);
        }
    }
}
