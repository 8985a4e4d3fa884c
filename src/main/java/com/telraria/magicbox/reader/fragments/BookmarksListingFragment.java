/*
 * Lists the reader's bookmarks in a tab and, when one is tapped, closes the hosting activity and
 * takes the reader to the bookmarked page. Each row position indexes readerAct.annoArray, whose
 * object_id holds a 1-based page number. Reflowable books also pass the annotation to the page's
 * web view through getOffsetForAnnotation, while fixed-layout books only change page. init must
 * run after inflation, and it creates the adapter that onCreateView then attaches.
 */
package com.telraria.magicbox.reader.fragments;

import android.content.res.Configuration;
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

public class BookmarksListingFragment extends Fragment {
    public static ListView listViewBookmarks;
    public static TextView noBookmarks;
    public static MyNotesListViewAdapter myNotesListViewAdapter;
    public static ReaderLaunchActivity readerAct;
    public FrameLayout view;
    /**
     * Only ever set to true, so after the first time the tab is shown, every view creation applies
     * the bookmark menu state.
     */
    public boolean isVisibleFragment = false;
    public MyNotesTabsActivityTemp myNotesTabsActivity;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AppLogs.e("visible BookMark" + isVisibleToUser);
        if (isVisibleToUser) {
            isVisibleFragment = true;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = (FrameLayout) inflater.inflate(R.layout.fragment_one, container, false);

        init();

        listViewBookmarks.setAdapter(myNotesListViewAdapter);
        listViewBookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int pos, long arg3) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs 500 ms after the tap, once finish has been requested.
                            // getJSONObject throws for a position outside annoArray; the error is
                            // printed and ignored.
                            JSONObject jsonObject = readerAct.annoArray.getJSONObject(pos);

                            if (readerAct.isReflowable) {
                                // optInt yields 0 when object_id is missing, giving page index -1.
                                // For example, object_id 3 gives index 2.
                                int pageIndex = jsonObject.optInt("object_id");
                                pageIndex -= 1;
                                // When the current page already matches, only the scroll to the
                                // annotation is needed. The JSON object's text is inlined as the
                                // script's argument.
                                if (readerAct.getCurrentFragment().pageIndex == pageIndex) {

                                    readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:getOffsetForAnnotation(" + jsonObject + ");");

                                } else {
                                    // Otherwise the annotation is stored on the activity as
                                    // moveToAnnoObj before the page changes. The script is then
                                    // sent to whichever fragment is current right after
                                    // moveToPage.
                                    readerAct.moveToAnnoObj = jsonObject;
                                    readerAct.moveToPage(pageIndex);
                                    readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:getOffsetForAnnotation(" + jsonObject + ");");
                                }
                            } else {
                                int pageNum = jsonObject.optInt("object_id");
                                pageNum -= 1;

                                jsonObject.optString("transactionId");

                                readerAct.moveToPage(pageNum);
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void init() {
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        listViewBookmarks = (ListView) view.findViewById(R.id.listView_bookmarks);
        noBookmarks = (TextView) view.findViewById(R.id.textView_no_bookmarks);
        // A new adapter is built on every view creation. It replaces the static one shared across
        // instances.
        myNotesListViewAdapter = new MyNotesListViewAdapter(readerAct, myNotesTabsActivity);

        // Showing the bookmarks tab reveals the shared toggle layout, which the collaborations tab
        // hides.
        if (isVisibleFragment){
            ReaderMenuHelper1.setBookmarksOption(readerAct);
            MyNotesTabsActivityTemp.mToggleLayout.setVisibility(View.VISIBLE);
        }
    }

}
