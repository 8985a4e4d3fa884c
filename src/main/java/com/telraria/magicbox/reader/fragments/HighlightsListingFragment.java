/*
 * Shows the reader's highlights in a list. A tap closes this screen and then sends the reader to
 * that highlight. onCreateView inflates the layout and calls init, which fetches the shared reader
 * activity, finds the list and empty-text views and builds the adapter. These are held in static
 * fields that onDestroyView clears. If a visibility hint arrives before the view is built, init
 * also selects the highlight option in the reader menu and shows the toggle layout.
 */
package com.telraria.magicbox.reader.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivityTemp;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderMenuHelper1;
import com.telraria.magicbox.reader.adapters.MyNotesListViewAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class HighlightsListingFragment extends Fragment {
    public static MyNotesListViewAdapter myNotesListViewAdapter;
    public static ListView listViewHighlights;
    public static FrameLayout view;
    public static TextView noHighlights;
    public static ReaderLaunchActivity readerAct;
    public MyNotesTabsActivityTemp myNotesTabsActivity;
    /**
     * Set to true by setUserVisibleHint, which never sets it back to false; init reads it.
     */
    public boolean isVisibleFragment = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AppLogs.e("visible  HighlightsListing" + isVisibleToUser);
        if (isVisibleToUser)
            isVisibleFragment = true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (FrameLayout) inflater.inflate(R.layout.fragment_two, container, false);
        init();
        listViewHighlights.setAdapter(myNotesListViewAdapter);
        listViewHighlights.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Copies the static reference into a local before finish() runs, because
                // onDestroyView can null the static field before the delayed task executes.
                final ReaderLaunchActivity readerAct = HighlightsListingFragment.readerAct;
                // Posted 500 ms ahead on this thread's Handler, so finish() below takes effect
                // before the reader is moved.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The tapped row position is used directly as the index into
                            // annoArray.
                            JSONObject jsonObject = readerAct.annoArray.getJSONObject(i);
                            if (readerAct.isReflowable) {
                                // object_id is one-based: an object_id of 5 gives page index 4,
                                // and a missing object_id reads as 0 and gives -1.
                                int pageIdx = jsonObject.optInt("object_id") - 1;
                                // When the annotation is already on the shown page, only the web
                                // view is asked to scroll to it; the JSON object is written into
                                // the script as a literal argument.
                                if (readerAct.getCurrentFragment().pageIndex == pageIdx) {
                                    readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:" +
                                            "getOffsetForAnnotation(" + jsonObject + ");");
                                } else {
                                    // Stores the target annotation on the reader before the page
                                    // change, so the reader holds it while it moves.
                                    readerAct.moveToAnnoObj = jsonObject;
                                    readerAct.moveToPage(pageIdx);
                                    readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:" +
                                            "getOffsetForAnnotation(" + jsonObject + ");");
                                }
                            } else {
                                // Fixed-layout books only change page, with no offset lookup in
                                // the web view.
                                int pageIdx = jsonObject.optInt("object_id") - 1;
                                readerAct.moveToPage(pageIdx);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the statics only while they still belong to this fragment's view, so a newer
        // instance that has replaced them keeps its references.
        if (view != null && view == getView()) {
            myNotesListViewAdapter = null;
            listViewHighlights = null;
            view = null;
            noHighlights = null;
            readerAct = null;
        }
    }

    /**
     * Needs view to be inflated first, since both lookups search it. myNotesTabsActivity is passed
     * as it stands, so it must be assigned before onCreateView for the adapter to receive it.
     */
    public void init() {
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        listViewHighlights = (ListView) view.findViewById(R.id.listView_highlights);
        noHighlights = (TextView) view.findViewById(R.id.textView_no_highlights);
        myNotesListViewAdapter = new MyNotesListViewAdapter(readerAct, myNotesTabsActivity);
        if (isVisibleFragment) {
            ReaderMenuHelper1.setHighlightOption(readerAct);
            MyNotesTabsActivityTemp.mToggleLayout.setVisibility(View.VISIBLE);
        }
    }
}
