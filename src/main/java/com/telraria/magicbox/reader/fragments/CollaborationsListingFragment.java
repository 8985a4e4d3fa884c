/*
 * Lists entries of the nuclei response in a tab and, on a tap, closes the hosting activity and
 * moves the reader to the entry's page. The page comes from
 * ReaderLaunchActivity.parseNucleiServiceResponce1 at the tapped position, whose page reference is
 * 1-based. Views and the activity reference are kept in static fields. init fills them after
 * inflation, and onDestroyView clears them.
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
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.reader.activities.MyNotesTabsActivityTemp;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderMenuHelper1;
import com.telraria.magicbox.reader.adapters.NucleiListAdapter;

public class CollaborationsListingFragment extends Fragment implements WebServiceListener {
    public static ListView listViewCollaborations;
    public static TextView noCollaborationsText;
    public static NucleiListAdapter nucleiListAdapter;
    public static FrameLayout view;
    public static ReaderLaunchActivity readerAct;

    /**
     * Only ever set to true, so once shown the tab applies its menu state on each later view
     * creation.
     */
    public boolean isVisibleFragment = false;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AppLogs.e("visible  CollaborationListing" + isVisibleToUser);
        if (isVisibleToUser) {
            isVisibleFragment = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = (FrameLayout) inflater.inflate(R.layout.fragment_two, container, false);

        // Must follow the inflate above, because init looks up its views inside view.
        init();

        listViewCollaborations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {

                // Captured in a local because finishing the activity can lead onDestroyView to
                // null the static readerAct before the delayed Runnable runs.
                final ReaderLaunchActivity act = readerAct;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // For example, a page reference of "12" moves to index 11. A null or
                            // non-numeric reference, or a bad position, is printed and ignored.
                            int pageNum = Integer.parseInt(ReaderLaunchActivity.parseNucleiServiceResponce1.get(pos).getPageref());
                            pageNum -= 1;
                            act.moveToPage(pageNum);
                        } catch (Exception e) {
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
        // The fields are static and shared, so they are cleared only if they still belong to this
        // instance's view. A newer instance that has already replaced them keeps its references.
        if (view != null && view == getView()) {
            listViewCollaborations = null;
            noCollaborationsText = null;
            nucleiListAdapter = null;
            view = null;
            readerAct = null;
        }
    }

    public void init() {
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        listViewCollaborations = (ListView) view.findViewById(R.id.listView_highlights);
        noCollaborationsText = (TextView) view.findViewById(R.id.textView_no_highlights);
        // When the tab is visible at creation, the nuclei menu option is applied and the shared
        // toggle layout is hidden, the reverse of the bookmarks tab.
        if (isVisibleFragment){
            ReaderMenuHelper1.setNucleiOption(readerAct);
            MyNotesTabsActivityTemp.mToggleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onServiceBegin(int webserviceId) {

    }

    @Override
    public void onServiceSuccess(MasterResponse masterResponse, int webserviceId) {

    }

    @Override
    public void onServiceError(String title, int resId, int webserviceId) {

    }

    @Override
    public void onValidationError(ValidationError[] errors, int webserviceId) {

    }

}
