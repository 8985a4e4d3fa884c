/*
 * Shows one library book's details and drives its download, update, archive and reading controls
 * from a single screen. onCreate runs init, which loads the book named by the "position" extra
 * into the static bd, fills in title, author, description and thumbnail, then picks a button state
 * from the book's local path, download set, progress, version fields and archive selection. Views,
 * the book and the presenter are held in static fields so the static update methods can repaint
 * the screen as download, extraction and completion events arrive; those methods return early once
 * onDestroy has cleared actionButton. Taps go through onClick to FolderProductManager, and
 * showBookCompletionData, part of the presenter contract, turns a completion figure into a resume
 * or start reading state.
 */
package com.telraria.magicbox.library.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.util.AnimatedDotsView;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.library.contract.ProductDescriptionContract;
import com.telraria.magicbox.library.fragments.LibraryFolderFragment;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;
import com.telraria.magicbox.library.presenter.ProductDescriptionPresenter;
import com.telraria.magicbox.products.activities.FolderProductManager;

import java.util.HashMap;

import me.anwarshahriar.calligrapher.Calligrapher;

/**
 * Listens to clicks on its own views and serves as the view side of ProductDescriptionContract.
 */
public class FolderProductDescriptionActivity extends BaseActivity implements View.OnClickListener, ProductDescriptionContract.View {
    /**
     * Set to the instance whose init ran last; onDestroy clears the shared view fields only while
     * this still points at the closing instance, so a newer screen's views are not wiped when an
     * older one finishes.
     */
    public static FolderProductDescriptionActivity productDescriptionActivity;
    public static LibraryFolderFragment libraryFragment;
    /**
     * These view references are static so the static update methods can reach them with no
     * instance; onDestroy sets them to null, and the update methods test actionButton as the sign
     * that no screen is showing.
     */
    public static TextView productTitleTextview, productAuthorNameTextview;
    public static TextView processingTextView;
    public static ProgressBar progressBar;
    public static TextView progressBarTextview, progressBarStatusTextview;
    /**
     * The book on screen, loaded in init from the "position" extra; each static update compares
     * its incoming book ID with bd.bookID and ignores other books. onDestroy does not clear it.
     */
    public static BookData bd;
    public static TextView productDescriptionTextView;
    public static FrameLayout progressBarFrameLayout, progressBarFrameLayout2, mProcessingFrameLayout, updateFrameLayout, updateIconFrameLayout;
    public static Button actionButton, mArchive;
    public static AnimatedDotsView dotView;
    /**
     * True from init until onDestroy.
     */
    public static boolean activityOpen = false;
    /**
     * Last known download percentage for the book on screen. init sets it from the "text" extra,
     * for example "45%" gives 45, and updateProductDownloadProgress sets it from progress events,
     * also while no screen is open, so the next init can show that value.
     */
    public static int updatedValue;
    /**
     * Progress value last seen by updateProductDownloadProgress, used to skip database writes when
     * a value repeats.
     */
    public static int previousProgress = 0;
    public LinearLayout mBookDetailsLayout;
    public RelativeLayout mTimeSpentRelativeLayout;
    public TextView mTimeSpentOnBook;
    private ImageView mIVBackButton;
    /**
     * Static so hideProductDownloadProgressBarAndViewProduct, itself static, can request
     * completion data; replaced in each init and cleared in onDestroy.
     */
    private static ProductDescriptionPresenter productDescriptionPresenter;
    private ObjectAnimator objectAnimator;
    private ImageView productThumbnail;
    private TextView mBookMarks;
    private String position;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    /**
     * Built in onCreate after init; every click that opens, downloads or cancels the book is
     * passed to its productAccessedFor.
     */
    private FolderProductManager prodAccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_description);
        new Calligrapher(this).setFont(this, "fonts/Nunito-Regular.ttf", true);
        // init must run first: it sets the shared views and bd that the rest of the screen relies
        // on.
        init();
        activityOpen = true;
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(getApplicationContext());
        AppUtil appUtil = AppUtil.getAppUtilInstance(this);
        // libraryFragment is static and must be set before this activity starts; this class never
        // gives it a new value.
        prodAccess = new FolderProductManager(libraryFragment, DBConstants.dbHelper, appUtil, mreadOfflineDBHandler);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void completeFast(final ProgressBar view, int startValue) {
        objectAnimator = ObjectAnimator.ofInt(view, "progress", startValue, 100).setDuration(2000);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                view.setProgress(progress);
                progressBarStatusTextview.setText(progress + "% Completed");
                new ColorDrawable(Color.BLACK);
                if (progress == 100) {
                    progressBarFrameLayout.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    progressBarTextview.setText("START READING");

                }

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityOpen = false;
        // bd, libraryFragment, updatedValue and previousProgress are not reset here and carry over
        // to the next screen.
        if (productDescriptionActivity == this) {
            productDescriptionActivity = null;
            productTitleTextview = null;
            productAuthorNameTextview = null;
            processingTextView = null;
            progressBar = null;
            progressBarTextview = null;
            progressBarStatusTextview = null;
            productDescriptionTextView = null;
            progressBarFrameLayout = null;
            progressBarFrameLayout2 = null;
            mProcessingFrameLayout = null;
            updateFrameLayout = null;
            updateIconFrameLayout = null;
            actionButton = null;
            mArchive = null;
            dotView = null;
            productDescriptionPresenter = null;
        }
    }

    public void init() {
        activityOpen = true;
        AppLogs.e("init called");
        // Registers this instance before the view lookups so onDestroy can tell whether the shared
        // fields belong to it.
        productDescriptionActivity = this;
        // When the portrait_only resource flag is true the screen is locked to portrait and,
        // further down, the author line is always shown.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
        mTimeSpentOnBook = (TextView) findViewById(R.id.textView_time_spent);
        // A fresh presenter each time init runs, replacing the static one used by the static
        // update methods.
        productDescriptionPresenter = new ProductDescriptionPresenter(this);
        mIVBackButton = (ImageView) findViewById(R.id.imageView_back);
        progressBarTextview.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        mArchive.setOnClickListener(this);
        mIVBackButton.setOnClickListener(this);

        // Both extras are read without defaults. "text" carries a percentage string; when it is
        // empty, updatedValue keeps the value left by an earlier screen or progress event.
        position = getIntent().getStringExtra("position");
        if (!getIntent().getStringExtra("text").equals("")) {
            // "72%" becomes 72 once the percent sign is removed; any other non-digit character
            // makes parseInt throw NumberFormatException.
            updatedValue = Integer.parseInt(getIntent().getStringExtra("text").replace("%", ""));
        }

        // The book is fetched by the position string from the intent, not by book ID.
        bd = DBConstants.dbHelper.getBookData(position);

        productTitleTextview.setText(AppUtil.printAllCharacters(bd.bookName));

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (TenantUIManager.getInstance().isToolbarApplyTheme()) {
            toolbar.getContext().setTheme(R.style.AppToolbar);
        }

        productThumbnail.setContentDescription(bd.bookName + " Image.");
        // Labels the toolbar's back button for accessibility by checking only the first three
        // children, stopping at the first AppCompatImageButton found.
        if (toolbar.getChildAt(0) instanceof AppCompatImageButton) {
            AppCompatImageButton iButton = (AppCompatImageButton) toolbar.getChildAt(0);
            iButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        } else if (toolbar.getChildAt(1) instanceof AppCompatImageButton) {
            AppCompatImageButton iButton = (AppCompatImageButton) toolbar.getChildAt(1);
            iButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        } else if (toolbar.getChildAt(2) instanceof AppCompatImageButton) {
            AppCompatImageButton iButton = (AppCompatImageButton) toolbar.getChildAt(2);
            iButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        }

        mArchive.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_ARCHIVE_LABEL));

        // On layouts that allow rotation a null or empty author hides the line; portrait-only
        // layouts always show it, even when authorName is null or empty.
        if (!getResources().getBoolean(R.bool.portrait_only)) {
            if (bd.authorName == null || bd.authorName.equals("")) {
                productAuthorNameTextview.setVisibility(View.GONE);

            } else {
                productAuthorNameTextview.setVisibility(View.VISIBLE);
                productAuthorNameTextview.setText(bd.authorName);
            }
        } else {
            productAuthorNameTextview.setVisibility(View.VISIBLE);
            productAuthorNameTextview.setText(bd.authorName);
        }

        productDescriptionTextView.setText(bd.description);
        // The thumbnail path is productThumbnailLibraryPath + bookID + pngExtension; when the
        // cache returns null the bundled default book image is used.
        Bitmap bitmap = ImageCache.getImageBitmap(AppConstants.productThumbnailLibraryPath + bd.bookID + AppConstants.pngExtension);

        if (bitmap != null) {
            productThumbnail.setImageBitmap(bitmap);
        } else {
            Bitmap icon = BitmapFactory.decodeResource(MagicBoxApp.getAppInstance().getResources(),
                    R.drawable.ic_book_default);
            productThumbnail.setImageBitmap(icon);
        }


        // When isAvlToTeachers is 2 the book details section is hidden.
        if (bd.isAvlToTeachers == 2) {
            mBookDetailsLayout.setVisibility(View.GONE);
        }
        // No local path means the book is not on the device; the state then depends on whether a
        // download is under way and on the stored progress.
        if (null == bd.productLocalPath) {
            // Download under way: shows the bar with a CANCEL label and updatedValue as the
            // percentage, for example 30 gives "30% downloaded".
            if (AppConstants.productDownloads.contains(bd.bookID)) {

                progressBarFrameLayout.setVisibility(View.VISIBLE);
                progressBarFrameLayout2.setVisibility(View.GONE);
                AppLogs.e("isme", "as expected value" + updatedValue);
                progressBarTextview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(updatedValue);
                progressBarTextview.setText("CANCEL");
                if (updatedValue >= 0) {
                    progressBarStatusTextview.setVisibility(View.VISIBLE);
                } else {
                    progressBarStatusTextview.setVisibility(View.GONE);
                }
                progressBarStatusTextview.setText(updatedValue + "% downloaded");
            } else {
                // A progress of -1, the same value the archive action sets, hides the bar and
                // shows only the DOWNLOAD action button.
                if (bd.progress == -1) {
                    progressBarStatusTextview.setVisibility(View.GONE);
                    progressBarTextview.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    progressBarFrameLayout.setVisibility(View.GONE);
                    progressBarFrameLayout2.setVisibility(View.VISIBLE);
                    actionButton.setText("DOWNLOAD");

                } else {
                    // Any other progress shows the bar, but filled from updatedValue rather than
                    // bd.progress, with DOWNLOAD on the progress label.
                    if (bd.progress >= 0) {
                        progressBarStatusTextview.setVisibility(View.VISIBLE);
                    } else {
                        progressBarStatusTextview.setVisibility(View.GONE);
                    }
                    progressBarTextview.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(updatedValue);
                    progressBarTextview.setText("DOWNLOAD");
                    AppLogs.e("else", "value " + updatedValue);
                    progressBarStatusTextview.setText(updatedValue + "% downloaded");

                }
            }
        } else {
            // Books already in selectionLinkedHashSet, and EXT_RESOURCE products, get no changes
            // in this branch and keep the layout's own visibilities.
            if (AppConstants.selectionLinkedHashSet.contains(bd.bookID) || bd.productType.equals("EXT_RESOURCE")) {
            } else {
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarFrameLayout2.setVisibility(View.VISIBLE);
                progressBarTextview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                // The update check runs only for extracted books with all three version fields set
                // and a non-empty newContentVersion; equal versions leave the screen as it is.
                if (bd.isProductExtracted()) {
                    if (bd.newContentVersion != null && bd.contentVersion != null && bd.forceUpdate != null) {
                        if (!bd.newContentVersion.equals("")) {
                            if (bd.contentVersion.equals(bd.newContentVersion)) {
                            } else {
                                System.out.println("============== values not equal ==============");
                                // A forced update replaces reading with an UPDATE button and
                                // returns early, so no completion request is made and the
                                // bookIDGridItemDisable overlay below is never applied.
                                if (bd.forceUpdate.equalsIgnoreCase("true")) {
                                    progressBarTextview.setVisibility(View.GONE);
                                    actionButton.setText("UPDATE");
                                    updateFrameLayout.setVisibility(View.VISIBLE);
                                    updateIconFrameLayout.setVisibility(View.VISIBLE);
                                    updateIconFrameLayout.setBackgroundResource(R.drawable.ic_book_update_force);
                                    progressBarStatusTextview.setVisibility(View.GONE);
                                    mArchive.setVisibility(View.VISIBLE);
                                    return;
                                } else if (bd.forceUpdate.equalsIgnoreCase("false")) {
                                    updateFrameLayout.setVisibility(View.VISIBLE);
                                    updateIconFrameLayout.setVisibility(View.VISIBLE);
                                    updateIconFrameLayout.setBackgroundResource(R.drawable.ic_book_update_optional);
                                }
                            }
                        }
                    }
                }
                // Asks the presenter for the book's completion data; showBookCompletionData then
                // chooses between resume and start reading.
                final AnalyseBookCompletionRequest analyseBookCompletionRequest = new AnalyseBookCompletionRequest();
                analyseBookCompletionRequest.bookID = bd.bookID;
                productDescriptionPresenter.callAnalyseBookCompletionWebService(analyseBookCompletionRequest);
                progressBarStatusTextview.setVisibility(View.GONE);
                mArchive.setVisibility(View.VISIBLE);
            }
        }
        // Books in bookIDGridItemDisable hide every action and show the processing overlay with
        // animated dots.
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

        // Runs on the same condition, so the overlay text ends up as "Finalizing"; the dots
        // animation is cleared first if it is not stopped, then started again.
        if (AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
            progressBarFrameLayout.setVisibility(View.GONE);
            progressBarStatusTextview.setVisibility(View.GONE);
            progressBarTextview.setVisibility(View.GONE);
            mArchive.setVisibility(View.GONE);
            progressBarFrameLayout2.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            mProcessingFrameLayout.setVisibility(View.VISIBLE);
            processingTextView.setText("Finalizing");
            if (!dotView.isStop()) {
                dotView.clearAnimation();
            }
            dotView.startAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The progress label toggles between CANCEL and DOWNLOAD; any other label, such as
            // RESUME READING set by showBookCompletionData, is set to RESUME READING. bd.progress
            // takes updatedValue before the book is passed to productAccessedFor.
            case R.id.text_view_button:
                if (bd.bookID != null) {
                    if (progressBarTextview.getText().equals("CANCEL")) {
                        progressBarTextview.setText("DOWNLOAD");
                    } else if (progressBarTextview.getText().equals("DOWNLOAD")) {
                        progressBarTextview.setText("CANCEL");
                    } else {
                        progressBarTextview.setText("RESUME READING");
                    }
                    bd.progress = updatedValue;

                    prodAccess.productAccessedFor(bd, -1, false);
                }
                break;
            // Whatever the extraction and version state, each path below calls
            // productAccessedFor(bd, -1, false).
            case R.id.product_action_button:
                if (bd.bookID != null) {
                    if (bd.isProductExtracted()) {
                        if (bd.newContentVersion != null && bd.contentVersion != null && bd.forceUpdate != null) {
                            if (!bd.newContentVersion.equals("")) {
                                if (bd.contentVersion.equals(bd.newContentVersion)) {
                                    prodAccess.productAccessedFor(bd, -1, false);
                                } else {
                                    System.out.println("============== values not equal ==============");
                                    if (bd.forceUpdate.equalsIgnoreCase("true")) {
                                        prodAccess.productAccessedFor(bd, -1, false);
                                    } else {
                                        prodAccess.productAccessedFor(bd, -1, false);
                                    }
                                }
                            } else {
                                prodAccess.productAccessedFor(bd, -1, false);
                            }
                        } else {
                            prodAccess.productAccessedFor(bd, -1, false);
                        }
                    } else {
                        if (bd.productLocalPath != null) {
                            prodAccess.productAccessedFor(bd, -1, false);
                        } else {
                            prodAccess.productAccessedFor(bd, -1, false);
                            libraryFragment = libraryFragment;
                        }
                    }
                }
                break;
            case R.id.imageView_back:
                onBackPressed();
                break;
            // Archiving asks for confirmation first; choosing No only dismisses the dialog.
            case R.id.button_archive:
                if (bd.bookID != null) {
                    UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.text_title_archive),
                            AppUtil.getStringResourceByName(R.string.alert_content_archive), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Adding the book to selectionLinkedHashSet also makes a later
                                    // init skip the downloaded-book branch for it. The screen
                                    // resets to the not-downloaded state with progress -1, then
                                    // the static libraryFragment, which must already be set,
                                    // archives the whole selection set and refreshes.
                                    AppConstants.selectionLinkedHashSet.add(bd.bookID);
                                    progressBarStatusTextview.setVisibility(View.GONE);
                                    progressBarTextview.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    mArchive.setVisibility(View.GONE);
                                    bd.progress = -1;
                                    progressBarFrameLayout.setVisibility(View.GONE);
                                    progressBarFrameLayout2.setVisibility(View.VISIBLE);
                                    actionButton.setVisibility(View.VISIBLE);
                                    updateFrameLayout.setVisibility(View.GONE);
                                    updateIconFrameLayout.setVisibility(View.GONE);
                                    actionButton.setText("DOWNLOAD");
                                    AppConstants.selectionLinkedHashSet.add(bd.bookID);
                                    libraryFragment.archiveSelectedBooks(AppConstants.selectionLinkedHashSet, false);
                                    libraryFragment.refreshAdapter();

                                    UIUtil.dismissDialog();
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_yes), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    UIUtil.dismissDialog();
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_no), null, null, true);

                }
                break;

            default:
                break;
        }
    }

    /**
     * Handles a progress event whose "BookID" and "Progress" entries are strings, only for the
     * book on screen; the record changed is the one in bookDataDictionary, not bd. With no screen
     * open it only records updatedValue, unless the book is at 100 and extracted. With a screen
     * open, 100 plus extraction shows START READING and Archive; any other value shows the bar
     * with CANCEL, for example "42" gives "42% downloaded". A missing or "null" progress changes
     * nothing.
     */
    public static void updateProductDownloadProgress(HashMap<String, String> hashMap) {
        final String bookID = hashMap.get("BookID");
        AppLogs.e("bookID ", bookID);
        final BookData BD = AppConstants.bookDataDictionary.get(bookID);
        if (bookID.equals(bd.bookID)) {
            try {
                if (null != hashMap.get("Progress") && !hashMap.get("Progress").equals("null")) {
                    BD.progress = Integer.parseInt(hashMap.get("Progress"));
                    AppLogs.e(BD.progress);
                    if (actionButton == null) {
                        if (BD.progress != 100 || !BD.isProductExtracted()) {
                            updatedValue = BD.progress;
                        }
                    } else if (BD.progress == 100 && BD.isProductExtracted()) {
                        progressBarFrameLayout.setVisibility(View.GONE);
                        progressBarFrameLayout2.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText("START READING");
                        mArchive.setVisibility(View.VISIBLE);
                        progressBarStatusTextview.setVisibility(View.GONE);
                    } else {
                        mArchive.setVisibility(View.GONE);
                        progressBarFrameLayout.setVisibility(View.VISIBLE);
                        progressBarFrameLayout2.setVisibility(View.GONE);

                        if (BD.progress >= 0) {
                            progressBarStatusTextview.setVisibility(View.VISIBLE);
                        } else {
                            progressBarStatusTextview.setVisibility(View.GONE);
                        }
                        progressBarTextview.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(BD.progress);
                        progressBarTextview.setText("CANCEL");
                        progressBarStatusTextview.setText(BD.progress + "% downloaded");
                        updatedValue = BD.progress;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            try {
                // Writes only when the value changes, on a background thread so the UI thread is
                // not blocked. For example, updates of 42, 42, 43 produce two writes. previousProgress is
                // shared across all books.
                if (previousProgress != BD.progress) {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            DBConstants.dbHelper.updateProduct(BD, false);
                        }
                    };
                    thread.start();
                }
                // Stored whether or not a write started, so the next event is compared with this
                // one.
                previousProgress = BD.progress;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When a download starts for the book on screen, and its ID is also in
     * LibraryFolderFragment.bookIds, shows the bar with CANCEL, filled from the progress stored in
     * bookDataDictionary.
     */
    public static void showProductDownloadProgressBar(String bookID) {
        if (actionButton == null) {
            return;
        }
        BookData bookData = AppConstants.bookDataDictionary.get(bookID);
        if (bookID.equals(bd.bookID)) {
            if (LibraryFolderFragment.bookIds.contains(bookID)) {
                progressBarFrameLayout.setVisibility(View.VISIBLE);
                progressBarFrameLayout2.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                progressBarTextview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(bookData.progress);
                progressBarTextview.setText("CANCEL");
            }
        }
    }

    /**
     * Acts only when isComplete is true. For a book with isAvlToTeachers 2 the screen goes
     * straight to the reading state and bd is reloaded from the database; otherwise the extracting
     * overlay with animated dots is shown.
     */
    public static void hideProductDownloadProgressBar(String bookID, boolean isComplete) {
        if (actionButton == null) {
            return;
        }
        BookData bookData = AppConstants.bookDataDictionary.get(bookID);
        if (bookID.equals(bd.bookID)) {
            if (LibraryFolderFragment.bookIds.contains(bookID)) {
                if (isComplete) {
                    AppLogs.e("isComplete " + isComplete);
                    progressBarFrameLayout.setVisibility(View.GONE);
                    progressBarStatusTextview.setVisibility(View.GONE);
                    progressBarTextview.setVisibility(View.GONE);
                    if (bookData.isAvlToTeachers == 2) {
                        progressBarFrameLayout.setVisibility(View.GONE);
                        progressBarStatusTextview.setVisibility(View.GONE);
                        mProcessingFrameLayout.setVisibility(View.GONE);
                        progressBarFrameLayout2.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(AppUtil.getStringResourceByName(R.string.text_start_reading_on_book));
                        mArchive.setVisibility(View.VISIBLE);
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
     * Switches the processing overlay to the finalizing text and restarts the dots animation,
     * clearing it first when it is not stopped.
     */
    public static void showProductDownloadProgressBarAndViewProduct(BookData bookData) {
        if (actionButton == null) {
            return;
        }
        if (bookData.bookID.equals(bd.bookID)) {
            if (LibraryFolderFragment.bookIds.contains(bookData.bookID)) {
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarStatusTextview.setVisibility(View.GONE);
                progressBarTextview.setVisibility(View.GONE);
                mProcessingFrameLayout.setVisibility(View.VISIBLE);
                processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_finalizing));
                if (!dotView.isStop()) {
                    dotView.clearAnimation();
                }
                dotView.startAnimation();

            }
        }
    }

    /**
     * Once the event's book is extracted it replaces bd, so later clicks use this record, and the
     * screen leaves the overlay for the action area while the completion request decides the
     * button label. A book not yet extracted leaves the screen unchanged. Unlike the two methods
     * above, this one does not check LibraryFolderFragment.bookIds.
     */
    public static void hideProductDownloadProgressBarAndViewProduct(BookData bookData) {
        if (actionButton == null) {
            return;
        }
        if (bookData.bookID.equals(FolderProductDescriptionActivity.bd.bookID)) {
            if (bookData.isProductExtracted()) {
                bd = bookData;
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarFrameLayout2.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                final AnalyseBookCompletionRequest analyseBookCompletionRequest = new AnalyseBookCompletionRequest();
                analyseBookCompletionRequest.bookID = bd.bookID;
                productDescriptionPresenter.callAnalyseBookCompletionWebService(analyseBookCompletionRequest);
                mArchive.setVisibility(View.VISIBLE);
                progressBarStatusTextview.setVisibility(View.GONE);
                mProcessingFrameLayout.setVisibility(View.GONE);
                dotView.clearAnimation();
            }
        }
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

    @Override
    public void showAnnotationBar(boolean showLoader, int requestCode, int status, int processStatus) {

    }

    @Override
    public void refreshAdapter() {

    }

    /**
     * A completion above zero on a book with a local path shows RESUME READING on both the button
     * and the progress label, with the bar at the value cast to int and the raw value as text:
     * 37.5 gives a bar at 37 and "37.5% completed". Zero or less, or no local path, shows START
     * READING. In both cases a positive time spent, in seconds, is shown through fromSecsToHHmm.
     */
    @Override
    public void showBookCompletionData(double bookCompletionData, final int timeSpentOnBook) {
        if (actionButton == null) {
            return;
        }
        if (bookCompletionData > 0 && null != bd.productLocalPath) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("RESUME READING");
            progressBarFrameLayout.setVisibility(View.VISIBLE);
            progressBarFrameLayout2.setVisibility(View.GONE);

            progressBarTextview.setVisibility(View.VISIBLE);
            progressBarTextview.setText("RESUME READING");
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress((int) bookCompletionData);
            progressBarStatusTextview.setVisibility(View.VISIBLE);
            progressBarStatusTextview.setText(bookCompletionData + "% completed");
            if (timeSpentOnBook > 0) {
                mTimeSpentRelativeLayout.setVisibility(View.VISIBLE);
                mTimeSpentOnBook.setText(AppUtil.fromSecsToHHmm(timeSpentOnBook));
            }

        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("START READING");

            if (timeSpentOnBook > 0) {
                mTimeSpentRelativeLayout.setVisibility(View.VISIBLE);
                mTimeSpentOnBook.setText(AppUtil.fromSecsToHHmm(timeSpentOnBook));
            }

        }
    }
}
