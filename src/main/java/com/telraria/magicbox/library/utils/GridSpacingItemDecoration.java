package com.telraria.magicbox.library.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds per-column spacing around grid items. The first headerNum adapter positions get no offsets.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private boolean includeEdge;
    private int headerNum;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, int headerNum) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerNum = headerNum;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Header rows are subtracted, so position 0 is the first grid item.
        int position = parent.getChildAdapterPosition(view) - headerNum; // item position
        if (position >= 0) {
            int column = position % spanCount; // item column
            if (includeEdge) {
                // For example, with spacing 12 and spanCount 3, column 0 gets left 12 and
                // right 4, column 1 left 8 and right 8.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                // half spacing above and below every row
                outRect.top = spacing / 2;
                outRect.bottom = spacing / 2;
            } else {
                outRect.left = spacing + column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // The first row gets no top offset in this mode.
                if (position >= spanCount) {
                    outRect.top = spacing / 2; // item top
                }
            }
        } else {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
