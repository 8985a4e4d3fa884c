/*
 * Grid layout manager that derives its span count from a target column width and the available
 * space, recalculated lazily at layout time. The constructors set the width and raise a changed
 * flag. onLayoutChildren then divides the padded width, or height for horizontal grids, by the
 * column width once the view has a nonzero size, and clears the flag until the next change.
 */
package com.telraria.magicbox.library.utils;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridAutofitLayoutManager extends GridLayoutManager {

    private int mColumnWidth;
    private int mColumnHeight;
    /**
     * Starts true so the first layout with a real size computes the span count.
     */
    private boolean mColumnWidthChanged = true;

    public GridAutofitLayoutManager(Context context, int columnWidth, int columnHeight) {
        super(context, 1);
        columnWidth = checkedColumnWidth(context, columnWidth);
        setColumnWidth(columnWidth);
    }

    public GridAutofitLayoutManager(Context context, int columnWidth, int columnHeight, int orientation, boolean reverseLayout) {
        super(context, 1, orientation, reverseLayout);
        columnWidth = checkedColumnWidth(context, columnWidth);
        setColumnWidth(columnWidth);
    }

    /**
     * A non-positive width is replaced with 48dp converted to pixels for the current display
     * density.
     */
    private int checkedColumnWidth(Context context, int columnWidth) {
        if (columnWidth <= 0) {
            columnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        }
        return columnWidth;
    }

    private int checkedColumnHeight(Context context, int columnHeight) {
        if (columnHeight <= 0) {
            columnHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        }
        return columnHeight;
    }

    public void setColumnWidth(int newColumnWidth) {
        // Ignores non-positive values and repeats of the current width, so the span count is
        // recomputed only on a real change.
        if (newColumnWidth > 0 && newColumnWidth != mColumnWidth) {
            mColumnWidth = newColumnWidth;
            mColumnWidthChanged = true;
        }
    }

    /**
     * Sets the same changed flag as the width setter; the span count itself is derived from the
     * width only.
     */
    public void setColumnHeight(int newColumnHeight) {
        if (newColumnHeight > 0 && newColumnHeight != mColumnHeight) {
            mColumnHeight = newColumnHeight;
            mColumnWidthChanged = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        int height = getHeight();
        // Before the view has a size, width or height is 0, so the span count is not computed yet
        // and the flag stays set for a later layout.
        if (mColumnWidthChanged && mColumnWidth > 0 &&
                width > 0 && height > 0) {
            int totalSpace;
            if (getOrientation() == RecyclerView.VERTICAL) {
                totalSpace = width - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = height - getPaddingTop() - getPaddingBottom();
            }
            // For example, width 1000 minus 20 padding on each side gives 960, and a 240px column
            // gives 4 spans; a space narrower than one column still gets 1.
            int spanCount = Math.max(1, totalSpace / mColumnWidth);
            setSpanCount(spanCount);
            mColumnWidthChanged = false;
        }
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
