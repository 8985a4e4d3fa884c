/*
 * Shows the reader's bookmarks, highlights and notes, plus an optional fourth tab, as a row of
 * generated tab buttons over one shared ListView, with two toggle buttons that re-sort the list.
 * onCreate styles the toolbar, then calls init, which resolves the reader activity, builds the tab
 * buttons and loads bookmarks first; only after that does onCreate attach the adapter and wire the
 * sort toggles. A tab press arrives in onClick, restyles every tab, records the selection in
 * current_button and readerAct.currentMenuOption, and asks ReaderMenuHelper1 to load that list. A
 * sort press writes the static sorting code and calls callTab, which reloads whichever tab is
 * current. Most view and state fields are static, so other classes can reach them through the
 * class.
 */
package com.telraria.magicbox.reader.activities;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.adapters.NucleiListAdapter;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import me.anwarshahriar.calligrapher.Calligrapher;

public class MyNotesTabsActivityTemp extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from ReaderLaunchActivity.readerLaunchActivity in init; it stays null until init runs,
     * and every list load, theme call and menu-option update goes through it.
     */
    private ReaderLaunchActivity readerAct;
    public static MyNotesListViewAdapter1 myNotesListViewAdapter;
    public static NucleiListAdapter nucleiViewAdapter;
    /**
     * The one list used by every tab; init looks it up under R.id.viewpager and each
     * ReaderMenuHelper1 option call refills it.
     */
    public static ListView listView;
    /**
     * One button per entry in tabs, so its length is 3 or 4; a button's index, its view id and its
     * tab position are the same number.
     */
    public static Button[] dynamicButtons;
    /**
     * Index of the selected tab, starting at 0 for bookmarks; callTab reads it, and it matches
     * none of callTab's branches when it is 3.
     */
    public int current_button = 0;
    /**
     * Set to true by each tab press and to false by each sort-toggle press.
     */
    public static boolean isClickableFromHeaderTab = false;
    /**
     * Static handle to the instance most recently passed through init.
     */
    public static MyNotesTabsActivityTemp activity;
    /**
     * Tab labels in a fixed order: bookmarks, highlights, notes, then the optional fourth. That
     * order decides each button's id and therefore which onClick case handles it.
     */
    public ArrayList<String> tabs = new ArrayList<>();
    public Button mDateToggleButton;
    public Button mPageNumberToggleButton;
    /**
     * Chooses the direction of the next date press. While true, a press selects newest first (2)
     * and clears the flag; while false, a press selects oldest first (1) and sets it again.
     * Because sorting starts at 2, the first date press reloads with the same order and only the
     * second press switches to oldest first.
     */
    private boolean isClickableDate = true;
    /**
     * Works the same way for page number: true gives descending (4) on the next press, false gives
     * ascending (3). The date flag and the page-number flag flip independently and neither resets
     * the other.
     */
    private boolean isClickablePageNumber = true;
    public static TextView textView;
    /**
     * Holds the two sort buttons; it is hidden for reflowable books and whenever the fourth tab is
     * selected.
     */
    public static RelativeLayout mToggleLayout;
    // 1 = date oldest first, 2 = date newest first, 3 = page number ascending, 4 = page number descending
    public static int sorting = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrollable_tabs1);

        Calligrapher calligrapher = new Calligrapher(this);
        // Applies the bundled Nunito font across this activity's views.
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        setupToolbar(this.getResources().getString(R.string.title_activity_my_notes), true);
        Toolbar toolbar = this.findViewById(R.id.toolbar);

        // The toolbar's children are reached by position, with 1 taken as the title and 0 as the
        // back button. If the layout differs, the cast or null access throws here and is only
        // logged, so the screen opens without these accessibility tweaks.
        try {
            final AppCompatTextView toolbarTitleView = (AppCompatTextView) toolbar.
                    getChildAt(1);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    toolbarTitleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            };
            // After one second the title gets a focus event so screen readers announce it. The
            // event is sent on the main thread.
            toolbar.postDelayed(runnable, TimeUnit.SECONDS.toMillis(1));
            AppCompatImageButton backIcon = (AppCompatImageButton) toolbar.getChildAt(0);
            backIcon.setContentDescription(this.getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A missing "Header" theme entry gives null, which throws inside the try, as does a colour
        // string that Color.parseColor rejects; both cases fall back to the default theme colour.
        ThemeItem headerTheme = ReaderThemeParser.themeDict.get("Header");
        try {
            String headerColor = headerTheme.getBackgroundColor().getNormalColor();
            toolbar.setBackground(new ColorDrawable(Color.parseColor(headerColor)));
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }

        // Must run before the lines below, because it assigns readerAct and listView; without it
        // both adapter setup and the list lookup would hit null.
        this.init();

        myNotesListViewAdapter = new MyNotesListViewAdapter1(readerAct);
        myNotesListViewAdapter.notifyDataSetChanged();
        listView.setAdapter(myNotesListViewAdapter);
        // A row tap only passes its position to ReaderMenuHelper1.onMenuItemSelect, which decides
        // what that row opens.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReaderMenuHelper1.onMenuItemSelect(readerAct, position);
            }
        });

        // Initial tab styling: the final argument is true only for the bookmarks button, matching
        // the bookmarks list that init already loaded.
        readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[0], 0,
                1, true);
        readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[1], 1,
                2, false);
        readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[2], 2,
                3, false);
        // This has to stay identical to the condition in init that adds the fourth tab; if the two
        // differ, dynamicButtons[3] is out of bounds or the fourth tab is left unstyled.
        if(!readerAct.isReflowable && TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher()
                || LoginDetailsManager.isIndividualTeacher())) {
            readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[3], 3,
                    4, false);
        }

        mDateToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before choosing a direction, the page-number button loses its arrow and is
                // announced as unselected, so only one toggle ever shows as active.
                isClickableFromHeaderTab = false;
                mPageNumberToggleButton.setCompoundDrawables(null, null, null, null);
                mDateToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                mPageNumberToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_UNSELECTED)
                        + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_PAGE_NO_LABEL));
                // The flag is read before it is flipped. For example, with isClickableDate true,
                // this press sets sorting to 2, reloads the current tab through callTab, and
                // leaves the flag false for the next press.
                if (isClickableDate) {
                    isClickableDate = false;
                    sorting = 2;
                    callTab();
                    mDateToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
                    mDateToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_SELECTED)
                            + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_LABEL)
                            + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_NEWEST_LABEL));
                } else {
                    isClickableDate = true;
                    sorting = 1;
                    callTab();
                    mDateToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
                    mDateToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_SELECTED)
                            + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_LABEL)
                            + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_OLDEST_LABEL));
                }
            }
        });

        mPageNumberToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the date handler: the date button loses its arrow and unselected label
                // before the page-number direction is chosen.
                isClickableFromHeaderTab = false;
                mPageNumberToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                mDateToggleButton.setCompoundDrawables(null, null, null, null);
                mDateToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_UNSELECTED)
                        + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_LABEL));
                // With isClickablePageNumber true, this press sets sorting to 4 with the
                // descending label; the next press sets 3 with the ascending label.
                if (isClickablePageNumber) {
                    isClickablePageNumber = false;
                    sorting = 4;
                    callTab();
                    mPageNumberToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
                    mPageNumberToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_SELECTED)
                            + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_PAGE_NO_LABEL)
                            + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_PAGE_NO_DSC_LABEL));
                } else {
                    sorting = 3;
                    isClickablePageNumber = true;
                    callTab();
                    mPageNumberToggleButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
                    mDateToggleButton.setBackgroundResource(R.drawable.ic_name1_off);
                    mPageNumberToggleButton.setBackgroundResource(R.drawable.ic_name1_on);
                    mPageNumberToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_SELECTED)
                            + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_PAGE_NO_LABEL)
                            + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_PAGE_NO_ASC_LABEL));
                }
            }
        });
    }

    /**
     * Reloads the current tab so that a new sorting value takes effect. The ifs are separate
     * checks, but current_button holds only one value at a time, so at most one branch runs; for 3
     * nothing is reloaded, and that tab hides the sort toggles anyway.
     */
    public void callTab() {
        if (current_button == 0)
            ReaderMenuHelper1.setBookmarksOption(readerAct);
        if(current_button == 1)
            ReaderMenuHelper1.setHighlightOption(readerAct);
        if(current_button == 2)
            ReaderMenuHelper1.setNotesOption(readerAct);
    }

    /**
     * Creates the tab row and fills the first list; onCreate calls it after setContentView, since
     * it looks up views from that layout.
     */
    public void init() {
        activity = this;
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        mToggleLayout = findViewById(R.id.layout_toggle_buttons);
        // Reflowable books get no sort toggles from the start, and each tab press repeats the same
        // check.
        if (readerAct.isReflowable) {
            mToggleLayout.setVisibility(View.GONE);
        }
        mDateToggleButton = findViewById(R.id.toggleButton_date);
        mPageNumberToggleButton = findViewById(R.id.toggleButton_pageNumber);
        // The starting labels describe the default state: date selected and newest first, matching
        // sorting's initial 2, with page number unselected and without an arrow.
        mPageNumberToggleButton.setCompoundDrawables(null, null, null, null);
        mDateToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_SELECTED)
                + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_LABEL)
                + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_DATE_NEWEST_LABEL));
        mPageNumberToggleButton.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_UNSELECTED)
                + "\n" + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_MY_NOTES_SORT_BY_PAGE_NO_LABEL));
        textView = findViewById(R.id.textView);
        listView = findViewById(R.id.viewpager);
        tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_bookmark));
        tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_highlights));
        tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_notes));
        // The fourth tab is added only for non-reflowable books, when the tenant shows
        // collaboration, when the device is not portrait-only, and when the user has one of the
        // four listed login roles.
        if(!readerAct.isReflowable && TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                && (LoginDetailsManager.isStudent() ||  LoginDetailsManager.isIndividualLearner() ||  LoginDetailsManager.isTeacher()
                ||  LoginDetailsManager.isIndividualTeacher())) {
            tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_collaboration));
        }
        int countOfTabs = tabs.size();
        // The array is sized from tabs after the optional entry is added, so the loop below and
        // the onClick cases can index up to 3 only when that tab exists.
        dynamicButtons = new Button[countOfTabs];
        LinearLayout tabsLayout = findViewById(R.id.tabs);
        ThemeItem headerTheme = ReaderThemeParser.themeDict.get("Header");
        try {
            String headerColor = headerTheme.getBackgroundColor().getNormalColor();
            tabsLayout.setBackground(new ColorDrawable(Color.parseColor(headerColor)));
        } catch (Exception e) {
            e.printStackTrace();
            tabsLayout.setBackgroundColor(getResources().getColor(R.color.temporarytheme)); //Default color
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each button's id is set to its index, and onClick switches on that id; the activity
        // itself is the click listener for every tab. The padding values are pixels and the text
        // size is in scaled pixels.
        for (int i = 0; i < countOfTabs; i++) {
            dynamicButtons[i] = new Button(this);
            dynamicButtons[i].setText(tabs.get(i));
            dynamicButtons[i].setId(i);
            dynamicButtons[i].setTextColor(getResources().getColor(R.color.colorWhite));
            dynamicButtons[i].setTextSize(15);
            dynamicButtons[i].setPadding(50, 0, 50, 0);
            dynamicButtons[i].setBackgroundColor(Color.TRANSPARENT);
            dynamicButtons[i].setOnClickListener(this);
            dynamicButtons[i].setLayoutParams(layoutParams);
            tabsLayout.addView(dynamicButtons[i]);
        }
        // Loads bookmarks first, which matches current_button's default of 0 and the styling
        // onCreate applies.
        ReaderMenuHelper1.setBookmarksOption(readerAct);
    }

    @Override
    public void onClick(View view) {
        // The view id equals the tab index assigned in init. Each case restyles every tab, marking
        // only the pressed one true, then updates the shared selection state and loads that tab's
        // list.
        switch (view.getId()) {

            case 0:
                // The toggles are shown again when returning from the fourth tab, which hides
                // them, except for reflowable books.
                if (readerAct.isReflowable)
                    mToggleLayout.setVisibility(View.GONE);
                else
                    mToggleLayout.setVisibility(View.VISIBLE);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[0], 0,
                        1, true);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[1], 1,
                        2, false);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[2], 2,
                        3, false);
                if(!readerAct.isReflowable && TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                        && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher()
                        || LoginDetailsManager.isIndividualTeacher())) {
                    readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[3], 3,
                            4, false);
                }
                isClickableFromHeaderTab = true;
                // currentMenuOption is 1 for bookmarks, 2 for highlights and 3 for notes; the
                // fourth tab also writes 3.
                readerAct.currentMenuOption = 1;
                current_button = 0;
                ReaderMenuHelper1.setBookmarksOption(readerAct);
                break;

            case 1:
                if (readerAct.isReflowable)
                    mToggleLayout.setVisibility(View.GONE);
                else
                    mToggleLayout.setVisibility(View.VISIBLE);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[0], 0,
                        1, false);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[1], 1,
                        2, true);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[2], 2,
                        3, false);
                if(!readerAct.isReflowable && TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                        && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher()
                        || LoginDetailsManager.isIndividualTeacher())) {
                    readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[3], 3,
                            4, false);
                }
                isClickableFromHeaderTab = true;
                readerAct.currentMenuOption = 2;
                current_button = 1;
                ReaderMenuHelper1.setHighlightOption(readerAct);
                break;

            case 2:
                if (readerAct.isReflowable)
                    mToggleLayout.setVisibility(View.GONE);
                else
                    mToggleLayout.setVisibility(View.VISIBLE);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[0], 0,
                        1, false);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[1], 1,
                        2, false);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[2], 2,
                        3, true);
                if(!readerAct.isReflowable && TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                        && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher()
                        || LoginDetailsManager.isIndividualTeacher())) {
                    readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[3], 3,
                            4, false);
                }
                isClickableFromHeaderTab = true;
                readerAct.currentMenuOption = 3;
                current_button = 2;
                ReaderMenuHelper1.setNotesOption(readerAct);
                break;

            // The fourth tab always hides the sort toggles, whatever the book type, and loads its
            // list through setNucleiOption instead of one of the three callTab options.
            case 3:
                mToggleLayout.setVisibility(View.GONE);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[0], 0,
                        1, false);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[1], 1,
                        2, false);
                readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[2], 2,
                        3, false);
                if(!readerAct.isReflowable && TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                        && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isTeacher()
                        || LoginDetailsManager.isIndividualTeacher())) {
                    readerAct.readerThemeParser.setUpReaderHeaderTabBarMyNotesThemeForState(true, dynamicButtons[3], 3,
                            4, true);
                }
                isClickableFromHeaderTab = true;
                readerAct.currentMenuOption = 3;
                current_button = 3;
                ReaderMenuHelper1.setNucleiOption(readerAct);
                break;
            // Ids outside 0 to 3 fall through here and change nothing.
            default:
        }
    }
}
