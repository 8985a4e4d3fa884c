/*
 * Feeds a RecyclerView of page thumbnails for the reader activity's spine, with one cell per spine
 * item in single-page mode or one cell per spread in two-page mode. The cell count from
 * getItemCount has to agree with the index mapping in onBindViewHolder, or cells would point past
 * the end of the spine. Binding colours each cell from theme entries read once in the constructor.
 * It starts a background screenshot load through setScreenShot and highlights the cell that
 * matches the pager's current item. currentLayout and currentTextView remember the highlighted
 * cell, so a click can put it back to normal colours before highlighting the clicked cell, moving
 * the pager and finishing the hosting activity.
 */
package com.telraria.magicbox.reader.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.io.File;
import java.util.HashMap;

public class AllPagesRecyclerViewAdapter extends RecyclerView.Adapter<AllPagesRecyclerViewHolders> {

    /**
     * The container and page label currently drawn in selected colours; set when the current page
     * is bound and replaced on each click on another cell, so one click restores only this one
     * cell to normal colours.
     */
    RelativeLayout currentLayout;
    TextView currentTextView;
    HashMap<String, LinearLayout> thumbDict;
    /**
     * Theme entries for the cell background and for the thumbnail and text colours; every use
     * checks them for null before reading a colour.
     */
    ThemeItem bgItem, cellItem;
    ReaderLaunchActivity readerAct;
    /**
     * Holds only the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    private View layoutView;
    private long mLastClickTime = 0;
    Context context;

    public AllPagesRecyclerViewAdapter(ReaderLaunchActivity readerAct, Context context) {
        this.readerAct = readerAct;
        this.context = context;
        thumbDict = new HashMap<>();
        try {
            bgItem = ReaderThemeParser.themeDict.get("Thumbnail_View_Cell_Background_View");
            cellItem = ReaderThemeParser.themeDict.get("Thumbnail_View_Cell");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public AllPagesRecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_reader, null);
        return new AllPagesRecyclerViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(final AllPagesRecyclerViewHolders holder, int position) {

        //theme colors for the cell
        if (bgItem != null) {
            try {
                // Normal colours are applied on every bind, so a recycled view that was
                // highlighted before is reset; the current-page branch below then overwrites them
                // with selected colours.
                String hexColor = bgItem.getBackgroundColor().getNormalColor();
                holder.twoPageThumbContainer.setBackgroundColor(Color.parseColor(hexColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cellItem != null) {
            try {
                String hexColor = cellItem.getTextColor().getNormalColor();
                holder.pageNumber.setTextColor(Color.parseColor(hexColor));
                String cellColor = cellItem.getBackgroundColor().getNormalColor();
                holder.page1Thumb.setBackgroundColor(Color.parseColor(cellColor));
                holder.page2Thumb.setBackgroundColor(Color.parseColor(cellColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ContentInfo contentInfo = null;
        ContentInfo contentInfo1 = null;

        // in two page view each cell shows the spine items at 2n-1 and 2n; the first cell shows only item 0
        if (HTMLPageCreator.isTwoPageView(readerAct)) {
            // With 5 spine items getItemCount gives 3 cells: cell 0 maps to item 0, cell 1 to
            // items 1 and 2, and cell 2 to items 3 and 4.
            position = position * 2 - 1;
            if (position < 0) {

                position = 0;

                String spinId = readerAct.spineArrayList.get(position);
                contentInfo = readerAct.contentDict
                        .get(spinId);

            } else {

                String spinId = readerAct.spineArrayList.get(position);
                contentInfo = readerAct.contentDict
                        .get(spinId);
                // The partner page is read only while it is inside the spine: with 4 items, cell 2
                // maps to index 3, 3 + 1 is not below 4, and contentInfo1 stays null.
                if ((position + 1) < readerAct.spineArrayList.size()) {
                    String spinId1 = readerAct.spineArrayList.get(position + 1);
                    contentInfo1 = readerAct.contentDict
                            .get(spinId1);
                }

            }

        } else {
            String spinId = readerAct.spineArrayList.get(position);
            contentInfo = readerAct.contentDict
                    .get(spinId);
            // Single-page cells hide the second image so only page1Thumb takes space.
            holder.page2Thumb.setVisibility(View.GONE);

        }

        // The click listener parses this tag back into an int, so it must hold the mapped spine
        // index as a string and not the adapter position.
        holder.twoPageThumbContainer.setTag("" + position);

        if (HTMLPageCreator.isTwoPageView(readerAct)) {

            if (position == 0) { // it is 0
                // Cell 0 shows its only page in the right-hand slot; clearing the left slot's tag
                // makes any load still pending for it discard its bitmap in onPostExecute.
                holder.page1Thumb.setTag(null);
                holder.page1Thumb.setImageBitmap(null);

                if (contentInfo != null) {
                    setScreenShot(HTMLPageCreator.getScreenShotName(
                            contentInfo.getHref(), readerAct),
                            holder.page2Thumb);
                    holder.pageNumber
                            .setText(getPageNumberForIndex(position));
                    holder.pageNumber
                            .setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_READER_ALL_PAGES_LABEL)+"\n"+getPageNumberForIndex(position)+" of "+readerAct.spineArrayList.size());
                }
            } else {

                if (contentInfo != null) {
                    setScreenShot(HTMLPageCreator.getScreenShotName(
                            contentInfo.getHref(), readerAct),
                            holder.page1Thumb);
                    holder.pageNumber
                            .setText(getPageNumberForIndex(position));
                    holder.pageNumber
                            .setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_READER_ALL_PAGES_LABEL)+"\n"+getPageNumberForIndex(position)+" of "+readerAct.spineArrayList.size());
                }

                if (contentInfo1 != null) {
                    setScreenShot(HTMLPageCreator.getScreenShotName(
                            contentInfo1.getHref(), readerAct),
                            holder.page2Thumb);
                    // Appends the partner's label to the first one, e.g. "2 - 3", and the spoken
                    // description below reuses that combined text.
                    holder.pageNumber
                            .setText(holder.pageNumber.getText()
                                    + " - "
                                    + getPageNumberForIndex(position + 1));
                    holder.pageNumber
                            .setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_READER_ALL_PAGES_LABEL)+"\n"+holder.pageNumber.getText()+" of "+readerAct.spineArrayList.size());

                } else {
                    // Clearing the tag and image drops a screenshot left on this recycled view by
                    // another spread, and any of its loads still running.
                    holder.page2Thumb.setTag(null);
                    holder.page2Thumb.setImageBitmap(null);
                }

            }

        } else {
            if (contentInfo != null) {
                setScreenShot(HTMLPageCreator.getScreenShotName(
                        contentInfo.getHref(), readerAct),
                        holder.page1Thumb);
                holder.pageNumber.setText(getPageNumberForIndex(position));
                holder.pageNumber
                        .setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_READER_ALL_PAGES_LABEL)+"\n"+getPageNumberForIndex(position)+" of "+readerAct.spineArrayList.size());
            }
        }

        // Only the cell whose mapped index matches the pager's current item is highlighted and
        // remembered as the one to restore on the next click.
        if (isCurrentPage(position)) {
            currentLayout = holder.twoPageThumbContainer;
            currentTextView = holder.pageNumber;
            if (bgItem != null) {
                try {
                    String hexColor = bgItem.getBackgroundColor().getSelectedColor();
                    holder.twoPageThumbContainer.setBackgroundColor(Color.parseColor(hexColor));
                    if (cellItem != null) {
                        String hexColor1 = cellItem.getTextColor().getSelectedColor();
                        currentTextView.setTextColor(Color.parseColor(hexColor1));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        holder.twoPageThumbContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Reads the spine index stored in the tag at bind time, not the adapter position.
                int position = Integer.parseInt((String) view.getTag());
                // Clicking the current page skips the re-highlighting and navigation, but the
                // activity passed as context is finished in both cases.
                if (!isCurrentPage(position)) {
                    TextView tv;
                    if (bgItem != null) {
                        try {
                            String hexColor = bgItem.getBackgroundColor().getNormalColor();
                            currentLayout.setBackgroundColor(Color.parseColor(hexColor));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (cellItem != null) {
                        try {
                            String hexColor = cellItem.getTextColor().getNormalColor();
                            currentTextView.setTextColor(Color.parseColor(hexColor));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    tv = (TextView) view.findViewById(R.id.pageNumber);
                    currentLayout = (RelativeLayout) view.findViewById(R.id.twoPageThumbContainer);
                    currentTextView = tv;
                    if (bgItem != null) {
                        try {
                            String hexColor = bgItem.getBackgroundColor().getSelectedColor();
                            currentLayout.setBackgroundColor(Color.parseColor(hexColor));
                            if (cellItem != null) {
                                String hexColor1 = cellItem.getTextColor().getSelectedColor();
                                currentTextView.setTextColor(Color.parseColor(hexColor1));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The pager moves only after the clicked cell has been given selected colours.
                    readerAct.moveToPage(position);
                }
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // Mode 0 uses the two-page count only in landscape; any value other than 0, 1 or 2 gives
        // an empty list.
        switch (ReaderLaunchActivity.pageViewMode) {
            case 0: // depends on device orientation
                if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Two-page count is size / 2 + 1 with integer division: 5 items give 3 cells,
                    // and 4 items also give 3, the last cell showing a single page.
                    return (readerAct.spineArrayList.size() / 2) + 1;
                }
                return readerAct.spineArrayList.size();
            case 1: // single page
                return readerAct.spineArrayList.size();
            case 2: // two pages
                return (readerAct.spineArrayList.size() / 2) + 1;
        }
        return 0;
    }

    private String getPageNumberForIndex(int position) {
        // The map is keyed by the zero-based spine index as a string; without an entry the label
        // falls back to the one-based index, e.g. index 4 gives "5".
        String pageText = readerAct.annotationsSpineHashMap.get(String.valueOf(position));
        if (pageText == null) {
            return ((position + 1) + "");
        }

        return pageText;
    }

    private Boolean isCurrentPage(int position) {
        // The spine index goes through the activity's getCorrectedPageIndex before it is compared
        // with the pager's current item.
        return readerAct.pager.getCurrentItem() == readerAct.getCorrectedPageIndex(position);
    }

    private void setScreenShot(final String path, final ImageView imageView) {
        // The path goes into the tag before the load starts, so onPostExecute can tell whether the
        // view still wants this image after being rebound.
        imageView.setTag(path);
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... arg0) {
                // A missing screenshot returns null, which onPostExecute sets on the view,
                // clearing any image already there.
                if (!new File(path).exists()) {
                    return null;
                }
                Pair<Integer, Integer> imageDimen = getActualImageDimens(path);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Downsamples by the smaller of the two whole-number ratios to the thumbnail size,
                // e.g. a 1200x1600 screenshot with a 150x200 thumbnail gives min(8, 8) = 8;
                // BitmapFactory treats a result below 1 as 1, so small images decode at full size.
                options.inSampleSize = Math.min(imageDimen.first / (int) readerAct.getResources().getDimension(R.dimen.thumbnail_width),
                        imageDimen.second / (int) readerAct.getResources().getDimension(R.dimen.thumbnail_height));
                return BitmapFactory.decodeFile(path, options);
            }

            private Pair<Integer, Integer> getActualImageDimens(String path) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
                // the full bitmap is decoded only once, already scaled.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                return new Pair<>(options.outWidth, options.outHeight);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // The bitmap is dropped when the view's tag has since changed to another path or
                // been cleared.
                if (path.equals(imageView.getTag())) {
                    imageView.setImageBitmap(result);
                }
            }

        }.execute();

    }
}
