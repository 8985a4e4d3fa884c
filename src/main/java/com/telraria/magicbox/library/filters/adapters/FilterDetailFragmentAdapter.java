/*
 * Binds one filter group's options to grid cells, where each cell is a text button styled as
 * selected or unselected, and toggles that state when the cell is tapped. The group title chooses
 * where the state is kept. "Display" reads and writes FilterListActivity.displayDataMap by
 * position, "Resource Type" keeps a single choice in this group's map inside
 * FilterListActivity.selectedFiltersList, and any other title allows several choices in that map.
 * Positions reach map keys through getByIndex, which takes the key at that index in the map's
 * iteration order. Taps move a selection counter and check or uncheck
 * FilterDetailFragment.switchSelectAll against items.size(), and each binding of row 0 reseeds
 * that counter from the stored state.
 */
package com.telraria.magicbox.library.filters.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.library.filters.activities.FilterListActivity;
import com.telraria.magicbox.library.filters.fragments.FilterDetailFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <h1>
 *   "adapter for filter detail Fragment"
 * </h1>
 *
 */
public class FilterDetailFragmentAdapter extends BaseAdapter {


    /**
     * This field is static, so each new adapter replaces the activity for every instance. getView
     * and the click listener reach resources and the inflater service through it.
     */
    public static Activity mActivity;
    private static LayoutInflater inflater;
    /**
     * Index of this group's map in FilterListActivity.selectedFiltersList. Every lookup outside
     * the Display branches goes through it, so it must be a valid index into that list.
     */
    private int mainPosition = 0;

    private Set<Integer> abc = new HashSet<Integer>();
    /**
     * Positions currently shown as selected. Each add is guarded by a contains check, so a
     * position appears at most once, and checkSelectAll copies the list's size into the tap
     * counter.
     */
    private ArrayList<Integer> counterSelectedItem, tempData;
    /**
     * Count of selected items changed by taps and compared with items.size() to drive the
     * select-all switch; checkSelectAll seeds it from stored state.
     */
    private int counterSelectedItemOnClickable = 0;
    /**
     * Option labels, one cell per entry. The list's size is both the cell count and the target the
     * select-all checks compare against.
     */
    private ArrayList<String> items;
    /**
     * Compared exactly with "Display" and "Resource Type" to choose the storage and the selection
     * mode. Any other string means multi-select in the group map.
     */
    private String title;

    /**
     * Static state shared by all instances; FilterListActivity seeds resource_type when it opens,
     * so a choice survives switching between groups, and applies it as AppConstants.RESOURCE.
     */
    public static boolean resourceChecked = true;
    /**
     * Set to the tapped position when a resource type is picked. A tap that deselects leaves it
     * unchanged and clears resourceChecked instead.
     */
    public static int resource_type;


    /**
     * Constructor storing the filter items and the filter group they belong to.
     *
     */
    public FilterDetailFragmentAdapter(
            Activity activity,
            ArrayList<String> items,
            int mainPosition,
            String title) {
        mActivity = activity;
        this.items = items;
        // Starts empty and is filled from stored state as getView and checkSelectAll bind cells.
        this.counterSelectedItem = new ArrayList<>();
        this.mainPosition = mainPosition;
        this.title = title;
        inflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        tempData = new ArrayList<Integer>();
    }

    /**
     * Count the item buttons to generate the list.
     * @return number of items.
     */
    @Override
    public final int getCount() {
        AppLogs.e("Size : " + this.items.size());
        return items.size();
    }

    /**
     * getItem position.
     */
    @Override
    public final Object getItem(int position) {
        // Returns the label String. The position must lie within 0..items.size()-1, or the list
        // throws.
        return items.get(position);
    }

