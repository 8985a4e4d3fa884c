/*
 * Builds one list row per teacher resource, showing the resource's title, a page label and a type
 * icon, all colored from the shared theme dictionary. The constructor reads the theme entries
 * once. getView then works out the page label from the resource's spine id through the activity's
 * annotation spine map, or from a database lookup if that fails. It picks the icon from
 * resourceType, or from the MIME type through setChildImageIcon for documents. A tap is throttled
 * to once per second, may move the reader to a stored page, opens the resource drawer view and
 * finishes the resources tab activity.
 */
package com.telraria.magicbox.reader.adapters;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.sort.TeacherResourcesData;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ResourcesTabsActivityTemp;
import com.telraria.magicbox.reader.contentNotes.utils.ReaderResourceViewUtility;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.List;

public class ReaderTextAdapter extends BaseAdapter {

    private ReaderLaunchActivity readerAct;
    /**
     * Theme entries read once in the constructor; of these, dateItem sets the page-number text
     * color in getView.
     */
    ThemeItem groupItem, childItem,dateItem;
    /**
     * Passed unchanged as the first argument of loadResourceDrawerView, together with the tapped
     * row's position.
     */
    int parentPosition;
    /**
     * isTeacherResourcesEnable becomes the boolean argument of loadResourceDrawerView on every
     * accepted tap.
     */
    boolean isAllResourcesEnable, isTeacherResourcesEnable;
    /**
     * Cleared once the first-row focus event is posted, so that event is sent at most once while
     * this stays false; it is public, so outside code can set it again.
     */
    public boolean firstTimeSendFocus = true;

    /**
     * Compared case-insensitively in getView to choose the icon, and put before the title in the
     * row's content description.
     */
    String resourceType;
    /**
     * Backs getCount and is indexed by row position both in getView and later in the click
     * listener.
     */
    private List<TeacherResourcesData> teacherResourcesDataList;
    /**
     * Shared by all rows, so a tap on any row within 1000 ms of the last accepted tap on this
     * adapter is ignored.
     */
    long mLastClickTime = 0;

    /**
     * bgItem and textItem come from the same theme key: getView uses its background color for the
     * row and its text color for the title.
     */
    ThemeItem bookmarksItem, notesItem, highlightsItem, searchBgItem, searchMoreItem, searchTextItem, bgItem, textItem;

