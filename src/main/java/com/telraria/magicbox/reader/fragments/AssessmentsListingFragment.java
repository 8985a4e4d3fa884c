/*
 * Shows the reader's assessments in a tab and moves the reader to an assessment's page when a row
 * is tapped. onCreateView inflates the layout into the static view. init then finds the list and
 * the empty-state text in it and takes the shared ReaderLaunchActivity. The click handler finishes
 * the hosting activity before the page move runs. The static fields are shared by all instances of
 * the class.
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
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ReaderMenuHelper1;
import com.telraria.magicbox.reader.adapters.AssessmentAdapter;

public class AssessmentsListingFragment extends Fragment implements WebServiceListener {
    public static ListView listViewAssessments;
    public static TextView noAssessmentsText;
    public static AssessmentAdapter assessmentsListViewAdapter;
    public static FrameLayout view;
    public static ReaderLaunchActivity readerAct;
    /**
     * Only ever set to true, so once the tab has been shown, each later view creation applies the
     * menu option.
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


        listViewAssessments.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {

                // The hosting activity finishes at once, and 500 ms later this runs against the
                // reader activity. For example, a pageNum of "5" becomes index 4 for moveToPage. A
                // missing or non-numeric value, or a bad position, is printed and the tap does
                // nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int pageNum = Integer.parseInt(readerAct.assessmentData.get(pos).getString("pageNum"));
                            pageNum -= 1;
                            readerAct.moveToPage(pageNum);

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

    public void init() {
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        listViewAssessments = (ListView) view.findViewById(R.id.listView_highlights);
        noAssessmentsText = (TextView) view.findViewById(R.id.textView_no_highlights);
        // setUserVisibleHint can arrive before the view exists. This check applies the assessment
        // menu option at creation if the tab was already visible.
        if (isVisibleFragment)
            ReaderMenuHelper1.setAssessmentOption(readerAct);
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
