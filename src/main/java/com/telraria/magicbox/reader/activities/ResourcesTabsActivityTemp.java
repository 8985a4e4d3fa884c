/*
 * Builds the reader's resources screen: a row of tab buttons created at runtime above one list
 * view. onCreate themes the toolbar, then calls init, which picks the tabs from the reader
 * activity's resource types, tenant and external-link settings. It then sets the list's item
 * clicks and the all/teacher radio toggle. Each tab button carries an integer tag from 0 to 8, and
 * onClick and getResourcesItemData turn that tag into readerAct.currentMenuOption and a
 * ReaderMenuHelper1 call that fills the list. State is shared through static fields and the
 * ReaderLaunchActivity instance read in init, so init must run before anything uses readerAct, the
 * list views or dynamicButtons.
 */
package com.telraria.magicbox.reader.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.ExternalLinksResponse;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.adapters.AssessmentAdapter;
import com.telraria.magicbox.reader.adapters.ExternalLinksAdapter;
import com.telraria.magicbox.reader.adapters.ReaderTextAdapter;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.util.ArrayList;

import me.anwarshahriar.calligrapher.Calligrapher;

public class ResourcesTabsActivityTemp extends BaseActivity implements View.OnClickListener {

    /**
     * App bar behind the toolbar; onCreate gives it the same header color as the toolbar so the
     * two read as one bar.
     */
    private AppBarLayout appBarLayout;
    /**
     * Tag of the selected tab, from 0 for assessment to 8 for link. The radio toggle reloads
     * whatever tab this names, and on portrait-only devices init starts it at 1 before any tab is
     * chosen.
     */
    public int resourceItemId = 0;
    /**
     * Horizontal container that init fills with one button per entry in tabs.
     */
    public LinearLayout dynamicButtonsLinearLayout;
    /**
     * Count of tab buttons, assigned once in init from tabs.size(); it bounds the loops in
     * selectedTabBarImages and tabButton.
     */
    private int iNumberOfButtons = 0;
    /**
     * Filter flag passed to setTextDataOption with isAllResourcesEnable; the radio group keeps the
     * two opposite, and checkVisibilityOfToggleButtons clears both for non-teacher logins.
     */
    public boolean isTeacherResourcesEnable;
    public boolean isAllResourcesEnable = false;
    /**
     * Reader activity read from the static ReaderLaunchActivity.readerLaunchActivity in init; it
     * stays null until init runs, so nothing may use it earlier.
     */
    private ReaderLaunchActivity readerAct;
    /**
     * Static so the menu helpers can reach the list from outside this activity; init binds it to
     * the same view as listViewExternalLinks.
     */
    public static ListView listViewAssessments;
    public static ListView listViewExternalLinks;
    /**
     * Tab labels in creation order; the label at index i always belongs to dynamicButtons[i], and
     * the image loops rely on that alignment.
     */
    public ArrayList<String> tabs;
    public static TextView noAssessmentsText;
    /**
     * Set to this instance in init, giving other classes a static handle on the open resources
     * screen.
     */
    public static ResourcesTabsActivityTemp activity;
    public static AssessmentAdapter assessmentsListViewAdapter;
    public static ExternalLinksAdapter externalLinksAdapter;
    public static ReaderTextAdapter textsListViewAdapter;
    /**
     * Container of the all/teacher radio buttons; hidden for assessment and link tabs and for
     * logins that may not filter.
     */
    public static RelativeLayout mToggleLayout;
    public static int sorting = 2;
    public RadioButton allResourcesRadioButton;
    public RadioGroup radioGroup;
    public RadioButton teacherResourcesRadioButton;
    /**
     * One button per tab, each tagged with its integer tab id; rebuilt every time init runs.
     */
    public static Button[] dynamicButtons;
    /**
     * Read by callTab, where 0, 1 and 2 choose the bookmarks, highlights and notes options.
     */
    public static int current_button;
    /**
     * True once a header tab has been clicked on this screen; onDestroy resets it, since a static
     * field outlives the instance.
     */
    public static boolean isClickableFromHeaderTab;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // The base activity must set up first, because setContentView and setupToolbar below
        // depend on it.
        super.onCreate(savedInstanceState);
        // set the layout to the activity
        setContentView(R.layout.activity_resources_scrollable_tabs);

