package com.tubb.smrv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the SwipeMenuRecyclerView library, which no registry serves: a RecyclerView whose
 * rows can be swiped left to show their menu. A row that can swipe is a ViewGroup of two children,
 * the menu (first, visible, lying under the right end) and the content (last, on top); the swipe
 * moves the content aside by the menu's width.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    private final int touchSlop;
    private float downX;
    private float downY;
    private View menu;
    private View content;
    private boolean swiping;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = e.getX();
            downY = e.getY();
            swiping = false;
            content = null;
            View row = findChildViewUnder(e.getX(), e.getY());
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() == 2
                    && ((ViewGroup) row).getChildAt(0).getVisibility() == VISIBLE) {
                menu = ((ViewGroup) row).getChildAt(0);
                content = ((ViewGroup) row).getChildAt(1);
            }
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && content != null
                && Math.abs(e.getX() - downX) > touchSlop && Math.abs(e.getX() - downX) > Math.abs(e.getY() - downY)) {
            swiping = true;
            downX = e.getX() - content.getTranslationX();
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!swiping) {
            return super.onTouchEvent(e);
        }
        float shift = Math.max(-menu.getWidth(), Math.min(0, e.getX() - downX));
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            content.setTranslationX(shift);
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            content.animate().translationX(shift < -menu.getWidth() / 2f ? -menu.getWidth() : 0).start();
            swiping = false;
        }
        return true;
    }
}
