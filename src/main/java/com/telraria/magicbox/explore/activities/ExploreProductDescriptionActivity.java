/*
 * Shows one book's detail screen and keeps its download, extraction and reading state in step with
 * work that runs outside the activity. init picks the book from the current tab's list using the
 * intent's position, fills the views and chooses among download, progress, update and read states.
 * It then sends a completion request to the presenter, which holds this activity as its view;
 * showBookCompletionData and showAnnotationBar draw the results. The views and the current book
 * sit in static fields so that the static update methods can redraw the screen when called from
 * elsewhere, and each of those first checks that the event's book ID matches the shown book's.
 * init must therefore run before any static method, because they dereference bd and the views.
 */
package com.telraria.magicbox.explore.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AnimatedDotsView;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.explore.fragments.MyFavoritesFragment;
import com.telraria.magicbox.explore.presenter.ExploreProductDescriptionPresenter;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.contract.ProductDescriptionContract;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;
import com.telraria.magicbox.products.managers.ProductManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * The static fields are shared by every instance. Creating a new instance rebinds them to its own
 * views, so the static updaters always act on the most recently initialised screen.
 */
public class ExploreProductDescriptionActivity extends BaseActivity implements View.OnClickListener, ProductDescriptionContract.View {
    public static Button actionButton;
    public static Button mArchive;
    public static FrameLayout progressBarFrameLayout2;
    public static TextView processingTextView;
    static public TextView productDescriptionTextView;
    static public TextView productTitleTextview;
    static public TextView productAuthorNameTextview;
    static public TextView progressBarStatusTextview;
    static public TextView progressBarTextview;
    public static TextView extraInfoTextView;
    public static ProgressBar progressBar;
    public static ExploreFragment exploreFragment;
    /**
     * Assigned in init to the instance whose views the static fields currently point at.
     */
    public static ExploreProductDescriptionActivity productDescriptionActivity;
    public static AnimatedDotsView dotView;
    static public FrameLayout progressBarFrameLayout;
    static public FrameLayout mProcessingFrameLayout;
    /**
     * True from the end of onCreate until onDestroy, so it tells whether an instance of this
     * screen is alive.
     */
    public static boolean activityOpen = false;
    /**
     * Static so that hideProductDownloadProgressBarAndViewProduct can send a completion request
     * without an instance; init replaces it on every creation.
     */
    private static ExploreProductDescriptionPresenter productDescriptionPresenter;
    /**
     * The book currently shown. Every static updater compares incoming IDs against bd.bookID, and
     * the object is replaced when a finished download or extraction supplies a fresher record.
     */
    public static BookData bd;
    public static FrameLayout updateIconFrameLayout;
    public static FrameLayout updateFrameLayout;
    /**
     * Read only in init, where it restores the extracting overlay for a book listed in
     * AppConstants.bookIDGridItemDisable.
     */
    public static boolean isExtractingText = false;
    public static boolean isFinalizingText = false;
    /**
     * Must be true before hideProductDownloadProgressBarAndViewProduct will switch the screen to
     * its ready state.
     */
    public static boolean themeDownloaded = false;
    /**
     * The last download percentage shown. init seeds it from the intent's "text" extra, download
     * updates overwrite it, and the progress text button copies it into bd.progress.
     */
    public static int updatedValue = 0;
    /**
     * The last progress value handed to the database writer. It lets updateProductDownloadProgress
     * skip writes when the percentage has not changed.
     */
    public static int previous = 0;
    public RelativeLayout mTimeSpentRelativeLayout, mExtraInfoRelativeLayout;
    public LinearLayout mBookDetailsLayout, productDetailsLinearLayout;
    public ToggleButton mMarkFav;
    private ImageView productThumbnail;
    private TextView mBookMarks, mHighlights, mNotes, mTimeSpentOnBook;
    private ObjectAnimator objectAnimator;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    private ProductManager prodAccess;
    /**
     * String key used to fetch the book from the shown tab's search data.
     */
    private String position;

