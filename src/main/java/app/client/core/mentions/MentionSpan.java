/*
 * A character style that keeps two offsets and changes nothing about how the text is drawn.
 */
package app.client.core.mentions;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Marks a mention in a text, from start to end, so the text views can find it and style it again
 * after they change the text.
 */
public class MentionSpan extends CharacterStyle {

    public int start;
    public int end;

    public MentionSpan(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Leaves the paint untouched, so the span only carries its range.
     */
    @Override
    public void updateDrawState(TextPaint paint) {
    }
}
