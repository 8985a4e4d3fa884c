/*
 * Shows one book's detail screen: its title, author, cover, description, tenant-configured
 * metadata line, favorite toggle, annotation counts, time spent and a download/read/update/archive
 * control block. init picks the book (bd) from the intent extras, either from the Explore search
 * results or from the database, and sets every control from the book's stored state. Most widgets
 * and bd sit in static fields, so the static methods below can repaint the most recently created
 * screen when download or extraction events name a bookID equal to bd.bookID. Reading progress and
 * time come back through the contract callbacks after init asks the presenter for book completion.
 * Clicks pass the book to ProductManager.productAccessedFor.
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
import android.text.Html;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AnimatedDotsView;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.contract.ProductDescriptionContract;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;
import com.telraria.magicbox.library.presenter.ProductDescriptionPresenter;
import com.telraria.magicbox.products.managers.ProductManager;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.anwarshahriar.calligrapher.Calligrapher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the progress label, action button and archive button, and as
 * the contract view that the presenter is built with in init. The instance fields are used only by
 * this screen, while the static fields are overwritten by each new instance's init and read by the
 * static update methods.
 */
public class ProductDescriptionActivity extends BaseActivity implements View.OnClickListener, ProductDescriptionContract.View
{
    /**
     * Static so that the static hideProductDownloadProgressBarAndViewProduct can send a completion
     * request. Each init replaces it with a presenter bound to the new instance.
     */
    private static ProductDescriptionPresenter productDescriptionPresenter;
    /**
     * Set to the current instance in init; nothing in this class reads it back.
     */
    public static ProductDescriptionActivity productDescriptionActivity;
    /**
     * True after onCreate and each onResume, false after onStop and onDestroy. A screen in the
     * background therefore reports false even though it still exists.
     */
    public static boolean activityOpen;
    /**
     * The book on screen. Every static update method compares its bookID with bd.bookID before
     * touching views, so init must have set bd before any of them runs. Otherwise the comparison
     * dereferences null.
     */
    public static BookData bd;
    public static ProgressBar progressBar;
    public static TextView progressBarStatusTextview;
    public static FrameLayout progressBarFrameLayout, progressBarFrameLayout2;
    public static Button actionButton;
    public static Button mArchive;
    public static ImageView productThumbnail;
    private ObjectAnimator objectAnimator;
    public static TextView productDescriptionTextView;
    /**
     * Download percentage parsed from the "text" extra and later refreshed by
     * updateProductDownloadProgress. Because the field is static, an empty "text" extra leaves the
     * value from an earlier screen in place. Click handlers copy it into bd.progress before
     * calling productAccessedFor.
     */
    public static int updatedValue ;
    /**
     * Last progress written to the database by updateProductDownloadProgress, used to skip
     * repeated writes of the same percentage.
     */
    public static int previousProgress;
    public static TextView processingTextView, productTitleTextview, productAuthorNameTextview;
    public static FrameLayout mProcessingFrameLayout;
    /**
     * Flags read by init and hideProductDownloadProgressBarAndViewProduct. Nothing in this class
     * sets them, so their values come from other code. themeDownloaded must be true before a
     * finished extraction switches the screen to its reading state.
     */
    public static boolean isExtractingText, isFinalizingText, themeDownloaded;
    /**
     * The list screen this book came from, an ExploreFragment or LibraryFragment instance. It is
     * used to archive and refresh after an archive, to save favorites, and to choose the cover
     * fallback.
     */
    public static Fragment fragment;
    public static TextView progressBarTextview,extraInfoTextView;
    /**
     * Created in onCreate after init, so the constructor receives the fragment that init selected.
     * It is the only path by which the clicks open, download or update a book.
     */
    private ProductManager prodAccess;
    public static AnimatedDotsView dotView;
    public static FrameLayout updateFrameLayout;
    public static FrameLayout updateIconFrameLayout;
    public static FrameLayout mAssignedFramelayout;
    public ToggleButton mMarkFav;
    public LinearLayout mBookDetailsLayout;
    /**
     * Key from the "position" extra, used to look up the book both in
     * ExploreFragment.tempExploreSearchData and in the database.
     */
    private String position;
    public RelativeLayout mExtraInfoRelativeLayout;
    private LinearLayout productDetailsLinearLayout;

    public RelativeLayout mTimeSpentRelativeLayout;
    private TextView mBookMarks, mHighlights, mNotes, mTimeSpentOnBook;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;

