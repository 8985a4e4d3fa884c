/*
 * Runs the reader's search dialog. Typed or spoken text is lowercased and copied into
 * AppConstants.readerSearchString. Once it has three or more characters,
 * ReaderSearchFragmentUtility filters the results and highlights matches on the page; shorter text
 * clears every highlight and hides the result list. Static fields (readerSearchFragment,
 * searchTextview, mProgressBar, noSearchContentTextView) let the static startSearch and the
 * utility reach the live instance and its views. onCreateView runs init to bind the views before
 * onResume attaches listeners to them, and onDestroy reports nCOUNT to the host activity through
 * Callback.
 */
package com.telraria.magicbox.reader.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;
import com.telraria.magicbox.reader.utils.ReaderSearchFragmentUtility;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shown as a dialog, and on devices not locked to portrait it is pinned to the top-right corner.
 * The host activity must implement Callback.
 */
public class ReaderSearchFragment extends DialogFragment {

    /**
     * Request code that lets onActivityResult tell the speech recognizer's answer apart from other
     * results delivered to this fragment.
     */
    private static final int SPEECH_REQUEST_CODE = 42;

    public Activity activity;
    private View rootView;
    public RecyclerView searchRecyclerView;

    /**
     * Static, so the static startSearch and other classes can reach the field without holding a
     * reference to the fragment. onDestroy clears it only if it still points at this instance's
     * view.
     */
    public static EditText searchTextview;
    Callback callback;

    ImageView mIvSearchIcon, mIvCancelIcon;
    private ConstraintLayout searchBarLayout;

    public Button cancelButton;

    public static ProgressBar mProgressBar;
    public ReaderLaunchActivity readerAct;

    /**
     * Set by newInstance. startSearch and the utility's getInstance calls use this reference
     * rather than a passed-in fragment.
     */
    public static ReaderSearchFragment readerSearchFragment=null;
    public Handler searchResultArrayHandler;
    public Handler highlightSearchResultOnPageHandler;

    /**
     * Passed to the host in onDestroy. This file only reads it.
     */
    public static int nCOUNT;

    /**
     * Every search record for the current product, loaded in onCreateView.
     */
    public ArrayList<SearchDATFileDataBean> searchDataArray;
    /**
     * Cleared before each search run so results from an earlier query do not carry over.
     */
    public ArrayList<SearchDATFileDataBean> searchResults = new ArrayList<SearchDATFileDataBean>();
    private boolean isSpeek = false;
    public static TextView noSearchContentTextView;
    public String searchText;
    public String searchString;
    public String productID;
    public ThemeItem searchBgItem;
    //Multitenancy

    private TenantReaderManager multiTenancyReaderManager;

    //Multitenancy
    private LinearLayout searchResultLinearLayout;

    /**
     * Kept in a field so onResume can remove the previous watcher before adding a new one.
     * Otherwise each resume would stack another watcher, and every keystroke would start the
     * search once per watcher.
     */
    private TextWatcher searchTextWatcher;


    /**
     * Records the new fragment as the static current instance that the search helpers rely on.
     */
    public static ReaderSearchFragment newInstance(){
        readerSearchFragment = new ReaderSearchFragment();
        return readerSearchFragment;
    }

    /**
     * init runs before the database read in onCreateView and replaces this value with
     * ReaderLaunchActivity.readerLaunchActivity.
     */
    public void setDataFromActivity(ReaderLaunchActivity activity){
        this.readerAct = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("first","on create");
        // No-title Holo light dialog style, so the inflated search bar is the top of the dialog.
        setStyle(STYLE_NO_TITLE,android.R.style.Theme_Holo_Light_Dialog);
    }

