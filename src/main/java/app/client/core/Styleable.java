package app.client.core;

import com.quabeto.talklife.R;

/**
 * The attribute sets of the app's own views (res/values/attrs_components.xml), as the views
 * read them.
 */
public final class Styleable {

    /** 0: fontableFont, 1: fontableTextSize. */
    public static final int[] FontableTextView = R.styleable.FontableTextView;
    /** 0: lineColor, 1: linePercent, 2: lineTotal. */
    public static final int[] LineLoading = R.styleable.LineLoading;

    private Styleable() {
    }
}
