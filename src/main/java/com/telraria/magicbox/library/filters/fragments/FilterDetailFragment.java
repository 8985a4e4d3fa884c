/*
 * Shows the options of one filter category as a grid, with a switch that selects or clears all of
 * them at once. onCreateView reads the category title from the "filter_key_item" argument, and
 * init finds the views, sets the column count and calls getFiltersData, which loads the filter
 * response and finds the category with that title and its index. The option names of that category
 * go to the adapter; for "Display" they come from a string array resource instead. A manual toggle
 * of the switch writes true or false for every option into the activity's shared
 * selectedFiltersList entry at the category's index.
 */
package com.telraria.magicbox.library.filters.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.filters.activities.FilterListActivity;
import com.telraria.magicbox.library.filters.adapters.FilterDetailFragmentAdapter;
import com.telraria.magicbox.library.filters.model.FilterResponse;
import com.telraria.magicbox.library.filters.utils.DummyContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FilterDetailFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    HashMap<Integer, Boolean> stateOfItems = new HashMap<Integer, Boolean>();
    /**
     * Set by getDataItemsForPopulateGridView to the option list of the last category whose id
     * matched.
     */
    ArrayList<FilterResponse.InnerObjects.ContentFilterList.FilterList> filterListName;
    ArrayList<FilterResponse.InnerObjects.ContentFilterList> contentFiltersList;
    /**
     * Category whose title matches the argument; stays null when the response is empty or no title
     * matches.
     */
    FilterResponse.InnerObjects.ContentFilterList filterList;
    private GridView gridView;
    private FilterDetailFragmentAdapter adapter;
    /**
     * Option names shown in the grid; its size also bounds the select-all loops in
     * onCheckedChanged.
     */
    private ArrayList<String> data = new ArrayList<>();
    private View rootView;
    /**
     * Static, so it holds the switch of the most recently created instance; init() overwrites it
     * each time, and it is cleared when that instance's view is destroyed.
     */
    public static Switch switchSelectAll;
    /**
     * Static, so it is shared by all instances; set on each manual toggle of the switch.
     */
    public static boolean isSelectAll;
    private String title;
    /**
     * Index of the matched category in contentFiltersList, used as the index into
     * selectedFiltersList; stays 0 when nothing matched.
     */
    private int mainFilterListPosition;

    private DummyContent.DummyItem mItem;
    String[] displayArray;

    public FilterDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_filter_detail_gridview, container, false);
        // The fragment must be created with an arguments Bundle holding "filter_key_item"; title
        // is compared with equals below, so a missing value throws.
        title = getArguments().getString("filter_key_item");

        // Three null entries that are only replaced in the "Display" branch.
        displayArray = new String[3];
        // Must run after inflation because it looks up views in rootView; it also fills filterList
        // and contentFiltersList, which the checks below depend on.
        init();

        if (filterList != null) {
            if (title.equals("Resource Type")) {
                switchSelectAll.setVisibility(View.INVISIBLE);
            }
            data = getDataItemsForPopulateGridView(contentFiltersList, filterList.id);
        } else if (title.equals("Display")) {
            data.clear();
            if ((FilterListActivity.FromWhichFragmentToCallFilterListActivity != null)
                    && (FilterListActivity.FromWhichFragmentToCallFilterListActivity.equalsIgnoreCase("Explore"))) {
                displayArray = getResources().getStringArray(
                        R.array.filter_display_explore);
            } else {
                displayArray = getResources().getStringArray(
                        R.array.filter_display);
            }
            switchSelectAll.setVisibility(View.INVISIBLE);
            for (int i = 0; i < displayArray.length; i++) {
                data.add(displayArray[i]);
            }
        } else {
            if (title.equals("Resource Type")) {
                switchSelectAll.setVisibility(View.INVISIBLE);

            }
        }
        adapter = new FilterDetailFragmentAdapter(getActivity(), data, mainFilterListPosition, title);
        gridView.setAdapter(adapter);


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the static field only if it still points to this instance's switch, so a switch
        // set by a newer instance's init is kept.
        if (rootView != null && switchSelectAll == rootView.findViewById(R.id.switch_select_all)) {
            switchSelectAll = null;
        }
        super.onDestroyView();
    }

    /**
     * Collects option names from every category whose id equals filterId, ignoring case. For
     * example, if the category at index 2 has id "7" and options "A" and "B", the result is ["A",
     * "B"]; with no match the result is empty.
     */
    private ArrayList<String> getDataItemsForPopulateGridView(
            ArrayList<FilterResponse.InnerObjects.ContentFilterList> contentFilterList,
            String filterId) {

        ArrayList<String> dataList = new ArrayList<>();
        for (int temp = 0; temp < contentFilterList.size(); temp++) {
            if ((filterId.equalsIgnoreCase(contentFilterList.get(temp).id))) {
                filterListName = contentFilterList.get(temp).filterLists;
                for (int k = 0; k < filterListName.size(); k++) {
                    dataList.add(filterListName.get(k).name);
                }
            }
        }
        return dataList;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        boolean switchButton;
        // isPressed separates a touch by the user from setChecked calls made in code, which also
        // reach this listener.
        if (buttonView.isPressed()) {
            FilterListActivity activity = (FilterListActivity) getActivity();
            // "Display" options are never bulk-selected
            if (title.equals("Display")) {
                switchButton = false;
            } else {
                switchButton = isChecked;
            }
            if (switchButton) {
                isSelectAll = true;
                // Only emptiness is checked, so selectedFiltersList must have an entry at
                // mainFilterListPosition.
                if (!FilterListActivity.selectedFiltersList.isEmpty()) {
                    // Marks the i-th key of the category's map for each grid row; for example,
                    // with 3 rows the keys at positions 0, 1 and 2 become true. The map needs at
                    // least data.size() keys.
                    for (int i = 0; i < data.size(); i++) {
                        FilterListActivity.selectedFiltersList.get(mainFilterListPosition)
                                .put(getByIndex(FilterListActivity.selectedFiltersList.get(mainFilterListPosition), i), true);
                    }
                }
                switchSelectAll.setChecked(true);
                adapter.notifyDataSetChanged();
                AppLogs.e("Select All Filter Selectors --- " + mainFilterListPosition);
            } else {
                isSelectAll = false;
                for (int i = 0; i < data.size(); i++) {
                    if (!FilterListActivity.selectedFiltersList.isEmpty())
                        FilterListActivity.selectedFiltersList.get(mainFilterListPosition)
                                .put(getByIndex(FilterListActivity.selectedFiltersList.get(mainFilterListPosition), i), false);
                }
                // Both branches uncheck the switch; the only difference is that the shared
                // SwitchStateDisable flag is flipped on each pass.
                if (AppConstants.SwitchStateDisable) {
                    switchSelectAll.setChecked(false);
                    AppConstants.SwitchStateDisable = false;
                } else if (!AppConstants.SwitchStateDisable) {
                    switchSelectAll.setChecked(false);
                    AppConstants.SwitchStateDisable = true;
                }
                adapter.notifyDataSetChanged();
                AppLogs.e("Unselect All Filter Selectors");
            }
        }
    }

    public void init() {
        gridView = (GridView) rootView.findViewById(R.id.grid_view);
        switchSelectAll = (Switch) rootView.findViewById(R.id.switch_select_all);
        switchSelectAll.setOnCheckedChangeListener(this);
        // The portrait_only resource gives one column; otherwise the grid uses two.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            gridView.setNumColumns(1);
        } else {
            gridView.setNumColumns(2);
        }
        getFiltersData();
    }

    /**
     * Does nothing when the response is empty. The break keeps the first category whose title
     * matches the argument, ignoring case.
     */
    private void getFiltersData() {

        FilterResponse response = AppUtil.getDataFromJSON();
        if (!AppUtil.isObjectEmpty(response)) {
            contentFiltersList = response.innerObjects.contentFilterList;
            if (contentFiltersList != null) {
                for (int temp = 0; temp < contentFiltersList.size(); temp++) {
                    if (contentFiltersList.get(temp).title.equalsIgnoreCase(getArguments().getString("filter_key_item"))) {
                        filterList = contentFiltersList.get(temp);
                        mainFilterListPosition = temp;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the key at position index in the map's iteration order, for example keys iterating
     * 10, 11, 12 with index 1 give 11. An index at or past the map's size throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getByIndex(Map<Integer, Boolean> selectedFiltersList, int index) {
        return Integer.parseInt(selectedFiltersList.keySet().toArray()[index].toString());
    }
}
