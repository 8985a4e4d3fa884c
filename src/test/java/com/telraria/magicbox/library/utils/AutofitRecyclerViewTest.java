package com.telraria.magicbox.library.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AutofitRecyclerViewTest {
    @Test
    public void withoutColumnWidthTheGridKeepsOneColumn() {
        AutofitRecyclerView grid = new AutofitRecyclerView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }
}
