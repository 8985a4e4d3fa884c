/*
 * Supplies an ExpandableListView with a book's table of contents. Group entries come from the TOC
 * activity's JSON group array, and each group's children come from JSON arrays keyed by that group
 * entry. Rows are inflated from layouts, filled with the entry title and a page number looked up
 * in the reader database by product ID and href, and coloured from theme items fetched in the
 * constructor. getChildView records the group it last bound, and getGroupView reads that position
 * to choose which collapsed group gets delayed accessibility focus. Tapping a group row turns its
 * href into a spine index, adjusts it for two-page and right-to-left layouts, moves the reader
 * there and closes the TOC activity.
 */
package com.telraria.magicbox.reader.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.TOCActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TOCExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * The TOC activity provides the group array, the child dictionary and the inflater service.
     * The reader activity provides tocDict, the product ID, the layout flags and page navigation.
     */
    TOCActivity tocActivity;
    ReaderLaunchActivity readerLaunchActivity;
    /**
     * Group background views, inserted by getGroupView at the index held in
     * groupItemSelectedPosition rather than appended.
     */
    List<View> mViewList;
    /**
     * Shared between the two view methods: getChildView writes the group of the child it binds,
     * and getGroupView compares it with each group to pick the one whose arrow gets focus. It
     * stays 0 until a child is bound.
     */
    private int groupItemSelectedPosition;
    /**
     * Either theme item may be null if the lookup fails or the key is absent. In that case the
     * rows keep their layout and resource colours.
     */
    ThemeItem groupItem;
    ThemeItem childItem;

    /**
     * Leaves both activities and the view list null, so the list callbacks below need the
     * two-argument constructor.
     */
    public TOCExpandableListAdapter(){

    }

    public TOCExpandableListAdapter(TOCActivity pTocActivity, ReaderLaunchActivity pReaderLaunchActivity) {
        tocActivity = pTocActivity;
        readerLaunchActivity = pReaderLaunchActivity;
        mViewList=new ArrayList<View>();
        try{
            // Looked up once per adapter, so theme changes made later are not picked up by this
            // instance.
            groupItem = ReaderThemeParser.themeDict.get("Drawer_Parent_Node_Cell");
            childItem = ReaderThemeParser.themeDict.get("Drawer_Leaf_Node_Cell");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        JSONObject childJsonObject = null;
      try{
          // The group entry at groupPosition is the key into expandableDict, and childPosition
          // indexes the JSON array stored under it. A JSONException yields null instead of a row.
          childJsonObject = tocActivity.expandableDict.get(tocActivity.expandableGroupArray.get(groupPosition)).getJSONObject(childPosition);
      } catch (JSONException e) {
          e.printStackTrace();
      }
        return  childJsonObject;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child and group IDs are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final JSONObject tocObject =  (JSONObject) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)tocActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.toc_list_child, null);
        }

        final LinearLayout childBackground = (LinearLayout) convertView.findViewById(R.id.reader_toc_child_bg);
        final TextView header = (TextView) convertView.findViewById(R.id.readerListItem);
        final TextView pagenumbertext =(TextView) convertView.findViewById(R.id.readerListPage);
        try{
            // Remembers the group of the child being bound so that the next getGroupView call can
            // place focus on that group's arrow once it collapses.
            groupItemSelectedPosition = groupPosition;
            AppLogs.e("Child set" + groupPosition + " child position: " + childPosition);
            // The JSON key is the text of the toc_title string resource, so the resource value
            // must match the key used in the TOC data.
            header.setText(tocObject.getString(tocActivity.getString(R.string.toc_title)));
            // The page label is the database result for this product and the entry's href. The
            // concatenation with an empty string only forces a String argument.
            pagenumbertext.setText(NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).getPageNumberTOC(readerLaunchActivity.productID, "" + tocObject.getString(tocActivity.getString(R.string.toc_href))));
            // The accessibility label repeats the same database query and prefixes the page number
            // with line breaks and the words Page Number.
            pagenumbertext.setContentDescription("\n\n Page Number"+NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).getPageNumberTOC(readerLaunchActivity.productID, "" + tocObject.getString(tocActivity.getString(R.string.toc_href))));

            // For the first child only, a focus accessibility event is sent one second after
            // binding, on the UI thread.
            if(childPosition == 0) {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        childBackground.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                };
                childBackground.postDelayed(run, TimeUnit.SECONDS.toMillis(1));
            }
            if(childItem != null) {
                // Theme colours go through Color.parseColor, so they must be strings it accepts,
                // such as #RRGGBB. A bad value throws IllegalArgumentException, which this catch
                // block does not handle.
                childBackground.setBackgroundColor(Color.parseColor(childItem.getBackgroundColor().getNormalColor()));
                header.setTextColor(Color.parseColor(childItem.getTextColor().getNormalColor()));
                pagenumbertext.setTextColor(Color.parseColor(childItem.getTextColor().getNormalColor()));
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int childCount = 0;
      try{
          // The count is read from the reader activity's tocDict, while getChild reads children
          // from the TOC activity's expandableDict. Both maps must hold the same array length for
          // each group key.
          childCount = readerLaunchActivity.tocDict.get(tocActivity.expandableGroupArray.get(groupPosition)).length();
      }
      catch(JSONException e)
      {
          e.printStackTrace();
      }
        return childCount;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Object groupObject = null;
        try{
            AppLogs.e("groupPosition :" + groupPosition);
          // Groups are the raw entries of expandableGroupArray. Callers cast them to JSONObject. A
          // JSONException returns null.
          groupObject =  tocActivity.expandableGroupArray.get(groupPosition);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return groupObject;
    }

    @Override
    public int getGroupCount() {
        return tocActivity.expandableGroupArray.length();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        final JSONObject tocObject =  (JSONObject) getGroup(groupPosition);
        AppLogs.e("====>",String.valueOf(groupPosition));
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)tocActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.toc_list_group, null);
        }
        final LinearLayout groupBackground = (LinearLayout) convertView.findViewById(R.id.readerListLayout);
        LinearLayout parentClickLayout =(LinearLayout) convertView.findViewById(R.id.linearLayout);
        final TextView header = (TextView) convertView.findViewById(R.id.readerListHeader);
        final TextView page=(TextView) convertView.findViewById(R.id.readerListPage);
        final ImageView parentImageView = convertView.findViewById(R.id.readerListGroupImage);
        // List.add with an index shifts later entries and requires the index to be no larger than
        // the current size. A new entry is added on every bind, including recycled rows.
        mViewList.add(groupItemSelectedPosition,groupBackground);
        parentImageView.setTag(groupPosition);
        // The arrow image carries the expand label for screen readers. Its tag holds the group
        // position.
        parentImageView.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_TOC_CELL_HEADER_EXPAND_LABEL));
        try{
            header.setText(tocObject.getString(tocActivity.getString(R.string.toc_title)));
            AppLogs.e("group set");
            final JSONObject tocObject1 =  (JSONObject) TOCActivity.expandableListViewAdapter.getGroup(groupPosition);
            // Reflowable books still set the page text but hide the view, so no page number shows
            // for their groups. Fixed-layout books show it along with a spoken label.
            if (readerLaunchActivity.isReflowable) {
                page.setText(NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).getPageNumberTOC(readerLaunchActivity.productID, "" + tocObject.getString(tocActivity.getString(R.string.toc_href))));
                page.setVisibility(View.GONE);
            }
            else {
                page.setVisibility(View.VISIBLE);
                page.setText(NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).getPageNumberTOC(readerLaunchActivity.productID, "" + tocObject.getString(tocActivity.getString(R.string.toc_href))));
                page.setContentDescription("\n\n Page Number"+NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).getPageNumberTOC(readerLaunchActivity.productID, "" + tocObject.getString(tocActivity.getString(R.string.toc_href))));
            }


        }catch (JSONException e) {
            e.printStackTrace();
        }
        if (isExpanded){
            // The resource colour is applied first and is replaced by the theme's selected colour
            // only when groupItem exists.
            groupBackground.setBackgroundColor(tocActivity.getResources().getColor(R.color.reader_cell_open_color));
            AppLogs.e("Expand");
            if(groupItem != null) {
                header.setTextColor(Color.parseColor(groupItem.getTextColor().getSelectedColor()));
                page.setTextColor(Color.parseColor(groupItem.getTextColor().getSelectedColor()));
                groupBackground.setBackgroundColor(Color.parseColor(groupItem.getBackgroundColor().getSelectedColor()));
                // The expanded arrow image is loaded from the theme's image folder joined with the
                // selected image name. The collapsed branch does the same with the normal image
                // name.
                UIUtil.loadBitmapAsynchronously(parentImageView,null,readerLaunchActivity.readerThemeParser.imagesPath+groupItem.getElementImage().getSelectedImage());
            }

        }
        else{
            groupBackground.setBackgroundColor(tocActivity.getResources().getColor(R.color.reader_cell_color));
            AppLogs.e("collapsed");
            if(groupItem != null) {
                header.setTextColor(Color.parseColor(groupItem.getTextColor().getNormalColor()));
                page.setTextColor(Color.parseColor(groupItem.getTextColor().getNormalColor()));
                groupBackground.setBackgroundColor(Color.parseColor(groupItem.getBackgroundColor().getNormalColor()));
                UIUtil.loadBitmapAsynchronously(parentImageView,null,readerLaunchActivity.readerThemeParser.imagesPath+groupItem.getElementImage().getNormalImage());
            }
            // Only the collapsed group matching the last bound child's group gets a one-second
            // delayed focus and focus event on its arrow, after the list has settled. On API 26
            // and above, that group's background is then made focusable.
            if(groupItemSelectedPosition == groupPosition) {       //focuspurpose
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        parentImageView.requestFocus();
                        parentImageView.sendAccessibilityEvent(AccessibilityEvent
                                .TYPE_VIEW_FOCUSED);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            groupBackground.setFocusable(View.FOCUSABLE);
                        }
                    }
                };
                parentImageView.postDelayed(run, TimeUnit.SECONDS.toMillis(1));
            } else {
                // On API 26 and above, other collapsed groups request focus on the background and
                // then make it non-focusable. On older versions the background is instead hidden
                // from accessibility services.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    groupBackground.requestFocus();
                    groupBackground.setFocusable(View.NOT_FOCUSABLE);
                } else {
                    groupBackground.setImportantForAccessibility(View
                            .IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
        }
        }
        parentClickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final JSONObject tocObject1 =  (JSONObject) TOCActivity.expandableListViewAdapter.getGroup(groupPosition);
                // Child count is looked up by the group's JSON object. An empty array means the
                // group is a leaf, so tapping it navigates directly.
                if(readerLaunchActivity.tocDict.get(tocObject1).length() == 0){
                    int chapterIndex = 0;
                    JSONObject tocJsonObject = (JSONObject) getGroup(groupPosition);
                    if(readerLaunchActivity.isReflowable){
                        try {
                            String chapterLocator = null;
                            chapterLocator =  NativeReaderDatabaseHandler.getInstance(readerLaunchActivity).getPageNumberTOC(readerLaunchActivity.productID, "" + tocJsonObject.getString(tocActivity.getString(R.string.toc_href)));
                            // For reflowable books the stored page number is 1-based, so a value
                            // of "5" becomes index 4. Integer.parseInt throws on text that is not
                            // numeric.
                            chapterIndex = Integer.parseInt(chapterLocator)-1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Fixed-layout books resolve the group's HREF field to a content index
                        // through the reader activity.
                        chapterIndex = readerLaunchActivity.getContentInfoForFileName(tocObject1.optString("HREF"));
                    }

                    // In two-page view, index 0 stays as a single first page, and every other even
                    // index drops to the odd index before it. For example, 4 becomes 3, so
                    // navigation lands on the start of a spread, while 3 stays 3.
                    if(HTMLPageCreator.isTwoPageView(readerLaunchActivity) ){
                        if(chapterIndex == 0){
                            chapterIndex = 0;
                        }else {
                            if(chapterIndex % 2 == 0) {
                                chapterIndex = chapterIndex - 1;
                            }
                        }
                    }

                    if(readerLaunchActivity.bookNavigationDirectionType.equals("rtl")){
                        // Right-to-left books mirror the index across the spine. With 10 spine
                        // items, index 3 becomes 10 - 1 - 3 = 6.
                        int rtlChapterNumber = readerLaunchActivity.spineArrayList.size() - 1 - chapterIndex;
                        readerLaunchActivity.moveToPage(rtlChapterNumber);
                    }else{
                        readerLaunchActivity.moveToPage(chapterIndex);
                    }

                    if (readerLaunchActivity.isReflowable) {
                        // Resets the reflowable web view to its top so the chapter opens at its
                        // start instead of at a stale scroll offset.
                        readerLaunchActivity.getCurrentFragment().readerWebView.scrollTo(0,0);
                    }
                    // Closing the TOC activity returns the user to the reader at the new page.
                    tocActivity.finish();
                } else {
                    // Groups that have children always resolve their HREF through the content
                    // lookup, even for reflowable books, and do not reset the web view scroll.
                    int chapterIndex = readerLaunchActivity.getContentInfoForFileName(tocObject1.optString("HREF"));
                    if(HTMLPageCreator.isTwoPageView(readerLaunchActivity) ){
                        if(chapterIndex == 0){
                            chapterIndex = 0;
                        }else {
                            if(chapterIndex % 2 == 0) {
                                chapterIndex = chapterIndex - 1;
                            }
                        }
                    }

                    if(readerLaunchActivity.bookNavigationDirectionType.equals("rtl")){
                        int rtlChapterNumber = readerLaunchActivity.spineArrayList.size() - 1 - chapterIndex;
                        readerLaunchActivity.moveToPage(rtlChapterNumber);
                    }else {
                        readerLaunchActivity.moveToPage(chapterIndex);
                    }
                    tocActivity.finish();

                }
            }
        });

        try {
            if(readerLaunchActivity.tocDict.get(tocActivity.expandableGroupArray.get(groupPosition)).length() == 0){
            // INVISIBLE rather than GONE keeps the arrow's space, so titles of leaf groups stay
            // aligned with those of expandable groups.
            parentImageView.setVisibility(View.INVISIBLE);
            }else {
            parentImageView.setVisibility(View.VISIBLE);
                AppLogs.e("Image collapse");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // False because IDs are positions, which change whenever the TOC data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver taps on child rows to its child click listener.
        return true;
    }

}
