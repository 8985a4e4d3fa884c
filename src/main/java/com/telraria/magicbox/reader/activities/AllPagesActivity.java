/*
 * Shows the reader's pages as a grid of thumbnails in a RecyclerView. onCreate colours the toolbar
 * from the reader theme and takes the shared ReaderLaunchActivity instance. It then picks a column
 * width from ReaderLaunchActivity.pageViewMode and, in mode 0, the device orientation. Next it
 * builds gridLayoutManager and calls resetThumbnails, which installs the spacing decoration and a
 * fresh adapter and scrolls to the page open in the pager. On a configuration change, refreshView
 * waits for the next layout pass and recomputes the span count from the grid's measured width.
 */
package com.telraria.magicbox.reader.activities;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.library.utils.GridAutofitLayoutManager;
import com.telraria.magicbox.reader.adapters.AllPagesRecyclerViewAdapter;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.concurrent.TimeUnit;

import me.anwarshahriar.calligrapher.Calligrapher;

public class AllPagesActivity extends BaseActivity {

    ReaderLaunchActivity readerAct;
    public GridAutofitLayoutManager gridLayoutManager;
    private RecyclerView recyclerView;
    private AllPagesRecyclerViewAdapter rcAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_pages);
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this,"fonts/Nunito-Regular.ttf",true);
        setupToolbar(AppUtil.getStringResourceByName(R.string.title_activity_all_pages),true);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        try {
            // Announce the toolbar title / label the back button once the toolbar is laid out
            final Runnable announceToolbar = new Runnable() {
                public void run() {
                    // Only the first two toolbar children are inspected; whichever is a text view
                    // gets a focus event so it is spoken, and whichever is an image button gets
                    // the back-button description.
                    View view = toolbar.getChildAt(0);
                    View img =toolbar.getChildAt(1);
                    if(view instanceof AppCompatTextView){
                        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }else if(view instanceof AppCompatImageButton){
                        view.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
                    }

                    if(img instanceof AppCompatTextView){
                        img.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }else  if(img instanceof AppCompatImageButton){
                        img.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
                    }
                }
            };
            // The task runs one second after posting, by which time the toolbar has had a chance
            // to create and lay out its child views.
            toolbar.postDelayed(announceToolbar, TimeUnit.SECONDS.toMillis(1));
        }catch (Exception ex){
            ex.printStackTrace();
        }


        // If there is no "Header" entry, headerTheme is null. The resulting exception, like an
        // unparsable colour from Color.parseColor, is caught, and the toolbar falls back to the
        // temporarytheme colour resource.
        ThemeItem headerTheme =  ReaderThemeParser.themeDict.get("Header");
        try {
            String backgroundColor = headerTheme.getBackgroundColor().getNormalColor();
            toolbar.setBackground(new ColorDrawable(Color.parseColor(backgroundColor)));
        }catch(Exception ex){
            ex.printStackTrace();
            toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }
        // readerAct is taken from the static field, replacing any value set by a constructor. It
        // must be non-null, because mode 0 below and resetThumbnails both dereference it.
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_library);

        // Mode 1 gives 180 dp columns and mode 2 gives 270 dp. Mode 0 gives 270 dp in landscape
        // and 180 dp otherwise. Any other mode leaves mColumnWidth at its field default of 400,
        // which is not converted from dp.
        switch (ReaderLaunchActivity.pageViewMode) {
            case 1: {
                mColumnWidth = dpToPx(180);
            }
            break;
            case 2: {
                mColumnWidth = dpToPx(270);
            }
            break;
            case 0: {
                if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mColumnWidth = dpToPx(270);

                } else {
                    mColumnWidth = dpToPx(180);
                }
            }
            break;
        }
        AppLogs.e("mColumnWidth " + mColumnWidth);
        // Must be built before resetThumbnails, which installs this manager on the RecyclerView.
        gridLayoutManager = new GridAutofitLayoutManager(this, mColumnWidth, mColumnWidth);
        resetThumbnails();

    }

    /**
     * Applies the Thumbnail_View background colour to the grid. The first lookup throws if the
     * toggle-button entry is missing, and that exception skips the colour step; any failure is
     * caught and leaves the current background unchanged.
     */
    void setUpReaderTheme() {
        try {

            ReaderThemeParser.themeDict.get("Thumbnail_View_Toggle_Btn").getElementImage().getSelectedImage();

            String bgColor = ReaderThemeParser.themeDict.get("Thumbnail_View").getBackgroundColor().getNormalColor();
            recyclerView.setBackgroundColor(Color.parseColor(bgColor));


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public AllPagesActivity(){

    }

    /**
     * When the system starts this activity, onCreate overwrites this field with
     * ReaderLaunchActivity.readerLaunchActivity.
     */
    public AllPagesActivity(ReaderLaunchActivity readerAct) {
        this.readerAct = readerAct;
    }

    public void resetThumbnails() {

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // This is only the initial span count; GridSpacingItemDecoration re-reads the current
        // value on every offset query.
        int spanCount =((GridAutofitLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
        AppLogs.e("spanCount "+spanCount);

        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.grid_layout_margin);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacingInPixels, true));
        // Detaches any previous adapter before a new one is created against the current readerAct.
        recyclerView.setAdapter(null);
        rcAdapter = new AllPagesRecyclerViewAdapter(readerAct,AllPagesActivity.this);
        recyclerView.setAdapter(rcAdapter);

        // The pager's current item index is used directly as the adapter position to scroll to.
        recyclerView.smoothScrollToPosition(readerAct.pager.getCurrentItem());

    }


    private int mColumnCount = 1;
    /**
     * Holds pixels after dpToPx; the 400 default survives only when pageViewMode is not 0, 1 or 2.
     */
    private int mColumnWidth = 400;

    public int dpToPx(int dp) {
        return UIUtil.dpToPx(dp, this);
    }


    /**
     * Splits the spacing between neighbouring cells so that every column ends up the same width,
     * with or without outer edge gaps.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The span count passed to the constructor is replaced here on each call, so offsets
            // follow span changes made by refreshView.
            spanCount = ((GridAutofitLayoutManager) parent.getLayoutManager()).getSpanCount();
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spacing 30 and three columns, integer division gives column 0 left 30 and
                // right 10, column 1 left 20 and right 20, and column 2 left 10 and right 30.
                // Every inner gap therefore sums to 30, as do both outer edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                // The very first item gets no top gap, although the rest of the first row gets
                // one.
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = 0;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spacing 30 and three columns, column 0 gets left 0 and right 20, column 1
                // gets 10 and 10, and column 2 gets 20 and 0. Inner gaps sum to 30 and the outer
                // edges stay flush.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshView();
    }

    public void refreshView() {

        // The listener removes itself on its first callback, so each call recomputes the span
        // count exactly once, after the new size has been measured.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Ensure you call it only once :
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        int viewWidth = recyclerView.getMeasuredWidth();
                        AppLogs.e("new viewWidth" + viewWidth);
                        // Starts at 180 dp so that an unknown mode still gets a usable width here,
                        // unlike onCreate's 400 px default.
                        float columnWidth = dpToPx(180);
                        switch (ReaderLaunchActivity.pageViewMode) {
                            case 1: {
                                columnWidth = dpToPx(180);
                            }
                            break;
                            case 2: {
                                columnWidth = dpToPx(270);
                            }
                            break;
                            case 0: {
                                if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    columnWidth = dpToPx(270);

                                } else {
                                    columnWidth = dpToPx(180);
                                }
                            }
                            break;

                        }
                        // Float division, then floor. For example, a measured width of 1080 px
                        // with 180 dp columns at density 3 (540 px) gives 1080 / 540 = 2 columns.
                        int spanCount = (int) Math.floor(viewWidth / columnWidth);
                        AppLogs.e("new span count" + spanCount);

                        gridLayoutManager.setSpanCount(spanCount);
                        gridLayoutManager.requestLayout();

                    }
                });

    }
}
