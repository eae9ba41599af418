/*
 * Draws a progress bar as a horizontal layout whose weight sum is totalCount, with one child view
 * weighted by percent. The filled fraction is percent/totalCount. Example: totalCount 5 and
 * percent 2 fill 40% of the width.
 */
package com.quabeto.talklife.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quabeto.talklife.R;


public class LineLoading extends LinearLayout {

    public View lineView;
    public int totalCount = 2;
    public int percent = 0;
    public int color = Color.parseColor("#b951ea");

    public LineLoading(Context context) {
        super(context);
        init(context ,null);
    }

    public LineLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LineLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs){
        // With no attributes, the defaults apply: total 2, percent 0, so the bar starts empty.
        if (attrs != null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineLoading);
            totalCount = typedArray.getInt(R.styleable.LineLoading_lineTotal, 2);
            percent = typedArray.getInt(R.styleable.LineLoading_linePercent, 0);
            color = typedArray.getColor(R.styleable.LineLoading_lineColor, color);
            typedArray.recycle();
        }

        lineView = new View(context);
        lineView.setBackgroundResource(R.drawable.bg_line_processing_survey);

        this.setWeightSum(totalCount);
        this.setOrientation(LinearLayout.HORIZONTAL);

        // Zero width with a weight makes the child's width come only from its share of the weight
        // sum.
        LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, percent);
        this.addView(lineView, params);
    }

    public void setPercent(int _percent){
        this.percent = _percent;

        // New params replace the old ones, so only the weight changes the fill.
        LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, percent);
        lineView.setLayoutParams(params);

        requestLayout();
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;

        // Only the sum changes, so the same percent now covers a different fraction.
        this.setWeightSum(totalCount);
        requestLayout();
    }
}
