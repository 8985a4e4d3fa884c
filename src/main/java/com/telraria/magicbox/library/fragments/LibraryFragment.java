/*
 * Shows the signed-in user's library as a grid of books. The grid is driven by two shared globals:
 * the ordered list of visible book ids (AppConstants.viewIds) and a dictionary of BookData keyed
 * by id. Sort buttons, filter results, top-bar tabs and the class/teacher toggles rebuild that id
 * list from the local database. When library optimization is on and the device is online, they
 * instead clear it and request pages of fifty from the server as the user scrolls to the end. Each
 * response becomes BookData that is merged with stored records so local download state is kept,
 * written to the database and appended to the id list, and then the adapter is refreshed on the UI
 * thread. The fragment also draws download, extraction and archive state into visible cells, and
 * when offline loads stored products in batches through a chain of AsyncTasks.
 */
package com.telraria.magicbox.library.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.LibraryOptimizationResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.presenter.HomePresenter;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.adapters.LibraryRecyclerViewAdapter;
import com.telraria.magicbox.library.contract.LibraryContract;
import com.telraria.magicbox.library.filters.activities.FilterListActivity;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;
import com.telraria.magicbox.library.presenter.LibraryPresenter;
import com.telraria.magicbox.library.sort.SortingUtils;
import com.telraria.magicbox.library.utils.GridAutofitLayoutManager;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.notification.model.NotificationResponse;
import com.telraria.magicbox.products.downloader.ImageDownloadThread;
import com.telraria.magicbox.products.managers.ProductManager;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.squareup.picasso.Picasso;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryFragment extends Fragment implements BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener, LibraryContract.View, WebServiceListener {

    /**
     * Bundle key under which newInstance stores the column count; onCreate reads it back into
     * mColumnCount.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Static so that other screens and the static helpers can reach the grid without a fragment
     * reference. init replaces it each time a view is inflated, so it points at the most recently
     * created grid.
     */
    public static RecyclerView recyclerView;
    /**
     * Set to true when the user confirms the get-all-books dialog, just before the catalogue
     * request is made. Nothing in this class sets it back to false.
     */
    public static boolean isGetAllBooks = false;
    /**
     * Set by newInstance and again at the end of init. resetAndFetchAgain and resetAndFetchOnLogin
     * call fragment.getActivity(), so it must be set before either runs.
     */
    public static LibraryFragment fragment;
    /**
     * Created in onCreateView after init returns. onActivityResult and archiveRefreshHandler rely
     * on it, and getProdAccess exposes it to other classes.
     */
    public static ProductManager prodAccess;
    /**
     * Current sub-tab. dataAsSubTab and the top-bar handlers recognise "All", "assigned" and
     * "favourite", compared without regard to case. Any other value makes dataAsSubTab return an
     * empty list.
     */
    public static String subTab = "All";
    public static LinearLayout mResourcesTabs;
    public static Button mCustomFilter;
    public static LinearLayout layoutGetAllBooks;
    public static ToggleButton mClass, mTeacher;
    public static TextView getAllBooksCountTextView, getAllBooksButton;
    /**
     * Rebuilt by dynamicTopBarElements. Index i of both arrays matches index i of topBarTexts; the
     * text views are the thin selection indicators drawn under each button.
     */
    public Button[] dynamicTopBarButtons;
    public TextView[] dynamicTopBarTextViews;
    /**
     * The preference listener is registered in onResume and unregistered in onPause, so it reacts
     * only while the fragment is resumed.
     */
    SharedPreferences prefs;
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    /**
     * Shown in place of the grid whenever the visible id list is empty; each place that changes
     * the list toggles the two views as a pair.
     */
    public static RelativeLayout relativeLayout_noData = null;
    /**
     * relativeLayout_loadMore is the footer spinner shown while a further page is requested.
     * hideProgress hides it, and so does sendRequest when it finds the device offline.
     */
    private RelativeLayout bottomBar, relativeLayout_loadMore;
    public static RadioButton mTitleButton, mRecentButton, mThemeButton, mAuthorButton, mFavButton, mFilterButton;
    /**
     * Elapsed-realtime timestamp of the last click onClick accepted. Because it is static, the
     * one-second debounce spans every instance.
     */
    public static long mLastClickTime;
    /**
     * Set by exploreRequestToJson. It is true when the request carries search text, filters, a
     * non-title sort or a non-zero RESOURCE; in that case parseLibraryOptimizationResponse takes
     * the server's totalRecord as the paging limit.
     */
    public boolean fromSearchFilter = false;
    /**
     * Set to true only for the plain request (no search, no filter, title sort, RESOURCE 0). It
     * tells parseLibraryOptimizationResponse to replace the stored temporary id list with the ids
     * of the page just received.
     */
    public boolean resetTotalIdsAssignedTemp = false;
    /**
     * Set to true when a sync starts with refreshUI false while online; this class does not read
     * it.
     */
    public boolean isFreshLogin = false;

    public static ArrayList<String> idsinDBFetch = new ArrayList<>();
    List<String> idsinDB = new ArrayList<>();
    int count = 0;
    /**
     * Built in init with a 180dp column width; refreshView may reset its span count after a
     * configuration change. GridSpacingItemDecoration reads its span count on each layout.
     */
    public GridAutofitLayoutManager gridLayoutManager;
    public LibraryRecyclerViewAdapter rcAdapter;
    private TextView noContentavailableTextview;
    /**
     * mColumnCount comes from the arguments. init overwrites the default width of 400 with
     * dpToPx(180) before it builds the layout manager, and the height of 600 is passed on
     * unchanged.
     */
    private int mColumnCount = 1;
    private int mColumnWidth = 400;
    private int mColumnHeight = 600;
    /**
     * Created on the first showProgress call and reused after that; hideProgress only dismisses
     * it.
     */
    private LoaderAnimation dialog = null;
    /**
     * Connectivity as last recorded by init or loadMore. loadMore compares it with the current
     * state to tell when the network has gone away and when it has come back.
     */
    boolean internetStatus = false;
    /**
     * Labels of the top-bar buttons in display order. The top-bar click handler matches these
     * strings to decide which indicator to show.
     */
    public ArrayList<String> topBarTexts = new ArrayList<String>();
    public int top_bar_selected = 0; /*0-mybooks, 1-assigned, 2-favorites etc */

    /**
     * Paging state. offset starts equal to limit, and the page sent to the server is offset /
     * limit. The first request therefore asks for page 50/50 = 1, and each loadMore adds 50,
     * giving 100/50 = 2, then 3. totalDataToBeLoaded caps how far paging continues.
     */
    public int firstVisibleItem, previousTotal = 0, visibleThreshold = 5, totalLoadedItemCount, lastVisibleItem, next = 0, totalDataToBeLoaded = 0, offset = 50, limit = 50;
    /**
     * Set by the scroll listener when the last item is visible and more ids are assigned than are
     * shown; loadMore is called while it is true.
     */
    private boolean isLoading = false;
    /**
     * Guard that allows only one page request in flight. callLibraryOptimizationService sets it; a
     * parsed response, a failed response or an offline send clears it.
     */
    private boolean isRequestPending = false;
    /**
     * Per-response map of the products that can be downloaded or are external resources, plus
     * kea_course items. Each parse clears it first. checkProductExpiryDate also reads SYSDate from
     * it.
     */
    private Map<String, BookData> tempBookData = new HashMap<>();
    /**
     * Ids of every product in the last parsed page, in server order. resetTotalIdsAssignedTemp
     * persists them as the temporary assigned list.
     */
    private List<String> idsSent = new ArrayList<>();
    /**
     * Last progress value written to the database, so repeated reports of the same percentage do
     * not start a new database write each time.
     */
    private int previousProgress = 0;
    /**
     * Batches of ids from AppUtil.getAllBooksOptimized. Each SqliteOptimizationThread run loads
     * one batch, and keepDoing moves index to the next batch.
     */
    List<List<String>> dbQuery = new ArrayList<>();

    /**
     * refreshUIElements shows exactly one of mRegularBar and mCustomBar, depending on whether the
     * tenant uses the custom filter bar.
     */
    public FrameLayout mRegularBar;
    public FrameLayout mCustomBar;
    private LibraryPresenter libraryPresenter;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    private LinearLayout mLlLibraryFilterBar;
    private View view;
    /**
     * The full assigned id list, read when the fragment is constructed and read again by both
     * reset methods. It sets totalDataToBeLoaded for unfiltered paging, and fetchForNotifications
     * matches notification ids against it.
     */
    private List<String> totalIdsAssigned = PersistenceManager.getAssignedBookIds();
    private AppUtil launchpadUtils;

    /**
     * Stores the new instance in the static fragment field before returning it, so static callers
     * can reach it even before init runs.
     */
    public static LibraryFragment newInstance(int columnCount) {
        fragment = new LibraryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    public LinearLayout dynamicBottomButtonsLinearLayout;
    /**
     * index and totalIndex are the cursor and the length for the offline batch chain over dbQuery.
     */
    private int index = 0;
    private int totalIndex = 0;
    private int numOfProductsAssigned, notificationSize = 0;
    /**
     * Notification entity ids that are also assigned to the user. fetchForNotifications fills it,
     * and notificationBookIdsRequestToJson must read it afterwards.
     */
    private List<String> idsNotifications;
    private View separator;


    /**
     * Sets the initial paging limit from the assigned ids stored when the fragment is constructed;
     * the reset methods and exploreRequestToJson set it again later.
     */
    public LibraryFragment() {
        totalDataToBeLoaded = totalIdsAssigned.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        // Keep this fragment instance across configuration changes
        setRetainInstance(true);


        prefs = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
        // Reacts only to the "isResourcesServiceComplete" key; the isSync test adds nothing,
        // because a key equal to that name cannot also equal "isSync". On a change it shows the
        // loader and re-syncs with refreshUI false, which while online starts a fresh paged fetch
        // without reloading stored records.
        prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if (!key.equals("isSync") && key.equals("isResourcesServiceComplete")) {
                    AppLogs.e("isResourcesServiceComplete changed");
                    showProgress();
                    synchronizeMyResourcesOnLogin(true, false);
                    // The notification request is delayed by three seconds so that it runs after
                    // the page request issued just above.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            callNotificationBookIdsService();
                        }
                    }, 3000);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_list, container, false);

        // The view must be stored before init, because init finds every child view through this
        // field.
        this.view = view;
        init();

        // prodAccess is created after init, so work that init starts synchronously cannot use it
        // yet.
        launchpadUtils = AppUtil.getAppUtilInstance(getActivity());
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext);
        prodAccess = new ProductManager(this, DBConstants.dbHelper, launchpadUtils, mreadOfflineDBHandler);
        // RESOURCE 0 marks the class toggle as selected and 2 marks the teacher toggle. Other
        // values leave both toggles as the layout defines them.
        if (AppConstants.RESOURCE == 0) {
            mTeacher.setChecked(false);
            mClass.setBackgroundResource(R.drawable.class_resources_on);
            mClass.setTextColor(getResources().getColor(R.color.colorWhite));
            mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_off);
            mTeacher.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else if (AppConstants.RESOURCE == 2) {
            mClass.setChecked(false);
            mTeacher.setBackgroundResource(R.drawable.class_resources_on);
            mTeacher.setTextColor(getResources().getColor(R.color.colorWhite));
            mClass.setBackgroundResource(R.drawable.class_teacher_resources_off);
            mClass.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        // Class toggle: selects class resources (RESOURCE 0). It then reloads from the server or
        // from the local database, depending on the check below.
        mClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable())
                    showLayoutGetAllBooks();

                mTeacher.setChecked(false);
                mClass.setChecked(true);
                mClass.setBackgroundResource(R.drawable.class_resources_on);
                mClass.setTextColor(getResources().getColor(R.color.colorWhite));
                mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_off);
                mTeacher.setTextColor(getResources().getColor(R.color.colorPrimary));
                AppConstants.RESOURCE = 0;
                AppConstants.resourcesTab = true;
                int count = 0;

                // Counts true entries at keys 0 and 1 only; later keys are ignored. For example,
                // {0:false, 1:true, 2:true} gives 1, which takes the local branch.
                for (int i = 0; i < AppConstants.displayMainDataMap.size(); i++) {
                    if (i == 0) {
                        if (AppConstants.displayMainDataMap.get(i))
                            count++;
                    } else if (i == 1) {
                        if (AppConstants.displayMainDataMap.get(i))
                            count++;
                    }

                }
                // A server refetch happens only when optimization is on, the device is online,
                // neither key 0 nor key 1 is set and the sort is not by recent. In every other
                // case the list is rebuilt from the database.
                if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable() && AppUtil.isInternetAvailableOnDevice()
                        && count == 0 && AppConstants.SORTING != SortingUtils.SORT_BY_RECENT) { /*if it is in filter or search..*/
                    resetAndFetchAgain();
                } else {
                    // The first assignment is replaced at once: dataAsSubTab reloads the ids from
                    // the database itself and filters them for the current sub-tab.
                    AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
                    AppConstants.viewIds = dataAsSubTab();
                    SortingUtils.sortBooks(AppConstants.SORTING);
                    if (AppConstants.viewIds.size() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        relativeLayout_noData.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        relativeLayout_noData.setVisibility(View.GONE);
                    }
                    refreshAdapter();

                    mFilterButton.setChecked(true);
                    if (!MagicBoxApp.appContext.
                            getResources().getBoolean(R.bool.portrait_only))
                        mFilterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_icon_filter_selected, 0, 0, 0);
                }
            }
        });
        // Teacher toggle: selects RESOURCE 2 and hides the get-all-books bar. refreshAdapterAgain
        // then rebuilds from the local database regardless of network, because RESOURCE is 2.
        mTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable())
                    layoutGetAllBooks.setVisibility(View.GONE);

                mClass.setChecked(false);
                mTeacher.setChecked(true);
                mClass.setBackgroundResource(R.drawable.class_resources_off);
                mClass.setTextColor(getResources().getColor(R.color.colorPrimary));
                mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_on);
                mTeacher.setTextColor(getResources().getColor(R.color.colorWhite));
                AppConstants.RESOURCE = 2;
                AppConstants.resourcesTab = true;
                refreshAdapterAgain();
            }
        });

        // Offers to download the full catalogue. When offline it shows only a network alert;
        // confirming closes any open search, empties the visible ids and the dictionary, and asks
        // the home presenter to fetch the catalogue again.
        getAllBooksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtil.isInternetAvailableOnDevice()) {
                    UIUtil.showAlertDialog(getActivity(), -1, AppUtil.getStringResourceByName(R.string.app_name),
                            AppUtil.getStringResourceByName(R.string.Alert_Get_All_Books), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isGetAllBooks = true;
                                    if (HomeActivity.searchView.isOpen()) {
                                        HomeActivity.searchView.closeSearch();
                                        AppConstants.searchText = "";
                                    }
                                    // The list and the dictionary are cleared before the catalogue
                                    // request so that the grid does not show stale entries while
                                    // the request runs.
                                    AppConstants.viewIds.clear();
                                    AppConstants.bookDataDictionary.clear();
                                    HomeActivity.homePresenter.callProductCatalogueWebService();
                                    UIUtil.dismissDialog();
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_ok),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtil.dismissDialog();
                                }
                            },
                            AppUtil.getStringResourceByName(R.string.text_cancel),
                            null, null, false);

                } else {
                    UIUtil.showAlertDialog(getActivity(), -1, AppUtil.getStringResourceByName(R.string.app_name),
                            AppUtil.getStringResourceByName(R.string.alert_check_network)
                            , null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                }
            }
        });

        // Tapping the offline count shows a help alert and changes nothing.
        getAllBooksCountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                UIUtil.showAlertDialog(getActivity(), -1, AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.Alert_Persisted_Offline_Books_Help_Info)
                        , null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            }
        });

        // Any touch on the grid hides the keyboard. It closes the search view when the search has
        // no text, and otherwise only takes focus away from it.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtil.hideSoftKeyboard(LibraryFragment.this.view);
                if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch)
                    HomeActivity.searchView.closeSearch();
                else {
                    HomeActivity.searchView.setFocusableInTouchMode(false);
                    HomeActivity.searchView.clearFocus();
                }
                // Returning false leaves the touch unconsumed, so the grid still scrolls and
                // handles item taps.
                return false;
            }
        });
        AppLogs.e("------>" + mLlLibraryFilterBar.getBackground());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Accepts every item without acting on it; the item id is read and discarded.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem menuItem) {
        menuItem.getItemId();
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();


        // With optimization on and the class tab active, the offline count bar is shown and its
        // numbers are refreshed on each resume.
        if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable() && AppConstants.RESOURCE == 0)
            showLayoutGetAllBooks();
        // Paired with the unregister call in onPause, so preference changes made while the
        // fragment is paused are not seen.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        if (MagicBoxApp.loginDetails.getAssignedBookIds() != null && MagicBoxApp.loginDetails.getAssignedBookIds().size() > 0) {
            relativeLayout_noData.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            relativeLayout_noData.setVisibility(View.VISIBLE);
        }
        // This check runs after the one above and sets both views again, so the final state
        // follows viewIds: an empty list hides the grid, and anything else, including null, shows
        // it.
        if (AppConstants.viewIds != null && AppConstants.viewIds.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            relativeLayout_noData.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            relativeLayout_noData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 2 takes the clear-all-filters path before the request code is checked,
        // whichever request started the activity.
        if (resultCode == 2) {

            // Clears the filter selection in both static lists and in persisted storage, and sets
            // the applied count to zero in memory and in storage, so that a restart does not bring
            // the filters back.
            AppConstants.selectedFiltersList.clear();
            FilterListActivity.selectedFiltersList.clear();
            PersistenceManager.clearUserProductFilterData();
            DBConstants.dbHelper.getFilterQueryString();

            AppConstants.appliedFilters = 0;
            PersistenceManager.setAppliedFilters(0);
            if (mCustomFilter != null) {
                mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter));
            }

            AppConstants.showTitle = AppConstants.defaultTitle;

            // Sets entries before key 2 to false and key 2 to showTitle, then stops. For a map of
            // size 4, keys 0 and 1 become false, key 2 becomes showTitle, and key 3 is not
            // changed.
            for (int i = 0; i < AppConstants.displayMainDataMap.size(); i++) {
                if (i == 2) {
                    AppConstants.displayMainDataMap.put(i, AppConstants.showTitle);
                    break;
                } else {
                    AppConstants.displayMainDataMap.put(i, false);
                }
            }

            // When optimization is on and the device is online, clearing filters also returns to
            // the class tab (RESOURCE 0) and restarts paging from page 1.
            if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable() && AppUtil.isInternetAvailableOnDevice()) {
                AppConstants.RESOURCE = 0;
                resetAndFetchAgain();
            } else {
                AppConstants.viewIds = dataAsSubTab();
                // The dictionary is emptied and refilled from the stored records for the displayed
                // ids, so its entries match what the grid now shows.
                if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                    /*after clearing the filters, reload the book data dictionary for the displayed ids*/
                    ArrayList<BookData> storedProducts = DBConstants.dbHelper.getAllProductsForLoginedUserOptimized(AppConstants.viewIds);
                    if (storedProducts != null) {
                        AppConstants.bookDataDictionary.clear();
                        for (BookData bookData : storedProducts) {
                            AppConstants.bookDataDictionary.put(bookData.bookID, bookData);
                        }
                    }
                }

                SortingUtils.sortBooks(AppConstants.SORTING);

                if (AppConstants.viewIds.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    relativeLayout_noData.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    relativeLayout_noData.setVisibility(View.GONE);
                }
                refreshAdapter();
                // With no filters applied, the home screen rebuilds its filter list data from
                // scratch.
                if (AppConstants.appliedFilters == 0)
                    HomeActivity.initializeFilterListData();

                mFilterButton.setChecked(false);
                mFilterButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
                if (!MagicBoxApp.appContext.
                        getResources().getBoolean(R.bool.portrait_only))
                    mFilterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_filter_selector, 0, 0, 0);

                // Pushes the cleared filter state to the server, then marks filter sync as not
                // pending.
                libraryPresenter.PersistFilterOnServer();
                AppConstants.IS_FILTER_SYNC = false;

            }
        } else if (requestCode == 101/*StartActivityforResult*/) {
            prodAccess.updateTimeTakenOnProduct(false);
            AppUtil.getAppUtilInstance(getActivity()).simulationLaunched = false;
        } else if (resultCode != Activity.RESULT_CANCELED && requestCode == 102/*StartActivityforResult*/) {
            if (resultCode == 1000) {
                UIUtil.showAlertDialog(getActivity(), -1, getString(R.string.app_name),
                        getString(R.string.no_supported_program), null, null, null, null,
                        null, getString(R.string.text_ok), false);
            }
        } else if (requestCode == 102/*StartActivityforResult*/) {
            prodAccess.updateTimeTakenOnProduct(false);
            AppUtil.getAppUtilInstance(getActivity()).simulationLaunched = false;
        }

        /*Filter list activity to Library */

        else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            if (TenantSettingsManager.getInstance().isCustomFilterVisible()) {
                if (AppConstants.appliedFilters > 0)
                    mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter) + " (" + AppConstants.appliedFilters + ")");
                else
                    mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter));
            }
            int count = 0;

            for (int i = 0; i < AppConstants.displayMainDataMap.size(); i++) {
                if (i == 0) {
                    if (AppConstants.displayMainDataMap.get(i))
                        count++;
                } else if (i == 1) {
                    if (AppConstants.displayMainDataMap.get(i))
                        count++;
                }

            }
            // Unlike the class toggle, this path tests RESOURCE != 2 instead of the sort. With no
            // key 0 or 1 filters it refetches from the server; otherwise it rebuilds from the
            // database and pushes the filters to the server.
            if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable() && AppUtil.isInternetAvailableOnDevice()
                    && count == 0 && AppConstants.RESOURCE != 2) {
                resetAndFetchAgain();
            } else {
                AppConstants.viewIds = dataAsSubTab();
                if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                    /*reload the book data dictionary for the displayed ids*/
                    ArrayList<BookData> storedProducts = DBConstants.dbHelper.getAllProductsForLoginedUserOptimized(AppConstants.viewIds);
                    if (storedProducts != null) {
                        AppConstants.bookDataDictionary.clear();
                        for (BookData bookData : storedProducts) {
                            AppConstants.bookDataDictionary.put(bookData.bookID, bookData);
                        }
                    }
                }

                SortingUtils.sortBooks(AppConstants.SORTING);

                if (AppConstants.viewIds.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    relativeLayout_noData.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    relativeLayout_noData.setVisibility(View.GONE);
                }
                refreshAdapter();

                mFilterButton.setChecked(true);
                if (!MagicBoxApp.appContext.
                        getResources().getBoolean(R.bool.portrait_only))
                    mFilterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_icon_filter_selected, 0, 0, 0);

                libraryPresenter.PersistFilterOnServer();
                AppConstants.IS_FILTER_SYNC = false;
            }
        }
    }

    /**
     * Static accessor; it returns null until onCreateView has created the manager.
     */
    public static ProductManager getProdAccess() {
        return prodAccess;
    }

    @Override
    public void onClick(View v) {

        // Ignores a click that comes less than 1000 ms after the last accepted one. Clicks at 5000
        // ms and 5600 ms: the second is dropped; a third at 6100 ms is accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {

            case R.id.lib_bar_filter_btn_custom:
            case R.id.lib_bar_filter_btn:
                // Refreshes the adapter before opening the filter screen; the result returns to
                // onActivityResult with request code 2.
                AppConstants.libraryRecyclerViewAdapter.notifyData();
                Intent intent = new Intent(getActivity(),
                        FilterListActivity.class);
                intent.putExtra("fragment", "My Library");
                startActivityForResult(intent, 2);
                break;
            case R.id.lib_bar_fav_btn:
                if (!mFavButton.isChecked())
                    mFavButton.setTextColor(getResources().getColor(R.color.colorAccent));
                else
                    mFavButton.setTextColor(getResources().getColor(R.color.black));
                refreshAdapter();
                break;

            // Recent sort is always done locally on the current list. When optimization is on and
            // the device is online, AppUtil.getAllBooks is called first; no server page request is
            // made here.
            case R.id.lib_bar_sort_time:
                recyclerView.scrollToPosition(0);
                mTitleButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
                mThemeButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
                mAuthorButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
                mRecentButton.setTextColor(getResources().getColor(R.color.filter_selected_text_color));
                if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable() && AppUtil.isInternetAvailableOnDevice())
                    AppUtil.getAllBooks();
                AppConstants.SORTING = SortingUtils.SORT_BY_RECENT;
                SortingUtils.sortBooks(AppConstants.SORTING);
                refreshAdapter();

                break;

            // Title sort refetches from the server only on the class tab with neither key 0 nor
            // key 1 set. The return ends onClick, so the tag switch below is not reached on that
            // path.
            case R.id.lib_bar_sort_title: {
                recyclerView.scrollToPosition(0);
                mRecentButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
                mThemeButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
                mAuthorButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
                mTitleButton.setTextColor(getResources().getColor(R.color.filter_selected_text_color));
                AppConstants.SORTING = SortingUtils.SORT_BY_TITLE;
                int count = 0;

                for (int i = 0; i < AppConstants.displayMainDataMap.size(); i++) {
                    if (i == 0) {
                        if (AppConstants.displayMainDataMap.get(i))
                            count++;
                    } else if (i == 1) {
                        if (AppConstants.displayMainDataMap.get(i))
                            count++;
                    }

                }
                if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable() && AppUtil.isInternetAvailableOnDevice()
                        && count == 0 && AppConstants.RESOURCE == 0) {
                    resetAndFetchAgain();
                    return;
                } else {
                    SortingUtils.sortBooks(AppConstants.SORTING);
                    refreshAdapter();
                }
                break;
            }

            // Theme sort refetches on the class tab whenever optimization is on and the device is
            // online. Unlike title sort, the displayMainDataMap keys are not checked.
            case R.id.lib_bar_sort_theme:
                recyclerView.scrollToPosition(0);
                mRecentButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
                mTitleButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
                mAuthorButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
                mThemeButton.setTextColor(getResources().getColor(R.color.filter_selected_text_color));
                AppConstants.SORTING = SortingUtils.SORT_BY_THEME;
                if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable() && AppUtil.isInternetAvailableOnDevice()
                        && AppConstants.RESOURCE == 0)
                    resetAndFetchAgain();
                else {
                    SortingUtils.sortBooks(AppConstants.SORTING);
                    refreshAdapter();
                }
                break;

            // Author sort follows the same rule as theme sort: server refetch on the class tab
            // when online with optimization on, otherwise a local sort and refresh.
            case R.id.lib_bar_sort_author:
                recyclerView.scrollToPosition(0);
                mTitleButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
                mThemeButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
                mRecentButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
                mAuthorButton.setTextColor(getResources().getColor(R.color.filter_selected_text_color));
                AppConstants.SORTING = SortingUtils.SORT_BY_AUTHOR;
                if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable() && AppUtil.isInternetAvailableOnDevice()
                        && AppConstants.RESOURCE == 0)
                    resetAndFetchAgain();
                else {
                    SortingUtils.sortBooks(AppConstants.SORTING);
                    refreshAdapter();
                }
                break;

        }


        /* top bar tab selection */
        if (v.getTag() != null) {
            switch ((String) v.getTag()) {
                case "My Books":
                    top_bar_selected = 0;
                    // Shows the indicator under "My Books" (or an "All Books" label) and hides the
                    // rest. The try/catch absorbs any index that topBarTexts does not have.
                    for (int i = 0; i < dynamicTopBarTextViews.length; i++) {
                        try {
                            if (topBarTexts.get(i).equalsIgnoreCase("My Books") || topBarTexts.get(i).equalsIgnoreCase("All Books"))
                                dynamicTopBarTextViews[i].setVisibility(View.VISIBLE);
                            else
                                dynamicTopBarTextViews[i].setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The list is rebuilt only when the previous sub-tab was different. Tapping
                    // the current tab again only redraws the indicators.
                    if (!subTab.equalsIgnoreCase("All")) {
                        AppConstants.viewIds.clear();
                        AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();

                        SortingUtils.sortBooks(AppConstants.SORTING);
                        subTab = "All";
                        if (AppConstants.viewIds.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            relativeLayout_noData.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            relativeLayout_noData.setVisibility(View.GONE);
                        }
                        refreshAdapter();
                    }
                    break;
                case "My Assigned Books":
                    top_bar_selected = 1;
                    for (int i = 0; i < dynamicTopBarTextViews.length; i++) {
                        try {
                            if (topBarTexts.get(i).equalsIgnoreCase("My Assigned Books"))
                                dynamicTopBarTextViews[i].setVisibility(View.VISIBLE);
                            else
                                dynamicTopBarTextViews[i].setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!subTab.equalsIgnoreCase("assigned")) {
                        AppConstants.viewIds.clear();
                        AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
                        ArrayList<String> data = new ArrayList<>();
                        // Keeps dictionary entries whose id is among the display ids and whose
                        // isAssigned string parses as true ignoring case; null or any other text
                        // counts as false. Display ids with no dictionary entry are dropped. The
                        // order follows the dictionary until sortBooks reorders the list.
                        for (Map.Entry<String, BookData> itr : AppConstants.bookDataDictionary.entrySet()) {
                            if (AppConstants.viewIds.contains(itr.getValue().bookID)) {
                                if (Boolean.parseBoolean(itr.getValue().isAssigned))
                                    data.add(itr.getValue().bookID);
                            }
                        }
                        AppConstants.viewIds.clear();
                        AppConstants.viewIds = data;
                        SortingUtils.sortBooks(AppConstants.SORTING);
                        subTab = "assigned";
                        if (AppConstants.viewIds.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            relativeLayout_noData.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            relativeLayout_noData.setVisibility(View.GONE);
                        }
                        refreshAdapter();
                    }
                    break;
                case "My Favorites":
                    top_bar_selected = 2;
                    for (int i = 0; i < dynamicTopBarTextViews.length; i++) {
                        try {
                            if (topBarTexts.get(i).equalsIgnoreCase("My Favorites"))
                                dynamicTopBarTextViews[i].setVisibility(View.VISIBLE);
                            else
                                dynamicTopBarTextViews[i].setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!subTab.equalsIgnoreCase("favourite")) {
                        AppConstants.viewIds.clear();
                        AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
                        ArrayList<String> data = new ArrayList<>();
                        // Same filtering as the assigned tab, but it tests isFavorite. A book with
                        // isFavorite "TRUE" is kept and one with "yes" is not.
                        for (Map.Entry<String, BookData> itr : AppConstants.bookDataDictionary.entrySet()) {
                            if (AppConstants.viewIds.contains(itr.getValue().bookID)) {
                                if (Boolean.parseBoolean(itr.getValue().isFavorite))
                                    data.add(itr.getValue().bookID);
                            }
                        }
                        AppConstants.viewIds.clear();
                        AppConstants.viewIds = data;
                        SortingUtils.sortBooks(AppConstants.SORTING);
                        subTab = "favourite";
                        if (AppConstants.viewIds.size() == 0) {
                            recyclerView.setVisibility(View.GONE);
                            relativeLayout_noData.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.VISIBLE);
                            relativeLayout_noData.setVisibility(View.GONE);
                        }
                        refreshAdapter();
                    }
                    break;
            }
        }
    }

    @Override
    public void showProgress() {
        // The loader is built once, cannot be cancelled, and is reused on later calls.
        if (AppUtil.isObjectEmpty(dialog)) {
            dialog = new LoaderAnimation(getActivity(), "");
            dialog.setCancelable(false);
        }
        if (!AppUtil.isObjectEmpty(dialog)) {
            dialog.show();
        }
    }

    @Override
    public void hideProgress() {
        // Hides both the loader dialog and the load-more footer, so one call ends every progress
        // indicator this fragment shows.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (relativeLayout_loadMore != null)
            relativeLayout_loadMore.setVisibility(View.GONE);

    }

    /**
     * Returns a new list for the current sub-tab. As a side effect it empties
     * AppConstants.viewIds, so callers must assign the result back to it. An unknown subTab
     * returns an empty list.
     */
    public ArrayList<String> dataAsSubTab() {
        ArrayList<String> data = new ArrayList<>();
        if (subTab.equalsIgnoreCase("favourite")) {
            AppConstants.viewIds.clear();
            AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
            ArrayList<String> l = new ArrayList<>();
            // Only ids that have a dictionary entry can pass. A display id with no BookData loaded
            // yet is left out of the favourite and assigned lists.
            for (Map.Entry<String, BookData> itr : AppConstants.bookDataDictionary.entrySet()) {
                if (AppConstants.viewIds.contains(itr.getValue().bookID)) {
                    if (Boolean.parseBoolean(itr.getValue().isFavorite))
                        l.add(itr.getValue().bookID);
                }
            }
            AppConstants.viewIds.clear();
            data = l;
        } else if (subTab.equalsIgnoreCase("assigned")) {
            AppConstants.viewIds.clear();
            AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
            ArrayList<String> l = new ArrayList<>();
            for (Map.Entry<String, BookData> itr : AppConstants.bookDataDictionary.entrySet()) {
                if (AppConstants.viewIds.contains(itr.getValue().bookID)) {
                    if (Boolean.parseBoolean(itr.getValue().isAssigned))
                        l.add(itr.getValue().bookID);
                }
            }
            AppConstants.viewIds.clear();
            data = l;
        } else if (subTab.equalsIgnoreCase("All")) {
            AppConstants.viewIds.clear();
            data = DBConstants.dbHelper.getDisplayProductIds();
        }

        return data;
    }

    /**
     * Does nothing if the fragment is detached (getActivity is null). Otherwise the work is posted
     * to the UI thread, so callers on worker threads, such as the archive thread, can use it.
     */
    @Override
    public synchronized void refreshAdapter() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable())
                        showLayoutGetAllBooks();
                    AppLogs.e("called in library with altest size " + AppConstants.viewIds.size());
                    rcAdapter.notifyData();
                    if (mCustomFilter != null) {
                        if (AppConstants.appliedFilters > 0)
                            mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter) + " (" + AppConstants.appliedFilters + ")");
                        else
                            mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter));
                    }
                    try {
                        // The cast expects LinearLayout params. The bottom margin equals the
                        // action bar size while the bottom menu is visible, so the last row is not
                        // hidden under it; any failure is caught and printed.
                        LinearLayout.LayoutParams contentViewLayoutParams = (LinearLayout.LayoutParams) LibraryFragment.recyclerView.getLayoutParams();
                        if (HomeActivity.visibleBottomMenu) {
                            contentViewLayoutParams.bottomMargin = (int) getActivity().getApplicationContext().
                                    getResources().getDimension
                                            (R.dimen.action_bar_size);
                        } else {
                            contentViewLayoutParams.bottomMargin = 0;
                        }
                        LibraryFragment.recyclerView.setLayoutParams(contentViewLayoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    @Override
    public synchronized void refreshAdapterAgain() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The list is rebuilt locally only when optimization is off, the device is
                    // offline, or the teacher tab is active. In the online class case the
                    // server-paged ids are kept and only sorted.
                    if (!TenantSettingsManager.getInstance().isLibraryOptimizationEnable() ||
                            !AppUtil.isInternetAvailableOnDevice() || AppConstants.RESOURCE == 2) {
                        AppConstants.viewIds = dataAsSubTab();
                        AppLogs.e("refreshAdapterAgain " + AppConstants.viewIds.size());
                    }
                    // Sorts by the default filter, not by AppConstants.SORTING, so a sort the user
                    // chose earlier is replaced here.
                    SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
                    rcAdapter.notifyData();
                    // RESOURCE 0 selects the class toggle. RESOURCE 1 gives the teacher toggle the
                    // selected look. RESOURCE 2, which the teacher click sets, leaves the toggles
                    // as the click left them.
                    if (AppConstants.RESOURCE == 0) {
                        mTeacher.setChecked(false);
                        mClass.setBackgroundResource(R.drawable.class_resources_on);
                        mClass.setTextColor(getResources().getColor(R.color.colorWhite));
                        mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_off);
                        mTeacher.setTextColor(getResources().getColor(R.color.colorPrimary));
                    } else if (AppConstants.RESOURCE == 1) {
                        mClass.setChecked(false);
                        mTeacher.setBackgroundResource(R.drawable.class_resources_on);
                        mTeacher.setTextColor(getResources().getColor(R.color.colorWhite));
                        mClass.setBackgroundResource(R.drawable.class_teacher_resources_off);
                        mClass.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                    if (AppConstants.viewIds.size() > 0) {
                        relativeLayout_noData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        relativeLayout_noData.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void updateProductDownloadProgress(HashMap<String, String> map) {

        // The map carries "BookID" and "Progress"; a literal "null" string counts as no progress.
        // If the id has no dictionary entry, the first use of BD throws and a catch ends the
        // update.
        final String bookID = map.get("BookID");
        final BookData BD = AppConstants.bookDataDictionary.get(bookID);
        try {
            if (map.get("Progress") != null && !map.get("Progress").equals("null")) {
                BD.progress = Integer.parseInt(map.get("Progress"));
                ProductDescriptionActivity.updatedValue = Integer.parseInt(map.get("Progress"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // The database write runs on a new thread only when the percentage changed. Reports of
            // 40, 40, 55 give at most one write for 40 and one for 55.
            if (previousProgress != BD.progress) {
                new Thread() {
                    @Override
                    public void run() {
                        DBConstants.dbHelper.updateProduct(BD, false);
                    }
                }.start();
            }
            previousProgress = BD.progress;
            // The cell is updated 500 ms later. Its position is the book's index in viewIds; if
            // that cell is not on screen, no holder is found and nothing is drawn.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppConstants.viewIds.contains(bookID)) {
                        final LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bookID));
                        if (holder != null) {
                            if (map.get("Progress") != null && !map.get("Progress").equals("null")) {
                                AppLogs.e("map.progress " + map.get("Progress"));
                                AppLogs.e("BD.progress 3 " + BD.progress);
                                // Progress of 0 or below shows "0%", so a reset value of -1 shows
                                // as "0%" while the bar is set to -1.
                                if (BD.progress > 0)
                                    holder.progressTextView.setText(BD.progress + "%");
                                else
                                    holder.progressTextView.setText("0%");
                                holder.mProgressBar.setProgress(BD.progress);
                                ProductDescriptionActivity.updatedValue = BD.progress;
                            }
                        }
                    }
                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Theme downloads update the cell at once on the UI thread. Unlike
     * updateProductDownloadProgress, this method does not write to the database or update
     * ProductDescriptionActivity.
     */
    public void updateThemeDownloadProgress(final HashMap<String, String> map) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLogs.e("coming here again and again");
                final String bookID = map.get("BookID");
                final BookData BD = AppConstants.bookDataDictionary.get(bookID);

                try {
                    if (map.get("Progress") != null && !map.get("Progress").equals("null"))
                        BD.progress = Integer.parseInt(map.get("Progress"));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    if (AppConstants.viewIds.contains(bookID)) {
                        LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bookID));
                        if (holder != null) {
                            if (map.get("Progress") != null && !map.get("Progress").equals("null")) {
                                if (BD.progress > 0)
                                    holder.progressTextView.setText(BD.progress + "%");
                                else
                                    holder.progressTextView.setText("0%");
                                holder.mProgressBar.setProgress(BD.progress);
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns a visible cell into its downloading state: cancel icon, update frame hidden, bar and
     * percentage shown with the stored progress. An off-screen book is left unchanged.
     */
    @Override
    public void showProductDownloadProgressBar(String bookID) {
        BookData BD = AppConstants.bookDataDictionary.get(bookID);
        if (AppConstants.viewIds.contains(bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bookID));
            if (holder != null) {
                holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                holder.mUpdateFrameLayout.setVisibility(View.GONE);
                holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.progressTextView.setVisibility(View.VISIBLE);
                holder.mProgressBar.setProgress(BD.progress);
                if (BD.progress >= 0)
                    holder.progressTextView.setText(BD.progress + "%");
                else
                    holder.progressTextView.setText("0%");
            }

        }
    }

    /**
     * Shows the download icon and the current progress. When isDownloaded is true it hides the
     * progress views and shows the extracting animation, unless isAvlToTeachers is 2, which
     * returns before that.
     */
    public void hideProductDownloadProgressBar(String bookID, boolean isDownloaded) {
        try {
            BookData BD = AppConstants.bookDataDictionary.get(bookID);
            if (AppConstants.viewIds.contains(bookID)) {
                LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(bookID));
                if (holder != null) {
                    holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_download_normal, getResources()));
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setProgress(BD.progress);
                    if (BD.progress > 0)
                        holder.progressTextView.setText(BD.progress + "%");
                    else
                        holder.progressTextView.setText("0%");
                    if (isDownloaded) {
                        holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                        holder.mProgressBar.setVisibility(View.GONE);
                        holder.bookThumbnailLayout.setVisibility(View.GONE);
                        holder.progressTextView.setVisibility(View.GONE);
                        if (BD.isAvlToTeachers == 2)
                            return;
                        // call extracting layout
                        ProductDescriptionActivity.isExtractingText = true;
                        holder.mProcessingFrameLayout.setVisibility(View.VISIBLE);
                        holder.processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_extracting));
                        holder.dotView.startAnimation();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves a visible cell from extracting to finalizing and sets the description screen's flags
     * to match. The dot animation is started unless isStop reports it as stopped.
     */
    public void showProductDownloadProgressBarAndViewProduct(BookData BD) {
        if (AppConstants.viewIds.contains(BD.bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(BD.bookID));
            if (holder != null) {
                holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                ProductDescriptionActivity.isExtractingText = false;
                ProductDescriptionActivity.isFinalizingText = true;
                holder.mProcessingFrameLayout.setVisibility(View.VISIBLE);
                holder.processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_finalizing));
                if (!holder.dotView.isStop())
                    holder.dotView.startAnimation();
            }
        }
    }

    public void hideProductDownloadProgressBarAndViewProduct(final BookData BD) {
        // The grid's own record takes the extracted product's place on the device, which its taps
        // and the archive read.
        BookData shown = AppConstants.bookDataDictionary.get(BD.bookID);
        if (shown != null && shown != BD && BD.isProductExtracted()) {
            shown.productLocalPath = BD.productLocalPath;
            shown.setProductExtracted("TRUE");
        }
        if (AppConstants.viewIds.contains(BD.bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.viewIds.indexOf(BD.bookID));
            // For a book that is not on screen only the disable list changes: a failed extraction
            // adds the id (once), and a success removes it. The cell is drawn correctly when it is
            // next bound.
            if (holder == null) {
                if (!BD.isProductExtracted()) {
                    if (!AppConstants.bookIDGridItemDisable.contains(BD.bookID))
                        AppConstants.bookIDGridItemDisable.add(BD.bookID);
                } else {
                    AppConstants.bookIDGridItemDisable.remove(BD.bookID);
                }
                return;
            }
            // On screen, a failed extraction puts back the cancel icon and disables the item.
            // Success shows the archive icon, removes the processing overlay and clears the
            // finalizing flag.
            if (!BD.isProductExtracted()) {
                // called due to some exception in extraction process
                holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                if (!AppConstants.bookIDGridItemDisable.contains(BD.bookID))
                    AppConstants.bookIDGridItemDisable.add(BD.bookID);
            } else {
                ProductDescriptionActivity.isFinalizingText = false;
                ProductDescriptionActivity.themeDownloaded = true;
                AppConstants.bookIDGridItemDisable.remove(BD.bookID);
                try {
                    holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_archive_normal, getResources()));
                    holder.mProcessingFrameLayout.setVisibility(View.GONE);
                    holder.dotView.clearAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created with the looper of the thread that constructs the fragment. Messages sent by the
     * archive worker thread are therefore handled on that thread, where refreshAdapter and
     * productAccessedFor run.
     */
    Handler archiveRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each archive run ends selection mode. An empty bookID means no product needs
            // reopening, and any other id is passed again to productAccessedFor with -1.
            AppConstants.isSelectionMode = false;
            AppConstants.selectionLinkedHashSet.clear();
            final String bookID = msg.getData().getString("bookID");

            if (!bookID.equalsIgnoreCase("")) {
                final BookData bd = AppConstants.bookDataDictionary.get(bookID);
                prodAccess.productAccessedFor(bd, -1, false, null, null);
                if (ProductDescriptionActivity.activityOpen)
                    ProductDescriptionActivity.bd = bd;
            }
            refreshAdapter();
        }
    };

    /**
     * A null set does nothing and sends no message. Ids whose local path is null are removed from
     * the caller's own set; a copy is iterated so that the removal is allowed during the loop.
     */
    public void archiveSelectedBooks(final LinkedHashSet<String> booksIDHashSet, final boolean isFromContentMode) {
        if (booksIDHashSet != null) {
            if (booksIDHashSet.size() > 0) {
                LinkedHashSet<String> temp = new LinkedHashSet<>(booksIDHashSet);
                for (String id : temp) {
                    BookData bookData = AppConstants.bookDataDictionary.get(id);
                    if (bookData.productLocalPath == null) {
                        booksIDHashSet.remove(id);
                    }
                }
                // If nothing downloaded remains, a message with an empty id is still sent, so
                // selection mode ends and the grid refreshes in every non-null case.
                if (booksIDHashSet.size() > 0) {
                    (new Thread() {
                        @Override
                        public void run() {
                            System.out.println("booksIDHashSet size " + booksIDHashSet.size());
                            String bookId = "";
                            for (String id : booksIDHashSet) {
                                // Books in the disable list, which are still downloading or
                                // extracting, are skipped and keep their files.
                                if (AppConstants.bookIDGridItemDisable.contains(id))
                                    continue;
                                System.out.println("archiving book id" + id);
                                final BookData bookData = AppConstants.bookDataDictionary.get(id);
                                // Files are deleted only for downloaded content: the path is not
                                // null, does not end in ".htm", and the product is not an external
                                // resource.
                                if (bookData.productLocalPath != null && (!bookData.productLocalPath.endsWith(".htm")) && !AppUtil.isExternalResourceProduct(bookData)) {
                                    AppUtil.deleteFile(bookData.productLocalPath);
                                    // Also deletes the zip next to the product folder. For a local
                                    // path "/x/books/123/content", this deletes
                                    // "/x/books/123.zip". A path without a '/' has no such zip.
                                    if (bookData.productLocalPath.lastIndexOf("/") >= 0) {
                                        AppUtil.deleteFile(bookData.productLocalPath.substring(0, bookData.productLocalPath.lastIndexOf("/")) + ".zip");
                                    }

                                    // Resets the record to the not-downloaded state: no path,
                                    // progress -1, not extracted, no pending content version and
                                    // no forced update. The stamp is the current time, and the row
                                    // is saved on another thread.
                                    bookData.productLocalPath = null;
                                    bookData.progress = -1;
                                    bookData.setProductExtracted("FALSE");
                                    bookData.newContentVersion = "";
                                    bookData.forceUpdate = "false";

                                    bookData.lastModified = Calendar.getInstance().getTime();
                                    (new Thread() {
                                        @Override
                                        public void run() {
                                            DBConstants.dbHelper.updateProduct(bookData, false);
                                            if (ProductDescriptionActivity.activityOpen)
                                                ProductDescriptionActivity.bd = bookData;
                                        }
                                    }).start();

                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reader data is cleared on the UI thread. Audio
                                            // annotations and assessment data are cleared on this
                                            // worker thread, keyed by mbProductID instead of
                                            // bookID.
                                            NativeReaderDatabaseHandler.getInstance(getActivity()).clearData(bookData.bookID);
                                        }
                                    });
                                    AudioAnnotationsDBHandler.getInstance(getActivity()).clearData(bookData.mbProductID);
                                    AudioAnnotationsDBHandler.getInstance(getActivity()).clearTeacherAudioData(bookData.mbProductID);
                                    mreadOfflineDBHandler.deleteAssessmentsData(bookData.mbProductID);

                                }
                                // The user extra-data row is written with "false" for every id
                                // that reaches this point, including ids whose files were kept.
                                DBConstants.dbHelper.insertProductUserExtraData(bookData, PersistenceManager.getLoginDetails("userName"), "false");

                                /**
                                 * remove the archived book from the library view when DRM is not enabled for the tenant
                                 */
                                if (!TenantSettingsManager.getInstance().isDRMEnable()) {
                                    // The removal from viewIds is posted to the UI thread so that
                                    // it does not change the list while the adapter may be reading
                                    // it.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (AppConstants.viewIds.contains(id)) {
                                                AppConstants.viewIds.remove(String.valueOf(id));
                                            }
                                        }
                                    });
                                }
                                LibraryPresenter.view.refreshAdapter();
                                // bookId holds the last id processed, so content-mode archiving
                                // reopens only that product through the handler.
                                bookId = id;
                            }

                            Message msg = archiveRefreshHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            if (isFromContentMode) {
                                bundle.putString("bookID", bookId);
                                msg.setData(bundle);
                                archiveRefreshHandler.sendMessage(msg);
                            } else {
                                bundle.putString("bookID", "");
                                msg.setData(bundle);
                                archiveRefreshHandler.sendMessage(msg);
                            }
                        }
                    }).start();
                } else {
                    Message msg = archiveRefreshHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("bookID", "");
                    msg.setData(bundle);
                    archiveRefreshHandler.sendMessage(msg);
                }
            } else {
                Message msg = archiveRefreshHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("bookID", "");
                msg.setData(bundle);
                archiveRefreshHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation or resize changes the grid width, so the span count is recomputed once the
        // new layout is measured.
        refreshView();
    }

    public void refreshView() {
        // The listener removes itself on its first call, so each refreshView runs exactly one
        // recalculation.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    rcAdapter.notifyDataSetChanged();
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    final int viewWidth = recyclerView
                            .getMeasuredWidth();
                    // The holder is built only to read thumbnail sizes for the logs; none of the
                    // values read from it are used.
                    LibraryRecyclerViewHolders holders = new LibraryRecyclerViewHolders(recyclerView);
                    int thumbnailWidth = holders.bookThumbnailImageView.getMeasuredWidth();
                    int viewHeight = holders.bookThumbnailImageView.getMeasuredHeight();
                    AppLogs.e("new viewWidth" + thumbnailWidth);
                    AppLogs.e("new viewHeight" + viewHeight);
                    float cardViewWidth = dpToPx(180);
                    AppLogs.e("new cardViewWidth" + cardViewWidth);
                    // Span = floor(grid width / 180dp in pixels). At density 3, 180dp is 540 px,
                    // so a 1080 px grid gives 2 and a 1000 px grid gives 1. A result of 0 keeps
                    // the current span.
                    final int spanCount = (int) Math
                            .floor(viewWidth / cardViewWidth);
                    AppLogs.e("new span count" + spanCount);
                    if (spanCount > 0) {
                        gridLayoutManager.setSpanCount(spanCount);
                    }
                    gridLayoutManager.requestLayout();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /*This section is for Library Optimization*/


    public void keepDoing() {
        // Called from onPostExecute after each offline batch. With three batches, index goes 1 and
        // 2, running those batches, then reaches 3 = totalIndex and finishes: sort, refresh, count
        // bar, loader hidden.
        AppLogs.e("inde values " + index);
        index++;
        if (index < totalIndex) {
            new SqliteOptimizationThread().execute(dbQuery.get(index));
        } else {
            SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
            refreshAdapterAgain();

            showLayoutGetAllBooks();

            hideProgress();
        }
    }

    public void init() {
        internetStatus = AppUtil.isInternetAvailableOnDevice();
        // Without optimization, every book is loaded up front through AppUtil.getAllBooks, and
        // paging is never set up.
        if (!TenantSettingsManager.getInstance().isLibraryOptimizationEnable())
            AppUtil.getAllBooks();
        mColumnWidth = dpToPx(180);
        AppLogs.e("cardViewWidth " + mColumnWidth);
        gridLayoutManager = new GridAutofitLayoutManager(getActivity(), mColumnWidth, mColumnHeight);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_library);

        noContentavailableTextview = (TextView) view.findViewById(R.id.no_content_available);
        relativeLayout_noData = (RelativeLayout) view.findViewById(R.id.relativeLayout_no_data);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setVerticalScrollBarEnabled(true);


        mResourcesTabs = (LinearLayout) view.findViewById(R.id.view_resources_tabs);
        layoutGetAllBooks = (LinearLayout) view.findViewById(R.id.view_get_all_books);
        mClass = (ToggleButton) view.findViewById(R.id.button_class);
        mTeacher = (ToggleButton) view.findViewById(R.id.button_teacher);
        getAllBooksCountTextView = (TextView) view.findViewById(R.id.text_view_books_count);
        getAllBooksButton = (TextView) view.findViewById(R.id.textView_get_all_books);

        // The grid gets a bottom margin of the action bar size while the bottom menu is visible,
        // the same rule refreshAdapter applies later.
        if (HomeActivity.visibleBottomMenu) {
            setMargins(recyclerView, 0, 0, 0, (int) getResources().getDimension(R.dimen.action_bar_size));
        } else {
            setMargins(recyclerView, 0, 0, 0, 0);
        }

        int spanCount = gridLayoutManager.getSpanCount();
        AppLogs.e("spanCount " + spanCount);
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_layout_margin);
        // The decoration starts with this span count and re-reads it on each layout.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));
        try {
            // If the assigned ids are missing, the exception is caught and both views keep their
            // layout visibility.
            if (MagicBoxApp.loginDetails.getAssignedBookIds().size() > 0) {
                relativeLayout_noData.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                relativeLayout_noData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The adapter is also published in AppConstants so that onClick and other screens can
        // refresh it without a fragment reference.
        rcAdapter = new LibraryRecyclerViewAdapter(LibraryFragment.this, getActivity());
        AppConstants.libraryRecyclerViewAdapter = rcAdapter;
        recyclerView.setAdapter(rcAdapter);
        separator = view.findViewById(R.id.view_separator);
        mFilterButton = (RadioButton) view.findViewById(R.id.lib_bar_filter_btn);
        mFilterButton.setOnClickListener(LibraryFragment.this);
        mTitleButton = (RadioButton) view.findViewById(R.id.lib_bar_sort_title);
        mThemeButton = (RadioButton) view.findViewById(R.id.lib_bar_sort_theme);
        mRecentButton = (RadioButton) view.findViewById(R.id.lib_bar_sort_time);
        mAuthorButton = (RadioButton) view.findViewById(R.id.lib_bar_sort_author);
        mFavButton = (RadioButton) view.findViewById(R.id.lib_bar_fav_btn);

        // Title is drawn as the selected sort at startup whatever AppConstants.SORTING holds; the
        // list itself is sorted by AppConstants.SORTING below.
        mTitleButton.setChecked(true);
        mTitleButton.setTextColor(getResources().getColor(R.color.filter_selected_text_color));
        mRecentButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
        mThemeButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
        mAuthorButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));
        mFilterButton.setTextColor(getResources().getColor(R.color.filter_unselected_text_color));

        mTitleButton.setOnClickListener(LibraryFragment.this);
        mThemeButton.setOnClickListener(LibraryFragment.this);
        mRecentButton.setOnClickListener(LibraryFragment.this);
        mAuthorButton.setOnClickListener(LibraryFragment.this);
        mFavButton.setOnClickListener(LibraryFragment.this);
        mLlLibraryFilterBar = (LinearLayout) view.findViewById(R.id.lib_filter_bar_top);
        mRegularBar = (FrameLayout) view.findViewById(R.id.fl_sorting);
        mCustomBar = (FrameLayout) view.findViewById(R.id.fl_sorting_custom);

        relativeLayout_loadMore = (RelativeLayout) view.findViewById(R.id.rl_progress_bar_optimization);
        relativeLayout_loadMore.setVisibility(View.GONE);

        libraryPresenter = new LibraryPresenter(this);
        refreshUIElements();

        // Static fragment is updated here as well as in newInstance, so an instance the system
        // recreates is also reachable.
        fragment = this;

        SortingUtils.sortBooks(AppConstants.SORTING);

        // The resource sync runs only when login details are present. It needs recyclerView and
        // the adapter, which are set up above.
        if (AppConstants.isLoginDetailsPresent)
            synchronizeMyResourcesOnLogin(true, true);
    }

    /**
     * Does nothing unless optimization is enabled. The listener is removed before it is added, so
     * repeated syncs do not stack several paging listeners on the grid.
     */
    public void synchronizeMyResourcesOnLogin(boolean isfirstTime, boolean refreshUI) {
        if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
            recyclerView.removeOnScrollListener(listener);
            recyclerView.addOnScrollListener(listener);
            // With refreshUI, stored products for the display ids are loaded into the dictionary.
            // RESOURCE is set to 2 around those reads and then to 0, so it is 0 afterwards
            // whatever it was before.
            if (refreshUI) {
                AppConstants.RESOURCE = 2;
                ArrayList<String> data = DBConstants.dbHelper.getDisplayProductIds();
                try {
                    ArrayList<BookData> storedProducts = DBConstants.dbHelper.getAllProductsForLoginedUserOptimized(data);
                    if (storedProducts != null) {
                        for (BookData bookData : storedProducts) {
                            AppConstants.bookDataDictionary.put(bookData.bookID, bookData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppConstants.RESOURCE = 0;

            }
            // Offline, the stored products are loaded in batches through the AsyncTask chain, with
            // the loader shown only if there is at least one batch. Online, a fresh paged fetch
            // starts, without the loader when refreshUI is false.
            if (!AppUtil.isInternetAvailableOnDevice()) {
                dbQuery = AppUtil.getAllBooksOptimized();
                index = 0;
                totalIndex = dbQuery.size();
                AppLogs.e("size temp loop " + totalIndex);
                if (totalIndex > 0) {
                    showProgress();
                    new SqliteOptimizationThread().execute(dbQuery.get(index));
                }
            } else {
                if (!refreshUI) {
                    resetAndFetchOnLogin();
                    isFreshLogin = true;
                } else
                    resetAndFetchAgain();
            }
            recyclerView.scrollToPosition(0);
        }

    }

    RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int count = 0;
            // While key 0 or key 1 of displayMainDataMap is set, the list is filtered locally, so
            // reaching the end does not page.
            for (int i = 0; i < AppConstants.displayMainDataMap.size(); i++) {
                if (i == 0) {
                    if (AppConstants.displayMainDataMap.get(i))
                        count++;
                } else if (i == 1) {
                    if (AppConstants.displayMainDataMap.get(i))
                        count++;
                }

            }
            if (count != 0) {
                return;
            }
            // Paging is tried only when the grid cannot scroll further down, no request is pending
            // and the class tab is active.
            if (!recyclerView.canScrollVertically(1) && !isRequestPending && AppConstants.RESOURCE == 0) {

                totalLoadedItemCount = gridLayoutManager.getItemCount();
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                AppLogs.d("SAM", "onScrolled Last Visible Count :" + lastVisibleItem + " :: " + AppConstants.viewIds.size());

                // With 50 ids shown, the last visible position 49 and 120 ids assigned, 49 + 1
                // equals 50 and 120 > 50, so isLoading becomes true and loadMore runs.
                if (!isLoading && AppConstants.viewIds.size() == (lastVisibleItem + 1)) {
                    isLoading = MagicBoxApp.loginDetails.getAssignedBookIds().size() > AppConstants.viewIds.size();
                }

                if (isLoading) {
                    loadMore();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    };

    /**
     * Loads the next page of library items once the list is scrolled to its end
     */
    public void loadMore() {
        // internetStatus records the last known state, so a change is noticed on the next
        // end-of-list scroll. Going offline re-syncs from stored data, and coming back online
        // restarts paging from page 1.
        if (!internetStatus && !AppUtil.isInternetAvailableOnDevice()) {
            /*do nothing*/
        } else if (internetStatus && !AppUtil.isInternetAvailableOnDevice()) {
            /*Network is gone*/
            internetStatus = false;
            UIUtil.showSnackbar(recyclerView, "Switching to offline mode", false);
            synchronizeMyResourcesOnLogin(true, true);

        } else if (!internetStatus && AppUtil.isInternetAvailableOnDevice()) {
            /*Network came back*/
            internetStatus = true;
            UIUtil.showSnackbar(recyclerView, "Back to online", false);
            resetAndFetchAgain();
        } else if (!internetStatus && !AppUtil.isInternetAvailableOnDevice()) {
            /*No network*/
            internetStatus = false;
        }
        // Pages while the shown count is below both the assigned count and totalDataToBeLoaded.
        // With 50 shown and 120 assigned, offset becomes 100 and page 2 is requested. A reset just
        // above leaves a request pending, so no second request is queued.
        if (AppConstants.viewIds.size() < MagicBoxApp.loginDetails.getAssignedBookIds().size()
                && AppConstants.viewIds.size() < totalDataToBeLoaded) {
            if (!isRequestPending) {
                offset += limit;
                AppLogs.e("offset " + offset);
                relativeLayout_loadMore.setVisibility(View.VISIBLE);
                callLibraryOptimizationService();
            }
            isLoading = false;
        } else {
            // Once everything is loaded isLoading stays true, so later end-of-list scrolls still
            // call loadMore, which then only checks connectivity.
            isLoading = true;
        }
    }


    public void callLibraryOptimizationService() {
        // isRequestPending stops repeated scroll events from queueing duplicate
        // pages. It is cleared when a response is parsed or the request fails, or at once in
        // sendRequest when the device is offline.
        if (!isRequestPending) {
            isRequestPending = true;
            sendRequest();
        }
    }

    /*method to get notification ids from preference manager*/
    private ArrayList<String> getNotificationDataFromPreferenceManager() {
        // Returns the distinct non-zero entity ids of the stored notifications, as strings. When
        // nothing is stored the list is empty.
        ArrayList<String> idslist = new ArrayList<>();
        String notificationData = PersistenceManager.getNotificationsData();
        Gson gson = new Gson();
        // parse json string to object
        NotificationResponse notificationList = null;
        List<NotificationResponse.InnerObjects.NotificationList> notifications = null;
        if (notificationData != null) {
            notificationList = gson.fromJson(notificationData, NotificationResponse.class);
            notifications = notificationList.innerObjects.notificationList;
            for (int i = 0; i < notifications.size(); i++) {
                if (notifications.get(i).entityDetail != null)
                    if (notifications.get(i).entityDetail.entityId != 0) {
                        if (!idslist.contains("" + notifications.get(i).entityDetail.entityId))
                            idslist.add("" + notifications.get(i).entityDetail.entityId);
                    }
            }
        }
        return idslist;
    }


    public void sendRequest() {
        final WebConstant webConstants = MagicBoxApp.getAppInstance().getWebConstantInstance();

        // The body is built once, before the request is queued. Building it also sets
        // fromSearchFilter and the paging limit, which the response parser depends on.
        final String requestBody = exploreRequestToJson();

        if (AppUtil.isInternetAvailableOnDevice()) {
            // POST to the optimization endpoint with the login token formatted into the URL.
            StringRequest strRequest = new StringRequest(Request.Method.POST,
                    String.format(webConstants.URL_LIBRARY_OPTIMIZATION, PersistenceManager.getLoginDetails("token")),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LibraryOptimizationResponse loginResponse;
                            // the response carries content keys, so only its size is logged
                            AppLogs.e("VOLLEY response ", "length " + (response != null ? response.length() : 0));
                            Gson gson = new Gson();
                            loginResponse = gson.fromJson(response, LibraryOptimizationResponse.class);

                            // Only a parsed response with code 200 updates the list; other
                            // responses clear isRequestPending so a later scroll can retry.
                            if (loginResponse != null && loginResponse.response.code == 200) {
                                parseLibraryOptimizationResponse(loginResponse);
                            } else {
                                isRequestPending = false;
                                hideProgress();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                    isRequestPending = false;
                    hideProgress();
                }
            }
            ) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    // The JSON body is sent as UTF-8 bytes to match the content type declared
                    // above.
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                }
            };

            NetworkHandler.getInstance(MagicBoxApp.getAppInstance()).addToRequestQueue(strRequest);
        } else {
            // Offline, the guard is cleared and the footer hidden, so a later scroll can try
            // again.
            isRequestPending = false;
            relativeLayout_loadMore.setVisibility(View.GONE);
        }
    }

    public void fetchForNotifications() {
        idsNotifications = new ArrayList<>();
        ArrayList<String> tempValues = new ArrayList<>();
        tempValues = getNotificationDataFromPreferenceManager();
        notificationSize = tempValues.size();
        ArrayList<String> temp = new ArrayList<>();
        if (tempValues != null) {
            if (notificationSize > 0) {
                temp.addAll(tempValues);
            }
        }

        // Keeps notification ids that are also assigned, compared without regard to case.
        // Notifications [12, 40] with assigned [40, 55] give [40].
        for (int i = 0; i < temp.size(); i++) {
            for (int j = 0; j < totalIdsAssigned.size(); j++) {
                if (temp.get(i).equalsIgnoreCase(totalIdsAssigned.get(j)))
                    idsNotifications.add(temp.get(i));
            }
        }
        AppLogs.e("ids notifications size " + temp.size() + " " + idsNotifications.size());
    }

    /**
     * Restarts paging at page 50/50 = 1 with an empty grid and the loader shown. The temporary
     * assigned list becomes the full assigned list until a plain response replaces it with the
     * page's ids.
     */
    public void resetAndFetchAgain() {
        offset = 50;
        limit = 50;
        isRequestPending = false;
        AppConstants.viewIds.clear();
        totalIdsAssigned = PersistenceManager.getAssignedBookIds();
        PersistenceManager.clearAssignedBookIdsTemp(fragment.getActivity());
        PersistenceManager.setAssignedBookIdsTemp(PersistenceManager.getAssignedBookIds());
        totalDataToBeLoaded = totalIdsAssigned.size();
        showProgress();
        callLibraryOptimizationService();
    }

    /**
     * Same reset as resetAndFetchAgain, but without showing the loader; it is used for the sync
     * triggered by the preference change.
     */
    public void resetAndFetchOnLogin() {
        offset = 50;
        limit = 50;
        isRequestPending = false;
        AppConstants.viewIds.clear();
        totalIdsAssigned = PersistenceManager.getAssignedBookIds();
        PersistenceManager.clearAssignedBookIdsTemp(fragment.getActivity());
        PersistenceManager.setAssignedBookIdsTemp(PersistenceManager.getAssignedBookIds());
        totalDataToBeLoaded = totalIdsAssigned.size();
        callLibraryOptimizationService();
    }

    /**
     * Builds {"object": {...}} for the page request. isAvlToTeachers is included only for students
     * and teachers. orderBy is empty for recent sort. If any step throws something other than
     * JSONException, the outer catch returns an empty body.
     */
    private String exploreRequestToJson() {
        String jsonString = "";
        try {
            JSONObject requestJson = new JSONObject();
            JSONObject objectJson = new JSONObject();

            try {
                objectJson.put("isDevice", "true");
                objectJson.put("searchTab", "LIBRARY");
                objectJson.put("subTab", "all");
                if (LoginDetailsManager.isStudent() || LoginDetailsManager.isTeacher())
                    objectJson.put("isAvlToTeachers", AppConstants.RESOURCE);
                String sorting = "";
                if (AppConstants.SORTING == SortingUtils.SORT_BY_TITLE)
                    sorting = "title";
                else if (AppConstants.SORTING == SortingUtils.SORT_BY_AUTHOR)
                    sorting = "author";
                else if (AppConstants.SORTING == SortingUtils.SORT_BY_THEME)
                    sorting = "theme";
                String text = AppConstants.searchText;
                // The plain case is no search text, no filters, title sort and RESOURCE 0. It
                // sends no search fields and pages up to the total assigned count. Any other case
                // sends the search text and filters, and takes its total from the server.
                if (text.equals("") && AppConstants.appliedFilterObjectLibraryOptimization.length() == 0 &&
                        AppConstants.SORTING == SortingUtils.SORT_BY_TITLE && AppConstants.RESOURCE == 0) {
                    fromSearchFilter = false;
                    resetTotalIdsAssignedTemp = true;
                    totalDataToBeLoaded = totalIdsAssigned.size();
                } else {
                    fromSearchFilter = true;
                    resetTotalIdsAssignedTemp = false;
                    objectJson.put("searchText", AppConstants.searchText.trim());
                    objectJson.put("userFilters", AppConstants.appliedFilterObjectLibraryOptimization);
                }

                // Sends the page number, not an item offset: offset 150 with limit 50 sends 3.
                objectJson.put("offset", (offset / limit));
                objectJson.put("limit", limit);
                objectJson.put("orderBy", sorting);
                objectJson.put("notPersistUserFilter", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestJson = new JSONObject();
            try {
                requestJson.put("object", objectJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonString = requestJson.toString();
            AppLogs.e("jsonString: " + jsonString);
        } catch (Exception e) {

        }
        return jsonString;
    }

    public void parseLibraryOptimizationResponse(LibraryOptimizationResponse response) {
        List<String> idStored = new ArrayList<>();
        // Clearing isRequestPending here allows the next page request. callLibraryOptimizationService does
        // nothing while isRequestPending is true.
        isRequestPending = false;
        tempBookData.clear();
        // The server's totalRecord replaces the paging limit only for search or filter requests.
        // Plain requests keep the assigned count set in exploreRequestToJson.
        if (response.response.totalRecord != null && fromSearchFilter) {
            totalDataToBeLoaded = response.response.totalRecord;
            AppLogs.e("total items:" + totalDataToBeLoaded);
        }

        // With nothing to load, the grid or the empty view is shown according to the ids already
        // present, and the loader is hidden.
        if (totalDataToBeLoaded > 0) {
            if (response.response.productDetail != null) {
                AppLogs.e("parseLibraryOptimizationResponse size " + response.response.productDetail.size());
                idsSent.clear();
                for (int i = 0; i < response.response.productDetail.size(); i++)
                    idsSent.add(response.response.productDetail.get(i).productId);
                AppLogs.e("id added " + idsSent.size());

                /*populate the dictionary with stored values if available*/
                ArrayList<BookData> storedProducts = DBConstants.dbHelper.getAllProductsForLoginedUserOptimized(idsSent);
                if (storedProducts != null) {
                    for (BookData bookData : storedProducts) {
                        AppConstants.bookDataDictionary.put(bookData.bookID, bookData);
                    }
                }

                for (int i = 0; i < response.response.productDetail.size(); i++) {
                    BookData bookData = getLibraryOptimizationResponse(response, i);

                    boolean isExternalResourceProduct = AppUtil.isExternalResourceProduct(bookData);
                    String productType = "";
                    try {
                        productType = (bookData.productType != null) ? bookData.productType : bookData.bookType;
                    } catch (Exception e) {
                        e.printStackTrace();
                        productType = bookData.bookType;
                    }
                    // Products that can be downloaded (http path) or are external resources are
                    // kept for merging, except assessments; kea_course items are always kept.
                    if ((bookData.zipDownloadPath != null && bookData.zipDownloadPath.startsWith("http") || isExternalResourceProduct)
                            && !productType.equalsIgnoreCase("assessment")) {

                        tempBookData.put(bookData.bookID, bookData);
                    }
                    if (productType.equalsIgnoreCase("kea_course")) {
                        tempBookData.put(bookData.bookID, bookData);
                    }

                    // The assignment modified time is recorded for every product, including
                    // assessments, which are otherwise skipped.
                    HomePresenter.LatestAssessmentModifiedTime.put(bookData.bookID, bookData.assignmentModifiedDate);
                    // A product seen for the first time is added to the dictionary, the grid, the
                    // stored ids and the database. Assessments never enter the grid.
                    if ((!AppConstants.bookDataDictionary.containsKey(bookData.bookID) && !bookData.productType.equalsIgnoreCase("assessment"))) {
                        AppConstants.bookDataDictionary.put(bookData.bookID, bookData);
                        AppConstants.viewIds.add(bookData.bookID);
                        idStored.add(bookData.bookID);
                        DBConstants.dbHelper.insertProduct(bookData);
                    } else {
                        if (!bookData.productType.equalsIgnoreCase("assessment")) {
                            if (!AppConstants.viewIds.contains(bookData.bookID)) {
                                AppConstants.viewIds.add(bookData.bookID);
                            }
                            idStored.add(bookData.bookID);

                            BookData BD = tempBookData.get(bookData.bookID);
                            // The fresh server record takes the device's extracted state, local
                            // path (if extracted), progress and last-modified time, so a refresh
                            // does not lose a download. It is then saved to the database.
                            if (BD != null) {
                                BookData tempBookData = AppConstants.bookDataDictionary.get(bookData.bookID);
                                BD.setProductExtracted(String.valueOf(tempBookData.isProductExtracted()));
                                if (tempBookData.isProductExtracted())
                                    BD.productLocalPath = tempBookData.productLocalPath;
                                BD.progress = tempBookData.progress;
                                BD.lastModified = tempBookData.lastModified;
                                BD.assignmentModifiedDate = "";
                                DBConstants.dbHelper.updateProduct(BD, true);

                                /*update other properties excluding list parameter*/

                                tempBookData.productType = BD.productType;
                                // The in-memory record keeps its identity for the adapter, and
                                // only these fields are copied onto it. Others, such as
                                // isFavorite, isAssigned and filterArray, stay as they were in
                                // memory, while BD, saved above, carries the server values.
                                tempBookData.metaData = BD.metaData;
                                tempBookData.bookName = BD.bookName;
                                tempBookData.isbn10 = BD.isbn10;
                                tempBookData.isbn13 = BD.isbn13;
                                tempBookData.readingLevel = BD.readingLevel;
                                tempBookData.zipDownloadPath = BD.zipDownloadPath;
                                tempBookData.authorName = BD.authorName;
                                tempBookData.UDID = BD.UDID;
                                tempBookData.supportedOrientations = BD.supportedOrientations;
                                tempBookData.tracker = BD.tracker;
                                tempBookData.SYSDate = BD.SYSDate;
                                tempBookData.SUBStartDate = BD.SUBStartDate;
                                tempBookData.SUBExpiryDate = BD.SUBExpiryDate;
                                tempBookData.productOrder = BD.productOrder;


                                // A new thumbnail version deletes both cached images and the
                                // in-memory copy, invalidates Picasso's entry for the old path,
                                // and downloads the new image to the library path.
                                if (!BD.ThumbnailVersion.equals(tempBookData.ThumbnailVersion)) {

                                    /*invalidate the existing thumbnail and download the new version*/
                                    AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath + tempBookData.bookID + AppConstants.pngExtension);
                                    AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath + tempBookData.bookID + AppConstants.pngExtension);
                                    ImageCache.deleteImage(AppConstants.productThumbnailLibraryPath + tempBookData.bookID + AppConstants.pngExtension);
                                    Picasso.with(MagicBoxApp.appContext).invalidate(tempBookData.gridThumbnailPath);
                                    AppLogs.e("robin------> 2 ", "Rocking it worked " + tempBookData.gridThumbnailPath);

                                    ProductThumbnailDownloadRequest productThumbnailDownloadRequest = new ProductThumbnailDownloadRequest();
                                    productThumbnailDownloadRequest.bookID = BD.bookID;
                                    productThumbnailDownloadRequest.gridThumbnailPath = BD.gridThumbnailPath;
                                    productThumbnailDownloadRequest.localUrl = AppConstants.productThumbnailLibraryPath + BD.bookID + AppConstants.pngExtension;
                                    ImageDownloadThread imageDownloadThreadDownloaded = new ImageDownloadThread(BD.ThumbnailVersion, productThumbnailDownloadRequest);
                                    imageDownloadThreadDownloaded.execute(BD.gridThumbnailPath, productThumbnailDownloadRequest.localUrl, BD.bookID, "Thumbnails");

                                }
                                tempBookData.ThumbnailVersion = BD.ThumbnailVersion;

                            }
                        }
                    }
                }
                // The flag is stored as false for each non-assessment until the first assessment
                // sets it true and stops. [book, assessment, book] ends true, [book, book] ends
                // false, and an empty page leaves it unchanged.
                for (int i = 0; i < response.response.productDetail.size(); i++) {
                    BookData bookData = getLibraryOptimizationResponse(response, i);
                    if (bookData.productType.equalsIgnoreCase("assessment")) {
                        PersistenceManager.setAssessmentTypeProductAvailable(true);
                        break;
                    } else {
                        PersistenceManager.setAssessmentTypeProductAvailable(false);
                    }
                }
                refreshUIElements();

                if (resetTotalIdsAssignedTemp)
                    resetTotalIdsAssignedTemp();

                // Either way, the stored id list becomes this page's non-assessment ids.
                if (PersistenceManager.getAssignedBookIdsStored().size() == 0) {
                    AppLogs.e("totalIdsAssignedStored null");
                    PersistenceManager.setAssignedBookIdsStored(idStored);
                } else {
                    AppLogs.e("totalIdsAssignedStored not null");
                    PersistenceManager.setAssignedBookIdsStored(idStored);
                }

                // display hides the loader, so this path returns before the hideProgress call
                // below.
                display();
                return;
            }
            hideProgress();
        } else {
            relativeLayout_loadMore.setVisibility(View.GONE);
            if (AppConstants.viewIds.size() > 0) {
                relativeLayout_noData.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.GONE);
                relativeLayout_noData.setVisibility(View.VISIBLE);
            }
            hideProgress();
        }
    }

    /*Inner class for Async Task*/
    public class SqliteOptimizationThread extends AsyncTask<List<String>, Void, Boolean> {

        @Override
        protected Boolean doInBackground(List<String>... params) {
            try {
                ArrayList<BookData> storedProducts = DBConstants.dbHelper.getAllProductsForLoginedUserOptimized(params[0]);
                if (storedProducts != null) {
                    for (BookData bookData : storedProducts) {
                        if (!AppConstants.bookDataDictionary.containsKey(bookData.bookID))
                            AppConstants.bookDataDictionary.put(bookData.bookID, bookData);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppLogs.e("size recieved offline " + AppConstants.bookDataDictionary.size());
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isDataSaved) {
            super.onPostExecute(isDataSaved);
            keepDoing();
        }
    }

    /**
     * The temporary assigned list becomes the ids of the last page parsed, and the notification
     * count is reset.
     */
    public void resetTotalIdsAssignedTemp() {
        notificationSize = 0;
        PersistenceManager.setAssignedBookIdsTemp(idsSent);
        this.resetTotalIdsAssignedTemp = false;
    }

    /**
     * Builds a BookData from item i of a response. It reads only the response and global settings,
     * so both response parsers can call it for the same item more than once.
     */
    public static BookData getLibraryOptimizationResponse(LibraryOptimizationResponse response, int i) {
        BookData bookData = new BookData();
        String deviceType = "";
        TenantManager tenantManager = TenantManager.getInstance();
        // The device type sent in the download URL is "Android-phone" on portrait-only builds and
        // "android" otherwise.
        deviceType = MagicBoxApp.appContext.getResources().getBoolean(
                R.bool.portrait_only) ? "Android-phone" : "android";
        /*Book Data changes from service response*/
        bookData.bookID = response.response.productDetail.get(i).productId;

        bookData.productType = response.response.productDetail.get(i).productType;
        // Evaluated when only bookID and productType are filled in, so the check can rely only on
        // those two fields.
        boolean isExternalResourceProduct = AppUtil.isExternalResourceProduct(bookData);

        bookData.metaData = response.response.productDetail.get(i).renderMetadata;
        bookData.bookName = response.response.productDetail.get(i).title;
        bookData.contentAesKey = response.response.productDetail.get(i).contentAesKey;
        bookData.isbn10 = response.response.productDetail.get(i).isbn10;
        bookData.isbn13 = response.response.productDetail.get(i).isbn13;
        bookData.readingLevel = response.response.productDetail.get(i).readingLevel;
        bookData.gridThumbnailPath = response.response.productDetail.get(i).thumbnailImage.replaceAll("\\/", "/");
        bookData.listThumbnailPath = response.response.productDetail.get(i).cartImage.replaceAll("\\/", "/");
        if (response.response.productDetail.get(i).author != null) {
            bookData.authorName = response.response.productDetail.get(i).author;
        } else {
            bookData.authorName = "";
        }
        bookData.lastModified = AppUtil.setBackwardDate();
        bookData.contentVersion = response.response.productDetail.get(i).contentVersion;
        bookData.totalContent = response.response.productDetail.get(i).totalContent;
        bookData.SYSDate = response.response.productDetail.get(i).sysDate;
        bookData.ThumbnailVersion = response.response.productDetail.get(i).thumbnailVersion;

        bookData.SUBStartDate = response.response.productDetail.get(i).subStartDate;
        bookData.SUBExpiryDate = response.response.productDetail.get(i).subExpiryDate;
        bookData.UDID = AppUtil.getDeviceUUID();
        // A product order of 0 is replaced by Integer.MAX_VALUE; any other value is copied as it
        // is.
        bookData.productOrder = (response.response.productDetail.get(i)
                .productOrder == 0) ? Integer.MAX_VALUE : response.response.productDetail.get(i)
                .productOrder;
        // LTI tools get a launch URL that carries the token and are marked as already downloaded
        // and extracted. Other products get
        // "<downloadPath>?productid=77&devicetype=...&uuid=...&tenant=...&appid=...&version=1.1",
        // with the configured appId used in preference to the tenant manager's.
        if (bookData.productType.equals("LTI_TOOL")) {
            bookData.zipDownloadPath = MagicBoxApp.getAppInstance().getWebConstantInstance().URL_LTI_TOOL_LAUNCH + bookData.bookID + "&token=" + PersistenceManager.getLoginDetails("token");
            bookData.productLocalPath = "LTI_TOOL";
            bookData.isBookDownload = true;
            bookData.setProductExtracted("TRUE");
        } else {
            bookData.zipDownloadPath = response.response.productDetail.get(i).downloadPath + "?productid=" + bookData.bookID + "&devicetype=" + deviceType + "&uuid=" + AppUtil.getDeviceUUID()
                    + "&tenant=" + PersistenceManager.getUserLoginDetails("tenantName") + "&appid=" + ((PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null) ? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : tenantManager.getAppID()) + "&version=1.1";
        }

        bookData.description = response.response.productDetail.get(i).description;
        bookData.abc = response.response.productDetail.get(i).listTagName;
        bookData.filterArray = response.response.productDetail.get(i).filterList;
        // The V2 reader theme id and version are used when they are positive; otherwise the older
        // fields are used.
        bookData.readerThemeId = response.response.productDetail.get(i).readerThemeIdV2 > 0 ? response.response.productDetail.get(i).readerThemeIdV2 : response.response.productDetail.get(i).readerThemeId;
        bookData.readerThemeVersion = response.response.productDetail.get(i).readerThemeV2Version > 0 ? response.response.productDetail.get(i).readerThemeV2Version : response.response.productDetail.get(i).readerThemeVersion;
        bookData.launchToolId = response.response.productDetail.get(i).launchToolId;
        bookData.launchToolType = response.response.productDetail.get(i).launchToolType;
        bookData.theme = response.response.productDetail.get(i).theme;
        // A blank content version is stored as "no_version"; any other value is copied from the
        // response.
        if (bookData.contentVersion.trim().equals(""))
            bookData.contentVersion = "no_version";
        else
            bookData.contentVersion = response.response.productDetail.get(i).contentVersion;
        // The boolean teacher flag becomes 1 or 0. forceUpdate, folder and the age bounds are
        // stored as strings.
        bookData.isAvlToTeachers = (response.response.productDetail.get(i).isAvlToTeachers) ? 1 : 0;
        bookData.forceUpdate = Boolean
                .toString(response.response.productDetail.get(i).forceUpdate);
        bookData.folder = Boolean.toString(response.response.productDetail.get(i).folder);
        bookData.parent = "";
        bookData.ageFrom = Integer.toString(response.response.productDetail.get(i).ageFrom);
        bookData.ageTo = Integer.toString(response.response.productDetail.get(i).ageTo);
        bookData.bookType = response.response.productDetail.get(i).bookType;
        bookData.publisherTitle = response.response.productDetail.get(i).publisherTitle;
        bookData.contentGroupName = response.response.productDetail.get(i).publisherTitle;
        bookData.earlyInterventionLevelTitle = response.response.productDetail.get(i).earlyInterventionLevelTitle;
        bookData.draLevelDisplayName = response.response.productDetail.get(i).draLevelDisplayName;
        bookData.gradeFromName = response.response.productDetail.get(i).gradeFromName;
        bookData.gradeToName = response.response.productDetail.get(i).gradeToName;
        bookData.guidedReadingLevelTitle = response.response.productDetail.get(i).guidedReadingLevelTitle;
        bookData.readingLevelColor = response.response.productDetail.get(i).readingLevelColor;
        bookData.languageTitle = response.response.productDetail.get(i).languageTitle;
        bookData.themeDisplayName = response.response.productDetail.get(i).themeDisplayName;
        bookData.subject = response.response.productDetail.get(i).subject;
        bookData.subject2 = response.response.productDetail.get(i).subject2;
        bookData.genreNames = response.response.productDetail.get(i).genreNames != null ? response.response.productDetail.get(i).genreNames.toString() : "";
        // isFavorite and isAssigned become "true" or "false", the strings the sub-tab filters
        // parse.
        bookData.isFavorite = response.response.productDetail.get(i).isFavorite + "";
        bookData.isAssigned = (response.response.productDetail.get(i).isAssigned) + "";
        bookData.favoriteModifiedTime = response.response.productDetail.get(i).favoriteModifiedTime;
        bookData.offlineDays = response.response.productDetail.get(i).offlineDays;
        bookData.assignmentModifiedDate = response.response.productDetail.get(i).assignmentModifiedDate;
        bookData.courseID = response.response.productDetail.get(i).getCourseId();
        bookData.mbProductID = response.response.productDetail.get(i).productId;
        if (isExternalResourceProduct) {
            // setting localPath as EXT_RESOURCE in case the product is an external resource,
            // used later to check whether it is an external resource product
            bookData.productLocalPath = "'EXT_RESOURCE'".replace("'", "");
            bookData.isBookDownload = true;
            bookData.setProductExtracted("TRUE");
        }

        return bookData;
    }

    public void display() {
        // Shows the grid or the empty view. It creates the adapter if none exists and otherwise
        // refreshes it, then updates the count bar, posts one more refresh and hides every
        // progress indicator.
        if (AppConstants.viewIds.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            relativeLayout_noData.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            relativeLayout_noData.setVisibility(View.GONE);
        }
        if (rcAdapter == null) {
            AppConstants.libraryRecyclerViewAdapter = rcAdapter = new LibraryRecyclerViewAdapter(LibraryFragment.this, getActivity());
            recyclerView.setAdapter(rcAdapter);
        } else {
            rcAdapter.notifyData();
        }
        showLayoutGetAllBooks();
        refreshAdapter();
        hideProgress();
    }


    public void showLayoutGetAllBooks() {

        layoutGetAllBooks.setVisibility(View.VISIBLE);
        String booksCountText = "";
        // Shows min(stored, assigned) out of the assigned count. 50 stored of 120 assigned gives
        // "50/120 <suffix>"; 130 stored gives "120/120".
        int count = PersistenceManager.getAssignedBookIdsStored().size() > PersistenceManager.getAssignedBookIds().size() ? PersistenceManager.getAssignedBookIds().size()

                : PersistenceManager.getAssignedBookIdsStored().size();

        booksCountText = count + "/" + PersistenceManager.getAssignedBookIds().size() + " " + AppUtil
                .getStringResourceByName(R.string.Suffix_Text_Offline_Books);
        getAllBooksCountTextView.setText(booksCountText);
    }

    public void checkProductExpiryDate() {
        numOfProductsAssigned = MagicBoxApp.loginDetails.getAssignedBookIds().size();
        AppLogs.e(" numOfProductsAssigned ", "" + numOfProductsAssigned);
        String serverDate = null;
        // Takes SYSDate from the first assigned product present in tempBookData. Missing entries
        // throw, the catch prints the error, and the loop moves on to the next index.
        for (int i = 0; serverDate == null && i < numOfProductsAssigned; i++) {
            try {
                serverDate = tempBookData.get(MagicBoxApp.loginDetails.getAssignedProductId(i)).SYSDate;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final String serverDate2 = serverDate;
        // Expired products are removed on a background thread; the loader is hidden at once,
        // without waiting for the removal.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    removeExpiredProducts(serverDate2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        hideProgress();
    }

    protected void removeExpiredProducts(String serverDate) {
        AppLogs.e("removing product ");
        Map<String, String> allNonAssignedBooks = DBConstants.dbHelper.getAllNonAssignedProductsFromDB();

        Iterator<String> keys = allNonAssignedBooks.keySet().iterator();

        String productId;
        while (keys.hasNext()) {
            productId = keys.next();

            String valuesStr = allNonAssignedBooks.get(productId);
            // Each value is a comma-separated pair. Element 0 is checked against the server date,
            // and element 1, unless it is "null", is a local file deleted together with the
            // product's thumbnails.
            String[] values = valuesStr.split(",");

            if (AppUtil.isProductExpired(serverDate, values[0])) {
                DBConstants.dbHelper.deleteProductFromProductsTable(productId);
                AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath + productId + AppConstants.pngExtension);
                AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath + productId + AppConstants.pngExtension);
                if (!values[1].equalsIgnoreCase("null")) {
                    AppUtil.deleteFile(values[1]);
                }
            }
        }
    }

    @Override
    public void refreshUIElements() {

        // Custom tenants get the custom bar, the dynamic top-bar tabs and the custom filter
        // button. Others get the regular bar, where each sort button is shown or hidden by its own
        // tenant setting.
        if (TenantSettingsManager.getInstance().isCustomFilterVisible()) {
            mCustomBar.setVisibility(View.VISIBLE);
            mRegularBar.setVisibility(View.GONE);
            mCustomFilter = (Button) view.findViewById(R.id.lib_bar_filter_btn_custom);
            mCustomFilter.setOnClickListener(LibraryFragment.this);
            dynamicTopBarElements();
            if (TenantSettingsManager.getInstance().isFiltersVisible()) {
                separator.setVisibility(View.VISIBLE);
                mCustomFilter.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
                mCustomFilter.setVisibility(View.GONE);
            }
            if (TenantSettingsManager.getInstance().isFavoriteVisible()) {
                mFavButton.setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_separator1).setVisibility(View.VISIBLE);
            } else {
                mFavButton.setVisibility(View.GONE);
                view.findViewById(R.id.view_separator1).setVisibility(View.GONE);
            }
            if (TenantSettingsManager.getInstance().isAuthorSortVisible()) {
                mAuthorButton.setVisibility(View.VISIBLE);
            } else {
                mAuthorButton.setVisibility(View.GONE);
            }
        } else {
            mRegularBar.setVisibility(View.VISIBLE);
            mCustomBar.setVisibility(View.GONE);
            mLlLibraryFilterBar.setBackgroundColor(MagicBoxApp.appContext.getResources().getColor(R.color.color_library_sorting_filter_bar));

            if (TenantSettingsManager.getInstance().isFiltersVisible()) {
                separator.setVisibility(View.VISIBLE);
                mFilterButton.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
                mFilterButton.setVisibility(View.GONE);
            }
            if (TenantSettingsManager.getInstance().isProductOrderSortVisible()) {
                mThemeButton.setVisibility(View.VISIBLE);
            } else {
                mThemeButton.setVisibility(View.GONE);
            }
            if (TenantSettingsManager.getInstance().isTitleSortVisible()) {
                mTitleButton.setVisibility(View.VISIBLE);
            } else {
                mTitleButton.setVisibility(View.GONE);
            }
            if (TenantSettingsManager.getInstance().isRecentSortVisible()) {
                mRecentButton.setVisibility(View.VISIBLE);
            } else {
                mRecentButton.setVisibility(View.GONE);
            }
            if (TenantSettingsManager.getInstance().isFavoriteVisible()) {
                mFavButton.setVisibility(View.VISIBLE);
                view.findViewById(R.id.view_separator1).setVisibility(View.VISIBLE);
            } else {
                mFavButton.setVisibility(View.GONE);
                view.findViewById(R.id.view_separator1).setVisibility(View.GONE);
            }
            if (TenantSettingsManager.getInstance().isAuthorSortVisible()) {
                mAuthorButton.setVisibility(View.VISIBLE);
            } else {
                mAuthorButton.setVisibility(View.GONE);
            }
        }
        if (mCustomFilter != null) {
            if (AppConstants.appliedFilters > 0)
                mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter) + " (" + AppConstants.appliedFilters + ")");
            else
                mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter));
        }
        // The class/teacher tabs are shown only to students or individual learners whose tenant
        // makes My Resources visible.
        if (!LoginDetailsManager.isStudent() && !LoginDetailsManager.isIndividualLearner() || !TenantSettingsManager.getInstance().isMyResourcesVisible()) {
            mResourcesTabs.setVisibility(View.GONE);
        } else
            mResourcesTabs.setVisibility(View.VISIBLE);
        if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable())
            showLayoutGetAllBooks();
        else
            layoutGetAllBooks.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the top bar from scratch. "My Books" is always present; "My Assigned Books" is
     * added for students and individual learners when the tenant allows it; "My Favorites" is
     * added when favorites are visible.
     */
    public void dynamicTopBarElements() {
        topBarTexts.clear();  //reset
        dynamicBottomButtonsLinearLayout = (LinearLayout) view.findViewById(R.id.top_navigation_custom);

        dynamicBottomButtonsLinearLayout.removeAllViews();
        topBarTexts.add("My Books");
        if (TenantSettingsManager.getInstance().isAssignedBooksVisible() && ((LoginDetailsManager.isIndividualLearner() || LoginDetailsManager.isStudent())))
            topBarTexts.add("My Assigned Books");
        if (TenantSettingsManager.getInstance().isFavoriteVisible())
            topBarTexts.add("My Favorites");

        int numOfDynamicbuttons = topBarTexts.size();
        dynamicTopBarButtons = new Button[numOfDynamicbuttons];
        this.dynamicTopBarTextViews = new TextView[numOfDynamicbuttons];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < numOfDynamicbuttons; i++) {
            LinearLayout l = new LinearLayout(getActivity());
            l.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams wrapcontent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            wrapcontent.gravity = Gravity.BOTTOM;
            l.setLayoutParams(wrapcontent);
            dynamicTopBarTextViews[i] = new TextView(getActivity());
            // Each indicator is a 5 px strip under its button. Buttons get 40 px side padding on
            // portrait-only builds and 20 px otherwise.
            dynamicTopBarTextViews[i].setHeight(5);
            dynamicTopBarTextViews[i].setBackgroundResource(R.drawable.selected_tab_indicator_topbar);
            dynamicTopBarButtons[i] = new Button(getActivity());
            dynamicTopBarButtons[i].setTextColor(getResources().getColor(R.color.colorLibraryTopBarText));

            dynamicTopBarButtons[i].setText(topBarTexts.get(i));
            dynamicTopBarButtons[i].setTextSize(16.0f);

            dynamicTopBarButtons[i].setCompoundDrawablePadding(5);
            if (MagicBoxApp.appContext.
                    getResources().getBoolean(R.bool.portrait_only))
                dynamicTopBarButtons[i].setPadding(40, 0, 40, 0);
            else
                dynamicTopBarButtons[i].setPadding(20, 0, 20, 0);

            dynamicTopBarButtons[i].setBackgroundColor(Color.TRANSPARENT);

            dynamicTopBarButtons[i].setOnClickListener(LibraryFragment.this);
            // The tag equals the label, so the top-bar switch in onClick can find the tab from the
            // clicked view alone.
            if (topBarTexts.get(i).equalsIgnoreCase("My Books")) {
                dynamicTopBarButtons[i].setTag("My Books");
                dynamicTopBarButtons[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_allbooks, 0, 0, 0);
            } else if (topBarTexts.get(i).equalsIgnoreCase("My Assigned Books")) {
                dynamicTopBarButtons[i].setTag("My Assigned Books");
                dynamicTopBarButtons[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_assigned, 0, 0, 0);
            } else if (topBarTexts.get(i).equalsIgnoreCase("My Favorites")) {
                dynamicTopBarButtons[i].setTag("My Favorites");
                dynamicTopBarButtons[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_myfav, 0, 0, 0);
            }

            dynamicTopBarButtons[i].setLayoutParams(params);

            l.addView(dynamicTopBarButtons[i]);
            l.addView(dynamicTopBarTextViews[i]);
            dynamicBottomButtonsLinearLayout.addView(l);
        }


        // With one button the indicator keeps its default visibility. Otherwise it is restored
        // from top_bar_selected; with tabs ["My Books", "My Favorites"] and top_bar_selected 1, no
        // label matches and every indicator is hidden.
        if(dynamicTopBarButtons.length!=1)
        {
            String selectedText = top_bar_selected == 1 ? "My Assigned Books" : top_bar_selected == 2 ? "My Favorites" : "My Books";
            for (int i = 0; i < dynamicTopBarTextViews.length; i++) {
                if (topBarTexts.get(i).equalsIgnoreCase(selectedText)) {
                    dynamicTopBarTextViews[i].setVisibility(View.VISIBLE);
                }else {
                    dynamicTopBarTextViews[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public int dpToPx(int dp) {
        // requireContext throws when the fragment is not attached, so this may be called only
        // while it is attached.
        return UIUtil.dpToPx(dp, requireContext());
    }

    /*notifications*/
    public void parseNotificationBookIdsResponse(LibraryOptimizationResponse response) {
        // Processes the notification request's products like a page, but leaves the grid
        // untouched. New products are only inserted into the database, and known downloadable ones
        // are merged the same way. It runs only while totalDataToBeLoaded is positive.
        if (totalDataToBeLoaded > 0) {
            tempBookData.clear();
            if (response.response.productDetail != null) {
                AppLogs.e("parseNotificationBookIdsResponse size " + response.response.productDetail.size());
                for (int i = 0; i < response.response.productDetail.size(); i++) {
                    BookData bookData = getLibraryOptimizationResponse(response, i);
                    boolean isExternalResourceProduct = AppUtil.isExternalResourceProduct(bookData);
                    String productType = "";
                    try {
                        productType = (bookData.productType != null) ? bookData.productType : bookData.bookType;
                    } catch (Exception e) {
                        e.printStackTrace();
                        productType = bookData.bookType;
                    }
                    if ((bookData.zipDownloadPath != null && bookData.zipDownloadPath.startsWith("http") || isExternalResourceProduct)
                            && !bookData.productType.equalsIgnoreCase("assessment")) {

                        tempBookData.put(bookData.bookID, bookData);
                    }
                    if (productType.equalsIgnoreCase("kea_course")) {
                        tempBookData.put(bookData.bookID, bookData);
                    }

                    HomePresenter.LatestAssessmentModifiedTime.put(bookData.bookID, bookData.assignmentModifiedDate);
                    if ((!AppConstants.bookDataDictionary.containsKey(bookData.bookID) && !bookData.productType.equalsIgnoreCase("assessment"))) {

                        DBConstants.dbHelper.insertProduct(bookData);
                    } else {
                        if (!bookData.productType.equalsIgnoreCase("assessment")) {

                            BookData BD = tempBookData.get(bookData.bookID);
                            if (BD != null) {
                                BookData tempBookData = AppConstants.bookDataDictionary.get(bookData.bookID);
                                BD.setProductExtracted(String.valueOf(tempBookData.isProductExtracted()));
                                if (tempBookData.isProductExtracted())
                                    BD.productLocalPath = tempBookData.productLocalPath;
                                BD.progress = tempBookData.progress;
                                BD.lastModified = tempBookData.lastModified;
                                BD.assignmentModifiedDate = "";
                                DBConstants.dbHelper.updateProduct(BD, true);

                                /*update other properties excluding list parameter*/

                                tempBookData.productType = BD.productType;
                                tempBookData.metaData = BD.metaData;
                                tempBookData.bookName = BD.bookName;
                                tempBookData.isbn10 = BD.isbn10;
                                tempBookData.isbn13 = BD.isbn13;
                                tempBookData.readingLevel = BD.readingLevel;
                                tempBookData.zipDownloadPath = BD.zipDownloadPath;
                                tempBookData.authorName = BD.authorName;
                                tempBookData.UDID = BD.UDID;
                                tempBookData.supportedOrientations = BD.supportedOrientations;
                                tempBookData.tracker = BD.tracker;
                                tempBookData.SYSDate = BD.SYSDate;
                                tempBookData.SUBStartDate = BD.SUBStartDate;
                                tempBookData.SUBExpiryDate = BD.SUBExpiryDate;
                                tempBookData.productOrder = BD.productOrder;


                                if (!BD.ThumbnailVersion.equals(tempBookData.ThumbnailVersion)) {
                                    /*invalidate the existing thumbnail and download the new version*/
                                    AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath + tempBookData.bookID + AppConstants.pngExtension);
                                    AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath + tempBookData.bookID + AppConstants.pngExtension);
                                    ImageCache.deleteImage(AppConstants.productThumbnailLibraryPath + tempBookData.bookID + AppConstants.pngExtension);
                                    Picasso.with(MagicBoxApp.appContext).invalidate(tempBookData.gridThumbnailPath);
                                    AppLogs.e("robin------> 1 ", "Rocking it worked " + tempBookData.gridThumbnailPath);

                                    ProductThumbnailDownloadRequest productThumbnailDownloadRequest = new ProductThumbnailDownloadRequest();
                                    productThumbnailDownloadRequest.bookID = BD.bookID;
                                    productThumbnailDownloadRequest.gridThumbnailPath = BD.gridThumbnailPath;
                                    productThumbnailDownloadRequest.localUrl = AppConstants.productThumbnailLibraryPath + BD.bookID + AppConstants.pngExtension;
                                    ImageDownloadThread imageDownloadThreadDownloaded = new ImageDownloadThread(BD.ThumbnailVersion, productThumbnailDownloadRequest);
                                    imageDownloadThreadDownloaded.execute(BD.gridThumbnailPath, productThumbnailDownloadRequest.localUrl, BD.bookID, "Thumbnails");

                                }
                                tempBookData.ThumbnailVersion = BD.ThumbnailVersion;
                            }
                        }
                    }
                }
                // Sets the assessment flag the same way as the page parser, but it returns on the
                // first assessment because nothing follows this loop.
                for (int i = 0; i < response.response.productDetail.size(); i++) {
                    BookData bookData = getLibraryOptimizationResponse(response, i);
                    if (bookData.productType.equalsIgnoreCase("assessment")) {
                        PersistenceManager.setAssessmentTypeProductAvailable(true);
                        return;
                    } else {
                        PersistenceManager.setAssessmentTypeProductAvailable(false);
                    }
                }
            }
        }
    }

    public void callNotificationBookIdsService() {
        // Must run before the body is built, because notificationBookIdsRequestToJson reads the
        // idsNotifications list that it fills.
        fetchForNotifications();/*sets global variable values*/

        final WebConstant webConstants = MagicBoxApp.getAppInstance().getWebConstantInstance();

        final String requestBody = notificationBookIdsRequestToJson();

        if (AppUtil.isInternetAvailableOnDevice()) {
            StringRequest strRequest = new StringRequest(Request.Method.POST,
                    String.format(webConstants.URL_LIBRARY_OPTIMIZATION, PersistenceManager.getLoginDetails("token")),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            LibraryOptimizationResponse loginResponse;
                            // the response carries content keys, so only its size is logged
                            AppLogs.e("VOLLEY response ", "length " + (response != null ? response.length() : 0));
                            Gson gson = new Gson();
                            loginResponse = gson.fromJson(response, LibraryOptimizationResponse.class);
                            // Parsing waits three seconds after the response arrives. Errors are
                            // only logged, and offline nothing is sent.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (loginResponse != null && loginResponse.response.code == 200) {
                                        parseNotificationBookIdsResponse(loginResponse);
                                    }
                                }
                            }, 3000);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("VOLLEY", error.toString());
                }
            }
            ) {
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                }
            };


            NetworkHandler.getInstance(MagicBoxApp.getAppInstance()).addToRequestQueue(strRequest);
        }
    }

    private String notificationBookIdsRequestToJson() {
        String jsonString = "";
        try {
            ArrayList<Integer> list = new ArrayList<>();
            for (int j = 0; j < idsNotifications.size(); j++) {
                // Ids are sent as integers. A non-numeric id throws, and the outer catch then
                // returns an empty body.
                int value = Integer.parseInt(idsNotifications.get(j));
                list.add(value);
            }
            JSONObject requestJson = new JSONObject();
            JSONObject objectJson = new JSONObject();

            try {
                objectJson.put("isDevice", "true");
                objectJson.put("searchTab", "LIBRARY");
                objectJson.put("subTab", "all");
                if (LoginDetailsManager.isStudent() || LoginDetailsManager.isTeacher())
                    objectJson.put("isAvlToTeachers", AppConstants.RESOURCE);
                String sorting = "";
                if (AppConstants.SORTING == SortingUtils.SORT_BY_TITLE)
                    sorting = "title";
                else if (AppConstants.SORTING == SortingUtils.SORT_BY_AUTHOR)
                    sorting = "author";
                else if (AppConstants.SORTING == SortingUtils.SORT_BY_THEME)
                    sorting = "theme";


                // Unlike the page request, this sends explicit product ids with offset "1" and no
                // limit, search text or filters.
                objectJson.put("productIds", new JSONArray(list));
                objectJson.put("offset", "1");
                objectJson.put("orderBy", sorting);
                objectJson.put("notPersistUserFilter", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestJson = new JSONObject();
            try {
                requestJson.put("object", objectJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonString = requestJson.toString();
            AppLogs.e("jsonString notifications: " + jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }
    /*notifications changes ends here*/

    @Override
    public void onServiceBegin(int ServiceID) {

    }

    @Override
    public void onServiceSuccess(MasterResponse masterResponse, int ServiceID) {
        // Service 62 is the optimization response delivered through the listener interface; it is
        // parsed and then triggers the expiry check.
        switch (ServiceID) {
            case 62:
                LibraryOptimizationResponse response = (LibraryOptimizationResponse) masterResponse;
                parseLibraryOptimizationResponse(response);
                checkProductExpiryDate();
                break;
        }
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int ServiceID) {

    }

    @Override
    public void onServiceError(String errorMessage, int ServiceID, int ErrorCode) {
        // A failure of service 62 only hides the progress indicators; other service ids are
        // ignored.
        switch (ServiceID) {
            case 62:
                hideProgress();
                break;
        }
    }

    @Override
    public void showDialogMessage(int ServiceID, int MessageId) {

    }

    @Override
    public void showError(String error) {

    }


    private void setMargins(View view, int left, int top, int right, int bottom) {
        // Sets margins only when the view's params support them; otherwise the call does nothing.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Spaces grid items so that every column shows equal gaps. With includeEdge, each item carries
     * a share of the spacing on each side, worked out so that adjacent shares add up to one full
     * spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The span count is read on each layout, so span changes in refreshView reach it.
            int position = parent.getChildAdapterPosition(view); // item position
            spanCount = gridLayoutManager.getSpanCount();
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Spacing 16 with 3 columns, using integer division: column 0 gets left 16, right
                // 5; column 1 left 11, right 10; column 2 left 6, right 16. The inner gaps are
                // 5+11 = 16 and 10+6 = 16.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Items in the first row get a top spacing, but the item at position 0 then has it
                // set back to 0. Every item gets a bottom spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = 0;
                }

                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spacing 16 and 3 columns give column 0 left 0, right 11; column 1
                // left 5, right 6; column 2 left 10, right 0. Only rows after the first get a top
                // spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