        // The font asset is applied after setContentView, so the inflated views already exist when
        // it is set.
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);

        // setup the toolbar details
        setupToolbar(getResources().getString(R.string.title_activity_resources), true);

        // get the references for layout views
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // Looked up here so the header color below can be applied to both the toolbar and the bar
        // around it.
        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

        // Which toolbar child is the title and which the back button depends on the toolbar's
        // content, so positions 0 and 1 are both tested: a title view gets accessibility focus and
        // a back button gets a spoken description. An out-of-range index returns null, which fails
        // instanceof and does nothing.
        try {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (toolbar.getChildAt(0) instanceof AppCompatTextView) {
                        final AppCompatTextView toolbarTitle = (AppCompatTextView) toolbar
                                .getChildAt(0);
                        toolbarTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    } else if (toolbar.getChildAt(0) instanceof AppCompatImageButton) {
                        final AppCompatImageButton toolbarTitleBackBtn = (AppCompatImageButton) toolbar
                                .getChildAt(0);
                        toolbarTitleBackBtn.setContentDescription(
                                getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
                    }
                }
            };
            // Child 0 is checked once after 1000 ms on the toolbar's message queue, while child 1
            // is checked at once below.
            toolbar.postDelayed(runnable, 1000);

            if (toolbar.getChildAt(1) instanceof AppCompatTextView) {
                final AppCompatTextView toolbarTitle = (AppCompatTextView) toolbar
                        .getChildAt(1);
                toolbarTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            } else if (toolbar.getChildAt(1) instanceof AppCompatImageButton) {
                final AppCompatImageButton toolbarTitleBackBtn = (AppCompatImageButton) toolbar
                        .getChildAt(1);
                toolbarTitleBackBtn.setContentDescription(
                        getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Header color comes from a static theme dictionary. A missing "Header" entry gives a null
        // themeItem and a NullPointerException, and a bad color string makes Color.parseColor
        // throw. Both land in the catch, which paints both bars with the temporarytheme color
        // resource instead.
        ThemeItem themeItem = ReaderThemeParser.themeDict.get("Header");
        try {
            String colorCode = themeItem.getBackgroundColor().getNormalColor();
            toolbar.setBackground(new ColorDrawable(Color.parseColor(colorCode)));
            appBarLayout.setBackground(new ColorDrawable(Color.parseColor(colorCode)));
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
            appBarLayout.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }

        // init must run here: it assigns readerAct, both list views and dynamicButtons, which
        // every statement below dereferences.
        init();

        // When the portrait_only boolean resource is false, an AssessmentAdapter built from the
        // reader activity is attached to the list. The portrait-only branch further down sets no
        // adapter here.
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            assessmentsListViewAdapter = new AssessmentAdapter(readerAct);
            listViewAssessments.setAdapter(assessmentsListViewAdapter);
            listViewAssessments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Menu option 8 means the link list is showing. The clicked row is then read
                    // from the static ExternalLinksAdapter.list by position, not from the parent
                    // adapter.
                    if (readerAct.currentMenuOption == 8) {
                        // Is link item clicked?
                        String url = ExternalLinksAdapter.list.get(position).menuLink;

                        Uri uri = Uri.parse(url);
                        url = (!url.startsWith("http://") && !url.startsWith("https://")) ? "http://" + url : url;
                        uri = Uri.parse(url);

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        // Without this check, a device with no app able to view the URI would
                        // throw ActivityNotFoundException; here the click just does nothing.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    } else {
                        // For every other tab the position indexes readerAct.assessmentData, and
                        // the jump is posted 500 ms later while this activity finishes at once.
                        // The reader therefore moves only after the resources screen has begun
                        // closing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (readerAct.isReflowable) {
                                        // reflow
                                        ReaderWebInterface readerWebInterface = new ReaderWebInterface(readerAct.getCurrentFragment());
                                        // Reflowable books hand the row's assessmentId and
                                        // questionId to a web interface built on the reader's
                                        // current fragment.
                                        readerWebInterface.getAssessmentValue(String.valueOf(readerAct.assessmentData.get(position).getString("assessmentId")),
                                                String.valueOf(readerAct.assessmentData.get(position).getString("questionId")));
                                    } else {
                                        // Fixed-layout books store a 1-based page number as a
                                        // string, so "12" becomes moveToPage(11). A missing key or
                                        // non-numeric value is caught and only printed.
                                        int actualPagenum = Integer.parseInt(readerAct.assessmentData.get(position).getString("pageNum"));
                                        readerAct.moveToPage(actualPagenum - 1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                        // finish is called before the posted runnable runs. The Handler was
                        // created on this thread's looper, so the runnable still runs after the
                        // activity is gone.
                        finish();
                    }
                }
            });

            // In this branch init always adds the assessment tab first, so dynamicButtons[0]
            // exists and is the assessment button, shown here in its selected state.
            readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[0],
                    "Reader_Header_Resources_Assessment_Tabbar", true);

        } else if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            // Portrait-only devices get the same click handling: open the link for option 8,
            // otherwise jump to the assessment after a 500 ms delay.
            listViewAssessments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    if (readerAct.currentMenuOption == 8) {
                        // Is link item clicked?
                        String url = ExternalLinksAdapter.list.get(position).menuLink;

                        Uri uri = Uri.parse(url);
                        url = (!url.startsWith("http://") && !url.startsWith("https://")) ? "http://" + url : url;
                        uri = Uri.parse(url);

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (readerAct.isReflowable) {
                                        // reflow
                                        ReaderWebInterface readerWebInterface = new ReaderWebInterface(readerAct.getCurrentFragment());
                                        readerWebInterface.getAssessmentValue(String.valueOf(readerAct.assessmentData.get(position).getString("assessmentId")),
                                                String.valueOf(readerAct.assessmentData.get(position).getString("questionId")));
                                    } else {
                                        int actualPagenum = Integer.parseInt(readerAct.assessmentData.get(position).getString("pageNum"));
                                        readerAct.moveToPage(actualPagenum - 1);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500);
                        finish();
                    }
                }
            });
            // The length check is needed because on portrait-only devices the assessment tab is
            // optional, so tabs, and with it the button array, can be empty. The selected
            // assessment drawable goes to whichever button is first.
            if (dynamicButtons.length > 0)
                readerAct.readerThemeParser.setUpReaderButtonThemeForState(dynamicButtons[0], 0,
                        R.drawable.reader_resources_tab_assessment_selected, false);
        }

        // Each choice sets the two filter flags to opposite values, swaps the on/off backgrounds,
        // then reloads the current tab through getResourcesItemData so the list shows the new
        // filter.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    // All resources: the teacher filter is turned off.
                    case R.id.radioButton_AllResources:
                        isAllResourcesEnable = true;
                        isTeacherResourcesEnable = false;
                        allResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_on);
                        teacherResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_off);
                        getResourcesItemData(resourceItemId, true);
                        break;
                    // Teacher resources only: the all-resources filter is turned off.
                    case R.id.radioButton_TeacherResources:
                        isAllResourcesEnable = false;
                        isTeacherResourcesEnable = true;
                        allResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_off);
                        teacherResourcesRadioButton.setBackgroundResource(R.drawable.ic_name1_on);
                        getResourcesItemData(resourceItemId, true);
                        break;
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Gravity is reapplied on every orientation change, and both orientations center the tab
        // row.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dynamicButtonsLinearLayout.setGravity(Gravity.CENTER);
        } else {
            dynamicButtonsLinearLayout.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Maps current_button 0, 1 and 2 to the bookmarks, highlights and notes options. The values
     * are exclusive, so at most one helper runs, and any other value does nothing.
     */
    public void callTab() {
        if (current_button == 0) {
            ReaderMenuHelper1.setBookmarksOption(readerAct);
        }
        if (current_button == 1) {
            ReaderMenuHelper1.setHighlightOption(readerAct);
        }
        if (current_button == 2) {
            ReaderMenuHelper1.setNotesOption(readerAct);
        }
    }

    /**
     * Builds the tab list and buttons and loads the first tab. onCreate depends on every static
     * and instance field assigned here.
     */
    public void init () {
        tabs = new ArrayList<String>();
        activity = this;
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        // The toggle container, radio buttons, empty-state text and list are looked up once; the
        // static ones stay reachable from the menu helpers.
        mToggleLayout = (RelativeLayout) findViewById(R.id.layout_toggle_buttons);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        allResourcesRadioButton = (RadioButton) findViewById(R.id.radioButton_AllResources);
        teacherResourcesRadioButton = (RadioButton) findViewById(R.id.radioButton_TeacherResources);
        noAssessmentsText = (TextView) findViewById(R.id.textView);
        // Both list fields are bound to the same view id, so the assessment list and the
        // external-link list are one ListView whose adapter changes with the tab.
        listViewAssessments = (ListView) findViewById(R.id.viewpager);
        listViewExternalLinks = (ListView) findViewById(R.id.viewpager);

        // When portrait_only is false, the toggle starts hidden and the assessment tab is always
        // first. Otherwise the assessment tab needs the tenant setting, and resourceItemId starts
        // at 1 (text).
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            mToggleLayout.setVisibility(View.GONE);
            tabs.add(AppUtil.getStringResourceByName(R.string.text_assessment));
        } else {
            if (TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty())
                tabs.add(AppUtil.getStringResourceByName(R.string.text_assessment));
            // Portrait-only devices default to the text id so the radio toggle has a content tab
            // to reload before any tab is clicked.
            resourceItemId = 1;
        }

        // Each name from the reader activity is compared case-insensitively and appends its
        // localized label. Unknown names are skipped, a repeated name adds a repeated tab, and tab
        // order follows the list's order. A null list adds no resource tabs.
        if (readerAct.listTitleData != null) {
            for (int i = 0; i < readerAct.listTitleData.size(); i++) {
                if (readerAct.listTitleData.get(i).equalsIgnoreCase("Text")) {
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_text));
                }
                if (readerAct.listTitleData.get(i).equalsIgnoreCase("Image")) {
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_image));
                }
                if (readerAct.listTitleData.get(i).equalsIgnoreCase("Audio")) {
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_audio));
                }
                if (readerAct.listTitleData.get(i).equalsIgnoreCase("Video")) {
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_video));
                }
                if (readerAct.listTitleData.get(i).equalsIgnoreCase("Document")) {
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_document));
                }
                if (readerAct.listTitleData.get(i).equalsIgnoreCase("Animation")) {
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_animation));
                }
                if (readerAct.listTitleData.get(i).equalsIgnoreCase("Web Link")) {
                    tabs.add(AppUtil.getStringResourceByName(R.string.native_reader_web_link));
                }
            }
        }

        // The persisted external-links JSON is parsed only when it is non-null and non-empty.
        String data = PersistenceManager.getExternalLinks();
        if (data != null && !data.equals("")) {
            ExternalLinksResponse externalLinksResponse = new Gson().fromJson(data, ExternalLinksResponse.class);
            // A literal "Link" tab is added only when the stored response code equals 200 and its
            // menu list is non-null with at least one entry.
            if (externalLinksResponse.userTypeUrlLinkSrvRes.code.floatValue() == 200.0F && externalLinksResponse.userTypeUrlLinkSrvRes.menuNameAndUrl != null) {
                if (externalLinksResponse.userTypeUrlLinkSrvRes.menuNameAndUrl.size() > 0)
                    tabs.add("Link");
            }
        }

        // The array is sized and the counter assigned in one expression; from here on
        // iNumberOfButtons equals tabs.size(), e.g. assessment, Text and Image give three buttons.
        dynamicButtons = new Button[iNumberOfButtons = tabs.size()];
        dynamicButtonsLinearLayout = (LinearLayout) findViewById(R.id.tabs);

        // Same header color with the same temporarytheme fallback as the toolbar, so the tab row
        // blends with the bar above it.
        ThemeItem themeItem = ReaderThemeParser.themeDict.get("Header");
        try {
            String colorCode = themeItem.getBackgroundColor().getNormalColor();
            dynamicButtonsLinearLayout.setBackground(new ColorDrawable(Color.parseColor(colorCode)));
        } catch (Exception e) {
            e.printStackTrace();
            dynamicButtonsLinearLayout.setBackgroundColor(getResources().getColor(R.color.temporarytheme));
        }

        // One wrap-content parameter object is shared by every button, so each button sizes to its
        // own label.
        LinearLayout.LayoutParams textContainerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Each button gets white 15sp text, a transparent background and this activity as click
        // listener. It is then added to the row in tabs order.
        for (int i = 0; i < iNumberOfButtons; i++) {
            dynamicButtons[i] = new Button(this);
            dynamicButtons[i].setText(tabs.get(i));

            dynamicButtons[i].setTextColor(getResources().getColor(R.color.colorWhite));
            dynamicButtons[i].setTextSize(15);
            // setPadding takes pixels, so the 50 on each side is not scaled by screen density.
            dynamicButtons[i].setPadding(50, 0, 50, 0);
            dynamicButtons[i].setBackgroundColor(Color.TRANSPARENT);
            dynamicButtons[i].setOnClickListener(this);

            // Tag ids by label: assessment 0, text 1, image 2, audio 3, video 4, document 5,
            // animation 6, web link 7, link 8. Only the assessment button starts with its selected
            // image, and a label matching no branch gets no tag.
            if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.text_assessment))) {
                dynamicButtons[i].setTag(0);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Assessment_Tabbar", true);
            } else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_text))) {
                dynamicButtons[i].setTag(1);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Text_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_image))) {
                dynamicButtons[i].setTag(2);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Image_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_audio))) {
                dynamicButtons[i].setTag(3);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Audio_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_video))) {
                dynamicButtons[i].setTag(4);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Video_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_document))) {
                dynamicButtons[i].setTag(5);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Doc_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_animation))) {
                dynamicButtons[i].setTag(6);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Animation_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_web_link))) {
                dynamicButtons[i].setTag(7);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Link_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_link))) {
                dynamicButtons[i].setTag(8);
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Link_Tabbar", false);
            }
            // The shared layout parameters are set before the button is attached to the row.
            dynamicButtons[i].setLayoutParams(textContainerLayoutParams);
            dynamicButtonsLinearLayout.addView(dynamicButtons[i]);
        }

        // On portrait-only devices the first tab's content loads at once. An assessment tab in
        // first place matches none of these branches and loads nothing here.
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            if (tabs.size() > 0) {
                // Each label maps to the same tab id as its button tag, e.g. Image in first place
                // calls getResourcesItemData(2, true).
                if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_image))) {
                    getResourcesItemData(2, true);
                } else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_audio))) {
                    getResourcesItemData(3, true);
                } else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_video))) {
                    getResourcesItemData(4, true);
                } else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_text))) {
                    getResourcesItemData(1, true);
                } else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_web_link))) {
                    getResourcesItemData(7, true);
                } else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_document))) {
                    getResourcesItemData(5, true);
                } else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_animation))) {
                    getResourcesItemData(6, true);
                } else if (tabs.get(0).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_link))) {
                    // A link tab in first place only records id 8 and calls the link helper,
                    // without changing any button image.
                    resourceItemId = 8;
                    ReaderMenuHelper1.setExternalLinksOption(readerAct);
                }
            }
        }

        // The assessment option is requested last: always when portrait_only is false, and on
        // portrait-only devices only when the tenant setting allows. On those devices it runs
        // after the first-tab load above.
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            ReaderMenuHelper1.setAssessmentOption(readerAct);
        } else {
            if (TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty())
                ReaderMenuHelper1.setAssessmentOption(readerAct);
        }
    }

    /**
     * Decides whether the all/teacher toggle may be shown for a content tab.
     */
    private void checkVisibilityOfToggleButtons () {
        // Only teacher logins that are neither individual nor e-commerce users may filter, and
        // only for books that are not reflowable. A reflowable teacher book hides the toggle but
        // keeps the current flags.
        if (MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_TEACHER &&
                !LoginDetailsManager.isIndividualUser() && !LoginDetailsManager.isEcomUser()) {
            if (readerAct.isReflowable) {
                mToggleLayout.setVisibility(View.GONE);
            } else {
                mToggleLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Other logins hide the toggle and clear both flags, so the next setTextDataOption
            // call passes no filter.
            mToggleLayout.setVisibility(View.GONE);
            isTeacherResourcesEnable = false;
            isAllResourcesEnable = false;
        }
    }

    /**
     * Converts density-independent pixels to pixels for this activity's display through UIUtil.
     */
    public int dpToPx (int dp) {
        return UIUtil.dpToPx(dp, this);
    }

    /**
     * Gives every recognized tab its unselected image, relying on tabs[i] and dynamicButtons[i]
     * describing the same tab.
     */
    public void disableAllImages () {
        // Labels matching no branch, including the link label, are left as they are.
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.text_assessment))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Assessment_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_image))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Image_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_audio))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Audio_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_video))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Video_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_text))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Text_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_web_link))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Link_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_document))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Doc_Tabbar", false);
            } else if (tabs.get(i).equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.native_reader_animation))) {
                readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                        "Reader_Header_Resources_Animation_Tabbar", false);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The tag is the Integer set in init; unboxing and reboxing yields the same tab id, which
        // is stored for later reloads.
        resourceItemId = Integer.valueOf((Integer) v.getTag());

        // All images are cleared first so that, once the clicked tab is marked, only one tab shows
        // as selected.
        disableAllImages();
        selectedTabBarImages(resourceItemId);

        // Records that the change came from a header tab before the menu helpers are called below.
        isClickableFromHeaderTab = true;

        // Each case records currentMenuOption and asks ReaderMenuHelper1 to fill the list. Content
        // tabs first update the toggle, which may clear the filter flags, and then pass those
        // flags with their type name.
        switch (Integer.valueOf((Integer) v.getTag())) {
            // Assessment and link tabs never filter, so they hide the toggle instead of checking
            // the login.
            case 0: // Assessment
                mToggleLayout.setVisibility(View.GONE);
                readerAct.currentMenuOption = 0;
                ReaderMenuHelper1.setAssessmentOption(readerAct);
                break;
            // Text through Web Link share one pattern and differ only in the option number and the
            // type string.
            case 1: // Text
                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = 1;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Text",
                        isAllResourcesEnable, isTeacherResourcesEnable);
                break;
            case 2: // Image
                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = 2;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Image",
                        isAllResourcesEnable, isTeacherResourcesEnable);
                break;
            case 3: // Audio
                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = 3;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Audio",
                        isAllResourcesEnable, isTeacherResourcesEnable);
                break;
            case 4: // Video
                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = 4;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Video",
                        isAllResourcesEnable, isTeacherResourcesEnable);
                break;
            case 5: // Document
                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = 5;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Document",
                        isAllResourcesEnable, isTeacherResourcesEnable);
                break;
            case 6: // Animation
                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = 6;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Animation",
                        isAllResourcesEnable, isTeacherResourcesEnable);
                break;
            case 7: // Web Link
                checkVisibilityOfToggleButtons();
                readerAct.currentMenuOption = 7;
                ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Web Link",
                        isAllResourcesEnable, isTeacherResourcesEnable);
                break;
            // The link tab uses the external-links helper rather than setTextDataOption, and takes
            // no filter flags.
            case 8: // Link
                mToggleLayout.setVisibility(View.GONE);
                readerAct.currentMenuOption = 8;
                ReaderMenuHelper1.setExternalLinksOption(readerAct);
                break;
        }
    }

    /**
     * Gives the button whose tag equals resourceItemId its selected image and returns at the first
     * match. Tag 8 has no branch, so the link tab is left unselected here.
     */
    private void selectedTabBarImages (int resourceItemId) {
        for (int i = 0; i < iNumberOfButtons; i++) {
            // getTag returns the boxed Integer set in init, and equals(0) boxes the literal, so
            // the comparison is by value.
            if (dynamicButtons[i].getTag().equals(0)) {
                if (resourceItemId == 0) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                            "Reader_Header_Resources_Assessment_Tabbar", true);
                    return;
                }
            }

            if (dynamicButtons[i].getTag().equals(1)) {
                if (resourceItemId == 1) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                            "Reader_Header_Resources_Text_Tabbar", true);
                    return;
                }
            }

            if (dynamicButtons[i].getTag().equals(3)) {
                if (resourceItemId == 3) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                            "Reader_Header_Resources_Audio_Tabbar", true);
                    return;
                }
            }

            if (dynamicButtons[i].getTag().equals(4)) {
                if (resourceItemId == 4) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                            "Reader_Header_Resources_Video_Tabbar", true);
                    return;
                }
            }

            if (dynamicButtons[i].getTag().equals(5)) {
                if (resourceItemId == 5) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                            "Reader_Header_Resources_Doc_Tabbar", true);
                    return;
                }
            }

            if (dynamicButtons[i].getTag().equals(6)) {
                if (resourceItemId == 6) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                            "Reader_Header_Resources_Animation_Tabbar", true);
                    return;
                }
            }

            if (dynamicButtons[i].getTag().equals(7)) {
                if (resourceItemId == 7) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                            "Reader_Header_Resources_Link_Tabbar", true);
                    return;
                }
            }

            if (dynamicButtons[i].getTag().equals(2)) {
                if (resourceItemId == 2) {
                    readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, dynamicButtons[i],
                            "Reader_Header_Resources_Image_Tabbar", true);
                    return;
                }
            }
        }
    }

    /**
     * Returns the button tagged with id. When none matches it returns the first button, or null
     * when there are none. For tabs [Text, Image], id 0 finds no tag 0 and returns the Text
     * button.
     */
    private Button tabButton (int id) {
        for (int i = 0; i < iNumberOfButtons; i++) {
            // Boxing id lets equals compare by value and also copes with a null tag, which simply
            // does not match.
            if (Integer.valueOf(id).equals(dynamicButtons[i].getTag())) {
                return dynamicButtons[i];
            }
        }
        // The fallback keeps the image calls in getResourcesItemData from getting no button
        // whenever at least one tab exists.
        return iNumberOfButtons > 0 ? dynamicButtons[0] : null;
    }

    /**
     * tabId is a tab id from 0 to 8 matching the button tags set in init. The
     * selected image is applied to the button whose tag matches the id. All images are
     * cleared first so that only that button shows as selected. An id outside 0–8 clears the
     * images, records the id and does nothing else.
     */
    public void getResourcesItemData (int tabId, boolean action) {

        // Images are cleared before the switch so that only the button chosen below ends up
        // selected.
        disableAllImages();
        // The id is stored before the switch, so the radio toggle later reloads this tab, even for
        // an id no case handles.
        resourceItemId = tabId;

        // Each case sets the selected image on tabButton(tabId), sets currentMenuOption and calls
        // ReaderMenuHelper1.
        switch (tabId) {
            case 0: // Assessment
                if (tabId == 0) {
                    mToggleLayout.setVisibility(View.GONE);

                    // On portrait-only devices the assessment case gives its button the text
                    // image, sets option 1 and shows the toggle before loading the assessment
                    // option. Otherwise it uses the assessment image and option 0.
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Text_Tabbar", true);
                        readerAct.currentMenuOption = 1;
                        mToggleLayout.setVisibility(View.VISIBLE);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Assessment_Tabbar", true);
                        readerAct.currentMenuOption = 0;
                    }
                    ReaderMenuHelper1.setAssessmentOption(readerAct);
                }
                break;
            case 1: // Text
                if (tabId == 1) {
                    checkVisibilityOfToggleButtons();

                    // Both branches of this orientation check apply the same image, so the text
                    // case behaves alike on every device.
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Text_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Text_Tabbar", true);
                    }
                    readerAct.currentMenuOption = 1;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Text",
                            isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            case 2: // Image
                if (tabId == 2) {
                    checkVisibilityOfToggleButtons();

                    // As with text, image sets the same image and option 2 on both kinds of
                    // device, then loads with the current filter flags.
                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Image_Tabbar", true);
                        readerAct.currentMenuOption = 2;
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Image_Tabbar", true);
                        readerAct.currentMenuOption = 2;
                    }
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Image",
                            isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            case 3: // Audio
                if (tabId == 3) {
                    checkVisibilityOfToggleButtons();

                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Audio_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Audio_Tabbar", true);
                    }
                    readerAct.currentMenuOption = 3;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Audio",
                            isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            case 4: // Video
                if (tabId == 4) {
                    checkVisibilityOfToggleButtons();

                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Video_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Video_Tabbar", true);
                    }
                    readerAct.currentMenuOption = 4;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Video",
                            isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            case 5: // Document
                if (tabId == 5) {
                    checkVisibilityOfToggleButtons();

                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Doc_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Doc_Tabbar", true);
                    }
                    readerAct.currentMenuOption = 5;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Document",
                            isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            case 6: // Animation
                if (tabId == 6) {
                    checkVisibilityOfToggleButtons();

                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Animation_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Animation_Tabbar", true);
                    }
                    readerAct.currentMenuOption = 6;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Animation",
                            isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            case 7: // Web Link
                if (tabId == 7) {
                    checkVisibilityOfToggleButtons();

                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Link_Tabbar", true);
                    } else {
                        readerAct.readerThemeParser.setReaderMyResourcesItemImage(true, tabButton(tabId),
                                "Reader_Header_Resources_Link_Tabbar", true);
                    }
                    readerAct.currentMenuOption = 7;
                    ReaderMenuHelper1.setTextDataOption(readerAct, readerAct.currentMenuOption, "Web Link",
                            isAllResourcesEnable, isTeacherResourcesEnable);
                }
                break;
            // The link tab is themed by drawable through setUpReaderButtonThemeForState, not by
            // theme image name, and hides the toggle because links are never filtered.
            case 8: // Link
                if (tabId == 8) {
                    mToggleLayout.setVisibility(View.GONE);

                    if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        // The link selected drawable goes to the tagged link button, or to the
                        // first button if no button carries tag 8.
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabButton(tabId), 0,
                                R.drawable.reader_resources_tab_link_selected, true);
                        readerAct.currentMenuOption = 8;
                    } else {
                        readerAct.readerThemeParser.setUpReaderButtonThemeForState(tabButton(tabId), 0,
                                R.drawable.reader_resources_tab_link_selected, true);
                        readerAct.currentMenuOption = 8;
                    }
                    ReaderMenuHelper1.setExternalLinksOption(readerAct);
                }
                break;
        }
    }

    /**
     * Only the static header-tab flag is reset here; the other static fields keep their references
     * until init runs again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on destroy so the next resources screen starts with the flag false until one of
        // its tabs is clicked.
        isClickableFromHeaderTab = false;
    }

}
