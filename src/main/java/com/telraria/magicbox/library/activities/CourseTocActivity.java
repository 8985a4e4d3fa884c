/*
 * Shows a course's table of contents as a tree in a RecyclerView and drives the downloading,
 * pausing, archiving and opening of the items in it. The TOC arrives from the presenter through
 * onGetCourseTocSuccess, either from the web service or from local data when offline. It is then
 * walked once to give every item a position string such as "2#0#1", which is stored in the node,
 * in productIdList and in the global AppConstants.tocLevelDictionary keyed by product ID.
 * Progress, extraction, finalising and archive events later use that dictionary to find the nodes,
 * update them and refresh the adapter rows. Next and previous navigation step through
 * productIdList in walk order.
 */
package com.telraria.magicbox.library.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.TinCanConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.download.DownloadsInsideModel;
import com.telraria.magicbox.homework.activities.AssignmentActivity;
import com.telraria.magicbox.library.adapters.CourseTocAdapter;
import com.telraria.magicbox.library.contract.CourseTocContract;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.CourseTocModel;
import com.telraria.magicbox.library.presenter.GetCourseTocPresenter;
import com.telraria.magicbox.products.managers.ProductManager;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.theme.NativeReaderTinCanHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.anwarshahriar.calligrapher.Calligrapher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives presenter callbacks through CourseTocContract.View and service lifecycle callbacks
 * through WebServiceListener. Several members are static so that static helpers and other screens
 * can reach the latest instance's adapter and context.
 */
