/*
 * Truncates its text to maxLines with a trailing "..." cut at a word boundary, then re-attaches
 * mention spans in a semi-bold font and tells listeners when the truncated state flips. Text set
 * from outside arrives through onTextChanged, which stores it in originalText and raises
 * needsEllipsize; setMaxLines raises the same flag. The work is done lazily in onDraw, which
 * measures candidates with buildLayout and writes the result back under isSettingText. That flag
 * stops the view's own write from being taken as new original text.
 */
package com.quabeto.talklife.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;

import com.quabeto.talklife.R;

import app.client.core.mentions.MentionSpan;
import app.client.core.util.CustomTypefaceSpan;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.widget.AppCompatTextView;

public class EllipsizingTextView extends AppCompatTextView {

  public interface EllipsizeListener {
    void onEllipsizeChanged(boolean ellipsized);
  }

  /**
   * Called only from onDraw, and only when the truncated state differs from the last one reported.
   */
  public final List<EllipsizeListener> listeners = new ArrayList<>();
  public boolean isEllipsized;
  public boolean needsEllipsize;
  public boolean isSettingText;

  /**
   * -1 means no line limit; readXmlLayout maps the framework's Integer.MAX_VALUE to -1.
   */
  public int maxLines = -1;
  public float lineSpacingMultiplier = 1.0f;
  public float lineSpacingExtra = 0.0f;
  public String originalText;

  /**
   * Measures with the current paint, the view width minus horizontal padding and the stored line
   * spacing, so its line count matches what the view shows. It reads getWidth, so it is used from
   * onDraw, after layout.
   */
  public final Layout buildLayout(String text) {
    return new StaticLayout(
        text,
        getPaint(),
        getWidth() - getPaddingLeft() - getPaddingRight(),
        Layout.Alignment.ALIGN_NORMAL,
        lineSpacingMultiplier,
        lineSpacingExtra,
        false);
  }

  public EllipsizingTextView(Context context) {
    super(context);
  }

  public EllipsizingTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readXmlLayout();
  }

  public EllipsizingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readXmlLayout();
  }

  /**
   * The super constructor applies the XML's maxLines and line spacing through the setters below
   * before the field initializers run, which reset them; they are read back here.
   */
  private void readXmlLayout() {
    maxLines = super.getMaxLines() == Integer.MAX_VALUE ? -1 : super.getMaxLines();
    lineSpacingExtra = getLineSpacingExtra();
    lineSpacingMultiplier = getLineSpacingMultiplier();
  }

  /**
   * Returns the field rather than the framework value, so callers see -1 for no limit.
   */
  @Override public int getMaxLines() {
    return maxLines;
  }

  @Override public void onDraw(Canvas canvas) {
    if (needsEllipsize) {
      // Calls super directly because this class's own setEllipsize does nothing. The framework's
      // ellipsizing is switched off so it cannot cut the text a second time.
      super.setEllipsize(null);

      final int maxLines = getMaxLines();
      String workingText = originalText;
      boolean ellipsized = false;

      if (maxLines != -1) {
        Layout layout = buildLayout(workingText);
        if (layout.getLineCount() > maxLines) {
          // Keeps the text up to the end of the last allowed line. With maxLines 2, this is the
          // end offset of line index 1.
          workingText = originalText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
          // Drop trailing words until the text plus the ellipsis fits in maxLines.
          while (buildLayout(workingText + "...").getLineCount() > maxLines) {
            // With no space left, the loop stops and a single long word is kept whole even if it
            // still overflows.
            int lastSpace = workingText.lastIndexOf(' ');
            if (lastSpace == -1) {
              break;
            }
            workingText = workingText.substring(0, lastSpace);
          }
          workingText = workingText + "...";
          ellipsized = true;
        }
      }

      SpannableString ssb = new SpannableString(workingText);
      // Span offsets come from the last setText(SpannableString). A span reaching past the
      // shortened text makes setSpan throw, and the catch below logs that span and skips it.
      if (spans != null){
        for (MentionSpan span : spans) {
          try {
            ssb.setSpan(span, span.start, span.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The TypefaceSpan(Typeface) constructor exists only from API 28, so older versions
            // use CustomTypefaceSpan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              Typeface boldTypeface = ResourcesCompat.getFont(getContext(), R.font.lato_semi_bold);
              ssb.setSpan(new TypefaceSpan(boldTypeface), span.start, span.end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
              Typeface boldTypeface = ResourcesCompat.getFont(getContext(), R.font.lato_semi_bold);
              ssb.setSpan(new CustomTypefaceSpan("", boldTypeface), span.start, span.end,
                  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      if (!workingText.equals(getText())) {
        // Without this flag, onTextChanged would overwrite originalText with the truncated text
        // and clear the spans.
        isSettingText = true;
        try {
          // Resolves to the SpannableString overload below, which records the spans again from
          // ssb.
          setText(ssb);
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          isSettingText = false;
        }
      }

      // Cleared so later draws skip this work until the text or maxLines changes again.
      needsEllipsize = false;
      if (ellipsized != isEllipsized) {
        isEllipsized = ellipsized;
        for (EllipsizeListener listener : listeners) {
          listener.onEllipsizeChanged(ellipsized);
        }
      }
    }

    super.onDraw(canvas);
  }

  @Override public void setEllipsize(TextUtils.TruncateAt where) {
    // Ellipsize is to be handled by this view, so ignore calls to the super-class.
  }

  @Override public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);
    // Only text that did not come from onDraw's own write becomes the new source for truncation.
    if (!isSettingText) {
      // Mentions belong to the text they came with; setText(SpannableString) records new ones.
      spans = null;
      originalText = text.toString();
      needsEllipsize = true;
    }
  }

  /**
   * Kept in fields so buildLayout measures with the same spacing as the displayed layout.
   */
  @Override public void setLineSpacing(float add, float mult) {
    this.lineSpacingExtra = add;
    this.lineSpacingMultiplier = mult;
    super.setLineSpacing(add, mult);
  }

  /**
   * Also flags a recompute, so the next draw truncates to the new limit.
   */
  @Override public void setMaxLines(int maxlines) {
    super.setMaxLines(maxlines);
    this.maxLines = maxlines;
    needsEllipsize = true;
  }

  public MentionSpan[] spans;
  public void setText(SpannableString text){
    super.setText(text);
    // Runs after super.setText, because onTextChanged fires during that call and clears spans;
    // reading them here keeps them. Example: text with one MentionSpan over offsets 0 to 5 leaves
    // spans holding that single span.
    this.spans = text.getSpans(0, text.length(), MentionSpan.class);
  }

}