    /**
     * Order matters here. setContentView must come before init because init finds every view, and
     * init must come before the ProductManager is built because it fills the static fragment that
     * the manager receives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_description);
        Calligrapher calligrapher = new Calligrapher(this);
        // Applies the bundled Nunito font to the screen's text views; the true argument is passed
        // through to the Calligrapher library.
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);
        String screenName = getResources().getString(R.string.title_activity_product_description);
        setupToolbar(screenName, true);
        init();
        activityOpen = true;
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(getApplicationContext());
        AppUtil appUtilInstance = AppUtil.getAppUtilInstance(ProductDescriptionActivity.this);
        prodAccess = new ProductManager(fragment, DBConstants.dbHelper, appUtilInstance, mreadOfflineDBHandler);
    }

    /**
     * Marks the screen open again on return from the background and schedules a delayed
     * accessibility event on the details block.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Runnable runnable = new Runnable() {
            public void run() {
                productDetailsLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_product_details);
                // The details block is looked up again and sent an accessibility event 3 seconds
                // after each resume, posted on the main thread.
                productDetailsLinearLayout.sendAccessibilityEvent(8);
            }
        };

        // Uses the field set by init for posting; the runnable looks the view up again before
        // sending the event.
        productDetailsLinearLayout.postDelayed(runnable, 3000);

        activityOpen = true;
    }

    /**
     * Adds nothing to the saved state. After recreation, onCreate runs init again from the same
     * intent extras, which rebuilds bd and every view state.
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
     * Builds a 2000 ms integer animation of the bar's "progress" property from preProgress to 100
     * and keeps it in objectAnimator. Its update listener copies each value into the bar and the
     * "completed" status text.
     */
    private void completeFast(final ProgressBar progressBar, int preProgress) {

        objectAnimator = ObjectAnimator.ofInt(progressBar, "progress", preProgress, 100).setDuration(2000);
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int value = (Integer) animation.getAnimatedValue();
                progressBar.setProgress(value);
                progressBarStatusTextview.setText(value + "%" + " " + AppUtil.getStringResourceByName(R.string.text_completed_on_book));
                ColorDrawable background = new ColorDrawable(Color.BLACK);
                // At value 100 the listener hides the progress block and shows the action button.
                // It relabels progressBarTextview as "start reading", even though that label sits
                // inside the block it just hid.
                if (value == 100)
                {
                    progressBarFrameLayout.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_start_reading_on_book));
                    progressBarTextview.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));
                    return;
                }
            }
        });
    }

    /**
     * Clears the flag again on destroy, since a destroy can follow without a new onStop state
     * change being seen elsewhere.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        activityOpen = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        activityOpen = false;
    }

    /**
     * Builds the whole screen state from the intent and bd. The steps run in order: find views,
     * wire listeners, choose fragment and bd, fill text and cover, pick a download/update state,
     * show processing overlays, request completion data, fill the metadata line, set time-spent
     * and details visibility, then attach the favorite listener. A forced update returns early and
     * skips every step after the state choice.
     */
    public void init()
    {
        AppLogs.e("init called");
        productDescriptionActivity = this;
        // The portrait_only resource decides both the orientation lock here and the separator used
        // in the metadata line in makeText.
        if (getResources().getBoolean(R.bool.portrait_only))
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        productDetailsLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_product_details);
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

        dotView = findViewById(R.id.view_processing_animation);
        processingTextView = findViewById(R.id.textView_processing_text);
        mProcessingFrameLayout = findViewById(R.id.frameLayout_processing_overlay);
        updateFrameLayout = findViewById(R.id.update_frameLayout);
        updateIconFrameLayout = findViewById(R.id.update_force_optional);
        mAssignedFramelayout = findViewById(R.id.assigned_frameLayout);
        mBookDetailsLayout = findViewById(R.id.ll_book_details);
        mTimeSpentRelativeLayout = findViewById(R.id.rl_time_spent);
        mBookMarks = (TextView) findViewById(R.id.textView_bookMark);
        mHighlights = (TextView) findViewById(R.id.textView_highLights);
        mNotes = (TextView) findViewById(R.id.textView_notes);
        mTimeSpentOnBook = (TextView) findViewById(R.id.textView_time_spent);
        mMarkFav = (ToggleButton) findViewById(R.id.markAsFavorite);
        extraInfoTextView = (TextView) findViewById(R.id.product_extra_info);
        // All four annotation and time counters share one text color taken from the app's color
        // resources.
        mBookMarks.setTextColor(AppUtil.getColor(R.color.colorLibraryDescriptionAnnotationsText));
        mHighlights.setTextColor(AppUtil.getColor(R.color.colorLibraryDescriptionAnnotationsText));
        mNotes.setTextColor(AppUtil.getColor(R.color.colorLibraryDescriptionAnnotationsText));
        mTimeSpentOnBook.setTextColor(AppUtil.getColor(R.color.colorLibraryDescriptionAnnotationsText));
        mExtraInfoRelativeLayout = (RelativeLayout) findViewById(R.id.extra_info);
        // The extra-info block is null-checked here and again before it is shown, so a layout
        // without R.id.extra_info still works; it starts hidden until makeText returns text.
        if (mExtraInfoRelativeLayout != null) {
            mExtraInfoRelativeLayout.setVisibility(View.GONE);
        }

        // The presenter receives this activity as its ProductDescriptionContract.View, the
        // interface through which showBookCompletionData and showAnnotationBar are implemented
        // below.
        productDescriptionPresenter = new ProductDescriptionPresenter(this);
        progressBarTextview.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        mArchive.setOnClickListener(this);

        position = getIntent().getStringExtra("position");
        // The "text" extra carries a percentage such as "45%". Removing "%" and parsing gives
        // updatedValue 45. An empty string leaves updatedValue unchanged. Any other non-numeric
        // text makes parseInt throw NumberFormatException, which ends onCreate.
        if (!getIntent().getStringExtra("text").equals(""))
        {
            updatedValue = (Integer.parseInt(getIntent().getStringExtra("text").replace("%", "")));
        }

        // With a "fragment" extra of Explore, the book comes from the in-memory Explore search
        // results keyed by position, not from the database. Any other non-null value assigns
        // neither fragment nor bd, so both keep whatever an earlier screen stored.
        if (getIntent().getStringExtra("fragment") != null)
        {
            if (getIntent().getStringExtra("fragment").equalsIgnoreCase("Explore"))
            {
                fragment = ExploreFragment.fragment;
                bd = ExploreFragment.tempExploreSearchData.get(position);
            }
        }
        else
        {
            // Without a "fragment" extra, the source fragment follows the home screen's selected
            // tab, and the book is read from the database by position. A tab other than library or
            // explore leaves fragment at its previous value.
            if(getIntent().getStringExtra("fragment") == null)
            {
                if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("library")){
                    fragment = LibraryFragment.fragment;
                }
                if (HomeActivity.mCurrentSelectedTab.equalsIgnoreCase("explore")){
                    fragment = ExploreFragment.fragment;
                }
            }else {
                fragment = LibraryFragment.fragment;
            }
            bd = DBConstants.dbHelper.getBookData(position);
        }

        productTitleTextview.setText(AppUtil.printAllCharacters(bd.bookName));
        productTitleTextview.setContentDescription(AppUtil.printAllCharacters(bd.bookName));
        // Applies the toolbar theme only when the tenant UI settings ask for it, through the
        // toolbar's own context.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        boolean themeColor = TenantUIManager.getInstance().isToolbarApplyTheme();
        if (themeColor) {
            toolbar.getContext().setTheme(R.style.AppToolbar);
        }
        productThumbnail.setContentDescription(bd.bookName + " " + "Image.");
        // The navigation button's child index inside the Toolbar is not fixed, so children 0, 1
        // and 2 are checked in turn. Only the first AppCompatImageButton found gets the back
        // label, and if none of the three matches, no label is set.
        if (toolbar.getChildAt(0) instanceof AppCompatImageButton) {
            AppCompatImageButton backBtn = (AppCompatImageButton) toolbar.getChildAt(0);
            backBtn.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        } else if (toolbar.getChildAt(1) instanceof AppCompatImageButton) {
            AppCompatImageButton backBtn = (AppCompatImageButton) toolbar.getChildAt(1);
            backBtn.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        } else if (toolbar.getChildAt(2) instanceof AppCompatImageButton) {
            AppCompatImageButton backBtn = (AppCompatImageButton) toolbar.getChildAt(2);
            backBtn.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
        }
        mArchive.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_ARCHIVE_LABEL));
        // Both orientation branches apply the same author rule. A non-empty author shows "By
        // <name>" as text and spoken label; a null or empty author hides the line and also makes
        // the description view non-focusable.
        if (!getResources().getBoolean(R.bool.portrait_only))
        {
            if (bd.authorName != null && !bd.authorName.equals(""))
            {
                productAuthorNameTextview.setVisibility(View.VISIBLE);
                productAuthorNameTextview.setText("By" + " " + AppUtil.printAllCharacters(bd.authorName));
                productAuthorNameTextview.setContentDescription("By" + " " + AppUtil.printAllCharacters(bd.authorName));
            }
            else
            {
                productAuthorNameTextview.setVisibility(View.GONE);
                productAuthorNameTextview.setContentDescription("");
                productDescriptionTextView.setFocusable(false);
            }
        }
        else
        {
            if (bd.authorName != null && !bd.authorName.equals(""))
            {
                productAuthorNameTextview.setVisibility(View.VISIBLE);
                productAuthorNameTextview.setText("By" + " " + AppUtil.printAllCharacters(bd.authorName));
                productAuthorNameTextview.setContentDescription("By" + " " + AppUtil.printAllCharacters(bd.authorName));
            }
            else
            {
                productAuthorNameTextview.setVisibility(View.GONE);
                productAuthorNameTextview.setContentDescription("");
                productDescriptionTextView.setFocusable(false);
            }
        }

        // The tenant setting decides whether the favorite toggle exists on screen. isFavorite is
        // stored as text, so only "true" in any letter case counts as favorite; null or any other
        // value shows the unmarked state.
        boolean bookMarkVisible = TenantSettingsManager.getInstance().isFavoriteVisible();
        if (bookMarkVisible)
        {
            mMarkFav.setVisibility(View.VISIBLE);
            boolean isMarkFav = Boolean.parseBoolean(bd.isFavorite);
            if (isMarkFav)
            {
                mMarkFav.setChecked(true);
                mMarkFav.setText(" " + AppUtil.getStringResourceByName(R.string.text_favorite));
                mMarkFav.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
            else
            {
                mMarkFav.setChecked(false);
                mMarkFav.setText(" " + AppUtil.getStringResourceByName(R.string.text_mark_as_favorite));
                mMarkFav.setTextColor(getResources().getColor(R.color.black));

            }
        }
        else
        {
            mMarkFav.setVisibility(View.GONE);
        }

        // isAssigned is also text. parseBoolean turns null or anything but "true" into false, so
        // the badge is hidden in those cases.
        if(Boolean.parseBoolean(bd.isAssigned))
        {
            mAssignedFramelayout.setVisibility(View.VISIBLE);
        }
        else if(!Boolean.parseBoolean(bd.isAssigned))
        {
            mAssignedFramelayout.setVisibility(View.GONE);
        }

        // A description that is null or the literal text "null" counts as absent. The view keeps
        // its layout text, gets an empty spoken label and drops out of focus order.
        if (bd.description == null || bd.description.equals("null"))
        {
            productDescriptionTextView.setContentDescription("");
            productDescriptionTextView.setFocusable(false);
        }
        else
        {
            productDescriptionTextView.setText(AppUtil.printAllCharacters(bd.description));
            productDescriptionTextView.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_INFO_LABEL) + " " + AppUtil.printAllCharacters(bd.description));

        }

        // The tenant optimization setting picks the cover source. When enabled, the grid thumbnail
        // URL goes through Picasso with the default book image as the error fallback, and a null
        // URL loads the default image directly.
        boolean isOptimizationEnable = TenantSettingsManager.getInstance().isLibraryOptimizationEnable();
        if (isOptimizationEnable)
        {
//            ------------- load based on gridThumbLoad URL ---------------
            if (bd.gridThumbnailPath != null){
                Picasso.with(MagicBoxApp.appContext).load(bd.gridThumbnailPath)
                        .error(R.drawable.ic_book_default)
                        .into(productThumbnail);
            }else{
                Picasso.with(MagicBoxApp.appContext).load(R.drawable.ic_book_default).into(productThumbnail);
            }
        }
        else
        {
//            ------------- load based on image Cache File ---------------
            Bitmap bitmap = ImageCache.getImageBitmap(AppConstants.productThumbnailLibraryPath + bd.bookID + AppConstants.pngExtension);
            // When optimization is off, a cached PNG named by the library thumbnail path, bookID
            // and PNG extension wins. Without a cache file, a Library source shows the bundled
            // default, while other sources fetch the grid thumbnail URL with no error image.
            if (bitmap != null){
                productThumbnail.setImageBitmap(bitmap);
            }else{
                if (fragment instanceof LibraryFragment){
                    Bitmap imageId = BitmapFactory.decodeResource(MagicBoxApp.getAppInstance().getResources(), R.drawable.ic_book_default);
                    productThumbnail.setImageBitmap(imageId);
                }else {
                    Picasso.with(MagicBoxApp.appContext).load(bd.gridThumbnailPath).into(productThumbnail);
                }
            }

        }

        // A value of 2 hides the details block here, but the prodType block near the end of init
        // sets this visibility again for every book. Only a forced-update early return keeps this
        // hidden state.
        if (bd.isAvlToTeachers == 2){
            mBookDetailsLayout.setVisibility(View.GONE);
        }
        // A null local path means the book is not on the device, which leads to three cases. A
        // download running in productDownloads shows a cancel control with updatedValue; progress
        // -1 shows only the Download button; any other progress shows the bar with a Download
        // label.
        if (bd.productLocalPath == null)
        {
            if (AppConstants.productDownloads.contains(bd.bookID))
            {
                progressBarFrameLayout.setVisibility(View.VISIBLE);
                progressBarFrameLayout2.setVisibility(View.GONE);
                AppLogs.e("isme", "as expected value" + updatedValue);
                progressBarTextview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(updatedValue);
                progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_cancel_on_book));
                progressBarTextview.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
                // A negative percentage hides the status text, though the bar and label still
                // appear.
                if (updatedValue < 0){
                    progressBarStatusTextview.setVisibility(View.GONE);
                }else {
                    progressBarStatusTextview.setVisibility(View.VISIBLE);
                }
                progressBarStatusTextview.setText(updatedValue + "%" + " " + AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));
            }
            else if (bd.progress == -1)
            {
                progressBarStatusTextview.setVisibility(View.GONE);
                progressBarTextview.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarFrameLayout2.setVisibility(View.VISIBLE);
                actionButton.setText(AppUtil.getStringResourceByName(R.string.text_download_on_book));
                actionButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL));
            }
            else
            {
                // Here bd.progress decides whether the status line shows, but the bar and text use
                // updatedValue. With updatedValue 30, the bar sits at 30 and the status reads
                // "30%" followed by the downloaded text.
                if (bd.progress < 0){
                    progressBarStatusTextview.setVisibility(View.GONE);
                }else {
                    progressBarStatusTextview.setVisibility(View.VISIBLE);
                }
                progressBarTextview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(updatedValue);
                progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_download_on_book));
                AppLogs.e("else","value " + updatedValue);
                progressBarTextview.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL));
                progressBarStatusTextview.setText(updatedValue + "%" + " " + AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));
            }
        }
        else
        {
            // A downloaded book gets the read/archive controls unless it is already queued in the
            // archive selection set or is an EXT_RESOURCE, in which case this block leaves the
            // controls as laid out.
            if (!AppConstants.selectionLinkedHashSet.contains(bd.bookID) && !bd.productType.equals("EXT_RESOURCE"))
            {
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarFrameLayout2.setVisibility(View.VISIBLE);
                progressBarTextview.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);

                // An update applies only to an extracted book whose stored contentVersion differs
                // from a non-empty newContentVersion and whose forceUpdate is non-null. For
                // example, contentVersion "3" with newContentVersion "4" and forceUpdate "true"
                // takes the forced path.
                if (bd.isProductExtracted() && bd.newContentVersion !=null && bd.contentVersion != null && bd.forceUpdate != null && !bd.newContentVersion.equals("")) {
                    if (!bd.contentVersion.equals(bd.newContentVersion))
                    {
                        System.out.println("============== values not equal ==============");
                        // A forced update shows only the update button, the forced badge and
                        // archive, then returns from init. The processing overlays, completion
                        // requests, metadata line, time-spent and details visibility and the
                        // favorite listener are all skipped, so the toggle gets no change
                        // listener.
                        if (bd.forceUpdate.equalsIgnoreCase("true")) {
                            progressBarTextview.setVisibility(View.GONE);
                            actionButton.setText(AppUtil.getStringResourceByName(R.string.text_force_update));
                            actionButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_UPDATE_LABEL));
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
                // Asks the presenter for this book's completion. The request at the end of the
                // processing checks is sent too, so a downloaded, unqueued, non-EXT_RESOURCE book
                // makes two identical requests.
                AnalyseBookCompletionRequest analyseRequest = new AnalyseBookCompletionRequest();
                analyseRequest.bookID = bd.bookID;
                productDescriptionPresenter.callAnalyseBookCompletionWebService(analyseRequest);
                progressBarStatusTextview.setVisibility(View.GONE);
                mArchive.setVisibility(View.VISIBLE);
            }
        }

        // While extraction is running for a book listed in bookIDGridItemDisable, every download
        // and read control is hidden and only the processing overlay with animated dots remains.
        if (isExtractingText && AppConstants.bookIDGridItemDisable.contains(bd.bookID))
        {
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
        // The finalizing state uses the same overlay with a different label. When isExtractingText
        // is also true, this block runs second and its text wins.
        if (isFinalizingText && AppConstants.bookIDGridItemDisable.contains(bd.bookID))
        {
            progressBarFrameLayout.setVisibility(View.GONE);
            progressBarStatusTextview.setVisibility(View.GONE);
            progressBarTextview.setVisibility(View.GONE);
            mArchive.setVisibility(View.GONE);
            progressBarFrameLayout2.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            mProcessingFrameLayout.setVisibility(View.VISIBLE);
            processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_finalizing));
            processingTextView.setContentDescription(AppUtil.getStringResourceByName(R.string.text_finalizing));
            // The dots are cleared when still running, so startAnimation always begins a fresh
            // animation and the extracting and finalizing animations do not overlap.
            if (!dotView.isStop())
            {
                dotView.clearAnimation();
            }
            dotView.startAnimation();
        }

        // Every path that reaches this point requests completion data. The answer arrives in
        // showBookCompletionData, which can overwrite the button and bar states chosen above.
        AnalyseBookCompletionRequest analyseRequest = new AnalyseBookCompletionRequest();
        analyseRequest.bookID = bd.bookID;
        productDescriptionPresenter.callAnalyseBookCompletionWebService(analyseRequest);

        // makeText parses the tenant metadata again on each call, so it runs twice here. fromHtml
        // turns the font color tags into colored spans; the spoken label uses the tag-free
        // accessibility text.
        if ( !makeText().equalsIgnoreCase(""))
        {
            if (mExtraInfoRelativeLayout != null) {
                mExtraInfoRelativeLayout.setVisibility(View.VISIBLE);
            }
            extraInfoTextView.setText(Html.fromHtml(makeText()), TextView.BufferType.SPANNABLE);
            extraInfoTextView.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_MORE_BOOK_INFO_LABEL)
                    + "\n "+ makeTextForAccessibility());
        }

        // prodType prefers productType and falls back to bookType. When both are null, the
        // equalsIgnoreCase below throws.
        String prodType;
        try {
            if (bd.productType != null){
                prodType =  bd.productType;
            }else {
                prodType =  bd.bookType;
            }

        } catch (Exception e) {
            e.printStackTrace();
            prodType =  bd.bookType;
        }

        // Removing the quotes from the literal gives "epub", so this matches epub or eBook in any
        // letter case. The time-spent row first shows zero seconds until completion data supplies
        // the real time.
        if (prodType.equalsIgnoreCase("'epub'".replace("'", "")) || prodType.equalsIgnoreCase("eBook"))
        {
            boolean timeSpentVisible = TenantSettingsManager.getInstance().isStudentAnalyticsVisible();
            if (timeSpentVisible)
            {
                mTimeSpentRelativeLayout.setVisibility(View.VISIBLE);
                mTimeSpentOnBook.setText(AppUtil.fromSecsToHHmm(0L));

            }
            else
            {
                mTimeSpentRelativeLayout.setVisibility(View.GONE);
            }
        }
        else {
            mTimeSpentRelativeLayout.setVisibility(View.GONE);
        }

