package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for ViewPagerIndicator's CirclePageIndicator, which no registry serves: one circle per
 * page of its pager, the current page's circle filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;
    private float radius;
    private boolean snap;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(0x66FFFFFF);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
    }

    public void setPageColor(int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /**
     * Has no visible effect in this stub, because pagePaint fills its circles; the library uses
     * this width to draw page outlines.
     */
    public void setStrokeWidth(float width) {
        pagePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        float step = radius * 3;
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * step, y, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Unlike the library, the filled circle does not slide between circles during a scroll;
        // without snap it only jumps once the pager settles on a page.
        if (!snap && positionOffset == 0) {
            currentPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