    /**
     * Builds the two handlers on the thread that creates the fragment. Only the highlight handler
     * acts on its messages.
     */
    public ReaderSearchFragment(){

        // required empty default Constructor

        searchResultArrayHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
            }

        };
        highlightSearchResultOnPageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                    // A message can arrive after the view is torn down;
                    // setSearchResultsOnCurrentPage and searchRecyclerView need a live view.
                    if (getView() == null) {
                        return;
                    }

                    //Update Search Result

                    setSearchResultsOnCurrentPage();

                    // The result list is shown only after the on-page highlights are refreshed.
                    searchRecyclerView.setVisibility(View.VISIBLE);

            }

        };





    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        Log.e("first","on attach");

        if (this.activity instanceof Callback) {

            callback = (Callback) this.activity;

        }else {

            throw new RuntimeException(this.activity.getClass().getSimpleName() + " must implement Callback");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onStart() {
        super.onStart();
        String density = AppUtil.getDeviceDensityId();
        Log.d("Display :",activity.getResources().getInteger(R.integer.NOTIFICATION_WIDTH)+" Density :"+density);
        // The density id is compared as a string. For ids 4, 5 or 6 both branches set the same
        // fixed width from NOTIFICATION_WIDTH with wrap-content height; other densities keep the
        // dialog's default size.
        if(density.equals(String.valueOf(5)) || density.equals(String.valueOf(4))){



            // With no dialog there is no window to resize, so the method returns early.
            if (getDialog() == null) {

                return;
            }

            int notificationWidth = activity.getResources().getInteger(R.integer.NOTIFICATION_WIDTH);
            getDialog().getWindow().setLayout(notificationWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        }else if(density.equals(String.valueOf(6))){



            if (getDialog() == null) {

                return;
            }

            int notificationWidth = activity.getResources().getInteger(R.integer.NOTIFICATION_WIDTH);
            getDialog().getWindow().setLayout(notificationWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // init must run before the database read, because it sets readerAct, and that is where
        // productID comes from.
        rootView = inflater.inflate(R.layout.reader_search_fragment, container, false);

        init(rootView);
        

        // Loads every search record for the product the reader has open.
        searchDataArray = NativeReaderDatabaseHandler.getInstance(readerAct).getProductSearchDataAll(readerAct.productID);

        // On devices not restricted to portrait, the window is made transparent and anchored
        // top-right; x and y of zero place it flush in that corner.
        if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Window window = getDialog().getWindow();
            window.setGravity(Gravity.RIGHT | Gravity.TOP);
            WindowManager.LayoutParams wlp = window.getAttributes();

            TypedValue tv = new TypedValue();
            int actionBarHeight = 0;

            activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);

            activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);

            wlp.x = 0;
            wlp.y = 0;
            window.setAttributes(wlp);
        }

        // Tapping outside the panel dismisses it.
        getDialog().setCanceledOnTouchOutside(true);


        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the static views. They are cleared only while
        // they still belong to this fragment's layout, so the newer one keeps its references.
        if (rootView != null && searchTextview == rootView.findViewById(R.id.search)) {
            searchTextview = null;
            mProgressBar = null;
            noSearchContentTextView = null;
        }
        // The singleton is cleared for the same reason, only if it still refers to this instance.
        if (readerSearchFragment == this) {
            readerSearchFragment = null;
        }

        // callback was set in onAttach, which throws if the activity is not a Callback, so a
        // normally attached fragment always has it here.
        AppLogs.e("Notification Fragment Count :" + nCOUNT);

        // Interface Method to callback Notification Count

        callback.callBackNotificationCount(nCOUNT);
    }


    /**
     * <p> Set The view , intialization </p>
     */

    public void init(View rootView){


        // readerAct and productID come from the static launch activity. That activity must exist
        // before the dialog's view is created.
        readerAct = ReaderLaunchActivity.readerLaunchActivity;


        //Multi Tenancy

        multiTenancyReaderManager = TenantReaderManager.getInstance();

        //Multi Tenancy


        productID = readerAct.productID;

        // These views are stored in static fields that startSearch and the utility read directly.
        searchTextview = (EditText) rootView.findViewById(R.id.search);


        searchRecyclerView = (RecyclerView) rootView.findViewById(R.id.searchRecyclerView);

        cancelButton = (Button) rootView.findViewById(R.id.cancelButton);
        mIvSearchIcon = (ImageView) rootView.findViewById(R.id.search_icon);
        mIvCancelIcon = (ImageView) rootView.findViewById(R.id.cancel_icon);
        mProgressBar = rootView.findViewById(R.id.progress_bar);

        // The cancel button stays hidden, and the voice icon is hidden until onResume checks the
        // tenant's voice-search setting.
        cancelButton.setVisibility(View.GONE);

        searchBarLayout = (ConstraintLayout) rootView.findViewById(R.id.searchBarLayout);
        mIvSearchIcon.setContentDescription(activity.getString(R.string.ACCESSIBILITY_READER_SEARCH_BY_VOICE));
        mIvCancelIcon.setContentDescription(activity.getString(R.string.ACCESSIBILITY_READER_CLEAR_TEXT));

        mIvSearchIcon.setVisibility(View.GONE);


        noSearchContentTextView = (TextView) rootView.findViewById(R.id.noSearchContentTextView);

        searchResultLinearLayout = (LinearLayout) rootView.findViewById(R.id.searchResultLinearLayout);


        // Theme Service Impelement here

        ThemeItem themeItem = ReaderThemeParser.themeDict.get("Header");
        // The try covers a missing Header entry and a color string that Color.parseColor rejects;
        // in either case the bar keeps the background from its layout.
        searchBgItem=ReaderThemeParser.themeDict.get("SearchBar_tint_color_Tablet");
        try {

            String normalColor = themeItem.getBackgroundColor()
                    .getNormalColor();

            searchBarLayout.setBackground(new ColorDrawable(Color.parseColor(normalColor)));


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Opens the keyboard so the user can type at once.
        showKeyboard(getActivity().getApplicationContext());

    }


    /**
     * toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
     * showing hides it.
     */
    public static void showKeyboard(Context context)
    {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Hides the keyboard through the static instance's activity when the dialog loses the
        // foreground.
        UIUtil.hideSoftKeyboard(readerSearchFragment.getActivity());
    }

    /**
     * Listeners are attached here rather than in init, and the text watcher is replaced on each
     * resume.
     */
    @Override
    public void onResume(){
        super.onResume();




        //Multi Tenancy
        if(multiTenancyReaderManager.isReaderVoiceSearchEnable()){

            // The voice icon appears only if the tenant enables voice search. Both branches keep
            // the same search drawable at the start of the field.
            mIvSearchIcon.setVisibility(View.VISIBLE);
            searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search,0,0,0); // drawable start
        }
        else{

            mIvSearchIcon.setVisibility(View.GONE);

            searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search,0,0,0); // drawable start


        }
        //Multi Tenancy

        if(AppConstants.readerSearchString.length() > 0){
            // Restores the last query kept in AppConstants. The search for it is started
            // explicitly further down once it is longer than two characters.
            searchTextview.setText(AppConstants.readerSearchString);
            searchString = AppConstants.readerSearchString;

            // Non-empty text shows the clear icon in place of the voice icon.
            if(searchString != null && searchString.length() > 0){

                mIvCancelIcon.setVisibility(View.VISIBLE);

                mIvSearchIcon.setVisibility(View.GONE);



            }
            else if(searchString != null && searchString.length() == 0){

                mIvCancelIcon.setVisibility(View.GONE);

                mIvSearchIcon.setVisibility(View.VISIBLE);
                searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search,0,0,0); // drawable start


            }


            // Puts the cursor after the restored text.
            searchTextview.setSelection(AppConstants.readerSearchString.length());
        }else {
            // With no saved query, there is nothing to clear.
            mIvCancelIcon.setVisibility(View.GONE);
        }


        // On finger-up, a touch whose raw x falls within the right compound drawable's width from
        // the field's right edge clears the text. For example, with getRight 600 and a 48-pixel
        // drawable, x of 552 or more clears it. When there is no right drawable the lookup throws,
        // the catch logs it, and the touch passes on through the false return.
        searchTextview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Index 2 is the right slot in getCompoundDrawables, whose order is left, top,
                    // right, bottom.
                    final int DRAWABLE_RIGHT = 2;

                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        if(event.getRawX() >= (searchTextview.getRight() - searchTextview.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                            if (searchTextview.getText().length() > 0) {

                                searchTextview.setText("");
                                mIvSearchIcon.setVisibility(View.VISIBLE);
                                searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search,0,0,0); // drawable start
                            }
                            return true;
                        }
                    }
                }
                catch ( Exception e)
                {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // Lowercased to match the watcher. More than two characters means three or more, the same
        // threshold the watcher uses: "ab" does not search, "abc" does.
        searchString = searchTextview.getText().toString().toLowerCase();
        if (searchString!=null && searchString.length() > 2) {

            searchResults.clear();
            startSearch(readerSearchFragment);

        }
        if(searchTextview.getText().toString().length() == 0){

            // With empty text the panel can be dismissed by tapping outside it.
            getDialog().setCanceledOnTouchOutside(true);

        }
        // Responds to the search or done IME action or an Enter key-down. Shift+Enter is not
        // consumed, so it reaches other listeners.
        searchTextview.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    if (event == null || !event.isShiftPressed()) {
                        // the user is done typing.
                        searchTextview.setCursorVisible(false);
                        // The cursor and touch focus stay off until the click listener below turns
                        // them back on.
                        searchTextview.setFocusableInTouchMode(false);

                        // searchString holds the value last set by the watcher, or by the read
                        // above if the text has not changed since resume.
                        if (searchString.length() >= 3) {


                            searchResults.clear();
                            startSearch(readerSearchFragment);
                        } else {
                            // Fewer than three characters shows an error, keeps the short text,
                            // removes all highlights and hides the list.
                            Toast toast = Toast.makeText(readerAct, R.string.SEARCH_MIN_CHAR_ERROR, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            AppConstants.readerSearchString = searchString;
                            ReaderSearchFragmentUtility.getInstance(ReaderSearchFragment.readerSearchFragment).removeAllSearch(ReaderSearchFragment.this.readerAct);
                            searchRecyclerView.setVisibility(View.GONE);

                        }
                        return true; // consume.
                    }

                }
                return false; // pass on to other listeners.
            }
        });
        // Undoes the cursor and focus changes made when the editor action fired.
        searchTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchTextview.setCursorVisible(true);
                searchTextview.setFocusableInTouchMode(true);
            }
        });

        // The voice icon launches the speech recognizer.
        mIvSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                askSpeechInput();
            }
        });
        // Clearing the text fires the watcher, which removes the highlights and hides the list.
        // The field is re-enabled and the progress bar hidden.
        mIvCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                searchTextview.setText("");
                mIvSearchIcon.setVisibility(View.VISIBLE);
                searchTextview.setEnabled(true);
                mProgressBar.setVisibility(View.INVISIBLE);

            }
        });


        // Drops the watcher from the previous resume before adding the new one; removing a null
        // watcher on the first resume is harmless.
        searchTextview.removeTextChangedListener(searchTextWatcher);
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Stored lowercased in AppConstants so reopening the dialog restores the query.
                searchString = editable.toString().toLowerCase();
                AppConstants.readerSearchString = searchString;


                if (searchString != null && searchString.length() > 0) {

                    mIvCancelIcon.setVisibility(View.VISIBLE);

                    mIvSearchIcon.setVisibility(View.GONE);


                } else if (searchString != null && searchString.length() == 0) {

                    mIvCancelIcon.setVisibility(View.GONE);

                    mIvSearchIcon.setVisibility(View.VISIBLE);
                }


                // Searches on every keystroke once the text has three or more characters. For
                // example, "ca" clears the highlights and "cat" starts a search.
                if (searchString.length() >= 3) {
                    searchResults.clear();

                    startSearch(readerSearchFragment);
                } else {

                    AppConstants.readerSearchString = searchString;


                    // Below three characters, the highlights already on the page are removed and
                    // the result list is hidden.
                    ReaderSearchFragmentUtility.getInstance(ReaderSearchFragment.readerSearchFragment).removeAllSearch(ReaderSearchFragment.this.readerAct);
                    searchRecyclerView.setVisibility(View.GONE);



                }



            }

        };
        searchTextview.addTextChangedListener(searchTextWatcher);
    }


    /**
     * <p> This method will show and highlight search result on current page</p>
     */

    public void setSearchResultsOnCurrentPage() {

        // Skips null or whitespace-only text and passes the trimmed string to the page
        // highlighter.
        if(this.searchString != null && !this.searchString.trim().equalsIgnoreCase("")){
            ReaderSearchFragmentUtility.getInstance(readerSearchFragment).showSearchOnPage(readerSearchFragment,this.searchString.trim());

        }
    }

    /**
     * Shows the progress bar, then filters and highlights through the static instance. The
     * argument supplies only the search string, and mProgressBar is non-null only after init has
     * run.
     */
    public static void startSearch(ReaderSearchFragment readerSearchFragment) {
        mProgressBar.setVisibility(View.VISIBLE);
        ReaderSearchFragmentUtility.getInstance(ReaderSearchFragment.readerSearchFragment).filterSearchResults();
        ReaderSearchFragmentUtility.getInstance(ReaderSearchFragment.readerSearchFragment).showSearchOnPage(ReaderSearchFragment.readerSearchFragment, readerSearchFragment.searchString);
    }

    /**
     * <p>Add Listener to callback notification Count to activity </p>
     */
    public interface Callback {

        /**
         * <b>-- Interface method for call back notification count to Activity </b>
         */
        public void callBackNotificationCount(int count);

    }

    /**
     * Asks for free-form speech with the language tag en-IN. If no recognizer is installed, the
     * ActivityNotFoundException is caught and nothing happens.
     */
    private void askSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, new Locale("en", "IN").toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                AppUtil.getStringResourceByName(R.string.text_notes_speech_listening));
        try {
            startActivityForResult(intent, SPEECH_REQUEST_CODE);
        } catch (ActivityNotFoundException a) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the top recognition result is used. setText fires the watcher, which saves the text
        // and searches when it has three or more characters; an empty result leaves the field
        // unchanged.
        switch (requestCode) {
            case SPEECH_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result != null && result.size() > 0) {
                        String voiceInput = result.get(0);
                        if (!TextUtils.isEmpty(voiceInput)) {
                            searchTextview.setText(voiceInput);
                        }
                    }
                }
                break;
            }
        }
    }
}
