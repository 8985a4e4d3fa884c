/*
 * RecyclerView that lays its items out in a grid, with one column by default. When the columnWidth
 * XML attribute is set, it sets the column count from the measured width after each measure pass.
 */
package com.telraria.magicbox.library.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutofitRecyclerView extends RecyclerView {

    private GridLayoutManager manager;
    /**
     * Stays -1 when no attributes are given or the attribute is absent, and onMeasure then leaves
     * the span count at 1.
     */
    private int columnWidth = -1;

    public AutofitRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        int[] attrsArray = {
                android.R.attr.columnWidth
        };

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }

        manager = new GridLayoutManager(getContext(), 1);
        manager.setSmoothScrollbarEnabled(true);
        this.setLayoutManager(manager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // For example, a measured width of 1080 and a columnWidth of 300 give 3 columns. The
            // max keeps at least one column when the view is narrower than a column.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            manager.setSpanCount(spanCount);
        }
    }
}
