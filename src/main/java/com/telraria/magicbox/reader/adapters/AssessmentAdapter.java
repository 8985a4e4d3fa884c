/*
 * Builds the rows of the assessment list from the reader activity's assessmentData, a list of JSON
 * entries, showing each title and, outside reflowable books, a page label. getView inflates a new
 * row on every call and ignores convertView. It reads title and pageNum from the entry and turns
 * the page into a label through the activity's annotationsSpineHashMap. Theme colours are looked
 * up once in the constructor and applied to each row when present. The first row can get
 * accessibility focus once per adapter.
 */
package com.telraria.magicbox.reader.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ResourcesTabsActivityTemp;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import org.json.JSONException;

public class AssessmentAdapter extends BaseAdapter {
    private ReaderLaunchActivity readerAct;
    ThemeItem groupItem, childItem, bgItem, textItem, dateItem, bookmarksItem, notesItem, highlightsItem;
    ThemeItem searchBgItem, searchMoreItem, searchTextItem;
    public boolean firstTimeSendFocus = true;

    public AssessmentAdapter(ReaderLaunchActivity readerLaunchActivity) {
        readerAct = readerLaunchActivity;

        try {
            groupItem = ReaderThemeParser.themeDict.get("Drawer_Parent_Node_Cell");
            childItem = ReaderThemeParser.themeDict.get("Drawer_Leaf_Node_Cell");
            dateItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell_SubDetails");
            bgItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
            // textItem and bgItem come from the same theme key; getView takes the row background
            // from one and the title colour from the other.
            textItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
            bookmarksItem = ReaderThemeParser.themeDict.get("Drawer_Bookmarks_Cell_Image");
            notesItem = ReaderThemeParser.themeDict.get("Drawer_Notes_Cell_Image");
            highlightsItem = ReaderThemeParser.themeDict.get("Drawer_Highlights_Cell_Image");
            searchBgItem = ReaderThemeParser.themeDict.get("SearchBar_tint_color_Tablet");
            searchMoreItem = ReaderThemeParser.themeDict.get("Search_Results_Cell_SubDetails");
            searchTextItem = ReaderThemeParser.themeDict.get("Search_Results_Cell");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // A null assessmentData gives an empty list.
        return readerAct.assessmentData != null ?
                readerAct.assessmentData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId carry no data; getView reads rows by position straight from
        // assessmentData.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String title = null, pageNumber = null;
        LayoutInflater mInflater = LayoutInflater.from(readerAct);
        View current = mInflater.inflate(R.layout.assessment_list_row,
                null);
        try {
            title = String.valueOf(readerAct.assessmentData.get(position).getString("title"));
            pageNumber = String.valueOf(readerAct.assessmentData.get(position).getString("pageNum"));
            // throws when the entry has no assessment id
            readerAct.assessmentData.get(position).getString("assessmentId");

            // pageNum is one-based while the map is keyed by the zero-based spine index, e.g. "12"
            // looks up "11". If an earlier read throws, this step is skipped, so pageNumber keeps
            // the raw pageNum, or stays null when the title or page read failed.
            pageNumber = readerAct.annotationsSpineHashMap.get(String.valueOf((Integer.parseInt(pageNumber) - 1)));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        final LinearLayout child = (LinearLayout) current.findViewById(R.id.reader_assesment_child_bg);
        TextView titleText = (TextView) current.findViewById(R.id.titleListingItem);
        TextView pageNumberText = (TextView) current.findViewById(R.id.pageNumber);

        // Colour parsing here is outside any try, so Color.parseColor's IllegalArgumentException
        // for a malformed hex string leaves this method.
        if (bgItem != null) {
            String hexColor = bgItem.getBackgroundColor().getNormalColor();
            child.setBackgroundColor(Color.parseColor(hexColor));
        }

        if (textItem != null) {
            String hexColor = textItem.getTextColor().getNormalColor();
            titleText.setTextColor(Color.parseColor(hexColor));
        }

        if (dateItem != null) {
            String hexColor = dateItem.getTextColor().getNormalColor();
            pageNumberText.setTextColor(Color.parseColor(hexColor));
        }

        titleText.setText(title);
        titleText.setContentDescription("Assessment\n"+title);

        // Reflowable books hide the page label entirely; otherwise it shows the mapped label and
        // speaks it with a "Page Number" prefix.
        if (readerAct.isReflowable) {
            pageNumberText.setVisibility(View.GONE);
        } else {
            pageNumberText.setVisibility(View.VISIBLE);
            pageNumberText.setText("" + pageNumber);
            pageNumberText.setContentDescription("\nPage Number " + pageNumber);
        }

        // Sends focus to the first row only once per adapter, because the flag is cleared. The
        // event fires on the UI thread 500 ms later.
        if (ResourcesTabsActivityTemp.isClickableFromHeaderTab && firstTimeSendFocus && position == 0) {
            firstTimeSendFocus = false;
            final Runnable r = new Runnable() {
                public void run() {
                    child.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            };
            child.postDelayed(r, 500);
        }
        return current;
    }

}
