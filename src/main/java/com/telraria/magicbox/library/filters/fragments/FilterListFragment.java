/*
 * Lists the filter category titles for the user to pick from: "Display" first, followed by the
 * titles from the filter response, with "Resource Type" left out for students and individual
 * learners. The hosting activity must implement Callbacks, and each click passes the chosen title
 * through it; a no-op callback stands in while the fragment is detached. The list uses single
 * choice, and the checked row is restored from saved state.
 */
package com.telraria.magicbox.library.filters.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.filters.model.FilterResponse;

import java.util.ArrayList;

/**
 * A list fragment representing the list of filter titles. The selected
 * item is given an 'activated' state.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class FilterListFragment extends ListFragment {

    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    ArrayList<FilterResponse.InnerObjects.ContentFilterList> contentFiltersList;
    ArrayList<String> filterTitleList;
    /**
     * Row checked in onActivityCreated; it is read from the saved bundle and defaults to 0, and
     * clicks do not change it.
     */
    int mCurCheckPosition = 0;
    private int resourceCount = 0;
    /**
     * Starts as the no-op callback, so a click before attach reports to nothing.
     */
    private Callbacks mCallbacks = sDummyCallbacks;

    /**
     * The current activated item position.
     */
    private int mActivatedPosition = ListView.INVALID_POSITION;
    private static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onItemSelected(String id) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterTitleList = new ArrayList<String>();
        // When the response is empty, the list stays empty and does not contain "Display" either.
        FilterResponse response = AppUtil.getDataFromJSON();
        if (!AppUtil.isObjectEmpty(response)) {
            contentFiltersList = response.innerObjects.contentFilterList;
            filterTitleList.add("Display");
            if (contentFiltersList != null) {
                for (int i = 0; i < contentFiltersList.size(); i++) {
                    // Keeps every title except "Resource Type", which is kept only when the user
                    // is neither a student nor an individual learner.
                    if (!contentFiltersList.get(i).title.equals("Resource Type")
                            || (!LoginDetailsManager.isStudent() && !LoginDetailsManager.isIndividualLearner()))
                        filterTitleList.add(contentFiltersList.get(i).title);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activated layout lets the checked row show as highlighted.
        setListAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1,
                android.R.id.text1, filterTitleList));
        if (savedInstanceState != null)
            mCurCheckPosition = savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION, 0);

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemChecked(mCurCheckPosition, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The key is only present after onSaveInstanceState wrote it, which happens only while
        // mActivatedPosition is valid.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            setActivatedPosition(savedInstanceState
                    .getInt(STATE_ACTIVATED_POSITION));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach time, so the cast below cannot fail.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clicks after detach go to the no-op callback instead of the detached activity.
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position,
                                long id) {
        super.onListItemClick(listView, view, position, id);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(position, true);
        // Row 0 is always "Display" when the list is filled, so the literal matches the title at
        // that row.
        if (position == 0) {
            mCallbacks.onItemSelected("Display");
        } else {
            mCallbacks
                    .onItemSelected(this.filterTitleList.get(position));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mActivatedPosition != ListView.INVALID_POSITION) {
            // Writes mCurCheckPosition, not mActivatedPosition, and only when an activated
            // position has been set.
            outState.putInt(STATE_ACTIVATED_POSITION, mCurCheckPosition);
        }
    }

    public void setActivateOnItemClick(boolean activateOnItemClick) {
        getListView().setChoiceMode(
                activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
                        : ListView.CHOICE_MODE_NONE);
    }

    private void setActivatedPosition(int position) {
        // INVALID_POSITION clears the row that was last activated instead of checking a new one.
        if (position == ListView.INVALID_POSITION) {
            getListView().setItemChecked(mActivatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        mActivatedPosition = position;
    }

    public interface Callbacks {
        public void onItemSelected(String name);
    }

}
