/*
 * Works out each item's offsets from its adapter position alone: the column and row come from
 * spanCount, and the edge checks come from these.
 */
package app.shared.core.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a list or grid of spanCount columns: spacing between items, and start, end, top and
 * bottom margins around them all.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final int start;
    private final int end;
    private final int top;
    private final int bottom;

    /** A list with spacing between its items and none at its edges. */
    public SpacingItemDecoration(int spacing) {
        this(1, spacing, 0, 0, 0, 0);
    }

    public SpacingItemDecoration(int spanCount, int spacing, int start, int end, int top, int bottom) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.start = start;
        this.end = end;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position gets no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        int column = position % spanCount;
        int row = position / spanCount;
        int lastRow = (count - 1) / spanCount;
        outRect.left = column == 0 ? start : spacing / 2;
        // Neighbours share the spacing: the left item's right is spacing minus half and the next
        // item's left is half, so an odd 9 px splits into 5 and 4 and still sums to 9. With
        // spanCount 1 the only column takes both start and end.
        outRect.right = column == spanCount - 1 ? end : spacing - spacing / 2;
        outRect.top = row == 0 ? top : spacing;
        // For 7 items in 3 columns lastRow is 2, so only position 6 gets bottom, and positions 0
        // to 2 get top.
        outRect.bottom = row == lastRow ? bottom : 0;
    }
}