public class CourseTocActivity extends BaseActivity implements CourseTocContract.View, WebServiceListener {

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the activity, and messages from the archive executor thread are handled there.
     * Every message clears the global selection mode and selection set. Only a non-empty "bookID"
     * passes the book and all its recorded TOC positions on to prodAccess.productAccessedFor.
     */
    Handler archiveRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            AppConstants.isSelectionMode = false;
            AppConstants.selectionLinkedHashSet.clear();
            String bookID = msg.getData().getString("bookID");
            // The archive runnable always puts a "bookID" string in the bundle, using "" when the
            // message should only reset the selection.
            if (!(bookID.equalsIgnoreCase(""))) {
                BookData bd = getBookData(bookID);
                prodAccess.productAccessedFor(bd, -1, true, AppConstants.tocLevelDictionary.get(bookID), bd.bookName);
            }
        }
    };
    /**
     * Set to this activity in init. Inner tasks, timers and the static helpers use it to show
     * toasts and to post to the UI thread, so it always refers to the most recently created
     * instance.
     */
    public static Context context;
    public BookData bd;
    public GetCourseTocPresenter getCourseDetailsPresenter;
    /**
     * These three task fields keep the last task started so that cancelDownloadAllTask,
     * cancelPauseTask and cancelDeleteTask can cancel it when the pause task or the back press
     * needs that.
     */
    public startDownloadsInsideAsyncTask startDownloadsInsideAsyncTask;
    public pauseAllItemsInsideAsyncTask pauseAllItemsInsideAsyncTask;
    public deleteAllItemsInsideAsyncTask deleteAllItemsInsideAsyncTask;
    /**
     * Root list of the TOC. Every position string is resolved against it, one index per "#"
     * segment.
     */
    public List<CourseTocModel.CourseToc> courseTocs;
    public NativeReaderTinCanHandler nativeReaderTinCanHandler;
    RecyclerView.LayoutManager mLayoutManager;
    WebView productDescriptionTextView;
    /**
     * Static together with courseTocAdapter, so that the static hideProductDownloadProgressBar can
     * refresh rows without holding an instance.
     */
    public static RecyclerView mRv;
    LinearLayout ll;
    ScrollView textView_course_description_scrollview;
    public static CourseTocAdapter courseTocAdapter;
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean activityOpen;
    private AppUtil launchpadUtils;
    private Button mBtnDownloadAll;
    private ImageButton mIbDownloadAll;
    /**
     * Loader shown by showProgress. It is null whenever no loader is open, because MyTask only
     * creates one when the field is empty and hideProgress clears it after dismissing, so at most
     * one loader exists at a time.
     */
    private LoaderAnimation dialog = null;
    public Dialog DownloadDialog = null;
    private FrameLayout mCourse_fl_toc_description;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    public int currentThemeDownloadingID = -1;
    public String productID = "";
    private BookData CourseBookData;
    public RelativeLayout mExtraInfoRelativeLayout;
    public TextView productAuthorNameTextview;
    public ImageView productThumbnail;
    public TextView productTitleTextviewForPhone;
    public ProductManager prodAccess;
    public TextView extraInfoTextView, productTitleTextview;
    private ImageButton mExpandCollapseText;
    private WebView expandableTextView;
    View toc_text_seperated;
    /**
     * A single worker thread, so archive requests queued by archiveSelectedBooks run one after
     * another and never overlap.
     */
    ExecutorService archiveSelectedBooksExecutorService = Executors.newFixedThreadPool(1);

    /**
     * Caps the watched view at 130 pixels whenever a layout pass finds it taller. Layout params
     * heights are raw pixels, so the cap does not scale with screen density.
     */
    private static class OnViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private static final int maxHeight = 130;
        private View view;

        public OnViewGlobalLayoutListener(View view) {
            this.view = view;
        }

        @Override
        public void onGlobalLayout() {
            if (view.getHeight() > maxHeight) {
                view.getLayoutParams().height = 130;
            }
        }
    }

    /**
     * Walks the TOC depth first and gives every item that is neither MENU nor PAGE a position
     * string made of its indexes joined by "#". MENU and PAGE nodes get no position of their own,
     * but their children are walked with the node's index as prefix. For example, in a root list
     * [MENU, VIDEO] where the MENU holds two items, the items become "0#0" and "0#1" and the video
     * becomes "1". productIdList is appended in exactly this visit order, so it must be empty
     * before the outermost call.
     */
    public DownloadsInsideModel getDownloadedAndTotalItemsInside(List<CourseTocModel.CourseToc> courseTocs, String parentIndexHash) {

        DownloadsInsideModel downloadsInsideModel = new DownloadsInsideModel();

        for (int k = 0; k < courseTocs.size(); k++) {
            if (!courseTocs.get(k).getType().equalsIgnoreCase("MENU") && !courseTocs.get(k).getType().equalsIgnoreCase("PAGE")) {
                // The prefix passed to children keeps its trailing "#", and the stored value drops
                // it. With parent "2#" and k = 0, indexHash is "2#0#" and "2#0" is stored.
                String indexHash = parentIndexHash + k + "#";
                productIdList.add(indexHash.substring(0, indexHash.length() - 1));
                courseTocs.get(k).setIndexHash(indexHash.substring(0, indexHash.length() - 1));

                // Items with assets are keyed by the asset. For MB_LIBRARY that is the product ID
                // as text, or "" when it is 0. For other libraries it is the asset ID. Items
                // without assets are keyed by their own node ID.
                if (courseTocs.get(k).getAssetCourse().size() > 0) {
                    String id;

                    if (courseTocs.get(k).getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {

                        if (courseTocs.get(k).getAssetCourse().get(0).getProductId() != 0) {
                            id = courseTocs.get(k).getAssetCourse().get(0).getProductId() + "";
                        } else {
                            id = "";
                        }


                    } else {
                        id = courseTocs.get(k).getAssetCourse().get(0).getId();
                    }

                    // An ID that appears at several places in the TOC keeps every position, joined
                    // by "-". For example, a book at "1" and at "3#0" is stored as "1-3#0". The
                    // equality check stops a repeated walk from appending the same single position
                    // twice.
                    if (!AppConstants.tocLevelDictionary.containsKey(id)) {
                        AppConstants.tocLevelDictionary.put(id, indexHash.substring(0, indexHash.length() - 1));
                    } else {

                        String s = AppConstants.tocLevelDictionary.get(id);
                        if (!s.equalsIgnoreCase(indexHash.substring(0, indexHash.length() - 1))) {
                            s = s + "-" + indexHash.substring(0, indexHash.length() - 1);
                        }
                        AppConstants.tocLevelDictionary.put(id, s);
                    }
                } else {

                    if (!AppConstants.tocLevelDictionary.containsKey(courseTocs.get(k).getId())) {
                        AppConstants.tocLevelDictionary.put(courseTocs.get(k).getId(), indexHash.substring(0, indexHash.length() - 1));
                    } else {
                        String s = AppConstants.tocLevelDictionary.get(courseTocs.get(k).getId());
                        if (!s.equalsIgnoreCase(indexHash.substring(0, indexHash.length() - 1))) {
                            s = s + "-" + indexHash.substring(0, indexHash.length() - 1);
                        }

                        AppConstants.tocLevelDictionary.put(courseTocs.get(k).getId(), s);
                    }

                }

                AppLogs.e("name : " + courseTocs.get(k).getTitle() + ":: level : " + indexHash.substring(0, indexHash.length() - 1));

                // Children of a content item are walked too, so nested content gets its own deeper
                // positions.
                if (courseTocs.get(k).getCourseTocs().size() > 0) {
                    getDownloadedAndTotalItemsInside(courseTocs.get(k).getCourseTocs(), indexHash + "");
                }

            } else {
                // The MENU or PAGE node is added neither to productIdList nor to the dictionary,
                // so next and previous navigation step over it straight to its children.
                String indexHash = parentIndexHash + k + "#";
                getDownloadedAndTotalItemsInside(courseTocs.get(k).getCourseTocs(), indexHash + "");
            }


            if (k == courseTocs.size()) {
                parentIndexHash = "";
            }


        }

        // Recursive calls also assign their sub-list here. The outermost call finishes last, so
        // the field and the model both end up holding the root list. courseTocModel must already
        // be set, which is why onGetCourseTocSuccess assigns it before calling this method.
        this.courseTocs = courseTocs;
        courseTocModel.getUserCourseRender().getCourse().setCourseTocs(courseTocs);
        return downloadsInsideModel;

    }


    /**
     * Positions in TOC walk order. moveNext, movePrev and downloadNextOrPreviousContent find the
     * current position here and step one entry either way.
     */
    ArrayList<String> productIdList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_toc);

        // The launching intent must carry a serializable "bd" extra. Without it this line throws
        // and the screen cannot start.
        bd = (BookData) getIntent().getExtras().getSerializable("bd");
        CourseBookData = (BookData) getIntent().getExtras().getSerializable("bd");

        setupToolbar(AppUtil.getStringResourceByName(R.string.text_table_of_content), true);
        activityOpen = true;
        Calligrapher calligrapher = new Calligrapher(this);
        calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        try {
            productIdList.clear();
        } catch (Exception e) {

            e.printStackTrace();
        }
        // init must run before the presenter is used, because it is the method that creates
        // getCourseDetailsPresenter.
        init();
        // When online the TOC is fetched from the web service. Offline it is read from stored
        // data, and the description and title are taken from the BookData passed in.
        if (AppUtil.isInternetAvailableOnDevice()) {
            getCourseDetailsPresenter.callGetCourseTocWebService(bd.courseID);
        } else {
            getCourseDetailsPresenter.getCourseTocData(bd.courseID);
            getCourseDetailsPresenter.CourseBody = bd.description;
            getCourseDetailsPresenter.CourseTitle = bd.bookName;
        }

        TinCanConstants.tincan_courseId = bd.courseID;
    }


    /**
     * Clears the global TOC dictionaries first because they live in AppConstants and are shared.
     * Without this, positions and cached BookData from a previously opened course would stay
     * mapped.
     */
    public void init() {
        context = this;
        AppConstants.tocDataDictionary.clear();
        AppConstants.tocLevelDictionary.clear();
        launchpadUtils = AppUtil.getAppUtilInstance(this);
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext);
        // ProductManager is built around the static library fragment instance, so that fragment
        // must already exist when this screen opens.
        prodAccess = new ProductManager(LibraryFragment.fragment, DBConstants.dbHelper, launchpadUtils, mreadOfflineDBHandler);
        nativeReaderTinCanHandler = new NativeReaderTinCanHandler(this);

        mRv = findViewById(R.id.course_toc_rv);
        mLayoutManager = new LinearLayoutManager(this);
        mRv.setHasFixedSize(true);
        mRv.setLayoutManager(mLayoutManager);

        getCourseDetailsPresenter = new GetCourseTocPresenter(this);

        // Two layouts are handled. Where portrait_only is false, a side panel shows thumbnail,
        // author, metadata and a text download button. Otherwise there is a phone header with a
        // collapsible description and an icon download button.
        if (!getResources().getBoolean(R.bool.portrait_only)) {

            mCourse_fl_toc_description = (FrameLayout) findViewById(R.id.course_fl_toc_description);
            productID = getIntent().getStringExtra("productID");
            productThumbnail = ((ImageView) findViewById(R.id.imageview_product_thumbnail));
            productTitleTextview = ((TextView) findViewById(R.id.product_title));
            productAuthorNameTextview = ((TextView) findViewById(R.id.product_author_name));
            productDescriptionTextView = ((WebView) findViewById(R.id.textview_book_details));
            mBtnDownloadAll = (Button) findViewById(R.id.download_all_content);
            extraInfoTextView = findViewById(R.id.product_extra_info);
            mExtraInfoRelativeLayout = findViewById(R.id.extra_info);

            productTitleTextview.setText((AppUtil.printAllCharacters(bd.bookName)));
            productTitleTextview.setContentDescription(AppUtil.printAllCharacters(bd.bookName));

            if (bd.authorName != null && !bd.authorName.equals("")) {
                productAuthorNameTextview.setVisibility(View.VISIBLE);
                productAuthorNameTextview.setText("By " + AppUtil.printAllCharacters(bd.authorName));
                productAuthorNameTextview.setContentDescription("By " + AppUtil.printAllCharacters(bd.authorName));
            } else {
                productAuthorNameTextview.setVisibility(View.GONE);
                //to make focusable false we are making text empty
                productAuthorNameTextview.setContentDescription("");
                productDescriptionTextView.setFocusable(false);
            }


            // The presenter was created a few lines above, so this sees whatever CourseBody holds
            // when the presenter is constructed. The description is loaded again in
            // onGetCourseTocSuccess once the data is in.
            if (getCourseDetailsPresenter.CourseBody != null && !getCourseDetailsPresenter.CourseBody.equals("null")) {
                productDescriptionTextView.getSettings().setLoadWithOverviewMode(true);
                productDescriptionTextView.getSettings().setUseWideViewPort(true);
                String htmlText = "<Html><Body style='font-size: 30px'>" + getCourseDetailsPresenter.CourseBody + "</Body></Html>";
                productDescriptionTextView.loadData(htmlText, "text/html", "UTF-8");
                productDescriptionTextView.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_INFO_LABEL) + " " + getCourseDetailsPresenter.CourseBody);
            } else {
                //to make focusable false we are making text empty
                productDescriptionTextView.setContentDescription("");
                productDescriptionTextView.setFocusable(false);
            }
            // With library optimisation on, Picasso loads the grid thumbnail path and falls back
            // to the default cover when loading fails. Otherwise the cached PNG named after the
            // book ID is used, with the same default cover when it is missing.
            if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                if (bd.gridThumbnailPath != null) {
                    Picasso.with(MagicBoxApp.appContext).load(bd.gridThumbnailPath).error(R.drawable.ic_book_default).into(productThumbnail);

                } else {
                    Picasso.with(MagicBoxApp.appContext).load(R.drawable.ic_book_default).into(productThumbnail);

                }

            } else {

                Bitmap b = ImageCache.getImageBitmap(AppConstants.productThumbnailLibraryPath + bd.bookID + AppConstants.pngExtension);

                if (b != null) {
                    productThumbnail.setImageBitmap(b);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(MagicBoxApp.getAppInstance().getResources(), R.drawable.ic_book_default);
                    productThumbnail.setImageBitmap(bitmap);
                }
            }


            // The metadata line is built from tenant settings by makeText and rendered as HTML so
            // its font colour tags take effect.
            extraInfoTextView.setText(Html.fromHtml(makeText()),
                    TextView.BufferType.SPANNABLE);

        } else {
            mIbDownloadAll = findViewById(R.id.download_all_content);
            expandableTextView = (WebView) findViewById(R.id.textView_course_description);
            productTitleTextviewForPhone = (TextView) findViewById(R.id.product_title_phone);
            productTitleTextviewForPhone.setText((AppUtil.printAllCharacters(bd.bookName)));
            toc_text_seperated=findViewById(R.id.toc_text_seperated);
            ll = (LinearLayout) findViewById(R.id.ll);
            mExpandCollapseText = (ImageButton) findViewById(R.id.expand_collapse);
            // The collapsed state is recognised by the container height equalling the height_40
            // dimension. Expanding gives height_200 to descriptions over 250 characters and wraps
            // shorter ones. Collapsing returns to height_40 and scrolls the web view back to the
            // top. Each click also registers the 130 px cap listener.
            mExpandCollapseText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewTreeObserver vto = ll.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new CourseTocActivity.OnViewGlobalLayoutListener(ll));
                    if (ll.getLayoutParams().height == getResources().getDimensionPixelSize(R.dimen.height_40)) {
                        ViewGroup.LayoutParams params = ll.getLayoutParams();
                        if (getCourseDetailsPresenter.CourseBody.length() > 250) {
                            params.height = getResources().getDimensionPixelSize(R.dimen.height_200);
                        } else {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        vto.addOnGlobalLayoutListener(new CourseTocActivity.OnViewGlobalLayoutListener(ll));
                        ll.setLayoutParams(params);
                        mExpandCollapseText.setImageResource(R.drawable.ic_arrow_expand);
                    } else {
                        ViewGroup.LayoutParams params = ll.getLayoutParams();
                        params.height = getResources().getDimensionPixelSize(R.dimen.height_40);
                        ll.setLayoutParams(params);
                        expandableTextView.scrollTo(0, 0);
                        mExpandCollapseText.setImageResource(R.drawable.ic_arrow_collapse);

                    }
                }
            });
            expandableTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            productTitleTextviewForPhone.setTypeface(null, Typeface.BOLD);
        }
    }


    /**
     * Used only to show the loader. onPreExecute runs on the UI thread before the empty background
     * step and opens a non-cancelable loader when none is open.
     */
    public class MyTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            try {
                if (AppUtil.isObjectEmpty(dialog)) {
                    dialog = new LoaderAnimation(CourseTocActivity.this, "");
                    dialog.setCancelable(false);
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        protected Void doInBackground(Void... param) {
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
        }
    }


    @Override
    public void onValidationError(ValidationError[] errors, int serviceID) {

    }

    @Override
    public void showError(String message) {

    }

    /**
     * Running MyTask puts the loader on screen through its onPreExecute. Like any AsyncTask it
     * must be executed from the UI thread.
     */
    @Override
    public void showProgress() {
        new MyTask().execute();
    }

    /**
     * Only service 58 shows and hides the loader here. Other services leave it alone.
     */
    @Override
    public void onServiceBegin(int serviceID) {
        if (serviceID == 58) {
            showProgress();
        }
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int serviceID) {
        if (serviceID == 58) {
            hideProgress();
        }
    }

    /**
     * Every service error shows the same alert, built from the error message for code 503 and not
     * from the error string received. Only services 4 and 58 also close the loader.
     */
    @Override
    public void onServiceError(String error, int serviceID, int errorcode) {
        if (serviceID == 4 || serviceID == 58) {
            hideProgress();
        }
        UIUtil.showAlertDialog(this, -1,
                getString(R.string.app_name),
                AppUtil.getErrorMessage(503), null, null, null, null, null,
                getString(R.string.text_ok), false);

    }

    @Override
    public void hideProgress() {
        try {
            if (!AppUtil.isObjectEmpty(dialog)) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For error 3508 the OK button closes this screen as well as the dialog. Any other code shows
     * the message given, or the network alert text when the message is null.
     */
    @Override
    public void showDialogMessage(int errorCode, String message) {
        if (errorCode == 3508) {
            UIUtil.showAlertDialog(CourseTocActivity.this,
                    -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getErrorMessage(errorCode), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CourseTocActivity.this.finish();
                            UIUtil.dismissDialog();
                        }
                    }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
        } else {
            if (message == null) {
                message = AppUtil.getStringResourceByName(R.string.alert_check_network);
            }
            UIUtil.showAlertDialog(CourseTocActivity.this,
                    -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    message, null, null, null, null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), false);
        }

    }

    @Override
    public void refreshAdapter() {

    }

    CourseTocModel courseTocModel;

    /**
     * The model is stored before the walk because getDownloadedAndTotalItemsInside writes the
     * annotated list back into courseTocModel. The adapter is created only after the walk, so
     * every row it binds already carries its position string.
     */
    @Override
    public void onGetCourseTocSuccess(CourseTocModel courseTocModel, List<CourseTocModel.CourseToc> courseTocs) {

        this.courseTocs = courseTocs;
        this.courseTocModel = courseTocModel;
        getDownloadedAndTotalItemsInside(courseTocs, "");

        // Offline, the presenter's description and title are refilled from the BookData that
        // launched the screen.
        if (!AppUtil.isInternetAvailableOnDevice()) {
            getCourseDetailsPresenter.CourseBody = bd.description;
            getCourseDetailsPresenter.CourseTitle = bd.bookName;
        }

        courseTocAdapter = new CourseTocAdapter(this, this.courseTocs, 0, mRv);
        mRv.setAdapter(courseTocAdapter);

        if (!getResources().getBoolean(R.bool.portrait_only)) {
            mCourse_fl_toc_description.setVisibility(View.VISIBLE);
            mBtnDownloadAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    downloadAllClicked();
                }
            });

            productDescriptionTextView.getSettings().setLoadWithOverviewMode(true);
            productDescriptionTextView.getSettings().setUseWideViewPort(true);
            // The side panel renders the description at 36px, compared with 30px in init. An empty
            // or null description leaves what init loaded.
            if (getCourseDetailsPresenter.CourseBody != null && !getCourseDetailsPresenter.CourseBody.equalsIgnoreCase("")) {
                String htmlText = "<Html><Body style='font-size: 36px'>" + getCourseDetailsPresenter.CourseBody + "</Body></Html>";
                productDescriptionTextView.loadData(htmlText, "text/html", "UTF-8");
                productDescriptionTextView.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_PRODUCT_INFO_LABEL) + " " + AppUtil.printAllCharacters(getCourseDetailsPresenter.CourseBody));
            }


            updateTextForDownloadButton();

        } else {

            mIbDownloadAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    downloadAllClicked();

                }
            });

            // With no description the whole collapsible container is hidden, expand button
            // included.
            if (getCourseDetailsPresenter.CourseBody != null && !getCourseDetailsPresenter.CourseBody.equalsIgnoreCase("")) {
                mExpandCollapseText.setVisibility(View.VISIBLE);
                expandableTextView.setVisibility(View.VISIBLE);
                String htmlText = "<Html><Body style='font-size: 18px'>" + getCourseDetailsPresenter.CourseBody + "</Body></Html>";
                expandableTextView.loadData(htmlText, "text/html", "UTF-8");
            } else {
                ll.setVisibility(View.GONE);
            }
            updateTextForDownloadButton();

        }
        hideProgress();
    }

    public startDownloadsInsideAsyncTask startDownloadsInsideAsyncTask() {
        return new startDownloadsInsideAsyncTask();
    }

    /**
     * Starts downloads for every item in the passed list through the adapter, off the UI thread.
     */
    public class startDownloadsInsideAsyncTask extends AsyncTask<List<CourseTocModel.CourseToc>, Void, Boolean> {

        @Override
        protected Boolean doInBackground(List<CourseTocModel.CourseToc>... lists) {

            // If onPreExecute cancelled the task, doInBackground still runs but isCancelled() is
            // then true, so no download starts.
            if (!isCancelled()) {
                courseTocAdapter.startDownloadsInside(lists[0]);
            }

            return false;
        }

        @Override
        protected void onPreExecute() {
            AppLogs.e("LL--->", "download Pre");
            // Downloads can't start while the presenter is still inserting artifacts
            if (getCourseDetailsPresenter.isInsertionOperationGoingOn) {
                Toast.makeText(context, AppUtil.getStringResourceByName(R.string.data_getting_processed), Toast.LENGTH_SHORT).show();
                // The field was assigned to this task before execute in downloadAllClicked, so
                // this cancels the task itself.
                CourseTocActivity.this.startDownloadsInsideAsyncTask.cancel(true);
            } else if (!getResources().getBoolean(R.bool.portrait_only)) {
                // The button switches to its pause look as soon as the task starts, before any
                // download has reported progress.
                mBtnDownloadAll.setText(AppUtil.getStringResourceByName(R.string.pause_text_button));
                mBtnDownloadAll.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_download_pause, 0);
            } else {
                mIbDownloadAll.setImageResource(R.drawable.ic_download_pause);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            AppLogs.e("LL--->", "download Post");
        }
    }

    /**
     * Counts are reset before recounting so the adapter does not add to totals left from an
     * earlier count. When downloaded is at least the total, which includes zero of zero, the user
     * is asked whether to archive everything. Otherwise, when online, a download in progress leads
     * to pausing all and no download leads to starting all. For example, 3 of 3 gives the archive
     * prompt, and 1 of 3 with one still loading gives pause.
     */
    private void downloadAllClicked() {

        courseTocAdapter.resetDownloadAndTotalItemInside();

        DownloadsInsideModel dm = courseTocAdapter.getDownloadedAndTotalItemsInside(courseTocs);
        if (dm.getDownloadedCount() >= dm.getTotalDownloadableItemCount()) {
            UIUtil.showAlertDialog(CourseTocActivity.this, 0,
                    AppUtil.getStringResourceByName(R.string.text_archive),
                    AppUtil.getStringResourceByName(R.string.alert_toc_content_archive_all),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteAllItemsInsideAsyncTask = deleteAllItemsInsideAsyncTask();
                            deleteAllItemsInsideAsyncTask.execute(courseTocs);
                            UIUtil.dismissDialog();
                        }
                    }, AppUtil.getStringResourceByName(R.string.text_yes),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtil.dismissDialog();
                        }
                    }, AppUtil.getStringResourceByName(R.string.text_no), null, null, false);

        } else {
            if (AppUtil.isInternetAvailableOnDevice()) {
                if (dm.isDownloading()) {
                    pauseAllItemsInsideAsyncTask = pauseAllItemsInsideAsyncTask();
                    pauseAllItemsInsideAsyncTask.execute(courseTocs);
                } else {
                    startDownloadsInsideAsyncTask = startDownloadsInsideAsyncTask();
                    startDownloadsInsideAsyncTask.execute(courseTocs);
                }
            } else {
                UIUtil.showAlertDialog(this, -1, AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null,
                        null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            }
        }
    }

    public deleteAllItemsInsideAsyncTask deleteAllItemsInsideAsyncTask() {
        return new deleteAllItemsInsideAsyncTask();
    }


    /**
     * Removes every downloaded item in the list through the adapter in the background, with the
     * loader shown from start to finish.
     */
    public class deleteAllItemsInsideAsyncTask extends AsyncTask<List<CourseTocModel.CourseToc>, Void, Boolean> {

        @Override
        protected Boolean doInBackground(List<CourseTocModel.CourseToc>... lists) {


            courseTocAdapter.deleteAllItemsInside(lists[0]);


            return false;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            AppLogs.e("LL--->", "delete pre");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            hideProgress();
            AppLogs.e("LL--->", "delete post");
        }
    }

    public pauseAllItemsInsideAsyncTask pauseAllItemsInsideAsyncTask() {
        return new pauseAllItemsInsideAsyncTask();
    }

    /**
     * Time at which the pause loader appeared, read in onPostExecute to keep the loader on screen
     * a little longer.
     */
    long timeOfShowOfPauseLoader = 0;

    /**
     * Pausing first cancels a running start-all task, so it cannot keep queueing downloads while
     * they are being paused.
     */
    public class pauseAllItemsInsideAsyncTask extends AsyncTask<List<CourseTocModel.CourseToc>, Void, Boolean> {

        @Override
        protected Boolean doInBackground(List<CourseTocModel.CourseToc>... lists) {

            cancelDownloadAllTask();
            courseTocAdapter.pauseDownloadsInside(lists[0]);


            return false;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
            timeOfShowOfPauseLoader = System.currentTimeMillis();

            AppLogs.e("LL--->", "Pause pre");
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Keep the loader visible for at least one second
            if (System.currentTimeMillis() - timeOfShowOfPauseLoader < 1000) {

                // The delay is a flat 1000 ms counted from completion, not the time remaining. A
                // pause that finished after 300 ms therefore keeps the loader until about 1300 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        ((CourseTocActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppLogs.e("Alex--->", "Done");
                                hideProgress();
                            }
                        });
                    }
                }, 1000);

            } else {
                hideProgress();
            }


            AppLogs.e("LL--->", "pause post");

        }
    }

    /**
     * Reads the tenant's "metadata_name" JSON array, turns each entry into a labelled value with
     * checkWhatMapsWhat and skips entries that yield "". Entries are separated by " | " in the
     * side-panel layout, and the trailing separator is cut off. In the portrait-only layout they
     * end with "<br>", which is kept. data is assigned only at the end, so any parse error returns
     * "".
     */
    public String makeText() {
        String data = "";
        try {

            String displayText = "";
            JSONArray jsonArray = new JSONArray(PersistenceManager.getTenantDetails("metadata_name"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (!(checkWhatMapsWhat(jsonObject).equals(""))) {
                    if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                        displayText = displayText + checkWhatMapsWhat(jsonObject) + " | ";
                    } else {
                        displayText = displayText + checkWhatMapsWhat(jsonObject) + "<br>";
                    }
                }
            }

            if (displayText.endsWith(" | ")) {
                displayText = displayText.substring(0, displayText.length() - 3);
            }
            data = displayText;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Maps one metadata entry to the matching BookData field as "displayName: value" wrapped in a
     * font tag. Keys compare case-insensitively except productmetalanguage, grade, genre,
     * productmetapublisher and dralevel, which must match exactly. An unknown key returns "",
     * which makes makeText skip it.
     */
    public String checkWhatMapsWhat(JSONObject jsonObject) {
        String data = "";
        try {

            String keyName = jsonObject.getString("name");
            String displayName = jsonObject.getString("displayName");

            if (keyName.equalsIgnoreCase("readingearly")) {
                data = displayName + ": " + "<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + check(bd.earlyInterventionLevelTitle) + "</font>";

            } else if (keyName.equalsIgnoreCase("readinglevel")) {
                data = displayName + ": " + "<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + check(bd.readingLevel) + "</font>";

            } else if (keyName.equalsIgnoreCase("readingguided")) {
                data = displayName + ": " + "<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + check(bd.guidedReadingLevelTitle) + "</font>";

            } else if (keyName.equals("productmetalanguage")) {
                data = displayName + ": " + "<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + check(bd.languageTitle) + "</font>";

            } else if (keyName.equals("grade")) {
                // Ranges join two values with "-", and each missing side becomes "-" through
                // check. A grade from "K" with no upper grade therefore shows "K--".
                data = displayName + ": " + "<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + check(bd.gradeFromName) + "-" + check(bd.gradeToName) + "</font>";

            } else if (keyName.equalsIgnoreCase("booktype")) {
                data = displayName + ": " + "<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + check(bd.bookType) + "</font>";

            } else if (keyName.equalsIgnoreCase("popularcat")) {
                data = displayName + ": " + "<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + check(bd.productType) + "</font>";

            } else if (keyName.equalsIgnoreCase("subjects")) {
                data = displayName + ": " + "<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + check(bd.subject) + ", " + check(bd.subject2) + "</font>";

            } else if (keyName.equals("genre")) {

                StringBuilder builder = new StringBuilder();
                // Brackets are stripped from the stored list text, so "[Fiction, Poetry]" becomes
                // "Fiction, Poetry". The loop appends ", " and the substring below removes it
                // again. A null value or "[]" shows "-".
                if (bd.genreNames != null && !(bd.genreNames.equals("[]"))) {

                    String genres = bd.genreNames.replace("[", "");
                    genres = genres.replace("]", "");

                    List<String> genreList = Arrays.asList(genres);
                    for (int i = 0; i < genreList.size(); i++) {

                        builder.append(genreList.get(i) + ", ");

                    }
                }
                String genreData = builder.toString();
                if (genreData.length() > 0) {
                    genreData = genreData.substring(0, genreData.length() - 2);
                } else {
                    genreData = "-";
                }
                data = displayName + ": " + "<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + genreData + "</font>";

            } else if (keyName.equals("productmetapublisher")) {
                data = displayName + ": " + "<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + check(bd.publisherTitle) + "</font>";

            } else if (keyName.equalsIgnoreCase("age")) {
                data = displayName + ": " + "<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + check(bd.ageFrom) + "-" + check(bd.ageTo) + "</font>";

            } else if (keyName.equalsIgnoreCase("isbn13")) {
                data = displayName + ": " + "<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + check(bd.isbn13) + "</font>";

            } else if (keyName.equals("dralevel")) {
                data = displayName + ": " + "<font color='" + getResources().getColor(R.color.colorPrimary) + "'>" + check(bd.draLevelDisplayName) + "</font>";

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Turns a value into display text. A value that AppUtil.isObjectEmpty rejects, or one whose
     * text is "", becomes "-".
     */
    public String check(Object str) {
        String result = "-";
        if (!AppUtil.isObjectEmpty(str)) {
            result = str.toString();
        }
        if (result.equals("")) {
            result = "-";
        }

        return result;
    }

    /**
     * Queues the archive on the single-thread executor, so it runs off the UI thread and after any
     * archive already queued.
     */
    public void archiveSelectedBooks(ArrayList<String> booksIDHashSet, boolean startBookDownload) {
        Runnable archiveSelectedBooksRunnable = new archiveSelectedBooksRunnable(booksIDHashSet, startBookDownload);
        archiveSelectedBooksExecutorService.execute(archiveSelectedBooksRunnable);
    }

    class archiveSelectedBooksRunnable implements Runnable {

        ArrayList<String> booksIDHashSet;
        boolean startBookDownload;

        archiveSelectedBooksRunnable(ArrayList<String> booksIDHashSet, boolean startBookDownload) {

            this.booksIDHashSet = booksIDHashSet;
            this.startBookDownload = startBookDownload;
        }

        @Override
        public void run() {
            try {

                synchronized (booksIDHashSet) {


                    if (booksIDHashSet != null) {

                        if (booksIDHashSet.size() > 0) {
                            // Iterating over a copy lets books be removed from booksIDHashSet
                            // inside the loop without breaking the iterator.
                            LinkedHashSet<String> names = new LinkedHashSet<String>(booksIDHashSet);
                            Iterator<String> iterator = names.iterator();

                            // Drop the books that have no local file to archive

                            while (iterator.hasNext()) {
                                final String bookID = iterator.next();
                                final BookData bookdata = getBookData(bookID);
                                AppLogs.e("%%% bookdata.name", bookdata.bookName);
                                if (bookdata.productLocalPath == null) {
                                    booksIDHashSet.remove(bookID);
                                }
                            }


                            //Then proceed with the next hashset after removing files with null values

                            if (booksIDHashSet.size() > 0) {
                                try {
                                    System.out.println("booksIDHashSet size " + booksIDHashSet.size());

                                    String archivedBookID = "";

                                    Iterator itr = booksIDHashSet.iterator();
                                    for (int indexI = 0; indexI < booksIDHashSet.size(); indexI++) {
                                        final String bookID = booksIDHashSet.get(indexI);
                                        if (!(AppConstants.bookIDGridItemDisable.contains(bookID))) {
                                            System.out.println("archiving book id" + bookID);
                                            BookData bookData = getBookData(bookID);

                                            // A cached BookData without a path is reloaded from
                                            // the database and replaces the cache entry, so a path
                                            // saved elsewhere is picked up before deciding what to
                                            // delete.
                                            if (bookData.productLocalPath == null) {
                                                bookData = DBConstants.dbHelper.getBookData(bookID);
                                                AppConstants.tocDataDictionary.put(bookID, bookData);

                                            }
                                            // Files are deleted only for products with a local
                                            // path that is not a ".htm" page and not an external
                                            // resource. Other books skip deletion but still get
                                            // the extra-data row below.
                                            if (bookData.productLocalPath != null && !bookData.productLocalPath.endsWith(".htm") && !AppUtil.isExternalResourceProduct(bookData)) {
                                                AppUtil.deleteFile(bookData.productLocalPath);
                                                // The sibling zip is derived by cutting at the last
                                                // "/". "/p/123/book" gives "/p/123.zip". A path
                                                // without a '/' has no such zip.
                                                if (bookData.productLocalPath.lastIndexOf("/") >= 0) {
                                                    AppUtil.deleteFile(bookData.productLocalPath.substring(0, bookData.productLocalPath.lastIndexOf("/")) + ".zip");
                                                }
                                                // Updates every TOC position of the book to progress
                                                // -1 with the null-string path, using the same
                                                // position lookup as the progress events.
                                                updateProgressInModel(AppConstants.tocLevelDictionary.get(bookID), -1, AppConstants.stringNull, "false", "");


                                                // Rows and the button are refreshed only for books
                                                // placed in this course's TOC.
                                                if (AppConstants.tocLevelDictionary.containsKey(bookID)) {
                                                    AppLogs.e("alex@@@", bookData.bookName);
                                                    courseTocAdapter.refreshPositionForArtifact(AppConstants.tocLevelDictionary.get(bookID), true);
                                                    courseTocAdapter.refreshPositionForMenuPage(AppConstants.tocLevelDictionary.get(bookID), true);
                                                    updateTextForDownloadButton();
                                                }


                                                // The BookData is reset in memory, in the shared
                                                // cache and in the database, so later lookups from
                                                // any screen treat the book as not downloaded.
                                                bookData.productLocalPath = null;
                                                bookData.progress = -1;
                                                bookData.setProductExtracted("FALSE");
                                                bookData.newContentVersion = "";
                                                bookData.forceUpdate = "false";
                                                AppConstants.tocDataDictionary.put(bookData.bookID, bookData);
                                                DBConstants.dbHelper.updateProduct(bookData, false);
                                                final BookData finalBookData = bookData;
                                                // Clearing the native reader data is posted to the
                                                // UI thread. The audio and assessment clearing below
                                                // runs on this executor thread, and a failure there
                                                // is logged without stopping the archive.
                                                runOnUiThread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                NativeReaderDatabaseHandler.getInstance(CourseTocActivity.this).clearData(finalBookData.bookID);
                                                            }
                                                        }
                                                );

                                                //clear data from sqlite if we are archiving book
                                                try {
                                                    AudioAnnotationsDBHandler.getInstance(CourseTocActivity.this).clearData(bookData.mbProductID);
                                                    AudioAnnotationsDBHandler.getInstance(CourseTocActivity.this).clearTeacherAudioData(bookData.mbProductID);
                                                    mreadOfflineDBHandler.deleteAssessmentsData(bookData.bookID);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }


                                            DBConstants.dbHelper.insertProductUserExtraData(bookData, PersistenceManager.getLoginDetails("userName"), "false");


                                            // Overwritten on each pass, so after the loop it holds
                                            // the last book processed. For ["12", "15"] it is
                                            // "15", and only that ID is removed from archiveBooks
                                            // and passed to the handler.
                                            archivedBookID = bookID;
                                        }
                                    }
                                    try {
                                        AppConstants.archiveBooks.remove(archivedBookID);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // With startBookDownload the handler receives the last
                                    // archived ID and passes it on. Otherwise "" is sent so that
                                    // only the selection is reset.
                                    if (startBookDownload) {

                                        Message updatePercentageMsg = archiveRefreshHandler.obtainMessage();
                                        // Store the message values in the Message object
                                        Bundle b = new Bundle();
                                        b.putString("bookID", archivedBookID);
                                        updatePercentageMsg.setData(b);

                                        // Send the update message to the handler
                                        archiveRefreshHandler.sendMessage(updatePercentageMsg);


                                    } else {
                                        Message updatePercentageMsg = archiveRefreshHandler.obtainMessage();
                                        // Store the message values in the Message object
                                        Bundle b = new Bundle();
                                        b.putString("bookID", "");
                                        updatePercentageMsg.setData(b);

                                        // Send the update message to the handler
                                        archiveRefreshHandler.sendMessage(updatePercentageMsg);

                                    }


                                } catch (Exception e) {
                                    // On failure the error text is shown as a toast, and an empty
                                    // message is still sent so the selection mode ends.
                                    e.printStackTrace();
                                    final String errorMessage = e.getMessage();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    Message updatePercentageMsg = archiveRefreshHandler.obtainMessage();
                                    Bundle b = new Bundle();
                                    b.putString("bookID", "");
                                    updatePercentageMsg.setData(b);
                                    archiveRefreshHandler.sendMessage(updatePercentageMsg);
                                }
                            } else {
                                // Every book was dropped for having no local path, but the
                                // selection must still be reset.
                                Message updatePercentageMsg = archiveRefreshHandler.obtainMessage();
                                // Store the message values in the Message object
                                Bundle b = new Bundle();
                                b.putString("bookID", "");
                                updatePercentageMsg.setData(b);

                                // Send the update message to the handler
                                archiveRefreshHandler.sendMessage(updatePercentageMsg);
                            }
                        } else {
                            // An empty list still resets the selection through the handler.
                            Message updatePercentageMsg = archiveRefreshHandler.obtainMessage();
                            // Store the message values in the Message object
                            Bundle b = new Bundle();
                            b.putString("bookID", "");
                            updatePercentageMsg.setData(b);

                            // Send the update message to the handler
                            archiveRefreshHandler.sendMessage(updatePercentageMsg);
                        }

                    }
                }
            } catch (Exception e) {
                // Failures outside the inner try, such as a null list, end here. No message is
                // sent, so the selection is left as it was.
                AppLogs.e("alex@@@", e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * Handles one progress report keyed by "BookID". A "Progress" value that does not parse as an
     * integer returns at once without changes. A missing value or the text "null" keeps the old
     * progress. The BookData is written to the cache and the database on a separate thread, and
     * the TOC model and rows are updated on this one.
     */
    public void updateProductDownloadProgress(HashMap<String, String> progressMap) {

        String bookid = progressMap.get("BookID");
        final BookData bookData = getBookData(bookid);

        try {
            if (progressMap.get("Progress") != null && !(progressMap.get("Progress").equals("null")))
                bookData.progress = Integer.parseInt(progressMap.get("Progress"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        try {


            Thread thread = new Thread() {
                @Override
                public void run() {

                    AppConstants.tocDataDictionary.put(bookData.bookID, bookData);
                    DBConstants.dbHelper.updateProduct(bookData, false);


                }
            };

            thread.start();

            AppLogs.e("progress alex " + bookData.progress);
            if (AppConstants.tocLevelDictionary.containsKey(bookid)) {

                // A progress of 100 is not copied into the model here, so an item is never marked
                // downloaded by this path. The rows are still refreshed.
                if (bookData.progress != 100) {
                    updateProgressInModel(AppConstants.tocLevelDictionary.get(bookid), bookData.progress, AppConstants.stringNull, bookData.forceUpdate, bookData.newContentVersion);
                }


                courseTocAdapter.refreshPositionForArtifact(AppConstants.tocLevelDictionary.get(bookid), false);
                courseTocAdapter.refreshPositionForMenuPage(AppConstants.tocLevelDictionary.get(bookid), false);
                updateTextForDownloadButton();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Applies the update on the UI thread so the adapter's model changes there. A joined value
     * such as "1-3#0" is split and each position is handled by its own call. A single position
     * such as "2#0#1" is followed as courseTocs[2], then child 0, then child 1, and the node's
     * first asset is updated. Progress 100 marks the asset downloaded, and -1 with a null path
     * marks it not downloaded. A null or invalid position, or a node without assets, throws and is
     * only logged.
     */
    public void updateProgressInModel(String indexHash, int progress, String fileLocalPath, String forceUpdate, String newContentVersion) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // An item placed at several positions has its index hashes joined with "-"
                    if (indexHash.contains("-")) {
                        String[] indexHashes = indexHash.split("-");

                        for (int i = 0; i < indexHashes.length; i++) {
                            updateProgressInModel(indexHashes[i], progress, fileLocalPath, forceUpdate, newContentVersion);
                        }
                        return;
                    }

                    String[] indexHashes = indexHash.split("#");

                    CourseTocModel.CourseToc ct = courseTocs.get(Integer.parseInt(indexHashes[0]));

                    for (int i = 1; i < indexHashes.length; i++) {
                        ct = ct.getCourseTocs().get(Integer.parseInt(indexHashes[i]));
                    }

                    ct.getAssetCourse().get(0).setProgress(progress);
                    ct.getAssetCourse().get(0).setLocalPath(fileLocalPath);
                    ct.getAssetCourse().get(0).setForceUpdate(forceUpdate);
                    ct.getAssetCourse().get(0).setNewContentVersion(newContentVersion);
                    AppLogs.e("Robin--->", forceUpdate + " " + "newContentVersion " + newContentVersion);
                    if (progress == 100) {
                        ct.getAssetCourse().get(0).setDownloaded(true);
                    }
                    if (progress == -1 && fileLocalPath == null) {
                        ct.getAssetCourse().get(0).setDownloaded(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Same position lookup as updateProgressInModel, but it runs on the caller's thread. The
     * extracting flag set here is what the download dialog's timer polls to tell that a download
     * has finished.
     */
    public void updateExtractingInModel(String indexHash, boolean isExtracting) {
        try {

            if (indexHash.contains("-")) {
                String[] indexHashes = indexHash.split("-");

                for (int i = 0; i < indexHashes.length; i++) {
                    updateExtractingInModel(indexHashes[i], isExtracting);
                }
                return;
            }

            String[] indexHashes = indexHash.split("#");

            CourseTocModel.CourseToc ct = courseTocs.get(Integer.parseInt(indexHashes[0]));

            for (int i = 1; i < indexHashes.length; i++) {
                ct = ct.getCourseTocs().get(Integer.parseInt(indexHashes[i]));
            }

            ct.getAssetCourse().get(0).setExtracting(isExtracting);

            // The whole course model is saved under the course ID after every single position.
            // An item with three positions is therefore saved three times.
            String json = new Gson().toJson(courseTocModel);

            DBConstants.dbHelper.insertCourse(getCourseDetailsPresenter.course_id, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks or clears finalising on the first asset at every position of an item and saves the
     * whole course model under the course ID after each one, as updateExtractingInModel does.
     */
    public void updateFinalisingInModel(String indexHash, boolean finalising) {
        try {

            if (indexHash.contains("-")) {
                String[] indexHashes = indexHash.split("-");

                for (int i = 0; i < indexHashes.length; i++) {
                    updateFinalisingInModel(indexHashes[i], finalising);
                }
                return;
            }

            String[] indexHashes = indexHash.split("#");

            CourseTocModel.CourseToc ct = courseTocs.get(Integer.parseInt(indexHashes[0]));

            for (int i = 1; i < indexHashes.length; i++) {
                ct = ct.getCourseTocs().get(Integer.parseInt(indexHashes[i]));
            }

            ct.getAssetCourse().get(0).setFinalising(finalising);

            String json = new Gson().toJson(courseTocModel);

            DBConstants.dbHelper.insertCourse(getCourseDetailsPresenter.course_id, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recounts through the adapter on the UI thread and picks the button state in this order: any
     * download running gives pause, downloaded at least the total gives archive, and otherwise the
     * download state is shown. A course with zero downloadable items has its button made
     * invisible. For example, 2 of 5 with none running shows download, and 5 of 5 shows archive.
     */
    public void updateTextForDownloadButton() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    courseTocAdapter.resetDownloadAndTotalItemInside();
                    DownloadsInsideModel dm = courseTocAdapter.getDownloadedAndTotalItemsInside(courseTocs);
                    if (!getResources().getBoolean(R.bool.portrait_only)) {
                        if (dm.isDownloading()) {
                            mBtnDownloadAll.setText(AppUtil.getStringResourceByName(R.string.pause_text_button));
                            mBtnDownloadAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_pause, 0, 0, 0);
                        } else if (dm.getDownloadedCount() >= dm.getTotalDownloadableItemCount()) {
                            mBtnDownloadAll.setText(AppUtil.getStringResourceByName(R.string.archive_text_button));
                            mBtnDownloadAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_archive, 0, 0, 0);
                            if (dm.getTotalDownloadableItemCount() == 0) {
                                mBtnDownloadAll.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            mBtnDownloadAll.setText(AppUtil.getStringResourceByName(R.string.to_download_the_first_content_click));
                            mBtnDownloadAll.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download, 0, 0, 0);
                        }
                    } else {
                        if (dm.isDownloading()) {
                            mIbDownloadAll.setImageResource(R.drawable.ic_download_pause);

                        } else if (dm.getDownloadedCount() >= dm.getTotalDownloadableItemCount()) {

                            mIbDownloadAll.setImageResource(R.drawable.ic_download_archive);
                            if (dm.getTotalDownloadableItemCount() == 0) {
                                mIbDownloadAll.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            mIbDownloadAll.setImageResource(R.drawable.ic_download);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public static void showProductDownloadProgressBar(String bookid) {
    }


    /**
     * Static, so it reaches rows through the static adapter. When keepBook is true nothing is
     * refreshed.
     */
    public static void hideProductDownloadProgressBar(final String bookID, boolean keepBook) {

        AppLogs.e("Alex.smith***", bookID);
        if (!keepBook) {
            courseTocAdapter.refreshPositionForArtifact(AppConstants.tocLevelDictionary.get(bookID), false);
            courseTocAdapter.refreshPositionForMenuPage(AppConstants.tocLevelDictionary.get(bookID), false);
        }
    }


    /**
     * Marks the book as finalising at all of its TOC positions, then refreshes those rows and the
     * download button. Books outside this course are ignored.
     */
    public void showProductDownloadProgressBarAndViewProduct(final BookData bookData) {

        if (AppConstants.tocLevelDictionary.containsKey(bookData.bookID)) {
            updateFinalisingInModel(AppConstants.tocLevelDictionary.get(bookData.bookID), true);
            courseTocAdapter.refreshPositionForArtifact(AppConstants.tocLevelDictionary.get(bookData.bookID), false);
            courseTocAdapter.refreshPositionForMenuPage(AppConstants.tocLevelDictionary.get(bookData.bookID), false);
            updateTextForDownloadButton();
        }
    }

    /**
     * Reverses showProductDownloadProgressBarAndViewProduct by clearing the finalising flag and
     * refreshing the same rows and button.
     */
    public void hideProductDownloadProgressBarAndViewProduct(BookData bookData) {
        if (AppConstants.tocLevelDictionary.containsKey(bookData.bookID)) {
            updateFinalisingInModel(AppConstants.tocLevelDictionary.get(bookData.bookID), false);
            courseTocAdapter.refreshPositionForArtifact(AppConstants.tocLevelDictionary.get(bookData.bookID), false);
            courseTocAdapter.refreshPositionForMenuPage(AppConstants.tocLevelDictionary.get(bookData.bookID), false);
            updateTextForDownloadButton();
        }
    }

    /**
     * Numeric IDs are passed as strings. The transition comes from prodAccess using the static
     * context, which must be an Activity for the cast to succeed.
     */
    public void showAssessmentView(int assessmentId, int questionID, String title, String indexHash, String moving) {

        Intent assignmentIntent = new Intent(this, AssignmentActivity.class);
        assignmentIntent.putExtra("assessmentID", "" + assessmentId);
        assignmentIntent.putExtra("questionID", "" + questionID);
        assignmentIntent.putExtra("title", "" + title);
        assignmentIntent.putExtra("isKeaCourse", true);
        assignmentIntent.putExtra("indexHash", indexHash);
        startActivity(assignmentIntent, prodAccess.getBundleAnimation((Activity) context, moving));
    }

    /**
     * Follows the "#" position to a node and opens it by type. The result is true only when the
     * node's asset is not yet downloaded, meaning it has no local path or progress below 100. For
     * books it is whatever prodAccess.checkForUpdate returns, and in every other case, errors
     * included, it is false. With sendUpdate, time spent on the current product is recorded before
     * switching.
     */
    public boolean openProductFromPosition(Context activity, String indexHash, String moving, boolean sendUpdate) {
        if (courseTocs != null) {


            try {
                String[] indexHashes = indexHash.split("#");

                CourseTocModel.CourseToc ct = courseTocs.get(Integer.parseInt(indexHashes[0]));

                for (int i = 1; i < indexHashes.length; i++) {

                    ct = ct.getCourseTocs().get(Integer.parseInt(indexHashes[i]));
                }


                // "link" and "web_link" open through the same call and differ only in the last
                // flag passed to openLink. TinCan IDs are recorded first so the opened content is
                // reported under this node.
                if (ct.getType().equalsIgnoreCase("link")) {
                    if (sendUpdate) {
                        prodAccess.updateTimeTakenOnProduct(true);
                    }
                    try {
                        TinCanConstants.tincan_artefactId = ct.getId();
                        TinCanConstants.tincan_artefactType = ct.getType();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    prodAccess.openLink(ct.getId(), ct.getProperties().getLinkURL(), ct.getTitle(), true, indexHash, moving, false);

                    return false;
                } else if (ct.getType().equalsIgnoreCase("web_link")) {
                    if (sendUpdate) {
                        prodAccess.updateTimeTakenOnProduct(true);
                    }
                    try {
                        TinCanConstants.tincan_artefactId = ct.getId();
                        TinCanConstants.tincan_artefactType = ct.getType();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    prodAccess.openLink(ct.getId(), ct.getProperties().getLinkURL(), ct.getTitle(), true, indexHash, moving, true);
                    return false;
                } else if (ct.getType().equalsIgnoreCase("Assessment")) {
                    if (sendUpdate) {
                        prodAccess.updateTimeTakenOnProduct(true);

                    }
                    prodAccess.openAssessmentLink(ct.getProperties().getAssessment().getLearnerAssignmentId(), ct.getProperties().getAssessment().getQuestionId(), ct.getTitle(), indexHash, moving);

                } else if (ct.getAssetCourse().size() > 0) {
                    // Content opens only when the first asset has a local path and progress of at
                    // least 100.
                    if (ct.getAssetCourse().get(0).getLocalPath() != null && ct.getAssetCourse().get(0).getProgress() >= 100) {
                        String id = "";
                        // Templates open from disk as ProductLocation + id +
                        // "/index_template.html". For MB_LIBRARY the id is the product ID, and it
                        // stays "" when that ID is 0.
                        if (ct.getType().equalsIgnoreCase("TEMPLATE")) {
                            if (ct.getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {

                                if (ct.getAssetCourse().get(0).getProductId() != 0) {
                                    id = ct.getAssetCourse().get(0).getProductId() + "";
                                }


                            } else {
                                id = ct.getAssetCourse().get(0).getId();
                            }
                            if (sendUpdate) {
                                prodAccess.updateTimeTakenOnProduct(true);

                            }

                            TinCanConstants.tincan_artefactId = id;
                            TinCanConstants.tincan_artefactType = ct.getType();

                            prodAccess.openTemplate(ct.getId(), "file:///" + AppConstants.ProductLocation + id + "/index_template.html", ct.getTitle(), indexHash, moving);

                            return false;
                        } else {

                            // A local bd shadows the activity's bd field, so looking up the
                            // product here does not change the course data shown on screen.
                            BookData bd;
                            if (ct.getAssetCourse() != null) {
                                if (ct.getAssetCourse().size() > 0) {


                                    if (ct.getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {

                                        if (ct.getAssetCourse().get(0).getProductId() != 0) {
                                            id = ct.getAssetCourse().get(0).getProductId() + "";
                                        }


                                    } else {
                                        id = ct.getAssetCourse().get(0).getId();
                                    }
                                    bd = getBookData(id);
                                } else {
                                    try {
                                        id = ct.getId();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    bd = getBookData(ct.getId());
                                }

                            } else {
                                try {
                                    id = ct.getId();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                bd = getBookData(ct.getId());
                            }


                            if (bd != null) {
                                AppLogs.e("robin received bd " + bd.bookType);
                                if (sendUpdate) {
                                    try {
                                        prodAccess.updateTimeTakenOnProduct(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                try {
                                    TinCanConstants.tincan_artefactId = id;
                                    TinCanConstants.tincan_artefactType = bd.bookType;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                return prodAccess.checkForUpdate(activity, bd, true, indexHash, moving);
                            }
                        }

                    } else {
                        // Content is not downloaded yet
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }


    /**
     * Finds id in productIdList and opens the entry after it. For example, with ["0", "1#0",
     * "1#1"] and id "1#0", it opens "1#1". It returns false when id is null, not in the list, or
     * already the last entry.
     */
    public boolean moveNext(String id, Context activity) {

        if (id != null) {
            for (int i = 0; i < productIdList.size(); i++) {
                if (productIdList.get(i).equalsIgnoreCase(id)) {
                    try {
                        if (i < productIdList.size() - 1) {
                            return openProductFromPosition(activity, productIdList.get(i + 1), AppConstants.MOVING_FORWARD, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }


        return false;
    }

    /**
     * Same lookup as moveNext, but it opens the entry before id and returns false at the first
     * entry.
     */
    public boolean movePrev(String id, Context activity) {

        if (id != null) {
            for (int i = 0; i < productIdList.size(); i++) {
                if (productIdList.get(i).equalsIgnoreCase(id)) {

                    if (i != 0) {
                        try {
                            return openProductFromPosition(activity, productIdList.get(i - 1), AppConstants.MOVING_BACKWARD, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }

        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from request 101, time spent on the product is recorded.
        if (requestCode == 101) {
            prodAccess.updateTimeTakenOnProduct(true);
        }
        AppLogs.e("called TOCActivity onActivityResult");
    }

    /**
     * Stops the presenter's insertion and the three download tasks before leaving. The model is
     * serialised on the UI thread at this moment, and only the database write runs on a separate
     * thread. Any exception is logged, and the screen still closes through super.onBackPressed().
     */
    @Override
    public void onBackPressed() {

        try {

            getCourseDetailsPresenter.cancelInsertArtifactIntoProductsTable();
            cancelDeleteTask();
            cancelDownloadAllTask();
            cancelPauseTask();

            String json = new Gson().toJson(courseTocModel);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    DBConstants.dbHelper.insertCourse(getCourseDetailsPresenter.course_id, json);
                }
            };

            thread.start();

            LibraryFragment.fragment.refreshAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onBackPressed();
    }

    /**
     * Only a task in the RUNNING state is cancelled. cancel(true) also interrupts its background
     * thread. This is called from the pause task's background thread as well as from
     * onBackPressed.
     */
    public void cancelDownloadAllTask() {
        try {
            if (startDownloadsInsideAsyncTask != null) {
                if (startDownloadsInsideAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    startDownloadsInsideAsyncTask.cancel(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void cancelPauseTask() {
        try {
            if (pauseAllItemsInsideAsyncTask != null) {

                if (pauseAllItemsInsideAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    pauseAllItemsInsideAsyncTask.cancel(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void cancelDeleteTask() {
        try {
            if (deleteAllItemsInsideAsyncTask != null) {
                if (deleteAllItemsInsideAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    deleteAllItemsInsideAsyncTask.cancel(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * shutdown lets archive runnables already queued finish but makes the executor reject new
     * ones, so archiveSelectedBooks must not be called after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityOpen = false;
        archiveSelectedBooksExecutorService.shutdown();
    }

    /**
     * Returns the shared cached BookData, reading the database only on the first request for an
     * ID. Because the same object is returned afterwards, fields changed on it are seen by every
     * later caller until init clears the cache.
     */
    private BookData getBookData(String bookid) {
        BookData bd;
        if (AppConstants.tocDataDictionary.containsKey(bookid)) {
            bd = AppConstants.tocDataDictionary.get(bookid);
        } else {
            bd = DBConstants.dbHelper.getBookData(bookid);
            AppConstants.tocDataDictionary.put(bookid, bd);
        }
        return bd;
    }

    /**
     * Looks up the entry next to id in productIdList, in the direction given by isNext, and
     * returns at either end. If that node's first asset is below 100 percent, it shows the
     * download dialog. The dialog starts in progress mode when the book is already in
     * AppConstants.productDownloads. An id not in the list leaves indexHash empty, and a neighbour
     * without assets throws at get(0) and is caught below, so nothing is shown in either case.
     */
    public void downloadNextOrPreviousContent(String id, Context activity, boolean isNext) {

        try {
            String indexHash = "";
            for (int i = 0; i < productIdList.size(); i++) {
                if (productIdList.get(i).equalsIgnoreCase(id)) {
                    try {
                        if (isNext) {
                            if (i < productIdList.size() - 1) {
                                indexHash = productIdList.get(i + 1);

                            } else {
                                return;
                            }
                        } else {
                            if (i != 0) {
                                indexHash = productIdList.get(i - 1);

                            } else {
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }

            if (!indexHash.equalsIgnoreCase("")) {
                String[] indexHashes = indexHash.split("#");

                CourseTocModel.CourseToc ct = courseTocs.get(Integer.parseInt(indexHashes[0]));

                for (int i = 1; i < indexHashes.length; i++) {

                    ct = ct.getCourseTocs().get(Integer.parseInt(indexHashes[i]));
                }

                if (ct.getAssetCourse().get(0).getProgress() < 100) {
                    BookData bd = null;
                    if (ct.getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {

                        if (ct.getAssetCourse().get(0).getProductId() != 0) {
                            // This assigns a local, not the activity's bd field. When the product
                            // ID is 0 it stays null and no dialog is shown.
                            bd = getBookData(ct.getAssetCourse().get(0).getProductId() + "");
                        }


                    } else {
                        bd = getBookData(ct.getAssetCourse().get(0).getId());
                    }
                    final CourseTocModel.CourseToc courseToc = ct;

                    if (bd != null) {
                        if (AppConstants.productDownloads.contains(bd.bookID)) {
                            showDownloadNextDialogInCourseTOC(activity, bd, courseToc, true, isNext);
                        } else
                            showDownloadNextDialogInCourseTOC(activity, bd, courseToc, false, isNext);
                    }
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Two modes share one Timer. In progress mode it polls the node every 1000 ms starting at
     * once. Otherwise it waits for the download button, which starts the download and then the
     * same polling. Once progress is at least 100 and the asset is extracting, polling stops, and
     * after 2000 ms the node is opened in the given direction, the calling activity is finished
     * and the dialog closes.
     */
    public void showDownloadNextDialogInCourseTOC(final Context ProductActivityContext, final BookData bookData, final CourseTocModel.CourseToc cTocModel, boolean isCurrentDownload, final boolean isNext) {
        DownloadDialog = new Dialog(ProductActivityContext);
        DownloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DownloadDialog.setCancelable(false);

        DownloadDialog.setContentView(R.layout.dialog_download_next_content_in_course_toc);
        DownloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DownloadDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final Button download = DownloadDialog.findViewById(R.id.btn_download);
        final Button cancel = DownloadDialog.findViewById(R.id.btn_cancel);
        final TextView content = DownloadDialog.findViewById(R.id.content);
        if (isNext) {
            content.setText(AppUtil.getStringResourceByName(R.string.please_click_on_download_to_view_next_content).replace("***",
                    AppUtil.getStringResourceByName(R.string.next)));
        } else {
            content.setText(AppUtil.getStringResourceByName(R.string.please_click_on_download_to_view_next_content).replace("***",
                    AppUtil.getStringResourceByName(R.string.previous)));
        }
        final Group downloadGroup = DownloadDialog.findViewById(R.id.download_group);
        final Group downloadingGroup = DownloadDialog.findViewById(R.id.downloading_group);
        final ImageView cross = DownloadDialog.findViewById(R.id.cross);
        final ProgressBar mProgressBar = DownloadDialog.findViewById(R.id.downloading_progress_bar);
        final TextView mTvDownloadPercentage = DownloadDialog.findViewById(R.id.downloading_percentage);
        // Width is 80 percent of the screen width, so 1080 px gives 864 px. Height is the full
        // screen height. Both are applied just before show, replacing the MATCH_PARENT layout set
        // above.
        int width = (int) (ProductActivityContext.getResources().getDisplayMetrics().widthPixels * 0.8);
        int height = ProductActivityContext.getResources().getDisplayMetrics().heightPixels;
        // Dismissing the dialog in any way cancels this timer, so no polling continues after the
        // dialog is gone.
        final Timer progressTimer = new Timer();
        DownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                progressTimer.cancel();
            }
        });

        if (isCurrentDownload) {
            downloadGroup.setVisibility(View.GONE);

            downloadingGroup.setVisibility(View.VISIBLE);

            progressTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    ((BaseActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppLogs.e("pp-->", cTocModel.getAssetCourse().get(0).getProgress() + "%");
                            mTvDownloadPercentage.setText(cTocModel.getAssetCourse().get(0).getProgress() + "%");
                            mProgressBar.setProgress(cTocModel.getAssetCourse().get(0).getProgress());
                            // The extracting flag is set through updateExtractingInModel, and the
                            // poll waits for it as well as for full progress before opening the
                            // content.
                            if (cTocModel.getAssetCourse().get(0).getProgress() >= 100 && cTocModel.getAssetCourse().get(0).isExtracting()) {
                                progressTimer.cancel();
                                AppLogs.e("pp-->", cTocModel.getIndexHash());
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (isNext) {
                                                openProductFromPosition(ProductActivityContext, cTocModel.getIndexHash(), AppConstants.MOVING_FORWARD, true);
                                            } else {
                                                openProductFromPosition(ProductActivityContext, cTocModel.getIndexHash(), AppConstants.MOVING_BACKWARD, true);
                                            }
                                            ((BaseActivity) ProductActivityContext).finish();
                                            DownloadDialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ((BaseActivity) ProductActivityContext).finish();
                                            DownloadDialog.dismiss();
                                        }
                                    }
                                }, 2000);
                            }
                        }
                    });
                }
            }, 0, 1000);
        } else {

            downloadGroup.setVisibility(View.VISIBLE);
            downloadingGroup.setVisibility(View.GONE);

        }

        // buttonTimer and dialogTimer name the same Timer as progressTimer, so cancelling through
        // any of them stops all polling.
        final Timer buttonTimer = progressTimer;
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtil.isInternetAvailableOnDevice()) {
                    // The download is started through the adapter with this node's position, so
                    // its progress events update the same node the timer reads.
                    courseTocAdapter.downloadArtifact(bookData, cTocModel.getIndexHash(), cTocModel.getDisplayTitle());
                    downloadGroup.setVisibility(View.GONE);

                    downloadingGroup.setVisibility(View.VISIBLE);

                    buttonTimer.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            ((BaseActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AppLogs.e("pp-->", cTocModel.getAssetCourse().get(0).getProgress() + "");
                                    mTvDownloadPercentage.setText(cTocModel.getAssetCourse().get(0).getProgress() + "%");
                                    mProgressBar.setProgress(cTocModel.getAssetCourse().get(0).getProgress());
                                    if (cTocModel.getAssetCourse().get(0).getProgress() >= 100 && cTocModel.getAssetCourse().get(0).isExtracting()) {
                                        buttonTimer.cancel();
                                        AppLogs.e("pp-->", cTocModel.getIndexHash());
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (isNext) {
                                                        openProductFromPosition(ProductActivityContext, cTocModel.getIndexHash(), AppConstants.MOVING_FORWARD, true);
                                                    } else {
                                                        openProductFromPosition(ProductActivityContext, cTocModel.getIndexHash(), AppConstants.MOVING_BACKWARD, true);
                                                    }
                                                    buttonTimer.cancel();
                                                    ((BaseActivity) ProductActivityContext).finish();
                                                    DownloadDialog.dismiss();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    ((BaseActivity) ProductActivityContext).finish();
                                                    DownloadDialog.dismiss();
                                                }
                                            }
                                        }, 2000);
                                    }
                                }
                            });
                        }
                    }, 0, 1000);
                } else {
                    UIUtil.showAlertDialog(context, -1, context.getString(R.string.app_name),
                            context.getString(R.string.alert_check_network), null, null, null, null, null,
                            context.getString(R.string.text_ok),
                            false);
                }
            }
        });
        final Timer dialogTimer = progressTimer;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTimer.cancel();
                DownloadDialog.dismiss();
            }
        });

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTimer.cancel();
                DownloadDialog.dismiss();
            }
        });

        DownloadDialog.getWindow().setLayout(width, height);
        DownloadDialog.show();
    }

    /**
     * Dismisses the download dialog if it is open and reports whether it was. Calling it therefore
     * closes the dialog as a side effect.
     */
    public boolean isShowingDownloadDialog() {
        if (this.DownloadDialog != null && this.DownloadDialog.isShowing()) {
            this.DownloadDialog.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the live list, so changes made through it affect navigation on this screen.
     */
    public ArrayList<String> getProductIdList() {
        return productIdList;
    }
}
