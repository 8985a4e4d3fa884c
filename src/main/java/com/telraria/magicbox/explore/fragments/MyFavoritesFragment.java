/*
 * Shows the favourites sub-tab of the explore search as a paged grid, asking web service 41 for
 * pages of up to 15 products and keeping them in static collections that the adapter and other
 * screens read. onCreateView calls init, which clears that data, looks up views and sets up the
 * grid, then sends the first request. Each success runs parseExploreSearchProductResponse, which
 * turns products into BookData and appends their ids; display then attaches or notifies the
 * adapter. Scrolling to the last loaded row calls loadMore, which moves the offset on and requests
 * again while fewer products are held than the server's total. Sorting, filter results and the
 * class/teacher toggles rebuild or re-sort the ids and refresh, and download, extraction and
 * archive callbacks update visible rows by finding each id's index in favoriteViewIds.
 */
package com.telraria.magicbox.explore.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.ExploreSearchProductRequest;
import com.telraria.magicbox.authentication.model.ExploreSearchProductResponse;
import com.telraria.magicbox.authentication.services.ExploreSearchProductService;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.explore.adapters.MyFavoritesRecyclerViewAdapter;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.contract.LibraryContract;
import com.telraria.magicbox.library.filters.activities.FilterListActivity;
import com.telraria.magicbox.library.presenter.LibraryPresenter;
import com.telraria.magicbox.library.sort.SortingUtils;
import com.telraria.magicbox.library.utils.GridAutofitLayoutManager;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.products.managers.ProductManager;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Fragment showing the user's favourite products in a grid.
 */
public class MyFavoritesFragment extends Fragment implements BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener, LibraryContract.View, WebServiceListener {

    /**
     * Set by newInstance to the last fragment it built; the empty constructor leaves it unchanged.
     */
    public static MyFavoritesFragment fragment;

    private View view;
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Read from the arguments in onCreate and stays 1 when there are none.
     */
    private int mColumnCount = 1;
    /**
     * Cell width in pixels; init replaces it with dpToPx(180) before building the layout manager.
     */
    private int mColumnWidth = 400;
    /**
     * Cell height in pixels, passed to GridAutofitLayoutManager together with the width.
     */
    private int mColumnHeight = 600;
    /**
     * Static and reassigned by every init, so static access and the handler always reach the grid
     * of the newest view.
     */
    public static RecyclerView recyclerView;
    public MyFavoritesRecyclerViewAdapter exploreRcAdapter;
    /**
     * Sort and filter buttons; onClick colours the chosen sort colorPrimary and the other two
     * black.
     */
    public static RadioButton mTitleButton, mThemeButton, mRecentButton, mFilterButton;
    private View separator;
    public GridAutofitLayoutManager gridLayoutManager;
    /**
     * Class and teacher toggles whose checked state and colours follow AppConstants.RESOURCE.
     */
    public static ToggleButton mClass, mTeacher;
    /**
     * Built in onCreateView with this fragment as its view and exposed through getProdAccess, so
     * it is null until the first view exists.
     */
    public static ProductManager prodAccess;
    private AppUtil launchpadUtils;

    /**
     * Fragment variables for On Scroll Listener
     */
    private TextView noContentavailableTextview;
    private RelativeLayout bottomBar;

    /**
     * Last progress value seen by updateProductDownloadProgress, shared by all books; a database
     * write happens only when the new value differs from it.
     */
    private int previous;


    private int previousTotal = 0;
    /**
     * Filled on each scroll from the grid layout manager to detect when the last loaded row comes
     * into view.
     */
    private int totalLoadedItemCount, lastVisibleItem, firstVisibleItem;
    private int visibleThreshold = 2;

    private int next = 0;
    /**
     * Server-reported total from the latest response; it is 0 until the first response, so no
     * scroll can ask for more before then.
     */
    private int totalDataToBeLoaded = 0;

    /**
     * Index of the first product requested; init sets it to 0 and loadMore adds limit to it.
     */
    private int offset = 0;
    private int limit = 15;
    /**
     * Set by onScrolled once the end is reached and more products exist; loadMore clears it after
     * asking for a page.
     */
    private boolean isLoading = false;
    /**
     * True from the moment a request is sent until its success or error callback.
     */
    private boolean isRequestPending = false;
    /**
     * Loader created once by showProgress and kept in this field for later calls.
     */
    private LoaderAnimation dialog = null;
    public static LinearLayout mResourcesTabs;

    public LinearLayout dynamicTopButtonsLinearLayout;
    public FrameLayout mRegularBar, mCustomBar;
    public Button mCustomFilter;
    /**
     * Static arrays rebuilt by each dynamicTopBarElements call, one entry per label in
     * bottomBarTexts.
     */
    public static Button[] dynamicTopBarButtons;
    public static TextView[] dynamicTopBarTextViews;
    /**
     * Labels for the custom top bar, in the order their buttons are added.
     */
    public ArrayList<String> bottomBarTexts = new ArrayList<>();

    /**
     * The favourites listed, keyed by book id, and their ids in list order. They are this tab's
     * own, apart from the explore tab's AppConstants.exploreSearchDataDictionary and exploreViewIds.
     */
    public static HashMap<String, BookData> tempExploreSearchData = new HashMap<>();
    /**
     * Row order of the grid; parsing appends ids in response order, while filter and toggle
     * refreshes replace it with getDisplayProductIds, which follows HashMap order.
     */
    public static ArrayList<String> favoriteViewIds = new ArrayList<>();

    private LibraryPresenter libraryPresenter;


    /**
     * Offline database singleton; archiving deletes a book's assessment data through it.
     */
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;

    public static RelativeLayout relativeLayout_noData;

    /**
     * Static, so the one-second click guard in onClick is shared by every instance of this
     * fragment.
     */
    private static long mLastClickTime = 0;


    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so the completion
     * message sent from archiveSelectedBooks' worker thread is handled there.
     */
    Handler archiveRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Selection mode ends and the selection is cleared for every message, including 0.
            AppConstants.isSelectionMode = false;
            AppConstants.selectionLinkedHashSet.clear();

            // msg.what holds a book id, with 0 meaning no book to hand on; for example what 123
            // looks up the key "123".
            if (msg.what != 0) {
                BookData bookData = tempExploreSearchData.get("" + msg.what);
                // Hands the archived book's reset BookData back to the ProductManager with these
                // fixed arguments.
                prodAccess.productAccessedFor(bookData, -1, false, null, null);

                // Keeps an open description screen pointing at the same updated BookData object.
                if (ProductDescriptionActivity.activityOpen) {
                    ProductDescriptionActivity.bd = bookData;
                }
            }

