/*
 * Lists external link menu entries as rows reusing the assessment row layout, with the page label
 * hidden. Each row shows the entry's menu name with a link icon taken from the theme and the
 * drawer's theme colours. The entries live in the static field list, so every instance reads
 * whichever list the latest constructor call stored. getItem and getItemId both return the
 * position, and getView inflates a fresh row on each call without using convertView.
 */
package com.telraria.magicbox.reader.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.model.ExternalLinksResponse;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.List;

public class ExternalLinksAdapter extends BaseAdapter {

    private ReaderLaunchActivity readerAct;
    ThemeItem groupItem, childItem, bgItem, textItem, dateItem, bookmarksItem, notesItem, highlightsItem, item;
    ThemeItem searchBgItem, searchMoreItem, searchTextItem;

    /**
     * Static, so it is shared by every instance and each constructor call replaces it for all of
     * them.
     */
    public static List<ExternalLinksResponse.MenuNameAndUrl> list;

    public ExternalLinksAdapter(ReaderLaunchActivity readerLaunchActivity, List<ExternalLinksResponse.MenuNameAndUrl> menuNameAndUrlList) {
        readerAct = readerLaunchActivity;
        list = menuNameAndUrlList;
        try {
            groupItem = ReaderThemeParser.themeDict.get("Drawer_Parent_Node_Cell");
            childItem = ReaderThemeParser.themeDict.get("Drawer_Leaf_Node_Cell");
            dateItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell_SubDetails");
            bgItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
            textItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
            bookmarksItem = ReaderThemeParser.themeDict.get("Drawer_Bookmarks_Cell_Image");
            notesItem = ReaderThemeParser.themeDict.get("Drawer_Notes_Cell_Image");
            highlightsItem = ReaderThemeParser.themeDict.get("Drawer_Highlights_Cell_Image");
            // item supplies the icon file name, which getView appends to the theme parser's images
            // path.
            item =ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Link");
            searchBgItem = ReaderThemeParser.themeDict.get("SearchBar_tint_color_Tablet");
            searchMoreItem = ReaderThemeParser.themeDict.get("Search_Results_Cell_SubDetails");
            searchTextItem = ReaderThemeParser.themeDict.get("Search_Results_Cell");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // The list is read through on every call, so changes to it show on the next layout pass
        // without rebuilding the adapter.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId both return the position itself.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = LayoutInflater.from(readerAct);
        View current = mInflater.inflate(R.layout.assessment_list_row, null);

        String title = list.get(position).menuName;
        final LinearLayout child = (LinearLayout) current.findViewById(R.id.reader_assesment_child_bg);
        TextView titleText = (TextView) current.findViewById(R.id.titleListingItem);
        TextView pageNumberText = (TextView) current.findViewById(R.id.pageNumber);
        ImageView iconImageView = (ImageView) current.findViewById(R.id.iconImageView);
        // The shared row layout has a page label that links do not use, so it is hidden before
        // anything else is set.
        pageNumberText.setVisibility(View.GONE);
        // The icon path is the theme parser's imagesPath followed by the normal image of the link
        // theme entry, handed to AppUtil.loadBitmapAsynchronously for this row's icon view.
        AppUtil.loadBitmapAsynchronously(iconImageView,null,readerAct.readerThemeParser.imagesPath + item.getElementImage().getNormalImage());
        if (bgItem != null) {
            String hexColor = bgItem.getBackgroundColor().getNormalColor();
            child.setBackgroundColor(Color.parseColor(hexColor));
        }
        if (textItem != null) {
            String hexColor = textItem.getTextColor().getNormalColor();
            titleText.setTextColor(Color.parseColor(hexColor));
        }
        // dateItem colours the page label hidden above, which has no visible effect while that
        // label stays gone.
        if (dateItem != null) {
            String hexColor = dateItem.getTextColor().getNormalColor();
            pageNumberText.setTextColor(Color.parseColor(hexColor));
        }
        titleText.setText(title);
        return current;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
