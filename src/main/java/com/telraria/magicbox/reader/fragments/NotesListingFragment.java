/*
 * Lists the reader's notes. A tap closes this screen, moves the reader to the note's page and, for
 * fixed-layout books, opens that note in the editor. Views, adapter and reader activity are held
 * in static fields set by init during onCreateView, which lets the static openNote reach the
 * reader without an instance. openNote finds the note by transactionId in the current page
 * fragment's note arrays, choosing them by note type and by whether contentInfo2 is present. It
 * opens the editor only on a match.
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

public class NotesListingFragment extends Fragment {
    public static MyNotesListViewAdapter myNotesListViewAdapter;
    public static ListView listViewNotes;
    public static FrameLayout view;
    public static TextView noNotes;
    public static ReaderLaunchActivity readerAct;
    public MyNotesTabsActivityTemp myNotesTabsActivity;
    /**
     * setUserVisibleHint only ever sets this to true; init reads it to decide whether to set up
     * the menu.
     */
    public boolean isFragmentVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AppLogs.e("visible Notes" + isVisibleToUser);
        if (isVisibleToUser)
            isFragmentVisible = true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (FrameLayout) inflater.inflate(R.layout.fragment_three, container, false);
        init();
        listViewNotes.setAdapter(myNotesListViewAdapter);
        listViewNotes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Posted 500 ms ahead so that finish() below takes effect before the reader is
                // moved and the note opened.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The tapped row position is used directly as the index into
                            // annoArray.
                            JSONObject jsonObject = readerAct.annoArray.getJSONObject(i);
                            if (readerAct.isReflowable) {
                                // object_id is one-based: an object_id of 12 gives page index 11,
                                // and a missing one reads as 0 and gives -1.
                                int pageIdx = jsonObject.optInt("object_id") - 1;
                                // On the current page only the web view is asked to scroll; the
                                // JSON object is inlined as a script literal.
                                if (readerAct.getCurrentFragment().pageIndex == pageIdx) {
                                    readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:" +
                                            "getOffsetForAnnotation(" + jsonObject + ");");
                                } else {
                                    // Stores the target annotation on the reader before
                                    // moveToPage, so the reader holds it for the page it lands on.
                                    readerAct.moveToAnnoObj = jsonObject;
                                    readerAct.moveToPage(pageIdx);
                                    readerAct.getCurrentFragment().readerWebView.loadUrl("javascript:" +
                                            "getOffsetForAnnotation(" + jsonObject + ");");
                                }
                            } else {
                                int pageIdx = jsonObject.optInt("object_id") - 1;
                                // optString returns an empty string when transactionId is absent,
                                // and openNote then searches nothing and opens no editor.
                                String noteTransactionId = jsonObject.optString("transactionId");
                                // openNote searches the arrays of whatever getCurrentFragment()
                                // returns when it runs, so the page change comes first.
                                readerAct.moveToPage(pageIdx);
                                openNote(noteTransactionId, jsonObject.optString("type_id"));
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

    /**
     * Static so it can run without a fragment instance, but it depends on init having set
     * readerAct. In each array the first entry whose transactionId equals the id wins. An entry
     * without transactionId throws, is logged and is skipped. Types other than "12" and "3" match
     * nothing, so toUpdateNoteObj stays null and no editor opens.
     */
    public static void openNote(String noteTransactionId, String type) {
        ReaderFragment currentFragment = readerAct.getCurrentFragment();

        // Cleared first so a match left from an earlier call cannot open the editor for this
        // id. An empty id skips the search and so opens nothing.
        readerAct.toUpdateNoteObj = null;
        if (!noteTransactionId.equals("")) {
            // With contentInfo2 present, each type has two arrays to search, and the second is
            // searched only when the first found nothing.
            if (currentFragment.contentInfo2 != null) {
                // Type "12" tries onTapNotesArray first, then onTapNotes2Array.
                if (type.equals("12")) {
                    for (int notesIdx = 0; notesIdx < currentFragment.onTapNotesArray.length(); notesIdx++) {
                        try {
                            JSONObject jsonObject = currentFragment.onTapNotesArray.getJSONObject(notesIdx);
                            if (jsonObject.getString("transactionId").equals(noteTransactionId)) {
                                readerAct.toUpdateNoteObj = jsonObject;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached when the first loop ends without a match, for example when an id is
                    // absent from onTapNotesArray.
                    if (readerAct.toUpdateNoteObj == null) {
                        for (int notesIdx = 0; notesIdx < currentFragment.onTapNotes2Array.length(); notesIdx++) {
                            try {
                                JSONObject jsonObject = currentFragment.onTapNotes2Array.getJSONObject(notesIdx);
                                if (jsonObject.getString("transactionId").equals(noteTransactionId)) {
                                    readerAct.toUpdateNoteObj = jsonObject;
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (type.equals("3")) {
                    for (int notesIdx = 0; notesIdx < currentFragment.notes2Array.length(); notesIdx++) {
                        try {
                            JSONObject jsonObject = currentFragment.notes2Array.getJSONObject(notesIdx);
                            if (jsonObject.getString("transactionId").equals(noteTransactionId)) {
                                readerAct.toUpdateNoteObj = jsonObject;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (readerAct.toUpdateNoteObj == null) {
                        for (int notesIdx = 0; notesIdx < currentFragment.notesArray.length(); notesIdx++) {
                            try {
                                JSONObject jsonObject = currentFragment.notesArray.getJSONObject(notesIdx);
                                if (jsonObject.getString("transactionId").equals(noteTransactionId)) {
                                    readerAct.toUpdateNoteObj = jsonObject;
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // Without contentInfo2, only one array per type is searched: onTapNotesArray for
                // "12" and notesArray for "3".
                if (type.equals("12")) {
                    for (int notesIdx = 0; notesIdx < currentFragment.onTapNotesArray.length(); notesIdx++) {
                        try {
                            JSONObject jsonObject = currentFragment.onTapNotesArray.getJSONObject(notesIdx);
                            if (jsonObject.getString("transactionId").equals(noteTransactionId)) {
                                readerAct.toUpdateNoteObj = jsonObject;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (type.equals("3")) {
                    for (int notesIdx = 0; notesIdx < currentFragment.notesArray.length(); notesIdx++) {
                        try {
                            JSONObject jsonObject = currentFragment.notesArray.getJSONObject(notesIdx);
                            if (jsonObject.getString("transactionId").equals(noteTransactionId)) {
                                readerAct.toUpdateNoteObj = jsonObject;
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Opens the editor only when one of the searches stored a match; otherwise nothing is
        // opened.
        if (readerAct.toUpdateNoteObj != null)
            readerAct.updateNoteEditor();
    }

    /**
     * Needs view to be inflated first, since both lookups search it. myNotesTabsActivity is passed
     * as it stands, so it must be assigned before onCreateView for the adapter to receive it.
     */
    public void init() {
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        listViewNotes = (ListView) view.findViewById(R.id.listView_notes);
        noNotes = (TextView) view.findViewById(R.id.textView_no_notes);
        myNotesListViewAdapter = new MyNotesListViewAdapter(readerAct, myNotesTabsActivity);
        // If the tab was already marked visible, selects the notes option in the reader menu and
        // shows the shared toggle layout.
        if (isFragmentVisible) {
            ReaderMenuHelper1.setNotesOption(readerAct);
            MyNotesTabsActivityTemp.mToggleLayout.setVisibility(View.VISIBLE);
        }
    }
}
