/*
 * Search screen for the reader: it takes a query typed into a text field or spoken through the
 * speech recognizer and, once the query has at least three characters, runs the search through
 * ReaderSearchUtility against the reader activity. Shorter queries clear existing search marks and
 * hide the result views. The query is lowercased and mirrored into the shared static
 * AppConstants.readerSearchString, so reopening the screen restores it. onCreate binds views
 * through init and loads the product's search rows, and onResume restores the query, installs the
 * input listeners and runs a first search. The static progress bar lets the static startSearch
 * reach the current screen's views.
 */
package com.telraria.magicbox.reader.activities;

import android.content.ActivityNotFoundException;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.fragments.ReaderSearchFragment;
import com.telraria.magicbox.reader.managers.TenantReaderManager;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.utils.ReaderSearchUtility;

import java.util.ArrayList;
import java.util.Locale;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * Activity hosting reader search; it implements the search fragment's Callback, whose one method
 * is left empty here.
 */
public class ReaderSearchActivity extends BaseActivity implements ReaderSearchFragment.Callback {

    /**
     * Static, so it always points at the field of the most recently created instance; init
     * reassigns it on every onCreate.
     */
    public static EditText searchTextview;
    public TextView noSearchContentTextView;
    public RecyclerView searchRecyclerView;
    public String searchText;
    public ReaderLaunchActivity readerAct;
    public Toolbar toolbar;
    private TextView cancelButton;
    /**
     * Static because the static startSearch shows it when a search begins; the clear icon hides it
     * again.
     */
    public static ProgressBar mProgressBar;
    ImageView mIvSearchIcon, mIvCancelIcon;
    private Button mDone;
    public String productID;

    private TenantReaderManager multiTenancyReaderManager;
    public String searchString;
    /**
     * Loaded once in onCreate from the database, keyed by the reader activity's product id.
     */
    public ArrayList<SearchDATFileDataBean> searchDataArray;

    /**
     * Cleared before every startSearch call made from this class.
     */
    public ArrayList<SearchDATFileDataBean> searchResults = new ArrayList<>();


    public Handler searchResultArrayHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            final int what = msg.what;
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so handling may touch views; any message re-applies the current query's
     * highlighting on the page, then shows the result list.
     */
    public Handler highlightSearchResultOnPageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            setSearchResultsOnCurrentPage();
            if (searchResults.size() > 0) {
                searchRecyclerView.setVisibility(View.VISIBLE);
            } else {
                searchRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_search);
        Calligrapher calligrapher;
        calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        setupToolbar(getResources().getString(R.string.title_activity_reader_search), true);
        // Taken from a static field of the launching reader activity, which must already exist;
        // otherwise the next line throws.
        readerAct = ReaderLaunchActivity.readerLaunchActivity;
        this.productID = readerAct.productID;
        // init must run after setContentView and setupToolbar, because it looks up views and uses
        // the support action bar.
        init();
        // Runs after init, keyed by the reader's product id rather than this screen's own copy,
        // though both hold the same value.
        searchDataArray = NativeReaderDatabaseHandler.getInstance(readerAct).getProductSearchDataAll(readerAct.productID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the keyboard from lingering once the screen leaves the foreground.
        UIUtil.hideSoftKeyboard(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both branches set the same left drawable; only the voice icon's visibility depends on
        // the tenant's voice-search flag.
        if (checkReaderVoiceSearchEnable()) {
            mIvSearchIcon.setVisibility(View.VISIBLE);
            searchTextview.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.reader_ic_search, 0, 0, 0);
        } else {
            mIvSearchIcon.setVisibility(View.GONE);
            searchTextview.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.reader_ic_search, 0, 0, 0);
        }

