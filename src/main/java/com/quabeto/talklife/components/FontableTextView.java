/*
 * Applies a custom font and a density-adjusted pixel text size, both read from XML attributes.
 * Only the two constructors that receive attributes do this, and both skip it in the layout editor
 * preview.
 */
package com.quabeto.talklife.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.quabeto.talklife.R;

import app.shared.core.util.ColorUtils;

import androidx.appcompat.widget.AppCompatTextView;

public class FontableTextView extends AppCompatTextView {

  public FontableTextView(Context context) {
    super(context);
  }

  /**
   * Reads the fontableTextSize attribute; 0 means unset and leaves the size alone. Example: 14 at
   * density 1.5 (240 dpi) gives 21, then 21*8/9 = 18.67, which rounds to 19 px.
   */
  public final void setTextSizeFromAttributes(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontableTextView);
    float textSize = a.getFloat(R.styleable.FontableTextView_fontableTextSize, 0);
    if (textSize != 0) {
      float density = context.getResources().getDisplayMetrics().density;
      // Densities strictly between 2 and 3 add one unit before scaling. Example: 14 at density
      // 2.625 becomes 15, then 39.375, which rounds to 39 px.
      if (density > 2.0f && density < 3.0f) {
        textSize += 1.0f;
      }
      textSize *= density;
      // The 8/9 shrink is applied after scaling, to screens of 240 dpi or less.
      if (context.getResources().getDisplayMetrics().densityDpi <= 240) {
        textSize = textSize * 8.0f / 9.0f;
      }
      textSize = Math.round(textSize);
      // Pixel units, so the already scaled value is not scaled again.
      this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
    a.recycle();
  }

  public FontableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Skipped in the editor preview, where the font and size helpers are not run.
    if (isInEditMode()) return;
    ColorUtils.applyCustomFont(this, context, attrs, R.styleable.FontableTextView, R.styleable.FontableTextView_fontableFont);
    setTextSizeFromAttributes(context, attrs);
  }

  public FontableTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    if (isInEditMode()) return;
    ColorUtils.applyCustomFont(this, context, attrs, R.styleable.FontableTextView, R.styleable.FontableTextView_fontableFont);
    setTextSizeFromAttributes(context, attrs);
  }
}