//        ============================ BookDetailLayout =============================
        if (prodType.equalsIgnoreCase("eBook") || prodType.equalsIgnoreCase("ePub"))
        {
            String isDefaultTheme = bd.metaData;
            if (isDefaultTheme.startsWith("readerseparated"))
            {
                mBookDetailsLayout.setVisibility(View.GONE);
            }
            else {
                mBookDetailsLayout.setVisibility(View.VISIBLE);
            }

        }
        else {
            mBookDetailsLayout.setVisibility(View.GONE);
        }

        // The listener is attached after init has called setChecked, so setting the initial state
        // does not save a favorite. Only user toggles reach UIUtil.setFavorites.
        mMarkFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    mMarkFav.setTextOn(" " + AppUtil.getStringResourceByName(R.string.text_favorite));
                    mMarkFav.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
                else
                {
                    mMarkFav.setTextOff(" " + AppUtil.getStringResourceByName(R.string.text_mark_as_favorite));
                    mMarkFav.setTextColor(getResources().getColor(R.color.black));
                }
                // Saves the new state as the text "true" or "false", the same form init reads back
                // with parseBoolean.
                UIUtil.setFavorites(bd, "" + isChecked, ProductDescriptionActivity.this, fragment);
            }
        });
    }

    /**
     * Dispatches the three clickable views wired in init; any other id falls through the switch
     * and does nothing.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The label's current text decides the flip. Cancel becomes Download, Download becomes
            // Cancel, and any other text becomes Resume reading. The comparison uses the same
            // string resources that set the labels, so both sides match in every locale.
            case R.id.text_view_button:
                if (AppUtil.isInternetAvailableOnDevice()) {
                    if (bd.bookID != null) {
                        if (progressBarTextview.getText().equals(AppUtil.getStringResourceByName(R.string.text_cancel_on_book))) {
                            progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_download_on_book));
                            progressBarTextview.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL) + " for " + bd.bookName);
                        } else if (progressBarTextview.getText().equals(AppUtil.getStringResourceByName(R.string.text_download_on_book))) {
                            progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_cancel_on_book));
                            progressBarTextview.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL) + " for " + bd.bookName);
                        } else {
                            progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_resume_reading_on_book));
                            progressBarTextview.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));
                        }

                        // bd.progress takes the latest known download percentage before the
                        // manager is called, so the manager sees the value from the last progress
                        // callback rather than the database copy.
                        bd.progress = updatedValue;
                        prodAccess.productAccessedFor(bd, -1, false, null, null);
                    }
                    progressBarFrameLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
                else {

                    // Offline, only a label reading Resume reading may proceed, which opens the
                    // local copy; any other label shows the network alert instead.
                    if (progressBarTextview.getText().toString().equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.text_resume_reading_on_book)))
                    {
                        bd.progress = updatedValue;
                        prodAccess.productAccessedFor(bd, -1, false, null, null);

                    }
                    else
                    {
                        UIUtil.showAlertDialog(this, -1, getString(R.string.app_name), getString(R.string.alert_check_network), null, null,
                                null, null, null, getString(R.string.text_ok), false);
                    }
                }
                break;

            // Online, every branch ends in the same productAccessedFor(bd, -1, false, null, null)
            // call. The branches differ only in one accessibility label.
            case R.id.product_action_button:
                if (AppUtil.isInternetAvailableOnDevice()) {
                    if (bd.bookID != null)
                    {
                        if (bd.isProductExtracted() && bd.newContentVersion != null && bd.contentVersion != null && bd.forceUpdate != null && !bd.newContentVersion.equals("")) {
                            if (!bd.contentVersion.equals(bd.newContentVersion))
                            {
                                System.out.println("============== values not equal ==============");
                                if (bd.forceUpdate.equalsIgnoreCase("true")) {
                                    prodAccess.productAccessedFor(bd, -1, false, null, null);
                                } else {
                                    prodAccess.productAccessedFor(bd, -1, false, null, null);
                                }
                            } else {
                                prodAccess.productAccessedFor(bd, -1, false, null, null);
                            }
                        } else {
                            if (bd.isProductExtracted() && bd.productLocalPath != null) {
                                prodAccess.productAccessedFor(bd, -1, false, null, null);
                            } else {
                                // This compares against the literal "Download", not the string
                                // resource, so only a button whose text is exactly that word in
                                // any letter case sets the cancel label on progressBarTextview.
                                if (((Button) findViewById(R.id.product_action_button)).getText().toString().equalsIgnoreCase("Download"))
                                {
                                    progressBarTextview.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
                                }

                                prodAccess.productAccessedFor(bd, -1, false, null, null);
                                fragment = fragment;
                            }
                        }
                    }
                }
                else {

                    // The offline check reads progressBarTextview's label, not the action
                    // button's, to decide between resuming and showing the network alert.
                    if(progressBarTextview.getText().toString().equalsIgnoreCase(AppUtil.getStringResourceByName(R.string.text_resume_reading_on_book)))
                    {
                        bd.progress = updatedValue;
                        prodAccess.productAccessedFor(bd, -1, false, null, null);

                    }
                    else
                    {
                        UIUtil.showAlertDialog(this, -1, getString(R.string.app_name),getString(R.string.alert_check_network), null, null,
                                null, null, null, getString(R.string.text_ok), false);
                    }
                }
                break;

            case R.id.button_archive:
                if (bd.bookID != null)
                {
                    // Opens a yes/no confirmation. Only Yes changes anything, and No just closes
                    // the dialog.
                    UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.text_title_archive),
                            AppUtil.getStringResourceByName(R.string.alert_content_archive),
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Yes puts the book into the shared selection set, then resets
                                    // the screen and bd to the not-downloaded state: null local
                                    // path, progress -1 and a Download button, matching init's -1
                                    // branch. The second add changes nothing because the set
                                    // ignores duplicates.
                                    AppConstants.selectionLinkedHashSet.add(bd.bookID);
                                    progressBarStatusTextview.setVisibility(View.GONE);
                                    progressBarTextview.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    mArchive.setVisibility(View.GONE);
                                    bd.productLocalPath = null;
                                    bd.progress = -1;
                                    progressBarFrameLayout.setVisibility(View.GONE);
                                    progressBarFrameLayout2.setVisibility(View.VISIBLE);
                                    actionButton.setVisibility(View.VISIBLE);
                                    updateFrameLayout.setVisibility(View.GONE);
                                    updateIconFrameLayout.setVisibility(View.GONE);
                                    actionButton.setText(AppUtil.getStringResourceByName(R.string.text_download_on_book));
                                    actionButton.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_DOWNLOAD_LABEL));
                                    AppConstants.selectionLinkedHashSet.add(bd.bookID);

                                    // The source fragment archives every bookID in the shared
                                    // selection set, not only this book, then refreshes its list.
                                    // A fragment of neither type archives nothing.
                                    if (fragment instanceof LibraryFragment)
                                    {
                                        ((LibraryFragment) fragment).archiveSelectedBooks(AppConstants.selectionLinkedHashSet, false);
                                        ((LibraryFragment) fragment).refreshAdapter();
                                    }

                                    if (fragment instanceof ExploreFragment)
                                    {
                                        ((ExploreFragment) fragment).archiveSelectedBooks(AppConstants.selectionLinkedHashSet, false);
                                        ((ExploreFragment) fragment).refreshAdapter();

                                    }
                                    UIUtil.dismissDialog();
                                    Runnable runnable = new Runnable() {
                                        public void run() {
                                        actionButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                        }
                                    };

                                    // Focus moves to the download button one second later, posted
                                    // on the main thread.
                                    actionButton.postDelayed(runnable, 1000);
                                }
                            },

                            AppUtil.getStringResourceByName(R.string.text_yes),
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    UIUtil.dismissDialog();
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_no),
                            null, null, true);
                }
                break;
        }
    }

    /**
     * Applies one download-progress event to the screen and stores the new percentage in the
     * database. The map carries "BookID", "Progress" and "totalSize" as strings. It sets view
     * states directly, so as Android requires for views, it must run on the main thread.
     */
    public static void updateProductDownloadProgress(HashMap<String, String> map)
    {
        BookData bookData;
        String prodType;
        String bookID = map.get("BookID");
        AppLogs.e("bookID ", bookID);
        // A bookID absent from bookDataDictionary leaves bookData null, and both the lookup below
        // and its catch block then throw.
        bookData = AppConstants.bookDataDictionary.get(bookID);

        try {
            if (bookData.productType != null){
                prodType =  bookData.productType;
            }else {
                prodType =  bookData.bookType;
            }

        } catch (Exception e) {
            e.printStackTrace();
            prodType =  bookData.bookType;
        }

        // Events for any book other than the one on screen change nothing here, not even the
        // database.
        if (bookID.equals(bd.bookID))
        {
            try
            {
                // A missing or literal "null" progress skips the view update, but the database
                // step below still runs with the entry's current progress.
                if (map.get("Progress") != null && !map.get("Progress").equals("null"))
                {

                    bookData.progress = Integer.parseInt(map.get("Progress"));
                    bookData.totalSize = Integer.parseInt(map.get("totalSize"));
                    AppLogs.e(bookData.progress);

                    // Reaching 100 on an already extracted book switches straight to the
                    // start-reading button and archive.
                    if (bookData.progress == 100 && bookData.isProductExtracted())
                    {
                        progressBarFrameLayout.setVisibility(View.GONE);
                        progressBarFrameLayout2.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(AppUtil.getStringResourceByName(R.string.text_start_reading_on_book));
                        actionButton.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));
                        productThumbnail.setContentDescription(bd.bookName + " " + "Image.");
                        mArchive.setVisibility(View.VISIBLE);
                        progressBarStatusTextview.setVisibility(View.GONE);
                    }
                    else if( bookData.progress == 100 && (prodType.equalsIgnoreCase("excel") || prodType.equalsIgnoreCase("word")
                                                            || prodType.equalsIgnoreCase("doc") || prodType.equalsIgnoreCase("docx")|| prodType.equalsIgnoreCase("ppt")||
                                                            prodType.equalsIgnoreCase("pptx")|| prodType.equalsIgnoreCase("xls")|| prodType.equalsIgnoreCase("xlsx")))
                    {
                        progressBarFrameLayout.setVisibility(View.GONE);
                        progressBarFrameLayout2.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(AppUtil.getStringResourceByName(R.string.text_start_reading_on_book));
                        actionButton.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));
                        productThumbnail.setContentDescription(bd.bookName + " " + "Image.");
                        mArchive.setVisibility(View.VISIBLE);
                        progressBarStatusTextview.setVisibility(View.GONE);
                    }
                    else
                    {
                        mArchive.setVisibility(View.GONE);
                        progressBarFrameLayout.setVisibility(View.VISIBLE);
                        progressBarFrameLayout2.setVisibility(View.GONE);
                        if (bookData.progress < 0){
                            progressBarStatusTextview.setVisibility(View.GONE);
                        }else {
                            progressBarStatusTextview.setVisibility(View.VISIBLE);
                        }
                        progressBarTextview.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(bookData.progress);
                        progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_cancel_on_book));
                        progressBarStatusTextview.setText(bookData.progress + "%" + " " + AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));
                        progressBarTextview.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_PRODUCT_CANCEL_DOWNLOAD_LABEL));
                        // updatedValue follows the live percentage, so the click handlers pass the
                        // latest value to productAccessedFor.
                        updatedValue = bookData.progress;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A parse failure of "Progress" or "totalSize" returns here. That skips the
                // database write and leaves previousProgress unchanged.
                return;
            }
            try
            {
                // previousProgress is one static value shared by all books. The database is written only
                // when the percentage changes, so two callbacks both reporting "40" produce one
                // write. Each write runs on its own new thread.
                if (previousProgress != bookData.progress)
                {
                    new Thread()
                    {
                        public void run()
                        {
                            DBConstants.dbHelper.updateProduct(bookData, false);
                        }
                    }.start();

                }
                previousProgress = bookData.progress;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the cancel-download state with the book's stored progress, only when the event matches
     * the shown book and the bookID is in viewIds. The action button is hidden so that only the
     * cancel label can be pressed.
     */
    public static void showProductDownloadProgressBar(String bookID)
    {
        BookData bookData;
        bookData = AppConstants.bookDataDictionary.get(bookID);
        if (bookID.equals(bd.bookID) && AppConstants.viewIds.contains(bookID))
        {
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

    /**
     * After a download ends online, the screen moves to the next stage. isAvlToTeachers 2 goes
     * straight to the start-reading controls, and any other value shows the extracting overlay.
     * Offline, or for another book, nothing changes.
     */
    public static void hideProductDownloadProgressBar(String bookID, boolean isOnline)
    {
        BookData bookData;
        bookData = AppConstants.bookDataDictionary.get(bookID);
        if (bookID.equals(bd.bookID) && AppConstants.viewIds.contains(bookID))
        {
            if (isOnline)
            {
                progressBarFrameLayout.setVisibility(View.GONE);
                progressBarStatusTextview.setVisibility(View.GONE);
                progressBarTextview.setVisibility(View.GONE);
                if(bookData.isAvlToTeachers == 2)
                {
                    progressBarFrameLayout.setVisibility(View.GONE);
                    progressBarStatusTextview.setVisibility(View.GONE);
                    mProcessingFrameLayout.setVisibility(View.GONE);
                    progressBarFrameLayout2.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(AppUtil.getStringResourceByName(R.string.text_start_reading_on_book));
                    mArchive.setVisibility(View.VISIBLE);
                    // Reloads bd from the database so later clicks and completion callbacks use
                    // the stored copy, including its local path.
                    bd = DBConstants.dbHelper.getBookData(bookID);
                }
                else
                {
                    mProcessingFrameLayout.setVisibility(View.VISIBLE);
                    processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_extracting));
                    processingTextView.setContentDescription(AppUtil.getStringResourceByName(R.string.text_extracting));
                    dotView.startAnimation();
                }
            }
        }
    }

    /**
     * Switches the matching book to the finalizing overlay, restarting the dots as init does.
     */
    public static void showProductDownloadProgressBarAndViewProduct(BookData bookData)
    {
        if(bookData.bookID.equals(bd.bookID) && AppConstants.viewIds.contains(bookData.bookID))
        {
            progressBarFrameLayout.setVisibility(View.GONE);
            progressBarStatusTextview.setVisibility(View.GONE);
            progressBarTextview.setVisibility(View.GONE);
            mProcessingFrameLayout.setVisibility(View.VISIBLE);
            processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_finalizing));
            if (!dotView.isStop())
            {
                dotView.clearAnimation();
            }
            dotView.startAnimation();
        }
    }

    /**
     * Ends the processing stage only when the book is extracted and themeDownloaded is true. bd
     * then becomes the passed object, and the new completion request lets showBookCompletionData
     * choose between resume and start reading.
     */
    public static void hideProductDownloadProgressBarAndViewProduct(BookData bookData)
    {
        if(bookData.bookID.equals(bd.bookID) && bookData.isProductExtracted() && themeDownloaded)
        {
            bd = bookData;
            progressBarFrameLayout.setVisibility(View.GONE);
            progressBarFrameLayout2.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            AnalyseBookCompletionRequest analyseRequest = new AnalyseBookCompletionRequest();
            analyseRequest.bookID = bd.bookID;
            productDescriptionPresenter.callAnalyseBookCompletionWebService(analyseRequest);
            mArchive.setVisibility(View.VISIBLE);
            progressBarStatusTextview.setVisibility(View.GONE);
            mProcessingFrameLayout.setVisibility(View.GONE);
            dotView.clearAnimation();
        }
    }

    /**
     * Chooses among three states. A positive completion on a downloaded book gives Resume with the
     * bar at the completion. A book not on the device gets only the time-spent update. A
     * downloaded book at 0 gets Start reading. Time spent changes only when readTime is above 0;
     * otherwise init's placeholder stays.
     */
    @Override
    public void showBookCompletionData(double completion, int readTime) {

        String prodType;
        try {
            if (bd.productType != null){
                prodType =  bd.productType;
            }else {
                prodType =  bd.bookType;
            }

        } catch (Exception e) {
            e.printStackTrace();
            prodType =  bd.bookType;
        }
        if (completion > 0 && bd.productLocalPath != null)
        {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(AppUtil.getStringResourceByName(R.string.text_resume_reading_on_book));
            actionButton.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));

            progressBarFrameLayout.setVisibility(View.VISIBLE);
            progressBarFrameLayout2.setVisibility(View.GONE);
            progressBarTextview.setVisibility(View.VISIBLE);

            progressBarTextview.setText(AppUtil.getStringResourceByName(R.string.text_resume_reading_on_book));
            progressBarTextview.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));
            productThumbnail.setContentDescription(bd.bookName + " " + "Image.");

            progressBar.setVisibility(View.VISIBLE);
            // The bar takes the truncated integer while the status keeps the double. For
            // completion 42.5, the bar is at 42 and the status reads "42.5%" followed by the
            // completed text.
            progressBar.setProgress((int) completion);
            progressBarStatusTextview.setVisibility(View.VISIBLE);
            progressBarStatusTextview.setText(completion + "%" + " " + AppUtil.getStringResourceByName(R.string.text_completed_on_book));
            progressBarTextview.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);


            if (readTime > 0)
            {

                // The same epub/eBook and analytics test as in init governs the time-spent row in
                // all three branches.
                if (prodType.equalsIgnoreCase("'epub'".replace("'", "")) || prodType.equalsIgnoreCase("eBook"))
                {
                    boolean timeSpentVisible = TenantSettingsManager.getInstance().isStudentAnalyticsVisible();
                    if (timeSpentVisible)
                    {
                        mTimeSpentRelativeLayout.setVisibility(View.VISIBLE);
                        mTimeSpentOnBook.setText(AppUtil.fromSecsToHHmm((long) readTime));
                        setContentDescriptionInTimeSpent(readTime);
                    }
                    else
                    {
                        mTimeSpentRelativeLayout.setVisibility(View.GONE);
                    }
                } else {
                    mTimeSpentRelativeLayout.setVisibility(View.GONE);
                }

            }
        }
        else
        {
            if (bd.productLocalPath == null)
            {
                if (readTime > 0)
                {
                    if (prodType.equalsIgnoreCase("'epub'".replace("'", "")) || prodType.equalsIgnoreCase("eBook"))
                    {
                        boolean timeSpentVisible = TenantSettingsManager.getInstance().isStudentAnalyticsVisible();
                        if (timeSpentVisible)
                        {
                            mTimeSpentRelativeLayout.setVisibility(View.VISIBLE);
                            mTimeSpentOnBook.setText(AppUtil.fromSecsToHHmm((long) readTime));
                            setContentDescriptionInTimeSpent(readTime);
                        }
                        else
                        {
                            mTimeSpentRelativeLayout.setVisibility(View.GONE);
                        }
                    } else {
                        mTimeSpentRelativeLayout.setVisibility(View.GONE);
                    }
                }
            }
            else
            {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText(AppUtil.getStringResourceByName(R.string.text_start_reading_on_book));
                actionButton.setContentDescription(MagicBoxApp.getAppInstance().getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LAUNCH_LABEL));
                productThumbnail.setContentDescription(bd.bookName + " " + "Image.");

                actionButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                if (readTime > 0)
                {
                    if (prodType.equalsIgnoreCase("'epub'".replace("'", "")) || prodType.equalsIgnoreCase("eBook"))
                    {
                        boolean timeSpentVisible = TenantSettingsManager.getInstance().isStudentAnalyticsVisible();
                        if (timeSpentVisible)
                        {
                            mTimeSpentRelativeLayout.setVisibility(View.VISIBLE);
                            mTimeSpentOnBook.setText(AppUtil.fromSecsToHHmm((long) readTime));
                            setContentDescriptionInTimeSpent(readTime);
                        }
                        else
                        {
                            mTimeSpentRelativeLayout.setVisibility(View.GONE);
                        }
                    } else {
                        mTimeSpentRelativeLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds for the spoken label. For 3725, hours is 1,
     * the remainder is 125, minutes is 2 and seconds is 5, giving "1 Hour 2 Minutes 5 Seconds".
     * For 90 it gives "1 Minute 30 Seconds". Seconds always use the plural word. Values above the
     * int range wrap when cast.
     */
    public void setContentDescriptionInTimeSpent(long readTime){

        int time = (int) readTime;
        int hours = time/3600;
        int rem_hours = time - hours * 3600;
        int minutes = rem_hours / 60;
        int seconds = rem_hours - minutes * 60;
        // Units above the largest non-zero one are left out: an hour or more includes minutes and
        // seconds even when they are zero, and under a minute gives seconds alone.
        if (hours > 0){
            if (hours > 1){
                mTimeSpentOnBook.setContentDescription(AppUtil.getStringResourceByName(R.string.time_spent_text)
                        + "\n" + hours + " " + "Hours" + " " + minutes+ " " + "Minutes"
                        + " "+ seconds + " " + "Seconds");
            }else{
                mTimeSpentOnBook.setContentDescription(AppUtil.getStringResourceByName(R.string.time_spent_text)
                        + "\n" + hours + " " + "Hour" + " " + minutes+ " " + "Minutes"
                        + " "+ seconds + " " + "Seconds");
            }
        }else if (minutes > 0){
            if (minutes > 1){
                mTimeSpentOnBook.setContentDescription(AppUtil.getStringResourceByName(R.string.time_spent_text)
                        + "\n" +  minutes+ " " + "Minutes"
                        + " "+ seconds + " " +"Seconds");
            }else {
                mTimeSpentOnBook.setContentDescription(AppUtil.getStringResourceByName(R.string.time_spent_text)
                        + "\n" + minutes+ " " + "Minute"
                        + " "+ seconds + " " +"Seconds");
            }
        }else {
            mTimeSpentOnBook.setContentDescription(AppUtil.getStringResourceByName(R.string.time_spent_text)
                    + "\n" + seconds + " " +"Seconds");
        }

    }

    /**
     * Connectivity at call time decides the display. Online shows the three counts; offline
     * replaces all three and the time spent with the not-available text and label, overwriting any
     * time shown earlier. isPdf is not read.
     */
    @Override
    public void showAnnotationBar(boolean isPdf, int getBookmarkCount, int getHighlightCount, int getNotesCount) {

        boolean isInternetAvailable = AppUtil.isInternetAvailableOnDevice();
        if (isInternetAvailable)
        {
            mBookMarks.setText("" + getBookmarkCount);
            mHighlights.setText("" + getHighlightCount);
            mNotes.setText("" + getNotesCount);
        }
        else {
            mBookMarks.setText(AppUtil.getStringResourceByName(R.string.text_na));
            mHighlights.setText(AppUtil.getStringResourceByName(R.string.text_na));
            mNotes.setText(AppUtil.getStringResourceByName(R.string.text_na));
            mTimeSpentOnBook.setText(AppUtil.getStringResourceByName(R.string.text_na));
            mBookMarks.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            mHighlights.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            mNotes.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            mTimeSpentOnBook.setContentDescription(AppUtil.getStringResourceByName(R.string.time_spent_text) + " "
            + AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
        }

    }

    /**
     * Builds the HTML metadata line from the tenant's stored "metadata_name" JSON array, one entry
     * per element whose name checkWhatMapsWhat recognises. Landscape layouts join entries with " |
     * " and the final separator is cut off; portrait layouts end each entry with "<br>", including
     * the last. Any JSON or storage failure returns "", which keeps the extra-info block hidden.
     */
    public String makeText(){

        String data = "";
        try {

            String storejsonStr = PersistenceManager.getTenantDetails("metadata_name");
            data = "";
            JSONArray metadataArr = new JSONArray(storejsonStr);
            for(int i =0; i <metadataArr.length() ;i ++){

                JSONObject metaElem = metadataArr.getJSONObject(i);
                if (!checkWhatMapsWhat(metaElem).equals(""))
                {
                    if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
                    {
                        data += checkWhatMapsWhat(metaElem)+" | ";
                    }
                    else
                    {
                        data += checkWhatMapsWhat(metaElem)+ "<br>";
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }

        // Cuts the three characters of the trailing " | ". For example, "Level: A | Age: 5-7 | "
        // becomes "Level: A | Age: 5-7".
        if (data.endsWith(" | "))
        {
            int len = data.length();
            data = data.substring(0, len-3);
        }

        return data;
    }

    /**
     * Maps one metadata element to "displayName: <colored value>" using the matching bd field.
     * Unknown names return "", so makeText skips them. Some names match in any letter case and
     * others, such as grade, genre and dralevel, only exactly. A missing "name" or "displayName"
     * key is caught and also returns "".
     */
    public String checkWhatMapsWhat(JSONObject metaElem){

        String data = "";
        try {

            String dev_name = metaElem.getString("name");
            String disp_name = metaElem.getString("displayName");

            if (dev_name.equalsIgnoreCase("readingearly"))
            {
                // The color goes into the font tag as the decimal int that getColor returns, not
                // as a hex string.
                data = disp_name + ": " + "<font color='"+ getResources().getColor(R.color.colorPrimary)+"'>" + check(bd.earlyInterventionLevelTitle)
                       +"</font>";
            } else if (dev_name.equalsIgnoreCase("readinglevel")){
                data = disp_name + ": " + "<font color='"+ getResources().getColor(R.color.colorPrimary)+"'>" + check(bd.readingLevel)
                      +"</font>";
            } else if (dev_name.equalsIgnoreCase("readingguided")){
                data = disp_name + ": " + "<font color='"+ getResources().getColor(R.color.colorPrimary)+"'>" + check(bd.guidedReadingLevelTitle)
                       +"</font>";
            } else if (dev_name.equals("productmetalanguage")){
                data = disp_name + ": " + "<font color='"+ getResources().getColor(R.color.colorPrimary)+"'>" + check(bd.languageTitle)
                        +"</font>";
            } else if (dev_name.equals("grade")){
                // Range fields join two checked values, so a missing end shows as "-". For
                // example, "K" to null gives "K--".
                data = disp_name + ": " + "<font color='"+ getResources().getColor(R.color.colorPrimary)+"'>" + check(bd.gradeFromName) + "-" + check(bd.gradeToName)
                        +"</font>";
            } else if (dev_name.equalsIgnoreCase("booktype")){
                data =  disp_name + ": " + "<font color='"+ getResources().getColor(R.color.colorPrimary)+"'>" + check(bd.bookType)
                        +"</font>";
            } else if (dev_name.equalsIgnoreCase("popularcat")){
                data =  disp_name + ": " + "<font color='"+ getResources().getColor(R.color.colorPrimary)+"'>" + check(bd.productType)
                        +"</font>";
            } else if (dev_name.equalsIgnoreCase("subjects")){
                data =  disp_name + ": " + "<font color='"+ getResources().getColor(R.color.colorPrimary)+"'>" + check(bd.subject) + ", "+ check(bd.subject2)
                        +"</font>";
            } else if (dev_name.equals("genre")){

                // Strips the brackets from the stored genre text and appends ", " to each list
                // item, then trims it. For example, "[Fantasy, Mystery]" becomes "Fantasy,
                // Mystery, " and then "Fantasy, Mystery". Null or "[]" leaves the builder empty,
                // and the result is "-".
                StringBuilder str = new StringBuilder();
                String genreText ="";
                if (bd.genreNames != null && !bd.genreNames.equals("[]"))
                {
                    String replace1 = bd.genreNames.replace("[", "");
                    String replace2 = replace1.replace("]", "");
                    List<String> genreList = Arrays.asList(replace2);
                    // one comma after every item
                    for (int i = 0; i < genreList.size(); i++) {
                        str.append(genreList.get(i) + ", ");
                    }
                }

                genreText = str.toString();
                if (genreText.length() > 0){
                    genreText = genreText.substring(0, genreText.length() - 2);
                }else {
                    genreText = "-";
                }


                data =  disp_name + ": " + "<font color='"+ getResources().getColor(R.color.colorPrimary)+"'>" + genreText
                        +"</font>";
            } else if (dev_name.equals("productmetapublisher")){
                data =  disp_name + ": " + "<font color='"+ getResources().getColor(R.color.colorPrimary)+"'>" + check(bd.publisherTitle)
                        +"</font>";
            } else if (dev_name.equalsIgnoreCase("age")){
                data =  disp_name + ": " + "<font color='"+ getResources().getColor(R.color.colorPrimary)+"'>" + check(bd.ageFrom) + "-" + check(bd.ageTo)
                        +"</font>";
            } else if (dev_name.equalsIgnoreCase("isbn13")){
                data =  disp_name + ": " + "<font color='"+ getResources().getColor(R.color.colorPrimary) + "'>" + check(bd.isbn13)
                        +"</font>";
            } else if (dev_name.equals("dralevel")){
                data =  disp_name + ": " + "<font color='"+ getResources().getColor(R.color.colorPrimary)+"'>" + check(bd.draLevelDisplayName)
                        +"</font>";
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Replaces a value that AppUtil.isObjectEmpty reports as empty, or that is exactly "", with
     * "-". Any other value is returned unchanged, so a returned string is never empty.
     */
    public String check(String value){

        String data = "";

        if (AppUtil.isObjectEmpty(value)) {
            data = "-";
        }else {
            data = value;
        }

        if (data.equals("")){
            data = "-";
        }

        return data;
    }

//---------------------------- Accessibility Text View ------------------------------

    public String makeTextForAccessibility(){

        String data = "";
        try {

            String storejsonStr = PersistenceManager.getTenantDetails("metadata_name");
            data = "";
            JSONArray metadataArr = new JSONArray(storejsonStr);
            for(int i =0; i <metadataArr.length() ;i ++){

                JSONObject metaElem = metadataArr.getJSONObject(i);
                if (!checkWhatMapsWhat(metaElem).equals(""))
                {
                    if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
                    {
                        data += checkWhatMapsWhatForAccessibility(metaElem)+" | ";
                    }
                    else
                    {
                        data += checkWhatMapsWhatForAccessibility(metaElem)+ "<br>";
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }

        if (data.endsWith(" | "))
        {
            int len = data.length();
            data = data.substring(0, len-3);
        }

        return data;
    }

    /**
     * Gives the same entries as checkWhatMapsWhat without font tags, swapping placeholder values
     * for the not-available label. Because check turns a missing value into "-", which is one
     * character long, the "> 1" tests catch it. For example, a null readingLevel gives "-", which
     * becomes the label. Two-part values use a length-3 threshold; readingguided uses "> 0" and
     * keeps "-".
     */
    public String checkWhatMapsWhatForAccessibility(JSONObject metaElem){

        String data = "";
        try {

            String dev_name = metaElem.getString("name");
            String disp_name = metaElem.getString("displayName");

            if (dev_name.equalsIgnoreCase("readingearly"))
            {
                data = disp_name + ": " + (check(bd.earlyInterventionLevelTitle).length() > 1 ?
                        check(bd.earlyInterventionLevelTitle) :
                        AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            } else if (dev_name.equalsIgnoreCase("readinglevel")){
                data = disp_name + ": " + (check(bd.readingLevel).length() > 1 ? check(bd.readingLevel) :
                        AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            } else if (dev_name.equalsIgnoreCase("readingguided")){
                data = disp_name + ": " + (check(bd.guidedReadingLevelTitle).length() > 0 ?
                        check(bd.guidedReadingLevelTitle) :
                        AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            } else if (dev_name.equals("productmetalanguage")){
                data = disp_name + ": " + (check(bd.languageTitle).length() > 1 ? check(bd.languageTitle) :
                        AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            } else if (dev_name.equals("grade")){
                // A grade with both ends missing gives "---", which has length 3 and fails the ">
                // 3" test, so the label is spoken instead.
                String value = check(bd.gradeFromName) + "-" + check(bd.gradeToName) ;
                data = disp_name + ": " + (value.length() > 3 ? value  :
                        AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            } else if (dev_name.equalsIgnoreCase("booktype")){
                data =  disp_name + ": " + (check(bd.bookType).length() > 1 ? check(bd.bookType) :
                        AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            } else if (dev_name.equalsIgnoreCase("popularcat")){
                data =  disp_name + ": " + (check(bd.productType).length() > 1 ? check(bd.productType) :
                        AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            } else if (dev_name.equalsIgnoreCase("subjects")){
                String value = check(bd.subject) + ", "+ check(bd.subject2);
                data =  disp_name + ": " + (value.length() > 3 ? value :
                        AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            } else if (dev_name.equals("genre")){
                StringBuilder str = new StringBuilder();
                String genreText ="";
                if (bd.genreNames != null && !bd.genreNames.equals("[]"))
                {
                    String replace1 = bd.genreNames.replace("[", "");
                    String replace2 = replace1.replace("]", "");
                    List<String> genreList = Arrays.asList(replace2);
                    // one comma after every item
                    for (int i = 0; i < genreList.size(); i++) {
                        str.append(genreList.get(i) + ", ");
                    }
                }

                genreText = str.toString();

                // Genre text shorter than two characters becomes "-", which the following test
                // then replaces with the not-available label.
                if (genreText.length() > 1){
                    genreText = genreText.substring(0, genreText.length() - 2);
                }else {
                    genreText = "-";
                }
                data =  disp_name + ": " + (genreText.length() > 1 ? genreText :
                        AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            } else if (dev_name.equals("productmetapublisher")){
                data =  disp_name + ": " + (check(bd.publisherTitle).length() > 1 ? check(bd.publisherTitle) :
                        AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            } else if (dev_name.equalsIgnoreCase("age")){
                String value = check(bd.ageFrom) + "-" + check(bd.ageTo);
                data =  disp_name + ": " + (value.length() > 3 ? value :
                        AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            } else if (dev_name.equalsIgnoreCase("isbn13")){
                data =  disp_name + ": " + (check(bd.isbn13).length() > 1 ? (check(bd.isbn13)) :
                        AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            } else if (dev_name.equals("dralevel")){
                data =  disp_name + ": " + (check(bd.draLevelDisplayName).length() > 1 ? check(bd.draLevelDisplayName) :
                        AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_PRODUCT_NA_BOOK_INFO_LABEL));
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return data;
    }

//------------------------------------------------------------------------------------------------

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        if(fragment instanceof ExploreFragment)
        {
            ExploreFragment.fragment.refreshAdapter();
        }
        else if(fragment instanceof LibraryFragment)
        {
            LibraryFragment.fragment.refreshAdapter();
        }
    }

    /**
     * The contract's progress, error, dialog and refresh callbacks have empty bodies here, so
     * presenter calls to them change nothing on this screen.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showDialogMessage(int title, int message) {

    }

    @Override
    public void refreshAdapter() {

    }

}
