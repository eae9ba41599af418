/*
 * ScrollView whose scrolling can be switched off. When disabled, it does not intercept children's
 * touches and refuses its own ACTION_DOWN, so no scroll gesture starts; children still get
 * touches.
 */
package com.quabeto.talklife.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {
 
    public boolean scrollingEnabled = true;
 
    public LockableScrollView(Context context) {
        super(context);
    }
 
    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    @Override 
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!scrollingEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false on ACTION_DOWN means later events of that gesture are not sent here.
        // Other actions still go to super.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            if(scrollingEnabled){
                return super.onTouchEvent(ev);
            } else {
                return scrollingEnabled;
            }
  
        }
        return super.onTouchEvent(ev);
    }
 
    /**
     * Takes effect from the next touch event.
     */
    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }
}
