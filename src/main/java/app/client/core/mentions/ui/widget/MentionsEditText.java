/*
 * Adds no behaviour to AppCompatEditText. Its three constructors pass straight through, so it can
 * be built in code or inflated from layouts, with or without attributes and a default style.
 */
package app.client.core.mentions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The edit text that comments and posts are written in, where users are mentioned.
 */
public class MentionsEditText extends AppCompatEditText {

    public MentionsEditText(Context context) {
        super(context);
    }

    public MentionsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MentionsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