        // Restores the query saved by an earlier visit; readerSearchString must be non-null for
        // this check.
        if (AppConstants.readerSearchString.length() > 0) {
            // On the first resume, no TextWatcher is attached yet, so this setText does not start
            // a search; the check further down does.
            searchTextview.setText(AppConstants.readerSearchString);
            searchString =
                    AppConstants.readerSearchString;
            if (searchString != null && searchString.length() > 0) {
                mIvCancelIcon.setVisibility(View.VISIBLE);

                // With text present, the voice icon becomes INVISIBLE (keeping its layout space)
                // when voice search is on, and GONE otherwise.
                mIvSearchIcon.setVisibility((checkReaderVoiceSearchEnable() ? View.INVISIBLE : View.GONE));
                searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);

            } else if (searchString != null && searchString.length() == 0) {
                mIvCancelIcon.setVisibility(View.INVISIBLE);

                mIvSearchIcon.setVisibility((checkReaderVoiceSearchEnable() ? View.VISIBLE : View.GONE));
                searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);

            }
            // Places the cursor after the restored text.
            searchTextview.setSelection(AppConstants.readerSearchString.length());
        }

        searchTextview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Treats a tap that ends within one right-drawable width of the field's
                        // right edge as a tap on that drawable; for example, with right 1000 and a
                        // 60-pixel drawable, an x of 940 or more qualifies.
                        if (event.getRawX() >= (searchTextview.getRight() - searchTextview.getCompoundDrawables()[2]
                                .getBounds().width())) {
                            // With text, the drawable clears the field and all search marks on the
                            // reader page; with no text, it opens speech input.
                            if (searchTextview.getText().length() > 0) {
                                searchTextview.setText("");
                                mIvSearchIcon.setVisibility(checkReaderVoiceSearchEnable() ? View.VISIBLE : View.GONE);
                                ReaderSearchUtility.getInstance(ReaderSearchActivity.this).removeAllSearch(readerAct);
                                searchTextview.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.reader_ic_search, 0, 0, 0);

                            } else {
                                askSpeechInput();
                            }
                            // Consumes the event so the field does not also treat the tap as a
                            // normal click; any exception falls through to false and normal
                            // handling.
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return false;
            }
        });

        searchTextview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; others return false so the default
                // behaviour still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    try {
                        UIUtil.hideSoftKeyboard(ReaderSearchActivity.this);
                        searchTextview.setCursorVisible(false);
                        // Turning off touch focus hides the cursor until the click listener below
                        // turns it back on.
                        searchTextview.setFocusableInTouchMode(false);
                        // The toast only warns; the branch below still decides what happens, from
                        // the lowercased searchString kept by the TextWatcher.
                        if (v.getText().length() < 3) {
                            Toast toast = Toast.makeText(readerAct,
                                    R.string.SEARCH_MIN_CHAR_ERROR, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }

                        // More than two means at least three characters: "ab" clears the marks and
                        // hides both result views, while "abc" clears the old results and
                        // searches.
                        if (searchString.length() > 2) {
                            searchResults.clear();
                            startSearch(ReaderSearchActivity.this);
                        } else {
                            AppConstants.readerSearchString = searchString;
                            ReaderSearchUtility.getInstance(ReaderSearchActivity.this).removeAllSearch(readerAct);
                            noSearchContentTextView.setVisibility(View.GONE);
                            searchRecyclerView.setVisibility(View.GONE);
                        }
                        // Returning true consumes the search action so the IME does not act on it
                        // again.
                        return true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                return false;
            }
        });

        searchTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the cursor and focus settings the search action turned off, so editing
                // can resume.
                searchTextview.setCursorVisible(true);
                searchTextview.setFocusableInTouchMode(true);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtil.hideSoftKeyboard(ReaderSearchActivity.this);
                // Closes the screen; the query stays in AppConstants.readerSearchString for the
                // next visit.
                finish();
            }
        });

        mIvSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askSpeechInput();
            }
        });

        mIvCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the TextWatcher, which removes the search marks and
                // hides the result views; the progress bar is hidden here directly.
                searchTextview.setText("");
                mIvCancelIcon.setVisibility(View.INVISIBLE);
                mIvSearchIcon.setVisibility(checkReaderVoiceSearchEnable() ? View.VISIBLE : View.GONE);
                mProgressBar.setVisibility(View.INVISIBLE);
            }
        });

        // Lowercased the same way as in the TextWatcher, so a restored query searches exactly as a
        // typed one would.
        searchString = searchTextview.getText().toString().toLowerCase();
        if (searchString != null && searchString.length() > 2) {
            searchResults.clear();
            startSearch(ReaderSearchActivity.this);
        }


        searchTextview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit updates the shared static string, which onResume and init later read
                // back.
                searchString = editable.toString().toLowerCase();
                AppConstants.readerSearchString = searchString;
                if (searchString.length() > 0) {
                    mIvSearchIcon.setVisibility((checkReaderVoiceSearchEnable() ? View.INVISIBLE : View.GONE));
                    mIvCancelIcon.setVisibility(View.VISIBLE);
                    searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
                } else if (searchString.length() == 0) {
                    mIvSearchIcon.setVisibility((checkReaderVoiceSearchEnable() ? View.VISIBLE : View.GONE));
                    mIvCancelIcon.setVisibility(View.INVISIBLE);
                    searchTextview.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reader_ic_search, 0, 0, 0);
                }

                // Searches on every edit once the text reaches three characters; typing "c", "ca",
                // "cat" starts a search only at "cat".
                if (searchString.length() > 2) {
                    searchResults.clear();
                    startSearch(ReaderSearchActivity.this);
                } else {
                    AppConstants.readerSearchString = searchString;
                    ReaderSearchUtility.getInstance(ReaderSearchActivity.this).removeAllSearch(readerAct);
                    noSearchContentTextView.setVisibility(View.GONE);
                    searchRecyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Binds views, sets toolbar accessibility, applies the theme header colour, then focuses the
     * search field with the keyboard shown.
     */
    public void init() {
        multiTenancyReaderManager = TenantReaderManager.getInstance();
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        searchTextview = (EditText) findViewById(R.id.search);
        noSearchContentTextView = (TextView) findViewById(R.id.noSearchContentTextView);
        searchRecyclerView = (RecyclerView) findViewById(R.id.searchRecyclerView);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mIvSearchIcon = (ImageView) findViewById(R.id.search_icon);
        mIvCancelIcon = (ImageView) findViewById(R.id.cancel_icon);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        try {
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reads the toolbar's first two children by position; a text view gets an
                    // accessibility focus event, and an image button gets the back-button
                    // description.
                    View titleTextView = toolbar.getChildAt(0);
                    View backBtn = toolbar.getChildAt(1);
                    if (titleTextView instanceof AppCompatTextView) {
                        titleTextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    } else if (titleTextView instanceof AppCompatImageButton) {
                        titleTextView.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
                    }
                    if (backBtn instanceof AppCompatTextView) {
                        backBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    } else if (backBtn instanceof AppCompatImageButton) {
                        backBtn.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
                    }
                }
            };
            // The toolbar's children are read one second after setup, posted on the main
            // thread, rather than immediately.
            toolbar.postDelayed(myRunnable, 1000);

            // Gives the icon-only controls spoken labels for screen readers.
            mIvSearchIcon.setContentDescription(getString(R.string.ACCESSIBILITY_READER_SEARCH_BY_VOICE));
            mIvCancelIcon.setContentDescription(getString(R.string.ACCESSIBILITY_READER_CLEAR_TEXT));

        } catch (Exception e) {
            e.printStackTrace();
        }



        // Adding header color
        String headercolor = ReaderThemeParser.themeDict.get("Header").getBackgroundColor().getNormalColor();
        // Unlike the accessibility setup, this is outside the try, so a missing "Header" theme
        // entry or a colour string Color.parseColor rejects throws out of onCreate.
        toolbar.setBackground(new ColorDrawable(Color.parseColor(headercolor)));

        searchTextview.setFocusable(true);
        searchTextview.requestFocus();
        // Asks for the soft keyboard to be visible when the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Same restore as onResume; no TextWatcher is attached yet, so this does not start a
        // search.
        if (AppConstants.readerSearchString.length() > 0) {
            searchTextview.setText(AppConstants.readerSearchString);
            searchTextview.setSelection(AppConstants.readerSearchString.length());
        }
    }

    /**
     * Re-highlights the current query on the reader page; a null, empty or whitespace-only query,
     * such as "  ", returns without doing anything.
     */
    public void setSearchResultsOnCurrentPage() {
        if (searchString == null || searchString.trim().equalsIgnoreCase(""))
            return;
        ReaderSearchUtility.getInstance(this).showSearchOnPage(this, searchString.trim());
    }

    /**
     * Static so callers outside an instance method can start it. It shows the progress bar,
     * filters the results, then marks the trimmed query on the page; exceptions are only printed.
     */
    public static void startSearch(ReaderSearchActivity searchActivity) {
        try {
            mProgressBar.setVisibility(View.VISIBLE);
            ReaderSearchUtility.getInstance(searchActivity).filterSearchResults();
            ReaderSearchUtility.getInstance(searchActivity).showSearchOnPage(searchActivity, searchActivity.searchString.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callBackNotificationCount(int count) {

    }



    /**
     * Launches speech recognition with a free-form model and the "en-IN" language tag; the request
     * code 42 must match onActivityResult. If no recognizer is installed, nothing happens.
     */
    private void askSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, new Locale("en", "IN").toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Listening...");
        try {
            startActivityForResult(intent, 42);
        } catch (ActivityNotFoundException a) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 42: {
                if (resultCode == RESULT_OK) {
                    // Only the first, highest-ranked transcription is used.
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result != null && result.size() > 0) {
                        String resultString = result.get(0);
                        if (!TextUtils.isEmpty(resultString)) {
                            // Setting the text fires the TextWatcher, so a result of three or more
                            // characters starts a search just as typing would.
                            searchTextview.setText(resultString);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Reads the manager assigned in init, so it must not be called before init has run.
     */
    public boolean checkReaderVoiceSearchEnable() {
        if (multiTenancyReaderManager.isReaderVoiceSearchEnable()) {
            return true;
        } else return false;
    }
}