    public ReaderTextAdapter(ReaderLaunchActivity readerAct, List<TeacherResourcesData> teacherResourcesDataList, String resourceType, int parentPosition, boolean isAllResourcesEnable, boolean isTeacherResourcesEnable) {
        super();
        this.readerAct = readerAct;
        this.resourceType = resourceType;
        this.teacherResourcesDataList = teacherResourcesDataList;
        this.parentPosition = parentPosition;
        this.isAllResourcesEnable = isAllResourcesEnable;
        this.isTeacherResourcesEnable = isTeacherResourcesEnable;

        // If the theme dictionary lookup throws, the remaining entries stay null; getView checks
        // bgItem, textItem and dateItem for null before using them.
        try {
            groupItem = ReaderThemeParser.themeDict.get("Drawer_Parent_Node_Cell");
            childItem = ReaderThemeParser.themeDict.get("Drawer_Leaf_Node_Cell");
            dateItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell_SubDetails");
            bgItem = ReaderThemeParser.themeDict.get("Drawer_Basic_Node_Cell");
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
        // The row count follows the list size, so the list must not be null when the adapter is
        // attached.
        return teacherResourcesDataList.size();
    }

    @Override
    public Object getItem(int position) {

        // Row data is read straight from the list in getView, so no item object or id is exposed
        // here.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(readerAct);
        View listItem = null;
        int newPos = 0;
        String pageNum;

        // A new row is inflated on every call and convertView is not reused, so each row gets
        // fresh views and a fresh click listener.
        listItem = inflater.inflate(R.layout.assessment_list_row, null);
        String resourcesName = null;
        try {
            // Anything thrown in this block, including a failed map lookup or parse, goes to the
            // database fallback below.
            resourcesName = String.valueOf(teacherResourcesDataList.get(position).getTitle());
            // Strips the "page" prefix from the spine id, e.g. "page12" becomes "12"; a spine id
            // of "cover" keeps pageNum as "cover" and newPos at 0.
            pageNum = String.valueOf(teacherResourcesDataList.get(position).getSpineId()).replace("page", "");
            if (!pageNum.equalsIgnoreCase("cover")) {
                // The map key is the numeric part minus one, e.g. "12" looks up key "11". A
                // missing key yields null, which Integer.parseInt rejects with
                // NumberFormatException, so control jumps to the fallback.
                pageNum = readerAct.annotationsSpineHashMap.get(String.valueOf(Integer.parseInt(pageNum) - 1));
                newPos = Integer.parseInt(pageNum);
            }

        } catch (Exception e) {
            e.printStackTrace();

            //Fall back to the page number stored in the database
            pageNum = NativeReaderDatabaseHandler.getInstance(readerAct).getPageNumberForResources(readerAct.productID, teacherResourcesDataList.get(position).getSpineId());
            // The stored value gets one added, as in the click path: a stored "4" gives newPos 5,
            // and "-1" gives 0, which hides the label below. A non-numeric stored value throws out
            // of getView, because this line is outside any try.
            newPos = Integer.parseInt(pageNum) + 1;
        }
        final LinearLayout childLayout = (LinearLayout) listItem.findViewById(R.id.reader_assesment_child_bg);
        final TextView titleListingItem = (TextView) listItem.findViewById(R.id.titleListingItem);
        final TextView pageNumberTextview = (TextView) listItem.findViewById(R.id.pageNumber);
        final ImageView iconImageView = (ImageView) listItem.findViewById(R.id.iconImageView);

        // Color.parseColor throws IllegalArgumentException on a malformed color string, and these
        // calls are not guarded.
        if (bgItem != null)
            childLayout.setBackgroundColor(Color.parseColor(bgItem.getBackgroundColor().getNormalColor()));
        if (textItem != null)
            titleListingItem.setTextColor(Color.parseColor(textItem.getTextColor().getNormalColor()));
        if (dateItem != null)
            pageNumberTextview.setTextColor(Color.parseColor(dateItem.getTextColor().getNormalColor()));


        /*Icon for the resource type.*/
        try {
            // Assessment rows hide the icon. A resourceType that matches no branch leaves the
            // layout's own icon in place. A missing theme entry makes iconItem null, and the
            // NullPointerException is caught below, so the row still renders.
            if (resourceType.equalsIgnoreCase("Assessment")) {
                iconImageView.setVisibility(View.GONE);
            } else if (resourceType.equalsIgnoreCase("Text")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Text");
                AppUtil.loadBitmapAsynchronously(iconImageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            } else if (resourceType.equalsIgnoreCase("Image")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Image");
                AppUtil.loadBitmapAsynchronously(iconImageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            } else if (resourceType.equalsIgnoreCase("Audio")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Audio");
                AppUtil.loadBitmapAsynchronously(iconImageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            } else if (resourceType.equalsIgnoreCase("Video")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Video");
                AppUtil.loadBitmapAsynchronously(iconImageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            } else if (resourceType.equalsIgnoreCase("Document")) {
                /*Set icon According to mimeType*/
                String mimeType = teacherResourcesDataList.get(position).getMimeType();
                // Documents get their icon from the resource's own MIME type rather than from the
                // list-wide resourceType.
                setChildImageIcon(iconImageView, mimeType);
            } else if (resourceType.equalsIgnoreCase("Animation")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Animation");
                AppUtil.loadBitmapAsynchronously(iconImageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            } else if (resourceType.equalsIgnoreCase("Web Link")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Link");
                AppUtil.loadBitmapAsynchronously(iconImageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cover rows keep the "cover" label; all others show newPos, e.g. newPos 9 gives "9".
        if (pageNum.equalsIgnoreCase("cover")) {
            pageNum = "" + pageNum;
        } else {
            pageNum = "" + newPos;
        }
        titleListingItem.setText(resourcesName);
        // The newline separates type and title so a screen reader announces both, e.g. "Video"
        // then the title.
        titleListingItem.setContentDescription(resourceType + "\n" + resourcesName);

        // A label of "0" means no page was resolved (newPos left at 0 or a stored "-1"), so the
        // text is cleared instead.
        if (!pageNum.equals("0")) {
            pageNumberTextview.setText("" + pageNum);
            pageNumberTextview.setContentDescription("\nPage Number " + pageNum);
        } else {
            pageNumberTextview.setText("");
        }

        /*Click listeners .......................*/
        childLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses elapsedRealtime so the 1000 ms window is not affected by wall-clock
                // changes.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // The page is read again from the database at tap time instead of reusing the
                // label computed in getView.
                String storedPageNumber = NativeReaderDatabaseHandler.getInstance(readerAct).getPageNumberForResources(readerAct.productID, teacherResourcesDataList.get(position).getSpineId());

                // A stored "0" moves the reader to page 1 (0 + 1) before the drawer opens; a
                // stored "-1" opens the drawer without moving. Any other value skips the page move
                // entirely. A null result throws here, inside the click handler.
                if (storedPageNumber.equals("0") || storedPageNumber.equals("-1")) {
                    if (!(storedPageNumber.equals("-1"))) {
                        int moveToPage = Integer.parseInt(storedPageNumber) + 1;
                        readerAct.moveToPage(moveToPage);
                    }
                    if (isTeacherResourcesEnable) {
                        ReaderResourceViewUtility.getInstance(readerAct).loadResourceDrawerView(parentPosition, position, true);
                    } else {
                        ReaderResourceViewUtility.getInstance(readerAct).loadResourceDrawerView(parentPosition, position, false);
                    }
                } else {
                    if (isTeacherResourcesEnable) {
                        ReaderResourceViewUtility.getInstance(readerAct).loadResourceDrawerView(parentPosition, position, true);
                    } else {
                        ReaderResourceViewUtility.getInstance(readerAct).loadResourceDrawerView(parentPosition, position, false);
                    }

                }
                // Runs after the drawer view is requested and relies on the static activity
                // reference being set; if it is null, this throws.
                ResourcesTabsActivityTemp.activity.finish();
            }
        });

        // Only the first row is announced, and only when the header tab flag is set and this
        // adapter has not sent the event yet.
        if (ResourcesTabsActivityTemp.isClickableFromHeaderTab && firstTimeSendFocus && position == 0) {
            firstTimeSendFocus = false;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // The 500 ms delay gives the row time to be laid out before focus is
                    // announced.
                    childLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            };
            childLayout.postDelayed(task, 500);
        }

        return listItem;

    }

    /**
     * Unlike resourceType, MIME types are compared exactly and case-sensitively, e.g.
     * "application/PDF" matches nothing. An unmatched type leaves the current icon, and a null
     * mimeType throws a NullPointerException that is caught below.
     */
    void setChildImageIcon(ImageView imageView, String mimeType) {

        try {
            if (mimeType.equals("application/doc") || mimeType.equals("application/rtf")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Doc_Word");
                AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            } else if (mimeType.equals("application/pdf")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Doc_PDF");
                AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            } else if (mimeType.equals("audio/mpeg") || mimeType.equals("audio/mp3")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Audio");
                AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            } else if (mimeType.equals("video/mp4") || mimeType.equals("video/quicktime")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Video");
                AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            } else if (mimeType.equals("image/png") || mimeType.equals("image/jpeg") || mimeType.equals("image/jpg")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Image");
                AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            } else if (mimeType.equals("application/html")) {
                // "application/html" takes the animation icon and "application/hta" the link icon;
                // several MIME types share the Word, text, audio, video and image icons.
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Animation");
                AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
                return;
            } else if (mimeType.equals("application/hta")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Link");
                AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            } else if (mimeType.equals("application/vnd.ms-powerpoint")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Doc_PPT");
                AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            } else if (mimeType.equals("text/contentnote")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Text");
                AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            } else if (mimeType.equals("text/plain")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Text");
                AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            } else if (mimeType.equals("application/msword") || mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Doc_Word");
                AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            } else if (mimeType.equals("application/vnd.ms-excel") || mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") || mimeType.equals("application/vnd.openxmlformats-officedocument")) {
                ThemeItem iconItem = ReaderThemeParser.themeDict.get("Drawer_Resources_Leaf_Node_Cell_Doc_XLS");
                AppUtil.loadBitmapAsynchronously(imageView, null, readerAct.readerThemeParser.imagesPath + iconItem.getElementImage().getNormalImage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
