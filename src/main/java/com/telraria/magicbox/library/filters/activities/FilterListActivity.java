/*
 * Lets the user edit library filters, display options, resource type and sort order as working
 * copies, then commits them to the shared AppConstants state on Apply. onCreate loads per-category
 * filter selections from the saved user filter data, copies displayMainDataMap into displayDataMap
 * and the resource type into FilterDetailFragmentAdapter, and opens the "Display" detail pane. The
 * working state lives in public static fields. onApplyClick copies the working values back,
 * persists the selections, re-sorts the books and returns RESULT_OK; onBackPressed sets
 * RESULT_CANCELED and Clear All sets result code 2.
 */
package com.telraria.magicbox.library.filters.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.GetUserProductFilterResponse;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.filters.adapters.FilterDetailFragmentAdapter;
import com.telraria.magicbox.library.filters.fragments.FilterDetailFragment;
import com.telraria.magicbox.library.filters.fragments.FilterListFragment;
import com.telraria.magicbox.library.filters.model.FilterResponse;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.sort.SortingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import me.anwarshahriar.calligrapher.Calligrapher;

public class FilterListActivity extends BaseActivity implements
        FilterListFragment.Callbacks, View.OnClickListener {

    public LinearLayout mCustomFilterLayout;
    /**
     * Assigned in init only when the tenant shows the custom filter, except that mRecentButton is
     * also looked up for an Explore caller so it can be hidden; otherwise they stay null, and
     * setSelectedSorting and the sort click cases rely on them.
     */
    static public RadioButton mTitleButton, mRecentButton, mAuthorButton;

    /**
     * Working sort choice, seeded from AppConstants.SORTING and written back to it only in
     * onApplyClick.
     */
    public int selected_sorting = AppConstants.SORTING;
    /**
     * Working filter selections: category position in contentFiltersList to a map of filter id to
     * selected flag. Rebuilt in onCreate and copied to AppConstants.selectedFiltersList on Apply;
     * keys must run from 0 to size-1 because the loops look them up by position.
     */
    static public HashMap<Integer, HashMap<Integer, Boolean>> selectedFiltersList = new HashMap<>();
    /**
     * this map remains same as  AppConstants.displayMainDataMap
     * operations are done with this map throughout the filter activity
     *
     */
    static public HashMap<Integer, Boolean> displayDataMap = new HashMap<>();

    static public HashMap<Integer, Boolean> changeSwitchState = new HashMap<>();


    private Button applyFilterButton, clearAllButton;
    /**
     * Holds the "fragment" intent extra; "Explore" limits the display options to key 0 and hides
     * the recent sort.
     */
    public static String FromWhichFragmentToCallFilterListActivity;
    /**
     * Filter categories from AppUtil.getDataFromJSON; position i here is category i in
     * selectedFiltersList.
     */
    private ArrayList<FilterResponse.InnerObjects.ContentFilterList> contentFiltersList;

    /**
     * Whether or not the activity is in two-pane mode, i.e. running on a tablet
     * device.
     */
    private boolean mTwoPane;
    public HashMap<Integer, HashMap<Integer, Boolean>> clearFiltersListTemp = new HashMap<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_list);
        Calligrapher calligrapher = new Calligrapher(FilterListActivity.this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        setupToolbar(getResources().getString(R.string.title_activity_filter_list), true);
        FromWhichFragmentToCallFilterListActivity = getIntent().getStringExtra("fragment");
        // init runs before the copy below because it may rewrite displayMainDataMap key 0 or 2
        // with showTitle, and the working copy must start from those values.
        init();

        // Clearing first drops keys left from an earlier opening, since the static map outlives
        // the activity.
        displayDataMap.clear();

        displayDataMap.putAll(AppConstants.displayMainDataMap);
        Map<String, Object> loginDetails = PersistenceManager.getLoginDetails();
        MagicBoxApp.loginDetails.setLoginDetails(loginDetails);
        // Rebuilds selectedFiltersList from the saved user filter before any detail fragment is
        // attached.
        initializeChildFilterListData();
        // The adapter's static resource_type is the working resource choice; onApplyClick copies
        // it back to AppConstants.RESOURCE, so leaving without Apply keeps the old value.
        FilterDetailFragmentAdapter.resource_type = AppConstants.RESOURCE;

        if (findViewById(R.id.item_detail_container) != null) {
            // The detail container view will be present only in the
            // large-screen layouts (res/values-large and
            // res/values-sw600dp). If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;

            // In two-pane mode, list items should be given the
            // 'activated' state when touched.
            ((FilterListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.item_list))
                    .setActivateOnItemClick(true);
        }

        // Opens with the "Display" detail item whichever layout is used.
        Bundle arguments;
        FilterDetailFragment fragment;
        arguments = new Bundle();
        arguments.putString("filter_key_item", "Display");

        fragment = new FilterDetailFragment();
        fragment.setArguments(arguments);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.item_detail_container, fragment)
                .commit();
    }


    /**
     * Callback method from {@link FilterListFragment.Callbacks}
     * indicating that the item with the given ID was selected.
     */

    @Override
    public void onItemSelected(String id) {
        // Outside two-pane mode a selection does nothing here.
        if (mTwoPane) {
            // In two-pane mode, show the detail view in this activity by
            // adding or replacing the detail fragment using a
            // fragment transaction.
            Bundle arguments = new Bundle();
            arguments.putString("filter_key_item", id);

            FilterDetailFragment fragment = new FilterDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.item_detail_container, fragment)
                    .commit();

        }
    }


    public void init() {

        // Locks the screen to portrait when the portrait_only resource is true.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        applyFilterButton = findViewById(R.id.buttonApplyFilter);
        clearAllButton = findViewById(R.id.buttonClearAll);
        mCustomFilterLayout = findViewById(R.id.ll_custom_filter);

        applyFilterButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);

        // Sort buttons are looked up and wired only when the tenant enables the custom filter;
        // otherwise the row is hidden and sorting stays at AppConstants.SORTING.
        if (TenantSettingsManager.getInstance().isCustomFilterVisible()) {
            mCustomFilterLayout.setVisibility(View.VISIBLE);
            mTitleButton = findViewById(R.id.lib_bar_sort_title);
            mAuthorButton = findViewById(R.id.lib_bar_sort_author);
            mRecentButton = findViewById(R.id.lib_bar_sort_time);
            mTitleButton.setOnClickListener(this);
            mAuthorButton.setOnClickListener(this);
            mRecentButton.setOnClickListener(this);
            setSelectedSorting();
        } else {
            mCustomFilterLayout.setVisibility(View.GONE);
        }

        // The loop acts only at i == 2, so its effect is: if displayMainDataMap has more than two
        // entries, key 2 takes showTitle. With 3 entries key 2 is set; with 2 entries nothing
        // changes. The final else applies the same rule.
        if (getIntent().getExtras() == null) {
            for (int i = 0; i < AppConstants.displayMainDataMap.size(); i++) {
                if (i == 2) {
                    AppConstants.displayMainDataMap.put(i, AppConstants.showTitle);
                    break;
                }
            }
        } else if (getIntent().getStringExtra("fragment").equals("Explore")) {
            mRecentButton = findViewById(R.id.lib_bar_sort_time);
            mRecentButton.setVisibility(View.GONE);
            if (AppConstants.displayMainDataMap.size() > 0) {
                AppConstants.displayMainDataMap.put(0, AppConstants.showTitle);

            }
        } else {
            for (int i = 0; i < AppConstants.displayMainDataMap.size(); i++) {
                if (i == 2) {
                    AppConstants.displayMainDataMap.put(i, AppConstants.showTitle);
                    break;
                }
            }
        }
    }

    /**
     * Checks and highlights the button matching the committed AppConstants.SORTING; if it matches
     * none of the three, no button is checked. Called only from init after the buttons are found.
     */
    public void setSelectedSorting() {
        if (AppConstants.SORTING == SortingUtils.SORT_BY_RECENT) {
            mRecentButton.setChecked(true);
            mRecentButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (AppConstants.SORTING == SortingUtils.SORT_BY_TITLE) {
            mTitleButton.setChecked(true);
            mTitleButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (AppConstants.SORTING == SortingUtils.SORT_BY_AUTHOR) {
            mAuthorButton.setChecked(true);
            mAuthorButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Sets RESULT_CANCELED without copying any working state, so edits made on this screen are
     * dropped.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onClick(View view) {
        // Sort clicks only change selected_sorting and recolor the three buttons; nothing is
        // sorted until Apply.
        switch (view.getId()) {
            case R.id.buttonApplyFilter:
                onApplyClick();
                break;
            case R.id.buttonClearAll:

                onClearAllClick();
                break;
            case R.id.lib_bar_sort_title:
                selected_sorting = SortingUtils.SORT_BY_TITLE;
                mTitleButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                mRecentButton.setTextColor(getResources().getColor(R.color.black));
                mAuthorButton.setTextColor(getResources().getColor(R.color.black));
                break;

            case R.id.lib_bar_sort_author:
                selected_sorting = SortingUtils.SORT_BY_AUTHOR;
                mTitleButton.setTextColor(getResources().getColor(R.color.black));
                mRecentButton.setTextColor(getResources().getColor(R.color.black));
                mAuthorButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                break;

            case R.id.lib_bar_sort_time:
                selected_sorting = SortingUtils.SORT_BY_RECENT;
                mTitleButton.setTextColor(getResources().getColor(R.color.black));
                mRecentButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                mAuthorButton.setTextColor(getResources().getColor(R.color.black));
                break;
        }

    }

    /**
     * Commits the working state and returns RESULT_OK. reInitializeLocalFilterValueToMainFilterMap
     * must run before persistAppliedFilters, which reads the AppConstants.selectedFiltersList that
     * the first call fills.
     */
    public void onApplyClick() {
        reInitializeLocalFilterValueToMainFilterMap();
        persistAppliedFilters();
        Map<String, Object> loginDetails = PersistenceManager.getLoginDetails();
        MagicBoxApp.loginDetails.setLoginDetails(loginDetails);

        // Explore commits only display key 0; other callers commit keys 0 to size-1, so all of
        // those keys must exist in displayDataMap.
        if ("Explore".equalsIgnoreCase(FromWhichFragmentToCallFilterListActivity)) {
            AppConstants.displayMainDataMap.put(0, displayDataMap.get(0));
        } else {
            int size = displayDataMap.size();
            for (int i = 0; i < size; i++) {
                AppConstants.displayMainDataMap.put(i, displayDataMap.get(i));
            }
        }
        AppConstants.RESOURCE = FilterDetailFragmentAdapter.resource_type;
        // Marks the library's filter controls as active when that fragment has created them.
        if (LibraryFragment.mFilterButton != null) {
            LibraryFragment.mFilterButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
            LibraryFragment.mFilterButton.setChecked(true);
        }
        if (LibraryFragment.mCustomFilter != null) {
            LibraryFragment.mCustomFilter.setTextColor(getResources().getColor(R.color.colorPrimary));
            LibraryFragment.mCustomFilter.setSelected(true);
        }
        AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
        // showTitle comes from key 0 for Explore and from key 2 otherwise, evaluated once when the
        // loop reaches key 0. Example: outside Explore, {0:false, 1:true, 2:true} sets showTitle
        // to true. A missing key makes get return null and equals throw; the catch keeps the
        // previous showTitle.
        try {
            for (Map.Entry<Integer, Boolean> entry : displayDataMap.entrySet()) {
                Integer key = entry.getKey();
                Boolean value = entry.getValue();
                if ("Explore".equalsIgnoreCase(FromWhichFragmentToCallFilterListActivity)) {
                    if (key.equals(0) && displayDataMap.get(0).equals(true)) {
                        AppConstants.showTitle = true;
                        continue;
                    }
                    if (key.equals(0) && displayDataMap.get(0).equals(false)) {
                        AppConstants.showTitle = false;
                    }
                } else {
                    if (key.equals(0) && displayDataMap.get(2).equals(true)) {
                        AppConstants.showTitle = true;
                        continue;
                    }
                    if (key.equals(0) && displayDataMap.get(2).equals(false)) {
                        AppConstants.showTitle = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppConstants.SORTING = selected_sorting;// To set value of selected sorting order.

        // Sorts with the chosen order after it is stored as the app-wide default.
        SortingUtils.sortBooks(selected_sorting);
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Copies each category's selections into a fresh map in AppConstants.selectedFiltersList and
     * counts the true flags. Example: category 0 {5:true, 6:false} and category 1 {9:true} give
     * appliedFilters 2, which is also persisted.
     */
    private void reInitializeLocalFilterValueToMainFilterMap() {
        int applied_filters = 0;
        for (int i = 0; i < selectedFiltersList.size(); i++) {
            HashMap<Integer, Boolean> map = new HashMap<>();
            map.clear();
            for (int j = 0; j < selectedFiltersList.get(i).size(); j++) {
                map.put(getByIndex(selectedFiltersList.get(i), j), selectedFiltersList.get(i).get(getByIndex(selectedFiltersList.get(i), j)));
                if (selectedFiltersList.get(i).get(getByIndex(selectedFiltersList.get(i), j))) {
                    applied_filters++;
                }
            }
            AppConstants.selectedFiltersList.put(i, map);
        }

        // Store the number of applied filters in preference.
        AppConstants.appliedFilters = applied_filters;
        PersistenceManager.setAppliedFilters(AppConstants.appliedFilters);
    }

    /**
     * Saves the applied filters as the user's product filter, in the form service 44 returns
     * ({"data":[{"categoryid","range":[filter ids]}]}), which this screen reads back when it opens,
     * and rebuilds from it the library's filter condition and the userFilters sent to the server.
     */
    private void persistAppliedFilters() {
        GetUserProductFilterResponse userFilters = new GetUserProductFilterResponse();
        userFilters.dataClass = new ArrayList<>();
        // A null category list saves an empty data array. Index i must match the same category in
        // AppConstants.selectedFiltersList, since both are filled by position.
        for (int i = 0; contentFiltersList != null && i < contentFiltersList.size(); i++) {
            GetUserProductFilterResponse.DataClass category = userFilters.new DataClass();
            category.categoryid = contentFiltersList.get(i).id;
            category.range = new ArrayList<>();
            for (Map.Entry<Integer, Boolean> filter : AppConstants.selectedFiltersList.get(i).entrySet()) {
                if (filter.getValue())
                    category.range.add(String.valueOf(filter.getKey()));
            }
            // Categories with nothing selected are left out of the saved data.
            if (!category.range.isEmpty())
                userFilters.dataClass.add(category);
        }
        PersistenceManager.persistUserProductFilterData(new Gson().toJson(userFilters));
        DBConstants.dbHelper.getFilterQueryString();
    }

    /**
     * Returns the key at a position in the map's iteration order, which for the LinkedHashMaps
     * built in reInitializedFilterListData is insertion order. Example: keys added 7, 3, 9 give 3
     * for index 1. An index at or past size throws.
     */
    public int getByIndex(Map<Integer, Boolean> map, int index) {
        return Integer.parseInt(map.keySet().toArray()[index].toString());
    }

    /**
     * Result code 2 differs from RESULT_OK and RESULT_CANCELED, so the caller can tell Clear All
     * apart. No working or shared filter map is reset here.
     */
    public void onClearAllClick() {
        setResult(2, new Intent());

        // Only students and individual learners get the resource reset; the catch absorbs the
        // failure when LibraryFragment's static toggle buttons are null.
        if (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner()) {
            // Reset the resource toggle buttons and resource value to their defaults
            AppConstants.RESOURCE = 0;
            AppConstants.resourcesTab = false;
            try {
                LibraryFragment.mClass.setChecked(true);
                LibraryFragment.mTeacher.setChecked(false);
                LibraryFragment.mClass.setBackgroundResource(R.drawable.class_resources_on);
                LibraryFragment.mClass.setTextColor(getResources().getColor(R.color.colorWhite));
                LibraryFragment.mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_off);
                LibraryFragment.mTeacher.setTextColor(getResources().getColor(R.color.colorPrimary));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        finish();
    }

    /**
     * Builds, for each category position, a LinkedHashMap of its filter ids in list order, all
     * false, replacing that position in selectedFiltersList. A null category list leaves
     * selectedFiltersList as it was.
     */
    private void reInitializedFilterListData() {
        contentFiltersList = AppUtil.getDataFromJSON().innerObjects.contentFilterList;
        if (contentFiltersList != null) {
            ArrayList<FilterResponse.InnerObjects.ContentFilterList.FilterList> filterLists = new ArrayList<>();
            for (int i = 0; i < contentFiltersList.size(); i++) {
                filterLists.clear();
                filterLists = contentFiltersList.get(i).filterLists;
                LinkedHashMap<Integer, Boolean> allFilterListIndexMap = new LinkedHashMap<>();
                for (int j = 0; j < filterLists.size(); j++) {
                    allFilterListIndexMap.put(filterLists.get(j).id, false);
                }
                selectedFiltersList.put(i, allFilterListIndexMap);
            }
        }
    }

    /**
     * Starts every filter at false, then sets true each id listed in the saved user filter under a
     * categoryid matching the category's id, ignoring case. Example: saved categoryid "a" with
     * range ["12"] marks key 12 of category "A" if that id exists; unknown ids are skipped.
     */
    private void initializeChildFilterListData() {
        try {
            reInitializedFilterListData();
            String jsonStr = PersistenceManager.getUserProductFilterDataFromPreferences();
            Gson gson = new Gson();
            ArrayList<GetUserProductFilterResponse.DataClass> dataClassList;
            try {
                // A null saved string makes Gson return null, so reading dataClass throws and the
                // catch falls back to an empty list, leaving all filters unselected; malformed
                // JSON takes the same path.
                GetUserProductFilterResponse user = gson.fromJson(jsonStr, GetUserProductFilterResponse.class);
                dataClassList = user.dataClass;
            } catch (Exception e) {
                dataClassList = new ArrayList<>();
                e.printStackTrace();
            }

            contentFiltersList = AppUtil.getDataFromJSON().innerObjects.contentFilterList;
            if (contentFiltersList != null && dataClassList != null && dataClassList.size() > 0) {
                for (int i = 0; i < selectedFiltersList.size(); i++) {
                    for (int j = 0; j < dataClassList.size(); j++) {
                        if (contentFiltersList.get(i).id.equalsIgnoreCase(dataClassList.get(j).categoryid)) {
                            for (int k = 0; k < dataClassList.get(j).range.size(); k++) {
                                for (Map.Entry<Integer, Boolean> entry : selectedFiltersList.get(i).entrySet()) {
                                    // Saved ids are strings, so keys are compared through their
                                    // string form; the break stops after the one matching key.
                                    if (String.valueOf(entry.getKey()).equalsIgnoreCase(dataClassList.get(j).range.get(k))) {
                                        selectedFiltersList.get(i).put(entry.getKey(), true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