    /**
     * Returns the position as the item id.
     */
    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so an id does not stay with its option if items is reordered.
        return position;
    }

    /**
     * getView method get the all the button view layout.
     * @param view is the view of buttons.
     * @param position is the position of the item.
     * @param parent is the parent layout of buttons.
     * @return view of button.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final StudentGridItem holder;


        // A null view means no recycled cell is available, so a new cell is inflated and its
        // TextView is cached in a holder. Otherwise the cached holder is reused, and every style
        // below must be set again because the cell may still carry another option's highlight.
        if (view == null) {
            LayoutInflater linflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            view = linflater.inflate(R.layout.filter_list_item, null);
            holder = new StudentGridItem();
            holder.filterTextButton = (TextView) view.findViewById(R.id.textView_filter_textButton);


            /**
             * Keep the holder on the view for recycling.
             */
            view.setTag(holder);
        } else {
            holder = (StudentGridItem) view.getTag();
        }

        // Display state is keyed directly by position. The Boolean from get is unboxed, so every
        // position needs an entry. When the map is null, neither branch runs and the recycled
        // style is left as it was.
        if (title.equals("Display")) {
            if (FilterListActivity.displayDataMap != null && FilterListActivity.displayDataMap.get(position)) {
                AppLogs.d(" Display true ", position + " " + counterSelectedItem);
                if (!counterSelectedItem.contains(position)) {
                    counterSelectedItem.add(position);
                }

                holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.filter_page_selected_color));
                holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem_with_background);
            } else if (FilterListActivity.displayDataMap != null && !FilterListActivity.displayDataMap.get(position)) {
                AppLogs.d(" Display false ", position + " " + counterSelectedItem);
                if (counterSelectedItem.contains(position)) {
                    // Wrapping the position in an Integer picks remove(Object), which deletes by
                    // value. For example, [3, 1] minus Integer 1 gives [3], while remove(1) would
                    // delete index 1 and give [3] only by chance.
                    counterSelectedItem.remove(new Integer(position));
                }

                holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.filter_page_unselected_color));
                holder.filterTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhiteBackground));
                holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem);
            }
        } else if (title.equals("Resource Type")) {

            // The stored selection decides the highlight; resource_type and resourceChecked apply
            // only when no stored selection exists.
            if (FilterListActivity.selectedFiltersList != null && !FilterListActivity.selectedFiltersList.isEmpty()) {
                // Reads the flag stored under this position's key in the group map. After any
                // Resource Type tap, the click handler leaves at most one flag true, so at most
                // one cell is highlighted.
                if (FilterListActivity.selectedFiltersList.get(mainPosition).get(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), position))) {
                    holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.filter_page_selected_color));
                    holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem_with_background);
                } else {
                    holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.filter_page_unselected_color));
                    holder.filterTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhiteBackground));
                    holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem);
                }
            } else if (position == resource_type && resourceChecked) {
                holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.filter_page_selected_color));
                holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem_with_background);
            } else {
                holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.filter_page_unselected_color));
                holder.filterTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhiteBackground));
                holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem);
            }
        } else {
            if (FilterListActivity.selectedFiltersList.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    FilterListActivity.selectedFiltersList.get(mainPosition).put(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), i), false);
                }
            }

            if (!FilterListActivity.selectedFiltersList.isEmpty()) {
                if (!FilterListActivity.selectedFiltersList.get(mainPosition).isEmpty() && FilterListActivity.selectedFiltersList.get(mainPosition).get(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), position)) && !title.equals("Display") && !title.equals("Resource Type")) {
                    AppLogs.d("true ", position + " " + counterSelectedItem);
                    if (!counterSelectedItem.contains(position)) {
                        counterSelectedItem.add(position);
                    }

                    holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.filter_page_selected_color));
                    holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem_with_background);
                } else {
                    // The unselected style is applied explicitly because a recycled view may still
                    // show the selected style.
                    holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.filter_page_unselected_color));
                    holder.filterTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhiteBackground));
                    holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem);
                }
            }
        }

        // The label and a new listener are set on every bind because the view may be recycled. The
        // listener captures this call's position and holder, so a tap acts on the option the cell
        // currently shows.
        holder.filterTextButton.setText(String.valueOf(items.get(position)));
        holder.filterTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Display taps flip the position's entry in displayDataMap, move the tap counter
                // by one and restyle the cell in place.
                if (title.equals("Display") && !FilterListActivity.displayDataMap.get(position)) {
                    FilterListActivity.displayDataMap.put(position, true);

                    AppLogs.e(String.valueOf(FilterListActivity.displayDataMap.get(position)) + "before display");

                    counterSelectedItemOnClickable++;
                    if (!counterSelectedItem.contains(position)) {
                        counterSelectedItem.add(position);
                    }
                    holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.filter_page_selected_color));
                    holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem_with_background);
                } else if (title.equals("Display") && FilterListActivity.displayDataMap.get(position)) {
                    counterSelectedItemOnClickable--;
                    if (counterSelectedItem.contains(position)) {
                        counterSelectedItem.remove(new Integer(position));
                    }

                    FilterListActivity.displayDataMap.put(position, false);

                    holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.filter_page_unselected_color));
                    holder.filterTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhiteBackground));
                    holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem);
                }
                // Each condition below reads the stored flag before it tests the title, so the
                // group map lookup runs for Display taps as well. Any exception it throws lands in
                // the catch and skips the switch update.
                try {

                    if (FilterListActivity.selectedFiltersList != null) {

                        // Multi-select: a selected option is turned off and an unselected one is
                        // turned on, with the counter moved by one. For example, with 4 options
                        // and 3 on, tapping the fourth sets its flag and raises the counter to 4,
                        // and the check below turns the switch on.
                        if (FilterListActivity.selectedFiltersList.get(mainPosition).get(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), position)) && !title.equals("Display") && !title.equals("Resource Type")) {
                            counterSelectedItemOnClickable--;
                            if (counterSelectedItem.contains(position)) {
                                counterSelectedItem.remove(new Integer(position));
                            }

                            AppLogs.e(String.valueOf(FilterListActivity.selectedFiltersList.get(mainPosition).get(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), position))) + "before");

                            FilterListActivity.selectedFiltersList.get(mainPosition).put(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), position), false);

                            AppLogs.e(String.valueOf(FilterListActivity.selectedFiltersList.get(mainPosition).get(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), position))) + "after");

                            holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.filter_page_unselected_color));
                            holder.filterTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhiteBackground));
                            holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem);
                        } else if (!FilterListActivity.selectedFiltersList.get(mainPosition).get(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), position)) && !title.equals("Display") && !title.equals("Resource Type")) {
                            FilterListActivity.selectedFiltersList.get(mainPosition).put(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), position), true);
                            counterSelectedItemOnClickable++;
                            if (!counterSelectedItem.contains(position)) {
                                counterSelectedItem.add(position);
                            }
                            holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.filter_page_selected_color));
                            holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem_with_background);
                        } else if (FilterListActivity.selectedFiltersList.get(mainPosition).get(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), position)) && title.equals("Resource Type")) {

                            // Every flag is cleared first, so tapping the chosen option leaves
                            // nothing selected. Setting resourceChecked to false stops the
                            // resource_type fallback from highlighting the option again, and
                            // notifyDataSetChanged redraws the other visible cells from the
                            // cleared flags.
                            for (int i = 0; i < getCount(); i++) {
                                FilterListActivity.selectedFiltersList.get(mainPosition).put(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), i), false);
                            }

                            AppLogs.e(String.valueOf(FilterListActivity.selectedFiltersList.get(mainPosition).get(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), position))) + " r before");

                            FilterListActivity.selectedFiltersList.get(mainPosition).put(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), position), false);

                            AppLogs.e(String.valueOf(FilterListActivity.selectedFiltersList.get(mainPosition).get(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), position))) + " r after");

                            holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.filter_page_unselected_color));
                            holder.filterTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.colorWhiteBackground));
                            holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem);

                            resourceChecked = false;

                            notifyDataSetChanged();
                        } else if (!FilterListActivity.selectedFiltersList.get(mainPosition).get(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), position)) && title.equals("Resource Type")) {
                            // Clearing every flag and then setting only the tapped one makes the
                            // choice exclusive. notifyDataSetChanged is needed because the
                            // previously highlighted cell is a different view that this listener
                            // cannot restyle directly.
                            for (int i = 0; i < getCount(); i++) {
                                FilterListActivity.selectedFiltersList.get(mainPosition).put(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), i), false);
                            }

                            FilterListActivity.selectedFiltersList.get(mainPosition).put(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), position), true);

                            resource_type = position;
                            resourceChecked = true;

                            holder.filterTextButton.setTextColor(mActivity.getResources().getColor(R.color.filter_page_selected_color));
                            holder.filterTextButton.setBackgroundResource(R.drawable.border_griditem_with_background);

                            notifyDataSetChanged();

                        }
                    }
                    // Resource Type taps never move the counter, so for that group only the seeded
                    // value decides this test. The flag is set to the opposite of the switch state
                    // before setChecked runs, and the switch is driven both ways here.
                    if (counterSelectedItemOnClickable == items.size()) {
                        AppConstants.SwitchStateDisable = false;
                        FilterDetailFragment.switchSelectAll.setChecked(true);
                    } else {
                        AppConstants.SwitchStateDisable = true;
                        FilterDetailFragment.switchSelectAll.setChecked(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Runs whenever the adapter binds row 0, so the counter and the select-all switch are
        // resynced from storage at those times rather than only once.
        if (position == 0) {
            checkSelectAll();
        }
        return view;
    }

    /**
     * To get the key stored at an index of Map data.
     * @param map_data is the hashmap of selected displayed filter.
     * @param index is the index of displayed filter.
     * @return key at that index.
     */
    public int getByIndex(Map<Integer, Boolean> map_data, int index) {
        // The index-th key in the map's keySet iteration order is turned back into an int through
        // its string form. For example, keys iterated as 3, 7, 9 give 7 for index 1. The map must
        // hold more keys than the index, or the array access throws.
        return Integer.parseInt(map_data.keySet().toArray()[index].toString());
    }

    /**
     * View holder of a filter item.
     */
    public class StudentGridItem {
        /**
         * Caches the cell's TextView so recycled views skip findViewById.
         */
        TextView filterTextButton;
    }


    /**
     * Syncs the selected items and checks the select all switch when every item is selected.
     */
    private void checkSelectAll() {

        // Walks every position and rebuilds counterSelectedItem from stored flags, then copies its
        // size into the tap counter. Any exception stops the walk and leaves the counter at its
        // last value.
        try {

            for (int i = 0; i < items.size(); i++) {


                if (title.equals("Display")) {
                    if (FilterListActivity.displayDataMap != null && FilterListActivity.displayDataMap.get(i)) {
                        AppLogs.d(" Display true ", i + " " + counterSelectedItem);
                        if (!counterSelectedItem.contains(i)) {
                            counterSelectedItem.add(i);
                        }

                    } else if (FilterListActivity.displayDataMap != null && !FilterListActivity.displayDataMap.get(i)) {
                        AppLogs.d(" Display false ", i + " " + counterSelectedItem);
                        if (counterSelectedItem.contains(i)) {
                            counterSelectedItem.remove(new Integer(i));
                        }
                    }
                    // This is assigned on every pass, so after the loop it equals the number of
                    // Display positions flagged true. The switch is never touched on this path.
                    counterSelectedItemOnClickable = counterSelectedItem.size();
                } else {
                    if (FilterListActivity.selectedFiltersList.isEmpty()) {
                        for (int j = 0; j < items.size(); j++) {
                            FilterListActivity.selectedFiltersList.get(mainPosition).put(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), 0), false);
                        }
                    }

                    // For Resource Type the title tests in the condition are false, so every
                    // position is removed and the counter ends at 0.
                    if (!FilterListActivity.selectedFiltersList.isEmpty()) {
                        if (!FilterListActivity.selectedFiltersList.get(mainPosition).isEmpty() && FilterListActivity.selectedFiltersList.get(mainPosition).get(getByIndex(FilterListActivity.selectedFiltersList.get(mainPosition), i)) && !title.equals("Display") && !title.equals("Resource Type")) {
                            AppLogs.d("true ", i + " " + counterSelectedItem);
                            if (!counterSelectedItem.contains(i)) {
                                counterSelectedItem.add(i);
                            }

                        } else {
                            if (counterSelectedItem.contains(i)) {
                                counterSelectedItem.remove(new Integer(i));
                            }
                        }
                    }


                    // Runs on every pass and can only check the switch; when not all options are
                    // selected the switch keeps its state. For example, with 5 options and the
                    // flags at indexes 0 and 2 true, the list ends as [0, 2], the counter as 2,
                    // and the switch is left untouched.
                    if (counterSelectedItem.size() == items.size()) {
                        FilterDetailFragment.switchSelectAll.setChecked(true);
                        counterSelectedItemOnClickable = counterSelectedItem.size();
                    } else {
                        counterSelectedItemOnClickable = counterSelectedItem.size();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