            // The grid is refreshed after both branches so reset rows show their new state.
            refreshAdapter();

        }
    };


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MyFavoritesFragment() {
    }

    /**
     * Puts the column count in the fragment's arguments so onCreate can read it again when the
     * fragment is recreated.
     */
    public static MyFavoritesFragment newInstance(int columnCount) {
        fragment = new MyFavoritesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // The instance and its fields, such as exploreRcAdapter, survive configuration changes,
        // but onCreateView still runs for each new view and init then clears the data and paging
        // state.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_library_list, container, false);
        // Must run first: the code below uses recyclerView, mClass and mTeacher, which init looks
        // up.
        init();

        launchpadUtils = AppUtil.getAppUtilInstance(getActivity());
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext);
        // Created after init; refreshUIElements, called from init, does not need it.
        prodAccess = new ProductManager(this, DBConstants.dbHelper, launchpadUtils, mreadOfflineDBHandler);

        // RESOURCE 0 shows class as selected and 2 shows teacher; any other value leaves the
        // toggles as inflated.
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


        // Choosing class stores RESOURCE 0, marks the resources tab and rebuilds the list through
        // refreshAdapterAgain.
        mClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTeacher.setChecked(false);
                mClass.setBackgroundResource(R.drawable.class_resources_on);
                mClass.setTextColor(getResources().getColor(R.color.colorWhite));
                mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_off);
                mTeacher.setTextColor(getResources().getColor(R.color.colorPrimary));
                AppConstants.RESOURCE = 0;
                AppConstants.resourcesTab = true;
                refreshAdapterAgain();

            }
        });

        // Choosing teacher stores RESOURCE 2 and rebuilds in the same way.
        mTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClass.setChecked(false);
                mClass.setBackgroundResource(R.drawable.class_resources_off);
                mClass.setTextColor(getResources().getColor(R.color.colorPrimary));
                mTeacher.setBackgroundResource(R.drawable.class_teacher_resources_on);
                mTeacher.setTextColor(getResources().getColor(R.color.colorWhite));
                AppConstants.RESOURCE = 2;
                AppConstants.resourcesTab = true;
                refreshAdapterAgain();
            }
        });

        // Returning false lets the RecyclerView still handle the touch, so scrolling and item
        // clicks keep working while the keyboard and search are dismissed.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtil.hideSoftKeyboard(view);
                // The search view closes only when it is open with no text typed; otherwise its
                // query stays and it just loses focus.
                if(HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                    HomeActivity.searchView.closeSearch();
                }else {
                    HomeActivity.searchView.setFocusableInTouchMode(false);
                    HomeActivity.searchView.clearFocus();
                }
                return false;
            }
        });

        // Scroll events drive paging; the state-change callback only logs.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                AppLogs.d("MORGAN", "onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // For example, with 15 rows loaded and last visible position 14, 15 equals 14 + 1;
                // a server total of 40 then sets isLoading and loadMore asks for offset 15.
                totalLoadedItemCount = gridLayoutManager.getItemCount();
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                AppLogs.d("MORGAN", "onScrolled Last Visible Count :" + lastVisibleItem);

                if (!MyFavoritesFragment.this.isLoading && MyFavoritesFragment.this.totalLoadedItemCount == MyFavoritesFragment.this.lastVisibleItem + 1) {
                    // isLoading becomes true only when the server total exceeds what is loaded,
                    // e.g. total 15 with 15 loaded leaves it false and nothing is requested.
                    MyFavoritesFragment.this.isLoading = MyFavoritesFragment.this.totalDataToBeLoaded > MyFavoritesFragment.this.totalLoadedItemCount;
                }
                // Runs on every scroll event while isLoading is set; isRequestPending in loadMore
                // keeps this to one request in flight.
                if (MyFavoritesFragment.this.isLoading) {
                    MyFavoritesFragment.this.loadMore();
                }
            }
        });


        // The first page is requested at offset 0, since init has just reset offset.
        callExploreSearchProductService();

        return view;
    }

    /**
     * Requests the next page unless one is still outstanding (isRequestPending). The offset moves on by limit,
     * e.g. 0, 15, 30 with pages of 15.
     */
    public void loadMore() {

        // Compares the products held, which are only those parse kept, with the server total;
        // while fewer are held, a new page is requested unless one is pending.
        if (tempExploreSearchData.size() < totalDataToBeLoaded) {
            if (!isRequestPending) {
                offset += limit;
                callExploreSearchProductService();
            }
            // Cleared so onScrolled must detect the end again before the next page.
            isLoading = false;
        } else {
            // Once everything is held isLoading stays true, so onScrolled skips its end check and
            // each scroll event lands here again without a request.
            isLoading = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The item id is read but not used; returning true reports every item as handled.
        item.getItemId();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first response favoriteViewIds is empty after init, so the no-data layout
        // shows until display runs.
        if (favoriteViewIds != null && favoriteViewIds.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            relativeLayout_noData.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            relativeLayout_noData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is tested before requestCode, so any result of 2 takes this reset branch
        // whatever the request.
        if (resultCode == 2) {
            // Reset and apply
            AppConstants.selectedFiltersList.clear();
            FilterListActivity.selectedFiltersList.clear();
            mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter));

            AppConstants.showTitle = AppConstants.defaultTitle;
            // Sets keys 0 and 1 to false, sets key 2 to showTitle and stops; for a map of size 5,
            // keys 3 and 4 keep their values.
            for (int i = 0; i < AppConstants.displayMainDataMap.size(); i++) {
                if (i != 2) {
                    AppConstants.displayMainDataMap.put(i, false);
                } else {
                    AppConstants.displayMainDataMap.put(i, AppConstants.showTitle);
                    break;
                }
            }
            // Rebuilt from every held product, so resetting filters shows all favourites loaded so
            // far.
            favoriteViewIds = getDisplayProductIds();
            SortingUtils.sortBooks(AppConstants.SORTING);
            if (favoriteViewIds.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                relativeLayout_noData.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                relativeLayout_noData.setVisibility(View.GONE);
            }
            refreshAdapter();
            HomeActivity.initializeFilterListData();

            // Deselect filter icon
            mFilterButton.setChecked(false);
            mFilterButton.setTextColor(getResources().getColor(R.color.color_black_bottom));
            // The filter icon drawable is set only when the device is not portrait-only.
            if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                mFilterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_filter_selector, 0, 0, 0);

            }


        } else if (requestCode == 101) {


            prodAccess.updateTimeTakenOnProduct(false);
            AppUtil.getAppUtilInstance(getActivity()).simulationLaunched = false;

        } else if (resultCode == 0 || requestCode != 102) {

            // Request 102 with RESULT_CANCELED (0) closes the session the same way as request 101.
            if (requestCode == 102) {

                prodAccess.updateTimeTakenOnProduct(false);
                AppUtil.getAppUtilInstance(getActivity()).simulationLaunched = false;
            } else if (resultCode == -1 && requestCode == 2) {


                // With for example 3 applied filters the label gets " (3)" appended; with none it
                // shows the plain text.
                if (mCustomFilter != null && AppConstants.appliedFilters > 0) {
                    mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter) + " (" + AppConstants.appliedFilters + ")");
                } else if (mCustomFilter != null) {
                    mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter));
                }

                SortingUtils.sortBooks(AppConstants.SORTING);
                // Rebuilds the row ids from the held products after the filter screen returns.
                favoriteViewIds = getDisplayProductIds();

                SortingUtils.sortBooks(AppConstants.SORTING);
                if (favoriteViewIds.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    relativeLayout_noData.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    relativeLayout_noData.setVisibility(View.GONE);

                }
                refreshAdapter();

                // Highlight filter icon
                mFilterButton.setChecked(true);
                mFilterButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                    mFilterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_icon_filter_selected, 0, 0, 0);
                }

            }
        } else if (resultCode == 1000) {

            // Shown only for request 102 with result 1000, with a single OK button.
            UIUtil.showAlertDialog(getActivity(), -1, getString(R.string.app_name), getString(R.string.no_supported_program), null, null, null, null, null, getString(R.string.text_ok), false);
        }


    }

    /**
     * Returns a new list of the held product ids in HashMap iteration order, not in response
     * order; an empty map gives an empty list.
     */
    public ArrayList<String> getDisplayProductIds() {

        Set<String> s = tempExploreSearchData.keySet();
        ArrayList<String> keys = new ArrayList<>(s);

        return keys;
    }


    @Override
    public void onClick(View view) {

        // Drops clicks within 1000 ms of the last accepted one; taps at 5000 and 5600 ms keep only
        // the first, and a tap at 6100 ms is accepted because the time moves only on accepted
        // clicks.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        // The dynamic top bar buttons also use this listener, but they are created without ids and
        // so match none of these cases.
        switch (view.getId()) {

            case R.id.lib_bar_sort_title:

                /*Maintain toolbar selection when user change sort category*/
                mRecentButton.setTextColor(getResources().getColor(R.color.black));
                mThemeButton.setTextColor(getResources().getColor(R.color.black));
                mTitleButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                // Stored in AppConstants.SORTING so later filter results sort with the same
                // choice.
                AppConstants.SORTING = SortingUtils.SORT_BY_TITLE;
                SortingUtils.sortBooks(SortingUtils.SORT_BY_TITLE);
                refreshAdapter();

                break;

            case R.id.lib_bar_sort_time:

                /*Maintain toolbar selection when user change sort category*/
                mTitleButton.setTextColor(getResources().getColor(R.color.black));
                mThemeButton.setTextColor(getResources().getColor(R.color.black));
                mRecentButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                AppConstants.SORTING = SortingUtils.SORT_BY_RECENT;
                SortingUtils.sortBooks(SortingUtils.SORT_BY_RECENT);
                refreshAdapter();

                break;

            case R.id.lib_bar_sort_theme:

                /*Maintain toolbar selection when user change sort category*/
                mTitleButton.setTextColor(getResources().getColor(R.color.black));
                mRecentButton.setTextColor(getResources().getColor(R.color.black));
                mThemeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                AppConstants.SORTING = SortingUtils.SORT_BY_THEME;
                SortingUtils.sortBooks(SortingUtils.SORT_BY_THEME);
                refreshAdapter();

                break;

            case R.id.lib_bar_filter_btn:
                // Request code 2 makes the filter result come back to onActivityResult's filter
                // branches.
                Intent intent = new Intent(getActivity(), FilterListActivity.class);
                startActivityForResult(intent, 2);
                break;

            case R.id.lib_bar_filter_btn_custom:
                // The custom bar's filter button opens the same filter screen with the same
                // request code.
                Intent i = new Intent(getActivity(), FilterListActivity.class);
                startActivityForResult(i, 2);
                break;

        }
    }


    @Override
    public void showProgress() {

        // A loader is built and shown only while dialog is empty; later calls reuse nothing new.
        if (AppUtil.isObjectEmpty(dialog)) {
            dialog = new LoaderAnimation(getActivity(), "");
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    @Override
    public void hideProgress() {
        dialog.dismiss();
    }

    @Override
    public void showDialogMessage(int type, int id) {

    }

    @Override
    public synchronized void refreshAdapter() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLogs.e("called in library with altest size " + favoriteViewIds.size());
                    // exploreRcAdapter stays null until display handles the first response.
                    if (exploreRcAdapter != null) {
                        exploreRcAdapter.notifyData();
                    }
                }
            });
        }

        // The catch covers a detached fragment, where getActivity() is null, and layout params
        // that are not LinearLayout params.
        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();

            // The bottom margin equals the action bar size while the bottom menu is visible and 0
            // otherwise, so the last row is not hidden behind it.
            if (HomeActivity.visibleBottomMenu) {
                layoutParams.bottomMargin = (int) getActivity().getApplicationContext().getResources().getDimension(R.dimen.action_bar_size);
            } else {
                layoutParams.bottomMargin = 0;
            }

            recyclerView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public synchronized void refreshAdapterAgain() {

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    favoriteViewIds = getDisplayProductIds();

                    SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());

                    AppLogs.e("refreshAdapterAgain " + favoriteViewIds.size());
                    exploreRcAdapter.notifyData();


                    // Only RESOURCE 0 and 1 change the toggles here; any other value leaves them
                    // as they are.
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

                    // The empty state is chosen from the rebuilt ids.
                    if (favoriteViewIds.size() > 0) {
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
    public void updateProductDownloadProgress(final HashMap<String, String> progressDetailMap) {

        final String bookID = progressDetailMap.get("BookID");

        final BookData bookData = tempExploreSearchData.get(bookID);
        try {
            if (progressDetailMap.get("Progress") != null && !progressDetailMap.get("Progress").equals("null")) {
                // For example "42" sets progress 42 and the description screen's value to 42.
                bookData.progress = Integer.parseInt(progressDetailMap.get("Progress"));
                ProductDescriptionActivity.updatedValue = Integer.parseInt(progressDetailMap.get("Progress"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // Writes to the database on a new thread only when progress changed, e.g. updates 40,
            // 40, 41 write for the first 40 (if it differs from before) and for 41.
            if (previous != (bookData.progress)) {
                new Thread() {
                    @Override
                    public void run() {
                        DBConstants.dbHelper.updateProduct(bookData, false);
                    }
                }.start();
            }
            previous = bookData.progress;
            if (favoriteViewIds.contains(bookID)) {
                // Row position is the ID's index in favoriteViewIds, so the adapter must list items
                // in that order. A null holder means the row is off screen.
                LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(favoriteViewIds.indexOf(bookID));
                // A holder exists only for rows currently laid out, and the row is redrawn only
                // when this update carried a progress value.
                if (holder != null && progressDetailMap.get("Progress") != null && !progressDetailMap.get("Progress").equals("null")) {
                    // Progress of 0 or less shows "0%".
                    if (bookData.progress > 0) {
                        holder.progressTextView.setText(bookData.progress + "%");
                    } else {
                        holder.progressTextView.setText("0%");
                    }
                    holder.mProgressBar.setProgress(bookData.progress);
                    ProductDescriptionActivity.updatedValue = bookData.progress;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does what updateProductDownloadProgress does, but entirely on the UI thread and without the
     * database write or the description screen update; the fragment must be attached.
     */
    public void updateThemeDownloadProgress(final HashMap<String, String> progressDetailMap) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AppLogs.e("coming here again and again");

                final String bookID = progressDetailMap.get("BookID");

                final BookData bookData = tempExploreSearchData.get(bookID);
                try {
                    if (progressDetailMap.get("Progress") != null && !progressDetailMap.get("Progress").equals("null")) {
                        bookData.progress = Integer.parseInt(progressDetailMap.get("Progress"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {

                    if (favoriteViewIds.contains(bookID)) {
                        LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(favoriteViewIds.indexOf(bookID));
                        if (holder != null && progressDetailMap.get("Progress") != null && !progressDetailMap.get("Progress").equals("null")) {
                            if (bookData.progress > 0) {
                                holder.progressTextView.setText(bookData.progress + "%");
                            } else {
                                holder.progressTextView.setText("0%");
                            }
                            holder.mProgressBar.setProgress(bookData.progress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showProductDownloadProgressBar(String bookID) {
        BookData bookData = tempExploreSearchData.get(bookID);
        if (favoriteViewIds.contains(bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(favoriteViewIds.indexOf(bookID));
            if (holder != null) {
                holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, this.getResources()));
                holder.mUpdateFrameLayout.setVisibility(View.GONE);
                holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.progressTextView.setVisibility(View.VISIBLE);
                holder.mProgressBar.setProgress(bookData.progress);
                // After archiving, progress is -1, which shows "0%" here while ProgressBar clamps
                // the bar to its minimum.
                if (bookData.progress >= 0) {
                    holder.progressTextView.setText(bookData.progress + "%");
                } else {
                    holder.progressTextView.setText("0%");
                }
            }
        }
    }

    /**
     * With enable false the row returns to the download icon and keeps its last progress; with
     * enable true it then switches to the cancel icon, hides the progress views and may show the
     * extracting state.
     */
    public void hideProductDownloadProgressBar(String bookID, boolean enable) {
        BookData bookData = tempExploreSearchData.get(bookID);
        if (favoriteViewIds.contains(bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(favoriteViewIds.indexOf(bookID));
            if (holder != null) {


                holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_download_normal, this.getResources()));
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.mProgressBar.setProgress(bookData.progress);


                if (bookData.progress > 0) {
                    holder.progressTextView.setText(bookData.progress + "%");
                } else {
                    holder.progressTextView.setText("0%");
                }
                if (enable) {

                    holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, this.getResources()));
                    holder.mProgressBar.setVisibility(View.GONE);
                    holder.bookThumbnailLayout.setVisibility(View.GONE);
                    holder.progressTextView.setVisibility(View.GONE);

                    // getExploreSearchDataFromResponse sets isAvlToTeachers only to 1 or 0, so
                    // books built there always show the extracting label and animated dots.
                    if (bookData.isAvlToTeachers != 2) {
                        ProductDescriptionActivity.isExtractingText = true;
                        holder.mProcessingFrameLayout.setVisibility(View.VISIBLE);
                        holder.processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_extracting));
                        holder.dotView.startAnimation();
                    }
                }
            }
        }
    }

    /**
     * Moves a visible row from extracting to finalizing, switching the description screen's flags
     * to match.
     */
    public void showProductDownloadProgressBarAndViewProduct(BookData bookData) {
        if (favoriteViewIds.contains(bookData.bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(favoriteViewIds.indexOf(bookData.bookID));
            if (holder != null) {
                holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, this.getResources()));

                ProductDescriptionActivity.isExtractingText = false;
                ProductDescriptionActivity.isFinalizingText = true;
                holder.mProcessingFrameLayout.setVisibility(View.VISIBLE);
                holder.processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_finalizing));
                if (!holder.dotView.isStop()) {
                    holder.dotView.startAnimation();
                }
            }
        }
    }

    /**
     * Ends finalizing: a book not yet extracted stays in bookIDGridItemDisable with the cancel
     * icon, while an extracted one leaves that set, gets the archive icon and loses the processing
     * overlay.
     */
    public void hideProductDownloadProgressBarAndViewProduct(BookData bookData) {

        if (favoriteViewIds.contains(bookData.bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(favoriteViewIds.indexOf(bookData.bookID));
            if (holder != null) {
                if (!bookData.isProductExtracted()) {
                    holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, this.getResources()));
                    AppConstants.bookIDGridItemDisable.add(bookData.bookID);
                } else {
                    ProductDescriptionActivity.isFinalizingText = false;
                    ProductDescriptionActivity.themeDownloaded = true;
                    holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_archive_normal, this.getResources()));

                    AppConstants.bookIDGridItemDisable.remove(bookData.bookID);
                    holder.mProcessingFrameLayout.setVisibility(View.GONE);
                    holder.dotView.clearAnimation();
                }
            } else {
                // The disable set is updated even for an off-screen row.
                if (!bookData.isProductExtracted()) {
                    AppConstants.bookIDGridItemDisable.add(bookData.bookID);
                } else {
                    AppConstants.bookIDGridItemDisable.remove(bookData.bookID);
                }
            }
        }

    }

    /**
     * A null set does nothing, not even a message; an empty set or one where no book has a local
     * path sends message 0.
     */
    public void archiveSelectedBooks(final LinkedHashSet<String> booksIDHashSet, final boolean startBookDownload) {
        if (booksIDHashSet != null) {
            if (booksIDHashSet.size() > 0) {
                // Iterates over a copy because ids are removed from the caller's set inside the
                // loop, which on the set itself would throw ConcurrentModificationException.
                for (String bookID : new LinkedHashSet<>(booksIDHashSet)) {
                    BookData bookData = tempExploreSearchData.get(bookID);
                    if (bookData.productLocalPath == null) {
                        booksIDHashSet.remove(bookID);
                    }

                }

                if (booksIDHashSet.size() > 0) {

                    new Thread() {
                        // Stays 0 if every id is skipped as disabled, so even with
                        // startBookDownload the handler then gets 0 and hands on no book.
                        int lastBookID = 0;

                        @Override
                        public void run() {
                            System.out.println("booksIDHashSet size " + booksIDHashSet.size());
                            for (String bookID : booksIDHashSet) {
                                if (!AppConstants.bookIDGridItemDisable.contains(bookID)) {
                                    // Ids are parsed as ints so the last one can travel in
                                    // Message.what.
                                    lastBookID = Integer.parseInt(bookID);
                                    System.out.println("archiving book id" + bookID);

                                    final BookData bookData = tempExploreSearchData.get(bookID);


                                    // Paths ending in ".htm" and external resource products keep
                                    // their files and data.
                                    if (bookData.productLocalPath != null && !bookData.productLocalPath.endsWith(".htm") && !AppUtil.isExternalResourceProduct(bookData)) {
                                        AppUtil.deleteFile(bookData.productLocalPath);
                                        // Removes the sibling zip named after the parent folder,
                                        // e.g. "/files/books/123/content" gives
                                        // "/files/books/123.zip". A path without a '/' has no such zip.
                                        if (bookData.productLocalPath.lastIndexOf("/") >= 0) {
                                            AppUtil.deleteFile(bookData.productLocalPath.substring(0, bookData.productLocalPath.lastIndexOf("/")) + ".zip");
                                        }
                                        // Resets the book to a not-downloaded state: no path,
                                        // progress -1, not extracted, no pending version and no
                                        // forced update.
                                        bookData.productLocalPath = null;
                                        bookData.progress = -1;
                                        bookData.setProductExtracted("FALSE");
                                        bookData.newContentVersion = "";
                                        bookData.forceUpdate = "false";
                                        // The database write and the description screen update run
                                        // on their own thread; the reader data is cleared on the
                                        // UI thread and the audio and assessment data on this
                                        // worker.
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                DBConstants.dbHelper.updateProduct(bookData, false);


                                                if (ProductDescriptionActivity.activityOpen) {
                                                    ProductDescriptionActivity.bd = bookData;
                                                }

                                            }
                                        }.start();
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                NativeReaderDatabaseHandler.getInstance(getActivity()).clearData(bookData.bookID);
                                            }
                                        });
                                        AudioAnnotationsDBHandler.getInstance(getActivity()).clearData(bookData.mbProductID);
                                        AudioAnnotationsDBHandler.getInstance(getActivity()).clearTeacherAudioData(bookData.mbProductID);
                                        mreadOfflineDBHandler.deleteAssessmentsData(bookData.bookID);


                                    }
                                }
                            }
                            // Sends the last archived id only when startBookDownload is set;
                            // otherwise 0.
                            if (startBookDownload) {
                                archiveRefreshHandler.sendEmptyMessage(lastBookID);
                            } else {
                                archiveRefreshHandler.sendEmptyMessage(0);
                            }
                        }
                    }.start();
                } else {
                    archiveRefreshHandler.sendEmptyMessage(0);
                }
            } else {
                archiveRefreshHandler.sendEmptyMessage(0);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid's width changes with the new configuration, so the span count is worked out
        // again after layout.
        refreshView();
    }

    public void refreshView() {

        // The listener removes itself, so the span count is computed once per call from the width
        // after the next layout pass.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                exploreRcAdapter.notifyDataSetChanged();
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

	                int viewWidth = recyclerView.getMeasuredWidth();
                    LibraryRecyclerViewHolders holder = new LibraryRecyclerViewHolders(recyclerView);
	                int thumbnailWidth = holder.bookThumbnailImageView.getMeasuredWidth();
	                int thumbnailHeight = holder.bookThumbnailImageView.getMeasuredHeight();
	                AppLogs.e("new viewWidth" + thumbnailWidth);
	                AppLogs.e("new viewHeight" + thumbnailHeight);

	                float cardViewWidth = dpToPx(180);
	                AppLogs.e("new cardViewWidth" + cardViewWidth);
	                // Float division then floor, e.g. a width of 1080 px at density 2 gives cards
	                // of 360 px and 3 spans; a width under one card gives 0, which leaves the span
	                // count unchanged.
	                int newSpanCount = (int) Math.floor(viewWidth / cardViewWidth);
	                AppLogs.e("new span count" + newSpanCount);
	                if (newSpanCount > 0)
		                gridLayoutManager.setSpanCount(newSpanCount);
	                gridLayoutManager.requestLayout();
            }
        });

    }

    public static ProductManager getProdAccess() {
        // Returns null until onCreateView has run at least once.
        return prodAccess;
    }

    /**
     * Clears this tab's product data so a new view starts paging from empty. Views must be looked
     * up before refreshUIElements uses them.
     */
    public void init() {

        // For example at density 3 this is 540 px, which the layout manager uses to fit columns.
        mColumnWidth=dpToPx(180);
        AppLogs.e("cardViewWidth "+mColumnWidth);

        gridLayoutManager = new GridAutofitLayoutManager(getActivity(), mColumnWidth, mColumnHeight);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_library);
        noContentavailableTextview = (TextView) view.findViewById(R.id.no_content_available);
        relativeLayout_noData = (RelativeLayout) view.findViewById(R.id.relativeLayout_no_data);
        // Adapter changes do not change the RecyclerView's own size, so it can skip re-measuring
        // itself.
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(gridLayoutManager);

        mResourcesTabs=(LinearLayout)view.findViewById(R.id.view_resources_tabs);
        mClass=(ToggleButton) view.findViewById(R.id.button_class);
        mTeacher=(ToggleButton)view.findViewById(R.id.button_teacher);
        // Leaves room at the bottom for the bottom menu when it is visible.
        if (HomeActivity.visibleBottomMenu) {
            setMargins(recyclerView, 0, 0, 0, (int) getResources().getDimension(R.dimen.action_bar_size));

        } else {
            setMargins(recyclerView, 0, 0, 0, 0);

        }

        // Only the starting span count; the decoration re-reads it from the layout manager for
        // each item.
        int spanCount = gridLayoutManager.getSpanCount();
        AppLogs.e("spanCount " + spanCount);

        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_layout_margin);
        // true selects the decoration branch that also puts spacing on the outer edges.
        boolean includeEdge = true;

        // Each init adds the decoration to a freshly inflated RecyclerView, so decorations do not
        // pile up across views.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        separator = (View) view.findViewById(R.id.view_separator);

        mFilterButton = (RadioButton) view.findViewById(R.id.lib_bar_filter_btn);
	    mFilterButton.setOnClickListener(this);

        mTitleButton = (RadioButton) view.findViewById(R.id.lib_bar_sort_title);
        mThemeButton = (RadioButton) view.findViewById(R.id.lib_bar_sort_theme);
        mRecentButton = (RadioButton) view.findViewById(R.id.lib_bar_sort_time);
        // The title sort is shown as selected, but AppConstants.SORTING is not changed here.
        mTitleButton.setChecked(true);
        mTitleButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        mTitleButton.setOnClickListener(this);
        mThemeButton.setOnClickListener(this);
        mRecentButton.setOnClickListener(this);

        mRegularBar = (FrameLayout) view.findViewById(R.id.fl_sorting);
        mCustomBar = (FrameLayout) view.findViewById(R.id.fl_sorting_custom);

        libraryPresenter = new LibraryPresenter(this);

        // Clears the static data and paging state so a new view starts from offset 0 with an empty
        // grid.
        tempExploreSearchData.clear();
        favoriteViewIds.clear();
        offset = 0;
        totalDataToBeLoaded = 0;
        isLoading = false;

        // Needs separator, mFilterButton and both bars, which are looked up above.
        refreshUIElements();
    }

    /**
     * isRequestPending stays true until parseExploreSearchProductResponse or onServiceError runs, which blocks
     * overlapping page requests. Each page holds at most limit (15) items of the favourites sub-tab.
     */
    public void callExploreSearchProductService() {

            // Marks a request as in flight so loadMore sends no other until a callback clears it.
            isRequestPending = true;
            ExploreSearchProductRequest request = new ExploreSearchProductRequest();

            request.limit = limit;
            request.offset = offset;
            // Uses the current search text, so the favourites are filtered by whatever was typed
            // in the explore search.
            request.searchText = AppConstants.searchText;
            request.isDevice = true;
            request.searchTab = "EXPLORE";
            request.subTab = "favourite";
            request.userToken = PersistenceManager.getLoginDetails("token");

            // Service 41 with this fragment as listener; onServiceSuccess or onServiceError
            // follows.
            WebManager.getService(41, this).getData(request);

    }

    public void parseExploreSearchProductResponse(ExploreSearchProductResponse response) {


        AppLogs.e("home presenter called once and size" + ExploreSearchProductService.totalResponses.productDetail.size());
        // Products come from the static ExploreSearchProductService.totalResponses, while only
        // totalCount is read from the response parameter.
        for (int i = 0; i < ExploreSearchProductService.totalResponses.productDetail.size(); i++) {
            BookData productData = getExploreSearchDataFromResponse(ExploreSearchProductService.totalResponses, i);
            boolean isExternalResourceProduct = AppUtil.isExternalResourceProduct(productData);

            // Keeps a product only if its built download path starts with "http" or it is an
            // external resource; other products are neither stored nor shown.
            if ((productData.zipDownloadPath != null && productData.zipDownloadPath.startsWith("http")) || isExternalResourceProduct) {
                tempExploreSearchData.put(productData.bookID, productData);

                favoriteViewIds.add(productData.bookID);
            }
        }

        // Stops at the first assessment and sets the flag true; each earlier product sets it
        // false, e.g. types book, assessment, book give false then true, and an empty list leaves
        // the flag as it was.
        for (int i = 0; i < ExploreSearchProductService.totalResponses.productDetail.size(); i++) {
            BookData productData = getExploreSearchDataFromResponse(ExploreSearchProductService.totalResponses, i);
            if (productData.productType.equalsIgnoreCase("assessment")) {
                PersistenceManager.setAssessmentTypeProductAvailable(true);
                break;
            } else {
                PersistenceManager.setAssessmentTypeProductAvailable(false);
            }
        }

        // The server total that loadMore and onScrolled compare against.
        totalDataToBeLoaded = response.totalCount;
        // Clearing isRequestPending here lets loadMore send the next page request.
        isRequestPending = false;
        display();

    }

    public void display() {

        // The empty state is set before the adapter is created or notified.
        if (favoriteViewIds.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            relativeLayout_noData.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            relativeLayout_noData.setVisibility(View.GONE);
        }

        if (exploreRcAdapter == null) {
            // The adapter is created on the first response and shared through AppConstants; later
            // responses notify it, attaching it first to a recreated list.
            AppConstants.myFavoritesRecyclerViewAdapter = exploreRcAdapter = new MyFavoritesRecyclerViewAdapter(this, getActivity());
            recyclerView.setAdapter(exploreRcAdapter);
        } else {
            if (recyclerView.getAdapter() != exploreRcAdapter) {
                recyclerView.setAdapter(exploreRcAdapter);
            }
            exploreRcAdapter.notifyData();
        }
    }


    /**
     * Builds a BookData from product i of the response; i must be a valid index into
     * productDetail.
     */
    public static BookData getExploreSearchDataFromResponse(ExploreSearchProductResponse response, int i) {
        BookData bookData = new BookData();
        TenantManager.getInstance();
        // Portrait-only devices report "Android-phone", others "android", in the download URL
        // below.
        String deviceType = MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) ? "Android-phone" : "android";

        bookData.bookID = "" + response.productDetail.get(i).productId;

        bookData.productType = response.productDetail.get(i).productType;
        // Evaluated right after productType is set, so it can see only bookID and productType.
        boolean isExternalResourceProduct = AppUtil.isExternalResourceProduct(bookData);

        bookData.metaData = response.productDetail.get(i).renderMetadata;

        bookData.bookName = response.productDetail.get(i).title;

        bookData.contentAesKey = response.productDetail.get(i).contentAesKey;
        bookData.isbn10 = "";
        bookData.isbn13 = response.productDetail.get(i).isbn13;
        bookData.readingLevel = response.productDetail.get(i).readingLevel;
        bookData.gridThumbnailPath = response.productDetail.get(i).thumbnailImage.replaceAll("\\/", "/");

        bookData.listThumbnailPath = response.productDetail.get(i).cartImage.replaceAll("\\/", "/");
        if (response.productDetail.get(i).author != null) {
            bookData.authorName = response.productDetail.get(i).author;
        } else {
            bookData.authorName = "";
        }
        // lastModified is the time of parsing, not a value from the server.
        bookData.lastModified = Calendar.getInstance().getTime();

        //Setting raw content version
        bookData.contentVersion = response.productDetail.get(i).contentVersion;

        bookData.totalContent = response.productDetail.get(i).totalContent;

        bookData.ThumbnailVersion = "" + response.productDetail.get(i).thumbnailVersion;
        bookData.UDID = AppUtil.getDeviceUUID();

        AppLogs.e("@@@ App ID :" + (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null ? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : TenantManager.getInstance().getAppID()));

        // LTI_TOOL products get a launch URL that carries the login token and count as downloaded
        // and extracted, with nothing to fetch.
        if (bookData.productType.equals("LTI_TOOL")) {
            bookData.zipDownloadPath = MagicBoxApp.getAppInstance().getWebConstantInstance().URL_LTI_TOOL_LAUNCH + bookData.bookID + "&token=" + PersistenceManager.getLoginDetails("token");
            bookData.productLocalPath = "LTI_TOOL";
            bookData.isBookDownload = true;
            bookData.setProductExtracted("TRUE");
        } else {
            // Other products append product id, device type, device UUID, tenant name, app id and
            // version=1.1 as query parameters, e.g. path P and id 7 give
            // P?productid=7&devicetype=android&uuid=...
            bookData.zipDownloadPath = response.productDetail.get(i).downloadPath
                    + "?productid=" + bookData.bookID
                    + "&devicetype=" + deviceType
                    + "&uuid=" + AppUtil.getDeviceUUID()
                    + "&tenant=" + PersistenceManager.getUserLoginDetails("tenantName")
                    + "&appid=" + (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null ? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : TenantManager.getInstance().getAppID())
                    + "&version=1.1";
        }

        bookData.description = response.productDetail.get(i).description;

        bookData.abc = response.productDetail.get(i).listTagName;

        bookData.filterExploreArray = response.productDetail.get(i).filterList;

        // The V2 theme id wins when above 0, e.g. V2 5 and legacy 3 give 5, while V2 0 gives 3;
        // the theme version below follows the same rule.
        bookData.readerThemeId = (response.productDetail.get(i).readerThemeIdV2) > 0 ? response.productDetail.get(i).readerThemeIdV2 : response.productDetail.get(i).readerThemeId;

        bookData.readerThemeVersion = (response.productDetail.get(i).readerThemeV2Version) > 0 ? response.productDetail.get(i).readerThemeV2Version : response.productDetail.get(i).readerThemeVersion;

        bookData.launchToolId = "" + response.productDetail.get(i).launchToolId;

        bookData.launchToolType = response.productDetail.get(i).launchToolType;

        bookData.theme = response.productDetail.get(i).theme;

        // A blank or whitespace-only content version is stored as "no_version"; otherwise the raw
        // value is kept.
        if (bookData.contentVersion.trim().equals("")) {
            bookData.contentVersion = "no_version";
        } else {
            bookData.contentVersion = response.productDetail.get(i).contentVersion;
        }

        // The boolean is stored as 1 or 0, the values hideProductDownloadProgressBar checks
        // against 2.
        bookData.isAvlToTeachers = response.productDetail.get(i).isAvlToTeachers ? 1 : 0;

        // Stored as the string "true" or "false".
        bookData.forceUpdate = Boolean.toString(response.productDetail.get(i).forceUpdate);

        bookData.parent = "";
        bookData.isFavorite = response.productDetail.get(i).favourite + "";

        // External resources are marked downloaded and extracted with a placeholder local path, so
        // archiving and downloading treat them as present.
        if (isExternalResourceProduct) {
            bookData.productLocalPath = "'EXT_RESOURCE'".replace("'", "");
            bookData.isBookDownload = true;
            bookData.setProductExtracted("TRUE");
        }


        return bookData;
    }


    @Override
    public void refreshUIElements() {

        // Filters
	    if (TenantSettingsManager.getInstance().isFiltersVisible()) {
			separator.setVisibility(View.VISIBLE);
			mFilterButton.setVisibility(View.VISIBLE);
	    } else {
		    separator.setVisibility(View.GONE);
		    mFilterButton.setVisibility(View.GONE);
	    }

        // Sorts
	    if (TenantSettingsManager.getInstance().isCustomFilterVisible()) {
		    mCustomBar.setVisibility(View.VISIBLE);
		    mRegularBar.setVisibility(View.GONE);
		    // mCustomFilter is looked up only here, so it stays null when the custom bar is off.
		    mCustomFilter = (Button) view.findViewById(R.id.lib_bar_filter_btn_custom);
			mCustomFilter.setOnClickListener(this);
            dynamicTopBarElements();
        } else {
		    mRegularBar.setVisibility(View.VISIBLE);
		    mCustomBar.setVisibility(View.GONE);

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
	    }

    }

    /**
     * Builds one column per label, a button above a thin underline; "My Books" is always first and
     * the assigned and favourites labels depend on the tenant settings, giving one to three
     * buttons.
     */
    public void dynamicTopBarElements() {

        dynamicTopButtonsLinearLayout = (LinearLayout) view.findViewById(R.id.top_navigation_custom);
        // Removes earlier buttons so repeated calls do not add duplicates.
        dynamicTopButtonsLinearLayout.removeAllViews();


        bottomBarTexts.clear();
        bottomBarTexts.add("My Books"); // My Books will be available

        if(TenantSettingsManager.getInstance().isAssignedBooksVisible()) {
            bottomBarTexts.add("My Assigned Books");
        }

        if(TenantSettingsManager.getInstance().isFavoriteVisible()) {
            bottomBarTexts.add("My Favorites");
        }

        int noOfButtons = bottomBarTexts.size();
        dynamicTopBarButtons = new Button[noOfButtons];
        dynamicTopBarTextViews = new TextView[noOfButtons];

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < noOfButtons; i++) {


            /*
             * Linear layout containing underline view and button text holder
             */

            LinearLayout topMenuLinearLayout = new LinearLayout(getActivity());
            topMenuLinearLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams menuLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            menuLayoutParams.gravity = Gravity.BOTTOM;
            topMenuLinearLayout.setLayoutParams(menuLayoutParams);


            // New text view to draw underline
            dynamicTopBarTextViews[i] = new TextView(getActivity());
            // The underline is 5 pixels high, drawn with the tab indicator background.
            dynamicTopBarTextViews[i].setHeight(5);
            dynamicTopBarTextViews[i].setBackgroundResource(R.drawable.selected_tab_indicator_topbar);

            dynamicTopBarButtons[i] = new Button(getActivity());
            dynamicTopBarButtons[i].setText(bottomBarTexts.get(i));
            dynamicTopBarButtons[i].setTextColor(getResources().getColor(R.color.colorLibraryTopBarText));
            // The size is in sp, the default unit of setTextSize.
            dynamicTopBarButtons[i].setTextSize(16);
            dynamicTopBarButtons[i].setCompoundDrawablePadding(5);

            if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                // Horizontal padding in pixels: 40 on portrait-only devices, 20 otherwise.
                dynamicTopBarButtons[i].setPadding(40, 0, 40, 0);
            } else {
                dynamicTopBarButtons[i].setPadding(20, 0, 20, 0);
            }

            // A fully transparent background, so only the text, icon and underline show.
            dynamicTopBarButtons[i].setBackgroundColor(0x00000000);

            dynamicTopBarButtons[i].setOnClickListener(this);
            // The tag and icon are chosen from the label text.
            if (bottomBarTexts.get(i).equalsIgnoreCase("My Books")) {
                dynamicTopBarButtons[i].setTag("My Books");
                dynamicTopBarButtons[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_allbooks, 0, 0, 0);
            } else if (bottomBarTexts.get(i).equalsIgnoreCase("My Assigned Books")) {
                dynamicTopBarButtons[i].setTag("My Assigned Books");
                dynamicTopBarButtons[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_assigned, 0, 0, 0);
            } else if (bottomBarTexts.get(i).equalsIgnoreCase("My Favorites")) {
                dynamicTopBarButtons[i].setTag("My Favorites");
                dynamicTopBarButtons[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_myfav, 0, 0, 0);
            }

            dynamicTopBarButtons[i].setLayoutParams(buttonParams);
            topMenuLinearLayout.addView(dynamicTopBarButtons[i]);
            topMenuLinearLayout.addView(dynamicTopBarTextViews[i]);

            dynamicTopButtonsLinearLayout.addView(topMenuLinearLayout);

        }


        // With more than one button only the first underline is visible, e.g. three buttons give
        // visible, invisible, invisible; INVISIBLE keeps the space so the buttons stay aligned,
        // and a single button keeps its underline.
        if(dynamicTopBarButtons.length != 1) {
            for (int i=0 ; i< dynamicTopBarTextViews.length; i++) {
                if(i == 0) {
                    dynamicTopBarTextViews[i].setVisibility(View.VISIBLE);
                } else {
                    dynamicTopBarTextViews[i].setVisibility(View.INVISIBLE);
                }
            }
        }


    }


    /**
     * Converts using the logical density. For example, 180 dp at density 2 gives
     * round(180 * 2) = 360 px.
     */
    public int dpToPx(int dp) {
        // requireContext throws IllegalStateException when the fragment is not attached.
        return UIUtil.dpToPx(dp, requireContext());
    }

    @Override
    public void showError(String message) {

    }


    /**
     * On Service success
     *
     * @param masterResponse service response
     * @param id             unique id
     **/
    @Override
    public void onServiceSuccess(MasterResponse masterResponse, int id) {


        // The response is cast without checking the service id, so only responses of this type may
        // reach this listener.
        parseExploreSearchProductResponse((ExploreSearchProductResponse) masterResponse);

    }

    /**
     * Functionality on service begin
     *
     * @param id unique id
     **/
    @Override
    public void onServiceBegin(int id) {

    }

    /**
     * Functionality on service Error
     *
     * @param errorMessage error message
     * @param id           unique id
     * @param errorCode    errorCode
     **/
    @Override
    public void onServiceError(String errorMessage, int id, int errorCode) {
        // Clears only the pending flag, so a later scroll can send another request; offset and the
        // held data are unchanged.
        isRequestPending = false;
    }

    /**
     * Functionality on validation error
     *
     * @param validationErrors validation string array
     * @param id               unique id
     **/
    @Override
    public void onValidationError(ValidationError[] validationErrors, int id) {

    }


    private void setMargins(View view, int left, int top, int right, int bottom) {
        // Only margin-capable layout params are changed; requestLayout applies the new margins.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Spreads a fixed spacing over the cells of each row so every gap between columns has the same
     * width.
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
            int position = parent.getChildAdapterPosition(view); // item position
            // Re-read for each item so a span count changed by refreshView applies at once.
            spanCount = gridLayoutManager.getSpanCount();
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spacing 12 and 3 spans, columns get left/right offsets 12/4, 8/8 and 4/12,
                // so every inner gap is 4 + 8 = 12 and both outer edges are 12.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // The first row gets top spacing, but the item at layout position 0 is then set
                // back to 0.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }

                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = 0;
                }

                // Every item gets bottom spacing, which also separates the rows.
                outRect.bottom = spacing; // item bottom
            } else {

                // Without edges, spacing 12 and 3 spans give left/right 0/8, 4/4 and 8/0, so the
                // inner gaps are 12 and the outer edges 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Only rows after the first get top spacing in this mode.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