    /**
     * Applies one download progress event. The map must hold "BookID" and may hold "Progress" as
     * text, and init must already have set bd. The method redraws only when the event's book is
     * the one on screen, then saves a changed progress value on a background thread.
     */
    public static void updateProductDownloadProgress(HashMap<String, String> hash) {
        String bookID = hash.get("BookID");
        AppLogs.e("bookID ", bookID);
        // This local bd hides the static field of the same name. From here on, the dictionary
        // entry is what receives the parsed progress and is written to the database, while the
        // comparison uses the static book explicitly.
        final BookData bd = AppConstants.bookDataDictionary.get(bookID);
        if (bookID.equals(ExploreProductDescriptionActivity.bd.bookID)) {
            try {
                // An absent value or the literal text "null" leaves progress unchanged. A
                // non-numeric value makes parseInt throw, and the catch below then returns before
                // the database step.
                if (null != hash.get("Progress") && !hash.get("Progress").equals("null")) {
                    bd.progress = Integer.parseInt(hash.get("Progress"));
                    AppLogs.e(bd.progress);
                    // The ready state needs both 100 percent and an extracted product. At 100
                    // without extraction the bar stays shown at 100, waiting for the extraction
                    // methods below.
                    if (bd.progress == 100 && bd.isProductExtracted()) {
                        progressBarFrameLayout.setVisibility(View.GONE);
                        progressBarFrameLayout2.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(AppUtil.getStringResourceByName(R.string.text_start_reading_on_book));
                            actionButton.setContentDescription
                                    (MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));
                        mArchive.setVisibility(View.VISIBLE);
                        progressBarStatusTextview.setVisibility(View.GONE);
                    } else {
                        mArchive.setVisibility(View.GONE);
                        progressBarFrameLayout.setVisibility(View.VISIBLE);
                        progressBarFrameLayout2.setVisibility(View.GONE);
                        // Negative progress such as -1 keeps the percentage text hidden, though
                        // the bar itself is still shown.
                        if (bd.progress >= 0) {
                            progressBarStatusTextview.setVisibility(View.VISIBLE);
                        } else {
                            progressBarStatusTextview.setVisibility(View.GONE);
                        }
                        progressBarTextview.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(bd.progress);
                        progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_cancel_on_book));
                        // For example, "Progress" = "42" puts the bar at 42, shows "42% " plus the
                        // downloaded label, and stores 42 in updatedValue.
                        progressBarStatusTextview.setText(bd.progress + "% " + AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));
                        progressBarTextview.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
                        updatedValue = bd.progress;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Returning here skips the database write, so a malformed event never changes the
                // stored record.
                return;
            }
            try {
                // A write happens only when the value differs from the last one written. If events
                // arrive as 42, 42, 43, the second is skipped and the third is written.
                if (previous != bd.progress) {
                    // The write runs on a new thread so the caller is not blocked. It captures the
                    // final dictionary entry, not the static bd.
                    new Thread() {
                        public void run() {
                            DBConstants.dbHelper.updateProduct(bd, false);
                        }
                    }.start();
                }
                // previous is updated at once, without waiting for the thread, so a repeated value
                // arriving during the write is still skipped.
                previous = bd.progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the progress frame for a book whose download is starting. It acts only when the ID
     * matches the shown book and is present in AppConstants.viewIds, and it takes the starting
     * percentage from the dictionary entry.
     */
    public static void showProductDownloadProgressBar(String bookID) {
        BookData bookData = AppConstants.bookDataDictionary.get(bookID);

        if (bookID.equals(ExploreProductDescriptionActivity.bd.bookID)) {
            if (AppConstants.viewIds.contains(bookID)) {
                progressBarFrameLayout.setVisibility(View.VISIBLE);
                progressBarFrameLayout2.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                progressBarTextview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(bookData.progress);
                progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_cancel_on_book));
                progressBarTextview.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
            }
        }
    }

    /**
     * Called when a download ends. With success false nothing on screen changes. With success true
     * the progress views are hidden, and the book either goes straight to its ready controls or
     * into the animated extracting overlay.
     */
    public static void hideProductDownloadProgressBar(String bookID, boolean success) {
        BookData bookData = AppConstants.bookDataDictionary.get(bookID);
        if (bookID.equals(ExploreProductDescriptionActivity.bd.bookID)) {
            if (AppConstants.viewIds.contains(bookID)) {
                if (success) {
                    progressBarFrameLayout.setVisibility(View.GONE);
                    progressBarStatusTextview.setVisibility(View.GONE);
                    progressBarTextview.setVisibility(View.GONE);
                        // Books with isAvlToTeachers equal to 2 skip the extracting overlay
                        // entirely.
                        if(bookData.isAvlToTeachers == 2){
                            progressBarFrameLayout.setVisibility(View.GONE);
                            progressBarStatusTextview.setVisibility(View.GONE);
                            mProcessingFrameLayout.setVisibility(View.GONE);
                            progressBarFrameLayout2.setVisibility(View.VISIBLE);
                            actionButton.setVisibility(View.VISIBLE);
                            mArchive.setVisibility(View.VISIBLE);
                            // Replaces the shown book with the stored record, so later button
                            // presses work on the database copy and not the earlier list entry.
                            bd = DBConstants.dbHelper.getBookData(bookID);
                        } else {
                        mProcessingFrameLayout.setVisibility(View.VISIBLE);
                        processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_extracting));
                        dotView.startAnimation();
                        }
                }
            }
        }
    }

    /**
     * Switches the processing overlay to its finalizing text for the shown book, provided its ID
     * is in AppConstants.viewIds.
     */
    public static void showProductDownloadProgressBarAndViewProduct(BookData bookData) {
        if (bookData.bookID.equals(bd.bookID)) {
            if (AppConstants.viewIds.contains(bookData.bookID)) {
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarStatusTextview.setVisibility(View.GONE);
                progressBarTextview.setVisibility(View.GONE);
                mProcessingFrameLayout.setVisibility(View.VISIBLE);
                processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_finalizing));
                // A running dot animation is cleared first, so the call below always restarts it
                // from a stopped state.
                if (!dotView.isStop())
                    dotView.clearAnimation();
                dotView.startAnimation();
            }
        }
    }

    /**
     * Finishes the overlay sequence once the passed book is extracted and themeDownloaded is set.
     * If either condition is missing the overlay stays as it is, so this call has to be repeated
     * after both hold.
     */
    public static void hideProductDownloadProgressBarAndViewProduct(BookData bookData) {
        if (bookData.bookID.equals(ExploreProductDescriptionActivity.bd.bookID)) {
            if (bookData.isProductExtracted() && themeDownloaded) {
                // The passed record becomes the shown book, so the completion request below and
                // later clicks use its fields.
                ExploreProductDescriptionActivity.bd = bookData;
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarFrameLayout2.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                AnalyseBookCompletionRequest analyseBookCompletionRequest = new AnalyseBookCompletionRequest();
                analyseBookCompletionRequest.bookID = ExploreProductDescriptionActivity.bd.bookID;
                // Asks for completion data for the finished book so the reading progress and time
                // spent can be filled in.
                productDescriptionPresenter.callAnalyseBookCompletionWebService(analyseBookCompletionRequest);
                mArchive.setVisibility(View.VISIBLE);
                progressBarStatusTextview.setVisibility(View.GONE);
                mProcessingFrameLayout.setVisibility(View.GONE);
                dotView.clearAnimation();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before init, because init looks up every view by ID.
        setContentView(R.layout.activity_product_description);
        setupToolbar(getResources().getString(R.string.title_activity_product_description), true);

        // Applies the font from the app's assets to the inflated views, which is why it comes
        // after setContentView.
        new Calligrapher(this).setFont(this, "fonts/Nunito-Regular.ttf", true);
        init();
        // Set only after init succeeds, so the flag is never true for a screen whose views are
        // unbound.
        activityOpen = true;
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(getApplicationContext());
        AppUtil appUtil = AppUtil.getAppUtilInstance(this);
        // Used by onClick to start, cancel or open the book. It is built around the explore list's
        // fragment and the shared database helper.
        prodAccess = new ProductManager(ExploreFragment.fragment, DBConstants.dbHelper, appUtil, mreadOfflineDBHandler);
        // The archive button hands the book to the explore list's fragment.
        exploreFragment = ExploreFragment.fragment;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // After 500 ms, this moves accessibility focus to the product details block so screen
        // readers start there instead of at the toolbar. Posting on the view runs it on the UI
        // thread once the resume has finished.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                productDetailsLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_product_details);

                productDetailsLinearLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

            }
        };
        findViewById(R.id.linearLayout_product_details).postDelayed(runnable, 500);


    }

    /**
     * Only the platform state is saved. The book and the static fields are not kept in the bundle,
     * so a restored instance rebuilds them from the intent in init.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Builds an animator that moves the given bar from progress to 100 over 2000 ms and stores it
     * in objectAnimator. For example, starting at 60, each update writes the current value to the
     * bar and the status text until 100 is reached.
     */
    private void completeFast(final ProgressBar progressBar, int progress) {
        objectAnimator = ObjectAnimator.ofInt(progressBar, "progress", progress, 100).setDuration(2000);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                progressBar.setProgress(value);
                progressBarStatusTextview.setText(value + "% " + AppUtil.getStringResourceByName(R.string.text_completed_on_book));

                // At 100 the progress frame gives way to the action button, and the text button is
                // relabelled for reading.
                if (value == 100) {
                    progressBarFrameLayout.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_start_reading_on_book));
                    progressBarTextview.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));

                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag set in onCreate. The static views keep pointing at this instance's views
        // until another instance runs init.
        activityOpen = false;
    }

    public void init() {
        AppLogs.e("init called");
        // Registered first so that code reaching the activity through the static field sees this
        // instance during the rest of setup.
        productDescriptionActivity = this;
        // Resource-driven: devices configured as portrait-only are locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        productThumbnail = (ImageView) findViewById(R.id.imageview_product_thumbnail);

        productTitleTextview = (TextView) findViewById(R.id.product_title);
        productAuthorNameTextview = (TextView) findViewById(R.id.product_author_name);


        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBarTextview = (TextView) findViewById(R.id.text_view_button);
        progressBarStatusTextview = (TextView) findViewById(R.id.textView_product_download_status);
        productDescriptionTextView = (TextView) findViewById(R.id.textview_book_details);
        progressBarFrameLayout = (FrameLayout) findViewById(R.id.progress_bar_layout);
        progressBarFrameLayout2 = (FrameLayout) findViewById(R.id.progress_bar_layout2);

        actionButton = (Button) findViewById(R.id.product_action_button);
        mArchive = (Button) findViewById(R.id.button_archive);
        dotView = (AnimatedDotsView) findViewById(R.id.view_processing_animation);
        processingTextView = (TextView) findViewById(R.id.textView_processing_text);
        mProcessingFrameLayout = (FrameLayout) findViewById(R.id.frameLayout_processing_overlay);
        updateFrameLayout = (FrameLayout) findViewById(R.id.update_frameLayout);
        updateIconFrameLayout = (FrameLayout) findViewById(R.id.update_force_optional);
        mBookDetailsLayout = (LinearLayout) findViewById(R.id.ll_book_details);
        mTimeSpentRelativeLayout = (RelativeLayout) findViewById(R.id.rl_time_spent);
        mBookMarks = (TextView) findViewById(R.id.textView_bookMark);
        mHighlights = (TextView) findViewById(R.id.textView_highLights);
        mNotes = (TextView) findViewById(R.id.textView_notes);
        mTimeSpentOnBook = (TextView) findViewById(R.id.textView_time_spent);
        mMarkFav = (ToggleButton) findViewById(R.id.markAsFavorite);
        extraInfoTextView = (TextView) findViewById(R.id.product_extra_info);
        mExtraInfoRelativeLayout = (RelativeLayout) findViewById(R.id.extra_info);

        // The presenter gets this activity as its contract view. It is stored statically so the
        // static finishing method can reuse it.
        productDescriptionPresenter = new ExploreProductDescriptionPresenter(this);

        // All three controls route to onClick, which switches on the view ID.
        progressBarTextview.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        mArchive.setOnClickListener(this);
        // Key into the book list of the tab shown (ExploreFragment's, or MyFavoritesFragment's for
        // the favourites tab); the book there becomes the static bd.
        position = getIntent().getStringExtra("position");

        // The intent must carry a "text" extra. A value such as "45%" becomes 45 after the percent
        // sign is removed; an empty value keeps the previous updatedValue.
        if (!(getIntent().getStringExtra("text").equals("")))
            updatedValue = Integer.parseInt(getIntent().getStringExtra("text").replace("%", ""));

        // The favorites tab reads from MyFavoritesFragment's data and every other tab from
        // ExploreFragment's. The lookup by position must find a book, because bd is dereferenced
        // right away.
        bd = (HomeActivity.mCurrentSelectedTab.equals("favorites") ? MyFavoritesFragment.tempExploreSearchData
                : ExploreFragment.tempExploreSearchData).get(position);
        extraInfoTextView.setText(PersistenceManager.getTenantDetails("metadata"));
        extraInfoTextView.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_MORE_BOOK_INFO_LABEL) + " " +
                PersistenceManager.getTenantDetails("metadata"));
        productTitleTextview.setText(AppUtil.printAllCharacters(bd.bookName));
        productTitleTextview.setContentDescription(AppUtil.printAllCharacters(bd.bookName));

        // Portrait-only layouts always show the "By" line, even when no author is set. Other
        // layouts hide it when the author is null or empty.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            productAuthorNameTextview.setVisibility(View.VISIBLE);
            productAuthorNameTextview.setText("By " + AppUtil.printAllCharacters(bd.authorName));
            productAuthorNameTextview.setContentDescription("By " + AppUtil.printAllCharacters(bd.authorName));
        } else {
            if (bd.authorName == null || (bd.authorName.equals(""))) {
                productAuthorNameTextview.setVisibility(View.GONE);
            } else {
                productAuthorNameTextview.setVisibility(View.VISIBLE);
                productAuthorNameTextview.setText("By " + AppUtil.printAllCharacters(bd.authorName));
                productAuthorNameTextview.setContentDescription("By " + AppUtil.printAllCharacters(bd.authorName));
            }
        }
        // The literal text "null" is treated as no description. The spoken label below still
        // includes whatever the field holds.
        if (bd.description != null && !(bd.description.equals("null"))) {
            productDescriptionTextView.setText(AppUtil.printAllCharacters(bd.description));
        }
        productDescriptionTextView.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_INFO_LABEL)
                + " " + AppUtil.printAllCharacters(bd.description));
        // For books with isAvlToTeachers equal to 2, the bookmark, highlight, note and time block
        // is hidden.
        if (bd.isAvlToTeachers == 2) {
            mBookDetailsLayout.setVisibility(View.GONE);
        }

        // load the thumbnail of the book
        Picasso.with(MagicBoxApp.appContext).load(bd.gridThumbnailPath).into(productThumbnail);

        // set the favorite marker
        if (Boolean.parseBoolean(bd.isFavorite)) {
            AppLogs.e("true");
            mMarkFav.setChecked(true);
            mMarkFav.setText(" " + AppUtil.getStringResourceByName(R.string.text_favorite));
            mMarkFav.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            // Boolean.parseBoolean returns true only for "true" in any letter case, so a null or
            // any other value lands here as not a favourite.
            mMarkFav.setChecked(false);
            mMarkFav.setText(" " + AppUtil.getStringResourceByName(R.string.text_mark_as_favorite));
            mMarkFav.setTextColor(getResources().getColor(R.color.black));
        }
        // With no local path the book is not yet on the device. It is either downloading now
        // (listed in productDownloads), never started (progress -1), or partly downloaded with a
        // Download label to resume.
        if (null == bd.productLocalPath) {

            if (AppConstants.productDownloads.contains(bd.bookID)) {
                progressBarFrameLayout.setVisibility(View.VISIBLE);
                progressBarFrameLayout2.setVisibility(View.GONE);
                AppLogs.e("isme", "as expected value" + updatedValue);
                progressBarTextview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(updatedValue);
                progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_cancel_on_book));
                progressBarTextview.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
                if (updatedValue >= 0) {
                    progressBarStatusTextview.setVisibility(View.VISIBLE);
                } else {
                    progressBarStatusTextview.setVisibility(View.GONE);
                }
                // For example, an intent text of "30%" shows the bar at 30 with "30% " and the
                // downloaded label.
                progressBarStatusTextview.setText(updatedValue + "% " + AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));
            } else if ((bd.progress == -1)) {
                // Progress -1 is the state that archiving sets in onClick, so an archived book
                // reopens here with a plain Download button.
                progressBarStatusTextview.setVisibility(View.GONE);
                progressBarTextview.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarFrameLayout2.setVisibility(View.VISIBLE);
                actionButton.setText(AppUtil.getStringResourceByName(R.string.text_download_on_book));
                actionButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL));

            } else {
                // In this branch, visibility follows the stored bd.progress while the bar and text
                // show updatedValue taken from the intent.
                if (bd.progress >= 0) {
                    progressBarStatusTextview.setVisibility(View.VISIBLE);
                } else {
                    progressBarStatusTextview.setVisibility(View.GONE);
                }
                progressBarTextview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(updatedValue);
                progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_download_on_book));
                AppLogs.e("else", "value " + updatedValue);
                progressBarTextview.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL));
                progressBarStatusTextview.setText(updatedValue + "% " + AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));
            }
        } else if (!AppConstants.selectionLinkedHashSet.contains(bd.bookID) && !bd.productType.equals("EXT_RESOURCE")) {
                // A downloaded book that is not selected for archiving and is not an
                // "EXT_RESOURCE" product gets the ready controls. A book in either of those cases
                // keeps the layout's default visibility.
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarFrameLayout2.setVisibility(View.VISIBLE);
                progressBarTextview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);

                // to check for if the updated version is available
                if (bd.isProductExtracted() && (bd.newContentVersion != null)
                        && (bd.contentVersion != null) && (bd.forceUpdate != null) && !(bd.newContentVersion.equals(""))) {
                    // An update is offered only when the extracted book has a non-empty new
                    // version that differs from its current one. forceUpdate "true" blocks
                    // reading, "false" adds an optional marker, and any other value shows nothing.
                    if (!(bd.contentVersion.equals(bd.newContentVersion))) {
                        System.out.println("============== values not equal ==============");
                        if (bd.forceUpdate.equalsIgnoreCase("true")) {
                            progressBarTextview.setVisibility(View.GONE);
                            actionButton.setText(AppUtil.getStringResourceByName(R.string.text_force_update));
                            actionButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_UPDATE_LABEL));
                            updateFrameLayout.setVisibility(View.VISIBLE);
                            updateIconFrameLayout.setVisibility(View.VISIBLE);
                            updateIconFrameLayout.setBackgroundResource(R.drawable.ic_book_update_force);
                            progressBarStatusTextview.setVisibility(View.GONE);
                            mArchive.setVisibility(View.VISIBLE);
                            // A forced update ends init here, so the overlays below and both
                            // completion requests are skipped for this book.
                            return;
                        } else if (bd.forceUpdate.equalsIgnoreCase("false")) {
                            updateFrameLayout.setVisibility(View.VISIBLE);
                            updateIconFrameLayout.setVisibility(View.VISIBLE);
                            updateIconFrameLayout.setBackgroundResource(R.drawable.ic_book_update_optional);
                        }
                    }
                }

                // Requests reading completion for the downloaded book so showBookCompletionData
                // can set the resume or start state.
                AnalyseBookCompletionRequest analyseBookCompletionRequest = new AnalyseBookCompletionRequest();
                analyseBookCompletionRequest.bookID = bd.bookID;
                productDescriptionPresenter.callAnalyseBookCompletionWebService(analyseBookCompletionRequest);
                progressBarStatusTextview.setVisibility(View.GONE);
                mArchive.setVisibility(View.VISIBLE);
        }
        // Restores the processing overlay for a book still being extracted. The finalizing check
        // runs after this one, so when both flags are set the finalizing text wins.
        if (isExtractingText) {
            if (AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarStatusTextview.setVisibility(View.GONE);
                progressBarTextview.setVisibility(View.GONE);
                mArchive.setVisibility(View.GONE);

                progressBarFrameLayout2.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                mProcessingFrameLayout.setVisibility(View.VISIBLE);
                processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_extracting));
                dotView.startAnimation();
            }
        }
        if (isFinalizingText) {
            if (AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarStatusTextview.setVisibility(View.GONE);
                progressBarTextview.setVisibility(View.GONE);
                mArchive.setVisibility(View.GONE);

                progressBarFrameLayout2.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                mProcessingFrameLayout.setVisibility(View.VISIBLE);
                processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_finalizing));
                processingTextView.setContentDescription(AppUtil.getStringResourceByName(R.string.text_finalizing));

                if (!dotView.isStop())
                    dotView.clearAnimation();

                dotView.startAnimation();
            }
        }
        // Every path reaches this request except the forced-update return above, including books
        // that are not downloaded, which only get time spent from the result.
        AnalyseBookCompletionRequest analyseBookCompletionRequest = new AnalyseBookCompletionRequest();
        analyseBookCompletionRequest.bookID = bd.bookID;
        productDescriptionPresenter.callAnalyseBookCompletionWebService(analyseBookCompletionRequest);

    }

    @Override
    public void onClick(View view) {
        // Each branch works on the static bd, so clicks always act on the book most recently set
        // by init or by the finishing methods.
        switch (view.getId()) {
            case R.id.button_archive:
                if (bd.bookID != null) {
                    // Archiving is confirmed first. Only the listener paired with the yes label
                    // changes anything, and the one paired with no just closes the dialog.
                    UIUtil.showAlertDialog(ExploreProductDescriptionActivity.this, -1
                            , AppUtil.getStringResourceByName(R.string.text_title_archive)
                            , AppUtil.getStringResourceByName(R.string.alert_content_archive)
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppConstants.selectionLinkedHashSet.add(bd.bookID);
                                    progressBarStatusTextview.setVisibility(View.GONE);
                                    progressBarTextview.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    mArchive.setVisibility(View.GONE);
                                    // Progress -1 returns the book to the never-downloaded state,
                                    // matching the Download branch that init chooses on the next
                                    // visit.
                                    bd.progress = -1;

                                    progressBarFrameLayout.setVisibility(View.GONE);
                                    progressBarFrameLayout2.setVisibility(View.VISIBLE);
                                    actionButton.setVisibility(View.VISIBLE);
                                    updateFrameLayout.setVisibility(View.GONE);
                                    updateIconFrameLayout.setVisibility(View.GONE);
                                    actionButton.setText(AppUtil.getStringResourceByName(R.string.text_download_on_book));
                                    actionButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL));

                                    AppConstants.selectionLinkedHashSet.add(bd.bookID);
                                    // The whole selection set is passed to the explore fragment
                                    // captured in onCreate, then its list is redrawn to reflect
                                    // the archive.
                                    exploreFragment.archiveSelectedBooks(AppConstants.selectionLinkedHashSet, false);
                                    exploreFragment.refreshAdapter();

                                    UIUtil.dismissDialog();
                                }
                            }
                            , AppUtil.getStringResourceByName(R.string.text_yes)
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    UIUtil.dismissDialog();
                                }
                            }
                            , AppUtil.getStringResourceByName(R.string.text_no)
                            , null, null, true);
                }
                break;
            case R.id.product_action_button:
                // Offline, nothing is started and only a network alert is shown.
                if (AppUtil.isInternetAvailableOnDevice()) {
                    if (bd.bookID != null) {
                        // to check for if the updated version is available
                        if (!(bd.isProductExtracted()) || (bd.newContentVersion == null)
                                || (bd.contentVersion == null) || (bd.forceUpdate == null) || (bd.newContentVersion.equals(""))) {
                            prodAccess.productAccessedFor(bd, -1, false, null, null);
                            exploreFragment = exploreFragment;
                        } else if (!(bd.contentVersion.equals(bd.newContentVersion))) {
                            System.out.println("============== values not equal ==============");
                            if (bd.forceUpdate.equalsIgnoreCase("true")) {
                                prodAccess.productAccessedFor(bd, -1, false, null, null);
                            } else {
                                prodAccess.productAccessedFor(bd, -1, false, null, null);
                            }
                        } else {
                            prodAccess.productAccessedFor(bd, -1, false, null, null);
                        }
                    }

                } else {
                    UIUtil.showAlertDialog(this, -1, getString(R.string.app_name)
                            , getString(R.string.alert_check_network), null, null, null, null, null, getString(R.string.text_ok), false);
                }
                break;
            case R.id.text_view_button:
                if (AppUtil.isInternetAvailableOnDevice()) {
                    if (bd.bookID != null) {
                        // The label acts as the state: Cancel switches to Download, Download
                        // switches to Cancel, and any other label becomes the resume-reading text.
                        // The product manager is called in every case.
                        if (progressBarTextview.getText().equals(AppUtil.getStringResourceByName(R.string.text_cancel_on_book))) {
                            progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_download_on_book));
                            progressBarTextview.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL)
                                    + " for " + bd.bookName);
                        } else {
                            if (progressBarTextview.getText().equals(AppUtil.getStringResourceByName(R.string.text_download_on_book))) {
                                progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_cancel_on_book));
                                progressBarTextview.setContentDescription
                                        (getResources().getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL) + " for " + bd.bookName);
                            } else {
                                progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_resume_reading_on_book));
                                progressBarTextview.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));
                            }
                        }
                        // Passes the last shown percentage to the product manager through the
                        // book, so a resumed download starts from that value.
                        bd.progress = updatedValue;
                        prodAccess.productAccessedFor(bd, -1, false, null, null);
                    }
                } else {
                    UIUtil.showAlertDialog(this, -1, getString(R.string.app_name)
                            , getString(R.string.alert_check_network), null, null, null, null, null, getString(R.string.text_ok), false);
                }
                break;
        }
    }

    @Override
    public void showBookCompletionData(double percentage, int timeSpent) {
        if (percentage > 0 && bd.productLocalPath != null) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("RESUME READING");
            progressBarFrameLayout.setVisibility(View.VISIBLE);
            progressBarFrameLayout2.setVisibility(View.GONE);
            progressBarTextview.setVisibility(View.VISIBLE);
            progressBarTextview.setText("RESUME READING");
            progressBar.setVisibility(View.VISIBLE);
            // The bar takes the whole-number part while the text keeps the full double. For
            // example, 42.5 puts the bar at 42 and shows "42.5% completed".
            progressBar.setProgress((int) percentage);
            progressBarStatusTextview.setVisibility(View.VISIBLE);
            progressBarStatusTextview.setText(percentage + "% completed");

            if (timeSpent > 0) {
                mTimeSpentRelativeLayout.setVisibility(View.VISIBLE);
                mTimeSpentOnBook.setText(AppUtil.fromSecsToHHmm(timeSpent));
            }

        } else {
            if (null == bd.productLocalPath) {
                if (timeSpent > 0) {
                    mTimeSpentRelativeLayout.setVisibility(View.VISIBLE);
                    mTimeSpentOnBook.setText(AppUtil.fromSecsToHHmm(timeSpent));
                }
            } else {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("START READING");
                if (timeSpent > 0) {
                    mTimeSpentRelativeLayout.setVisibility(View.VISIBLE);
                    mTimeSpentOnBook.setText(AppUtil.fromSecsToHHmm(timeSpent));
                }
            }
        }
    }

    @Override
    public void showAnnotationBar(boolean annotationsAvailable, int bookmarkNo, int highlightNo, int noteNo) {
       if (AppUtil.isInternetAvailableOnDevice()) {
           mBookMarks.setText(bookmarkNo+ "");
           mHighlights.setText(highlightNo + "");
           mNotes.setText(noteNo + "");

       } else {
           mBookMarks.setText(AppUtil.getStringResourceByName(R.string.text_na));
           mHighlights.setText(AppUtil.getStringResourceByName(R.string.text_na));
           mNotes.setText(AppUtil.getStringResourceByName(R.string.text_na));

       }
    }

    /**
     * These contract callbacks have no effect on this screen, so presenter calls to them leave the
     * views unchanged.
     */
    @Override
    public void refreshAdapter() {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String errorMessage) {
    }

    @Override
    public void showDialogMessage(int title, int message) {
    }
}
