/*
 * Guesses whether the soft keyboard is open on each measure pass and tells listeners. It subtracts
 * the status bar height and the proposed height from the screen height. The context must be an
 * Activity. Listeners are called on every measure, so they can get the same event many times in a
 * row.
 */
package com.quabeto.talklife.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.shared.core.util.ColorUtils;

import java.util.ArrayList;

public class KeyboardLinearLayout extends LinearLayout {

  public interface KeyboardListener {
    void onKeyboardShown();
    void onKeyboardHidden();
  }

  public final ArrayList<KeyboardListener> listeners = new ArrayList<>();

  public KeyboardLinearLayout(Context context) {
    super(context);
  }

  public KeyboardLinearLayout(Context context, AttributeSet attrs, int defStyle){
    super(context, attrs, defStyle);
  }

  public KeyboardLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
    int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);

    Activity activity = (Activity) getContext();
    Rect rect = new Rect();

    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
    // The top of the visible frame is taken as the status bar height.
    int statusBarHeight = rect.top;
    int softwareKeyboardHeight = ColorUtils.getScreenHeight(activity) - statusBarHeight - proposedHeight;
    // Threshold is 257 px. Example: screen 1920, top 72 and proposed 1100 leave 748, which counts
    // as shown; a proposed 1848 leaves 0, which counts as hidden.
    if (softwareKeyboardHeight > 100 + 100 + 57) {
      for(KeyboardListener listener : listeners){
        listener.onKeyboardShown();
      }
    }
    else {
      for(KeyboardListener listener : listeners){
        listener.onKeyboardHidden();
      }
    }
    // Measuring itself is left unchanged; listeners only observe it.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

}
