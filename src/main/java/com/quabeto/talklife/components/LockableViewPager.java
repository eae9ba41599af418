/*
 * ViewPager whose swipe paging can be switched off. When disabled it neither intercepts nor
 * handles touches, so children still get them; only touch handling is gated, not page changes made
 * from code.
 */
package com.quabeto.talklife.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {
 
    public boolean swipeEnabled = true;
 
    /**
     * Only the attribute constructor exists, so the view is created from XML.
     */
    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    @Override 
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
 
        return false;
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(swipeEnabled) {
            return super.onTouchEvent(ev);
        }
 
        return false;
    }
 
    /**
     * Takes effect from the next touch event.
     */
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }
}
