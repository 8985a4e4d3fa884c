package com.telraria.magicbox.explore.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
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
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.ExploreSearchProductResponse;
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
import com.telraria.magicbox.explore.adapters.ExploreRecyclerViewAdapter;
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

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ExploreFragment extends Fragment implements BottomNavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, LibraryContract.View, WebServiceListener {
    /**
     * Argument key under which newInstance stores the column count and onCreate reads it back into
     * mColumnCount.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    /**
     * Static, so progress callbacks and other screens reach the list of the most recently created
     * view. init assigns it again on every onCreateView.
     */
    public static RecyclerView recyclerView;
    public int totalLoadedItemCount;
    public ExploreRecyclerViewAdapter exploreRcAdapter;
    private int mColumnWidth = 400;
    private int mColumnHeight = 600;
    /**
     * Grid manager built in init with a 180 dp column width. refreshView changes its span count,
     * and GridSpacingItemDecoration reads that span count on every layout.
     */
    public GridAutofitLayoutManager gridLayoutManager;
    public int firstVisibleItem, lastVisibleItem;
    public int previousTotal = 0;
    public int visibleThreshold = 5;
    /**
     * offset and limit go into every request body. The next page starts at offset + limit, so with
     * limit 25 the second page asks for offset 25 and the third for 50. totalDataToBeLoaded holds
     * the server's totalCount and tells the scroll listener whether more pages remain.
     */
    public int next = 0, totalDataToBeLoaded = 0, offset = 0, limit = 25;
    /**
     * The scroll listener raises isLoading when the last loaded product is on screen and more
     * remain, and loadMore lowers it after asking for a page. isRequestPending is true from the
     * moment a request is queued until its reply is handled, and it blocks every other request
     * meanwhile.
     */
    private boolean isLoading = false, isRequestPending = false;
    /**
     * Loader shown while a request runs, or null when none is shown. showProgress creates one only
     * when this is empty, and hideProgress dismisses it and sets it back to null.
     */
    private LoaderAnimation dialog = null;
    public static RadioButton mTitleButton;
    public static RadioButton mRecentButton;
    public static RadioButton mFilterButton;
    public static RadioButton mThemeButton;
    private TextView noContentavailableTextview;
    public static Button mRetry;
    public static LinearLayout mResourcesTabs;
    public static ToggleButton mClass, mTeacher;
    private View view;
    public static Button mCustomFilter;
    private RelativeLayout relativeLayout_loadMore;

    public static RelativeLayout relativeLayout_noData;
    public ArrayList<String> bottomBarTexts = new ArrayList<>();
    public FrameLayout mRegularBar;
    public FrameLayout mCustomBar;
    /**
     * Indicator strips, one per top-bar tab and in the same order as dynamicTopBarButtons. Only
     * the selected tab's strip is visible.
     */
    public static TextView[] dynamicTopBarTextViews;
    public LinearLayout dynamicTopButtonsLinearLayout;
    public static Button[] dynamicTopBarButtons;
    /**
     * Index of the selected top-bar tab. The All Books handler sets 0 and My Favorites sets 1, and
     * dynamicTopBarElements shows that tab's indicator when it rebuilds the bar.
     */
    public int top_bar_selected = 0;
    private LibraryPresenter libraryPresenter;
    /**
     * Set by newInstance and again by init, so it refers to the last instance that was created or
     * given a view.
     */
    public static ExploreFragment fragment;
    private View separator;
    /**
     * Static product manager, rebuilt on each onCreateView. archiveRefreshHandler,
     * onActivityResult and getProdAccess use it, so it is null before the first view exists.
     */
    public static ProductManager prodAccess;
    private AppUtil launchpadUtils;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    private SharedPreferences.OnSharedPreferenceChangeListener listener;
    /**
     * Last download progress that updateProductDownloadProgress wrote to the database. One value
     * is kept for all books, and a write happens only when the new progress differs from it.
     */
    private int previous;
    /**
     * Time of the last accepted top-bar tap, taken from SystemClock.elapsedRealtime. Both tab
     * handlers share it, so any tab tap within 1000 ms of the previous one is ignored.
     */
    public static long mLastClickTime = 0;
    // Products parsed from the explore search responses, keyed by book id.
    public static HashMap<String, BookData> tempExploreSearchData = new HashMap<String, BookData>();

    // Resets the selection after archiving and, when a book id is given, starts accessing that product.
    Handler archiveRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Runs on the looper of the thread that created the fragment. Selection mode is turned
            // off and the selected ids are dropped, whatever the message holds.
            AppConstants.isSelectionMode = false;
            AppConstants.selectionLinkedHashSet.clear();
            // message.what carries a book id as an int, or 0 when no product is to be opened. For
            // example, archiveSelectedBooks ending on id "57" sends 57, which is looked up again
            // as the key "57".
            if (message.what != 0) {
                BookData bookData = AppConstants.exploreSearchDataDictionary.get(String.valueOf(message.what));
                prodAccess.productAccessedFor(bookData, -1, false, null, null);
                // When the product description screen is open, it is given the updated record, so
                // it works on the same data as the grid.
                if (ProductDescriptionActivity.activityOpen) {
                    ProductDescriptionActivity.bd = bookData;
                }
            }
            // refreshAdapter posts the grid refresh to the UI thread and updates the filter label
            // and the bottom margin.
            refreshAdapter();
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ExploreFragment() {
    }

    /**
     * Builds the fragment with the column count in its arguments and keeps it in the static
     * fragment field.
     */
    public static ExploreFragment newInstance(int columnCount) {
        fragment = new ExploreFragment();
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
        // The instance is kept across configuration changes, so fields like offset and isRequestPending
        // survive a rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_library_list, container, false);
        // init must run first. It finds the list and the resource toggles used below, and it
        // builds the grid manager that the scroll listener reads.
        init();
        launchpadUtils = AppUtil.getAppUtilInstance(getActivity());
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext);
        prodAccess = new ProductManager(this, DBConstants.dbHelper, launchpadUtils, mreadOfflineDBHandler);

        // AppConstants.RESOURCE picks which of the two resource toggles starts styled as active: 0
        // for class, 2 for teacher. Any other value leaves both as the layout draws them.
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

        // Choosing the class toggle unchecks the teacher one and swaps their styles. It then
        // records RESOURCE 0, sets resourcesTab and calls refreshAdapterAgain. The teacher handler
        // below mirrors this with RESOURCE 2.
        mClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        mTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // A touch on the list hides the keyboard and closes the search view when it is open with
        // no text; otherwise it only drops the search view's focus. Returning false lets the list
        // still handle the touch, so scrolling works as usual.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                UIUtil.hideSoftKeyboard(ExploreFragment.this.view);
                if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                    HomeActivity.searchView.closeSearch();
                } else {
                    HomeActivity.searchView.setFocusableInTouchMode(false);
                    HomeActivity.searchView.clearFocus();
                }
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                AppLogs.d("PRAVEEN", "onScrollStateChanged");
            }

            @Override
            public void onScrolled(RecyclerView recyclerView,
                                   int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging check: when the last visible position is the last loaded product, more
                // pages remain if totalCount is larger than the number held. For example, 25
                // products held, last visible position 24 and a total of 60 make isLoading true,
                // and loadMore then asks for the page at offset 25.
                totalLoadedItemCount = gridLayoutManager.getItemCount();
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                AppLogs.d("PRAVEEN", "onScrolled Last Visible Count :" + lastVisibleItem);
                if (!isLoading) {
                    if (AppConstants.exploreSearchDataDictionary.size() == lastVisibleItem + 1) {
                        isLoading = totalDataToBeLoaded > AppConstants.exploreSearchDataDictionary.size();
                    }
                }

                // While isLoading is true, every scroll event calls loadMore, which lowers the
                // flag again after a page has been asked for.
                if (isLoading) {
                    loadMore();
                }
            }
        });

        // The shared collections are emptied before the first page is requested, so products from
        // an earlier view or tab do not mix with the new reply. showProgress puts up the loader,
        // which display or a failed reply takes down.
        AppConstants.exploreSearchDataDictionary.clear();
        AppConstants.exploreViewIds.clear();
        tempExploreSearchData.clear();
        recyclerView.removeAllViews();
        showProgress();

        callExploreSearchProductService();

        return view;
    }

    /**
     * Shows the bottom load-more bar and asks for the next page. When dialog is empty, a loader
     * object is made here without being shown; while it exists, showProgress makes no new one
     * until hideProgress clears it.
     */
    public void loadMore() {
        if (dialog == null) {
            dialog = new LoaderAnimation(getActivity(), "");
        }
        relativeLayout_loadMore.setVisibility(View.VISIBLE);
        // When every product counted by the server is already held, no request is sent.
        if (AppConstants.exploreSearchDataDictionary.size() < totalDataToBeLoaded) {
            /**
             * One scroll loads one more page of products.
             * If a request is already loading, no other one is sent.
             */
            if (!isRequestPending) {
                // offset rises only when a request is actually sent, so a scroll during a pending
                // request does not skip a page. For example, offset 25 becomes 50 for the third
                // page.
                offset += limit;
                AppLogs.e("offset " + offset);
                callExploreSearchProductService();
            }
            isLoading = false;
        } else {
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

    /**
     * Accepts every navigation selection without acting on it.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();
        return true;
    }

    /**
     * Each return to the screen shows either the list or the no-data panel, depending on whether
     * any product ids are held.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != AppConstants.exploreViewIds && AppConstants.exploreViewIds.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            relativeLayout_noData.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            relativeLayout_noData.setVisibility(View.GONE);
        }
    }

    /**
     * resultCode 2 is tested before any requestCode, so it clears the filters whatever screen
     * returned it. After that, requestCode 101 and 102 close the time tracking of a launched
     * product, and requestCode 2 with RESULT_OK applies new filters.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 2) {
            // Clears applied filters everywhere they are kept: both in-memory lists, the persisted
            // filter data and the applied count. It also resets the custom filter label to its
            // plain text.
            AppConstants.selectedFiltersList.clear();
            FilterListActivity.selectedFiltersList.clear();
            PersistenceManager.clearUserProductFilterData();
            DBConstants.dbHelper.getFilterQueryString();
            PersistenceManager.setAppliedFilters(0);
            AppConstants.appliedFilters = 0;
            if (mCustomFilter != null)
                mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter));
            // The default title is restored, and entry 0 of displayMainDataMap is replaced only
            // when the map already holds something.
            AppConstants.showTitle = AppConstants.defaultTitle;
            if (AppConstants.displayMainDataMap.size() > 0) {
                AppConstants.displayMainDataMap.put(0, AppConstants.showTitle);
            }
            refreshAdapter();
            // appliedFilters was set to 0 above, so the filter list data is rebuilt here each time
            // this branch runs.
            if (AppConstants.appliedFilters == 0) {
                HomeActivity.initializeFilterListData();
            }
            mFilterButton.setChecked(false);
            mFilterButton.setTextColor(getResources().getColor(R.color.color_black_bottom));
            // Devices not limited to portrait also swap the filter button's icon back to its plain
            // selector.
            if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                mFilterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_filter_selector, 0, 0, 0);
            }

            /**
             * Filter data will be load from zero offset. again it should be assigned to zero because it holds
             * the previous filter data offset.
             */
            searchFromFirstPage();
            AppConstants.IS_FILTER_SYNC = false;
        } else if (requestCode == 101) {
            // Returning from requestCode 101 ends the time tracking of the product and clears
            // simulationLaunched.
            prodAccess.updateTimeTakenOnProduct(false);
            AppUtil.getAppUtilInstance(getActivity()).simulationLaunched = false;
        } else if (resultCode != Activity.RESULT_CANCELED && requestCode == 102) {
            if (resultCode == 1000) {
                UIUtil.showAlertDialog(getActivity(), -1, getString(R.string.app_name),
                        getString(R.string.no_supported_program), null, null, null, null, null, getString(R.string.text_ok), false);
            }
        } else if (requestCode == 102) {
            prodAccess.updateTimeTakenOnProduct(false);
            AppUtil.getAppUtilInstance(getActivity()).simulationLaunched = false;
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2) {

            // Filters were applied. The custom filter button, when shown, gives the count, for
            // example "(3)", and the list is then emptied and reloaded from offset 0.
            if (mCustomFilter != null) {
                if (AppConstants.appliedFilters > 0) {
                    mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter) + " (" + AppConstants.appliedFilters + ")");
                } else {
                    mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter));
                }
            }
            // Sorts with the current mode, rebuilds exploreViewIds from the key set of
            // exploreSearchDataDictionary and sorts again. The visibility below is chosen from
            // these ids; searchFromFirstPage then empties everything, and the reply's display
            // decides visibility again.
            SortingUtils.sortBooks(AppConstants.SORTING);

            AppConstants.exploreViewIds = getDisplayProductIds();
            SortingUtils.sortBooks(AppConstants.SORTING);

            if (AppConstants.exploreViewIds.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                relativeLayout_noData.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                relativeLayout_noData.setVisibility(View.GONE);
            }
            refreshAdapter();
            // After filters are applied, the filter button is shown as checked, with the primary
            // colour and, on devices not limited to portrait, the selected icon.
            mFilterButton.setChecked(true);
            mFilterButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            if (!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                mFilterButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_icon_filter_selected, 0, 0, 0);
            }
            /**
             * Filter data will be load from zero offset. again it should be assigned to zero because it holds
             * the previous filter data offset.
             */
            searchFromFirstPage();
            AppConstants.IS_FILTER_SYNC = false;
        }
    }

    /**
     * Copies the current keys of exploreSearchDataDictionary into a new list, so later changes to
     * the map do not touch it. The order is whatever the map's key set gives.
     */
    public ArrayList<String> getDisplayProductIds() {
        Set s = AppConstants.exploreSearchDataDictionary.keySet();
        return new ArrayList<String>(s);
    }

    /**
     * Two dispatches run for each click. The id switch handles the filter and sort buttons found
     * in init. The tag switch handles the tab buttons made by dynamicTopBarElements, whose tags
     * are "All Books" and "My Favorites".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lib_bar_filter_btn:
                // Request code 2 brings the filter screen's result back to onActivityResult. The
                // custom filter button below uses the same code, with an extra that marks the
                // explore screen.
                startActivityForResult(new Intent(getActivity(), FilterListActivity.class), 2);
                break;

            case R.id.lib_bar_sort_title:
                mTitleButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                mThemeButton.setTextColor(getResources().getColor(R.color.black));
                mRecentButton.setTextColor(getResources().getColor(R.color.black));
                // SORTING is read by toJSon, so after the local sort, searchFromFirstPage fetches
                // page one again in the new order.
                AppConstants.SORTING = SortingUtils.SORT_BY_TITLE;
                SortingUtils.sortBooks(SortingUtils.SORT_BY_TITLE);
                searchFromFirstPage();
                break;
            case R.id.lib_bar_sort_theme:
                mTitleButton.setTextColor(getResources().getColor(R.color.black));
                mRecentButton.setTextColor(getResources().getColor(R.color.black));
                mThemeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                AppConstants.SORTING = SortingUtils.SORT_BY_THEME;
                SortingUtils.sortBooks(SortingUtils.SORT_BY_THEME);
                searchFromFirstPage();
                break;
            case R.id.lib_bar_sort_time:
                mTitleButton.setTextColor(getResources().getColor(R.color.black));
                mThemeButton.setTextColor(getResources().getColor(R.color.black));
                mRecentButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                AppConstants.SORTING = SortingUtils.SORT_BY_RECENT;
                SortingUtils.sortBooks(SortingUtils.SORT_BY_RECENT);
                searchFromFirstPage();
                break;
            case R.id.lib_bar_filter_btn_custom:
                Intent intent = new Intent(getActivity(), FilterListActivity.class);
                intent.putExtra("fragment", "Explore");
                startActivityForResult(intent, 2);
                break;
        }
        if (v.getTag() != null) {
            switch ((String) v.getTag()) {
                // Two taps within 1000 ms, for example at 5000 ms and 5600 ms, keep only the
                // first. The time is recorded before the network check, so an offline tap also
                // starts a new window.
                case "All Books":
                    // preventing double, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    top_bar_selected = 0;
                    // Offline, the tab still becomes the selected one and shows its indicator, but
                    // the list is hidden behind the no-connection message and no request is sent.
                    if (!AppUtil.isInternetAvailableOnDevice()) {
                        AppConstants.TEXT_SUB_TAB_EXPLORE = "All";
                        for (int index = 0; index < dynamicTopBarTextViews.length; index++) {
                            if (index == 0) {
                                dynamicTopBarTextViews[index].setVisibility(View.VISIBLE);
                            } else {
                                dynamicTopBarTextViews[index].setVisibility(View.INVISIBLE);
                            }
                        }
                        recyclerView.setVisibility(View.GONE);
                        relativeLayout_noData.setVisibility(View.VISIBLE);
                        noContentavailableTextview.setText(Html.fromHtml("<p style='text-align:center;'>Unable to access the contents.<br/>Please check your internet connection and try again.</p>"));
                        return;
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    // The comparison ignores case, so the "all" set in init already counts as the
                    // All tab and does not reload, unless the no-data panel is showing.
                    if (!AppConstants.TEXT_SUB_TAB_EXPLORE.equalsIgnoreCase("All") || relativeLayout_noData.getVisibility() == View.VISIBLE) {
                        // Switching to this tab resets paging to offset 0 and limit 25 and empties
                        // every product collection before the first page of the All subtab is
                        // requested.
                        AppConstants.TEXT_SUB_TAB_EXPLORE = "All";
                        showProgress();
                        offset = 0;
                        limit = 25;
                        AppConstants.exploreSearchDataDictionary.clear();
                        AppConstants.exploreViewIds.clear();
                        tempExploreSearchData.clear();
                        recyclerView.removeAllViews();
                        for (int index = 0; index < dynamicTopBarTextViews.length; index++) {
                            if (index == 0) {
                                dynamicTopBarTextViews[index].setVisibility(View.VISIBLE);
                            } else {
                                dynamicTopBarTextViews[index].setVisibility(View.INVISIBLE);
                            }
                        }
                        callExploreSearchProductService();
                    } else {
                        // Tapping the tab that is already showing results keeps them and only
                        // makes the list visible.
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    break;
                case "My Favorites":
                    // preventing double, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    // Same flow as All Books, with subtab "favourite" and indicator index 1. There
                    // is no else branch, so a repeated tap leaves the view as it is.
                    top_bar_selected = 1;
                    if (!AppUtil.isInternetAvailableOnDevice()) {
                        AppConstants.TEXT_SUB_TAB_EXPLORE = "favourite";
                        for (int index = 0; index < dynamicTopBarTextViews.length; index++) {
                            if (index == 1) {
                                dynamicTopBarTextViews[index].setVisibility(View.VISIBLE);
                            } else {
                                dynamicTopBarTextViews[index].setVisibility(View.INVISIBLE);
                            }
                        }
                        recyclerView.setVisibility(View.GONE);
                        relativeLayout_noData.setVisibility(View.VISIBLE);
                        noContentavailableTextview.setText(Html.fromHtml("<p style='text-align:center;'>Unable to access the contents.<br/>Please check your internet connection and try again.</p>"));
                        return;
                    }
                    if (!AppConstants.TEXT_SUB_TAB_EXPLORE.equalsIgnoreCase("favourite") || relativeLayout_noData.getVisibility() == View.VISIBLE) {
                        AppConstants.TEXT_SUB_TAB_EXPLORE = "favourite";
                        offset = 0;
                        showProgress();
                        limit = 25;
                        AppConstants.exploreSearchDataDictionary.clear();
                        AppConstants.exploreViewIds.clear();
                        tempExploreSearchData.clear();
                        recyclerView.removeAllViews();
                        for (int index = 0; index < dynamicTopBarTextViews.length; index++) {
                            if (index == 1) {
                                dynamicTopBarTextViews[index].setVisibility(View.VISIBLE);
                            } else {
                                dynamicTopBarTextViews[index].setVisibility(View.INVISIBLE);
                            }
                        }
                        callExploreSearchProductService();
                    }
                    break;
            }
        }
    }

    /**
     * Empties the list and sends the search again from the first page, so the server's reply
     * comes with the filters applied and in the order of AppConstants.SORTING (see toJSon).
     */
    private void searchFromFirstPage() {
        AppConstants.exploreSearchDataDictionary.clear();
        AppConstants.exploreViewIds.clear();
        tempExploreSearchData.clear();
        recyclerView.removeAllViews();
        offset = 0;
        callExploreSearchProductService();
    }

    /**
     * Shows a non-cancelable loader only when none exists, so repeated calls while a request runs
     * show a single one.
     */
    public void showProgress() {
        if (AppUtil.isObjectEmpty(dialog)) {
            dialog = new LoaderAnimation(getActivity(), "");
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * Also hides the load-more bar, so the end of any request clears both loading cues. Both null
     * checks allow calling this when nothing is shown.
     */
    public void hideProgress() {

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (relativeLayout_loadMore != null) {
            relativeLayout_loadMore.setVisibility(View.GONE);
        }
    }


    /**
     * The adapter notice runs on the UI thread through runOnUiThread, while the label and margin
     * work below runs on the calling thread. When the fragment has no activity, only that second
     * part runs. With no product ids, the no-content text is made visible instead of notifying the
     * adapter.
     */
    public synchronized void refreshAdapter() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLogs.e("called in explore with altest size " + AppConstants.exploreViewIds.size());
                        if (AppConstants.exploreViewIds.size() > 0) {
                            exploreRcAdapter.notifyData();
                        } else {
                            noContentavailableTextview.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if (mCustomFilter != null) {
            if (AppConstants.appliedFilters > 0) {
                mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter) + " (" + AppConstants.appliedFilters + ")");
            } else {
                mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter));
            }
        }
        // The list's params are taken as LinearLayout params. The bottom margin equals the action
        // bar size while the bottom menu is visible and 0 otherwise. Any failure, such as a
        // different params type or no activity, is only printed.
        try {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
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

    /**
     * Contract methods this view leaves empty: reloading again, dialog messages and presenter
     * errors do nothing here.
     */
    @Override
    public void refreshAdapterAgain() {
    }

    @Override
    public void showDialogMessage(int dialogId, int msg) {

    }

    @Override
    public void showError(String error) {

    }

    /**
     * Called with string values under "BookID", "Progress" and "totalSize"; a missing "Progress"
     * or the text "null" means there is no new value. If the book is not among the search results,
     * or a number cannot be parsed, the method returns before touching the database or the row.
     * totalSize is read after progress is stored, so a bad totalSize leaves the new progress in
     * memory only.
     */
    @Override
    public void updateProductDownloadProgress(HashMap<String, String> progressMap) {
        String BookID = progressMap.get("BookID");

        final BookData bookData = AppConstants.exploreSearchDataDictionary.get(BookID);
        try {
            if (progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")) {
                bookData.progress = Integer.parseInt(progressMap.get("Progress"));

                bookData.totalSize = Integer.parseInt(progressMap.get("totalSize"));
                ProductDescriptionActivity.updatedValue = Integer.parseInt(progressMap.get("Progress"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // The database is written on a background thread only when progress changed. For
            // example, 35 then 40 writes once for 40, and a second 40 writes nothing. previous is
            // one value for all books, so alternating updates for two books each count as changes.
            if(previous != bookData.progress){
                new Thread(){
                    @Override
                    public void run() {
                        // The search's copy keeps the device state (the local path the finished download
                        // wrote) that the library's copy holds.
                        DBConstants.dbHelper.updateProduct(bookData, true);
                    }
                }.start();
            }
            previous = bookData.progress;

            // Only rows on screen have a view holder. Its position is the id's index in
            // exploreViewIds, and a null holder means the row is not shown, so only the record was
            // updated.
            if (AppConstants.exploreViewIds.contains(BookID)) {
                LibraryRecyclerViewHolders viewHolder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.exploreViewIds.indexOf(BookID));
                if (viewHolder != null) {
                    if (progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")) {
                        // A progress of 0 or below shows "0%", while the bar gets the raw value.
                        if (bookData.progress > 0) {
                            viewHolder.progressTextView.setText(bookData.progress + "%");
                        } else {
                            viewHolder.progressTextView.setText("0%");
                        }
                        viewHolder.mProgressBar.setProgress(bookData.progress);
                        ProductDescriptionActivity.updatedValue = bookData.progress;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Theme download progress differs from product progress: it runs on the UI thread, updates
     * only the in-memory progress and the row, and writes nothing to the database. getActivity
     * must not be null when this is called.
     */
    public void updateThemeDownloadProgress(final HashMap<String, String> progressMap) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLogs.e("coming here again and again");
                String BookID = progressMap.get("BookID");

                final BookData bookData = AppConstants.exploreSearchDataDictionary.get(BookID);
                try {
                    if (progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")) {
                        bookData.progress = Integer.parseInt(progressMap.get("Progress"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    if (AppConstants.exploreViewIds.contains(BookID)) {
                        LibraryRecyclerViewHolders viewHolder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.exploreViewIds.indexOf(BookID));
                        if (viewHolder != null) {
                            if (progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")) {
                                if (bookData.progress > 0) {
                                    viewHolder.progressTextView.setText(bookData.progress + "%");
                                } else {
                                    viewHolder.progressTextView.setText("0%");
                                }
                                viewHolder.mProgressBar.setProgress(bookData.progress);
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
     * Switches a row to downloading: cancel icon, update frame hidden, and the thumbnail progress
     * layout, bar and percentage shown. Any failure, such as an id with no record, is only
     * printed.
     */
    public void showProductDownloadProgressBar(final String BookID) {
        try {
            BookData bookData = AppConstants.exploreSearchDataDictionary.get(BookID);
            if (AppConstants.exploreViewIds.contains(BookID)) {
                LibraryRecyclerViewHolders viewHolder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.exploreViewIds.indexOf(BookID));
                if (viewHolder != null) {
                    viewHolder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                    viewHolder.mUpdateFrameLayout.setVisibility(View.GONE);
                    viewHolder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                    viewHolder.mProgressBar.setVisibility(View.VISIBLE);
                    viewHolder.progressTextView.setVisibility(View.VISIBLE);
                    viewHolder.mProgressBar.setProgress(bookData.progress);
                    // A progress of 0 shows "0%" from the first branch. A negative one, such as
                    // the -1 set when a book is archived, also shows "0%".
                    if (bookData.progress >= 0) {
                        viewHolder.progressTextView.setText(bookData.progress + "%");
                    } else {
                        viewHolder.progressTextView.setText("0%");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the downloading look of a row. When the download has finished, the progress views are
     * hidden; unless isAvlToTeachers is 2, the row and ProductDescriptionActivity then switch to
     * the extracting state, with an animated dot view.
     */
    public void hideProductDownloadProgressBar(String BookID, boolean isDownloadFinished) {
        BookData bookData = AppConstants.exploreSearchDataDictionary.get(BookID);
        if (AppConstants.exploreViewIds.contains(BookID)) {
            LibraryRecyclerViewHolders viewHolder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.exploreViewIds.indexOf(BookID));
            if (viewHolder != null) {
                // The download icon and bar are restored first. A finished download then replaces
                // them in the block below.
                viewHolder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_download_normal, getResources()));
                viewHolder.mProgressBar.setVisibility(View.VISIBLE);
                viewHolder.mProgressBar.setProgress(bookData.progress);
                if (bookData.progress > 0) {
                    viewHolder.progressTextView.setText(bookData.progress + "%");
                } else {
                    viewHolder.progressTextView.setText("0%");
                }
                if (isDownloadFinished) {
                    viewHolder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                    viewHolder.mProgressBar.setVisibility(View.GONE);
                    viewHolder.bookThumbnailLayout.setVisibility(View.GONE);
                    viewHolder.progressTextView.setVisibility(View.GONE);
                    if (bookData.isAvlToTeachers == 2) {
                        return;
                    }
                    // Downloaded content is now being extracted.
                    ProductDescriptionActivity.isExtractingText = true;
                    viewHolder.mProcessingFrameLayout.setVisibility(View.VISIBLE);
                    viewHolder.processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_extracting));
                    viewHolder.dotView.startAnimation();
                }
            }
        }
    }

    /**
     * Moves an on-screen row from extracting to finalizing. Both description-screen flags change
     * together, the processing text changes, and the dots start only when dotView reports it is
     * not stopped. Off-screen rows and the flags are left as they are.
     */
    public void showProductDownloadProgressBarAndViewProduct(final BookData bookData) {
        if (AppConstants.exploreViewIds.contains(bookData.bookID)) {
            LibraryRecyclerViewHolders viewHolder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.exploreViewIds.indexOf(bookData.bookID));

            if (viewHolder != null) {
                viewHolder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                ProductDescriptionActivity.isExtractingText = false;
                ProductDescriptionActivity.isFinalizingText = true;
                viewHolder.mProcessingFrameLayout.setVisibility(View.VISIBLE);
                viewHolder.processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_finalizing));
                if (!viewHolder.dotView.isStop()) {
                    viewHolder.dotView.startAnimation();
                }
            }
        }
    }

    /**
     * Called with the finished record. Products whose id is not in exploreViewIds are ignored
     * entirely.
     */
    public void hideProductDownloadProgressBarAndViewProduct(final BookData bookData) {
        if (AppConstants.exploreViewIds.contains(bookData.bookID)) {
            // The list takes the finished record (read back from the database), so its row and
            // later taps see the product on the device.
            AppConstants.exploreSearchDataDictionary.put(bookData.bookID, bookData);
            tempExploreSearchData.put(bookData.bookID, bookData);
            LibraryRecyclerViewHolders viewHolder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(AppConstants.exploreViewIds.indexOf(bookData.bookID));
            if (viewHolder != null) {
                // An extracted product gets the archive icon, is removed from
                // bookIDGridItemDisable and loses its processing overlay. A product not yet
                // extracted keeps the cancel icon and is added to that set. archiveSelectedBooks
                // skips ids in the set.
                if (bookData.isProductExtracted()) {
                    ProductDescriptionActivity.isFinalizingText = false;
                    ProductDescriptionActivity.themeDownloaded = true;
                    viewHolder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_archive_normal, getResources()));
                    AppConstants.bookIDGridItemDisable.remove(bookData.bookID);
                    viewHolder.mProcessingFrameLayout.setVisibility(View.GONE);
                    viewHolder.dotView.clearAnimation();
                } else {
                    viewHolder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal, getResources()));
                    AppConstants.bookIDGridItemDisable.add(bookData.bookID);
                }
            } else {
                // For rows off screen, bookIDGridItemDisable is still kept in step with the
                // extracted state, so the set is right even without a visible row.
                if (!bookData.isProductExtracted()) {
                    AppConstants.bookIDGridItemDisable.add(bookData.bookID);
                } else {
                    AppConstants.bookIDGridItemDisable.remove(bookData.bookID);
                }
            }
        }
    }

    /**
     * Archives selected products. A null set does nothing at all, not even a handler message, and
     * an empty set or one with no local content only sends message 0. The caller's set is changed,
     * because ids without a local path are removed from it. Each id must have a record in
     * exploreSearchDataDictionary.
     */
    public void archiveSelectedBooks(final LinkedHashSet<String> booksIDHashSet, final boolean startBookDownload) {
        if (booksIDHashSet != null) {
            if (booksIDHashSet.size() > 0) {
                // Only books with local content can be archived.
                for (String bookID : new LinkedHashSet<>(booksIDHashSet)) {
                    // The loop walks a copy, so ids can be removed from the original set without a
                    // ConcurrentModificationException.
                    if (AppConstants.exploreSearchDataDictionary.get(bookID).productLocalPath == null) {
                        booksIDHashSet.remove(bookID);
                    }
                }
                if (booksIDHashSet.size() > 0) {
                    // The deletions run on a background thread and end with one message to
                    // archiveRefreshHandler. Ids in bookIDGridItemDisable are skipped, and
                    // lastBookID holds the last id processed. For example, {"12", "34"} with
                    // startBookDownload true sends 34, so the handler opens product 34 after
                    // archiving.
                    new Thread() {
                        @Override
                        public void run() {
                            System.out.println("booksIDHashSet size " + booksIDHashSet.size());
                            int lastBookID = 0;
                            for (String bookID : booksIDHashSet) {
                                if (AppConstants.bookIDGridItemDisable.contains(bookID)) {
                                    continue;
                                }
                                lastBookID = Integer.parseInt(bookID);
                                System.out.println("archiving book id" + bookID);
                                final BookData bookData = AppConstants.exploreSearchDataDictionary.get(bookID);
                                // Files are deleted only for content on the device: .htm paths and
                                // external resources keep their files. Every processed id still
                                // has its user extra data saved below.
                                if (bookData.productLocalPath != null && !bookData.productLocalPath.endsWith(".htm")
                                        && !AppUtil.isExternalResourceProduct(bookData)) {
                                    AppUtil.deleteFile(bookData.productLocalPath);
                                    // Deletes the zip that sits beside the content folder. For
                                    // example, "/x/books/123/content" gives "/x/books/123.zip".
                                    // A path without a '/' has no such zip.
                                    if (bookData.productLocalPath.lastIndexOf("/") >= 0) {
                                        AppUtil.deleteFile(bookData.productLocalPath.substring(0,
                                                bookData.productLocalPath.lastIndexOf("/")) + ".zip");
                                    }
                                    // The record goes back to a not-downloaded state: no local
                                    // path, progress -1, not extracted, an empty newContentVersion
                                    // and forceUpdate "false". It is then saved on a further
                                    // thread.
                                    bookData.productLocalPath = null;
                                    bookData.progress = -1;
                                    bookData.setProductExtracted("FALSE");
                                    bookData.newContentVersion = "";
                                    bookData.forceUpdate = "false";
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            DBConstants.dbHelper.updateProduct(bookData, false);
                                            if (ProductDescriptionActivity.activityOpen) {
                                                ProductDescriptionActivity.bd = bookData;
                                            }
                                        }
                                    }.start();
                                    // The native reader's data is cleared on the UI thread, while
                                    // audio annotations and assessment data are cleared on this
                                    // background thread. getActivity must still return the
                                    // activity here.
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
                                // Saved for every processed id with the value "false", under the
                                // logged-in user name.
                                DBConstants.dbHelper.insertProductUserExtraData(bookData,
                                        PersistenceManager.getLoginDetails("userName"), "false");
                            }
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

    /**
     * A configuration change recomputes the column count for the new width through refreshView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshView();
    }

    /**
     * Waits for the next layout pass so the new width is measured, then removes the listener so it
     * runs only once. The thumbnail holder built here is used only for its measured sizes in the
     * log.
     */
    public void refreshView() {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    exploreRcAdapter.notifyDataSetChanged();
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // For example, a width of 1080 px at density 2.0, with cards of 360 px, gives
                    // 3 columns. A width under one card gives 0, and the old span count is kept.
                    int viewWidth = recyclerView.getMeasuredWidth();
                    LibraryRecyclerViewHolders viewHolder = new LibraryRecyclerViewHolders(recyclerView);
                    int thumbnailWidth = viewHolder.bookThumbnailImageView.getMeasuredWidth();
                    int thumbnailHeight = viewHolder.bookThumbnailImageView.getMeasuredHeight();
                    AppLogs.e("new viewWidth" + thumbnailWidth);
                    AppLogs.e("new viewHeight" + thumbnailHeight);
                    float cardViewWidth = dpToPx(180);
                    AppLogs.e("new cardViewWidth" + cardViewWidth);
                    // Fit as many columns as the new width allows.
                    int newSpanCount = (int) Math.floor(viewWidth / cardViewWidth);
                    AppLogs.e("new span count" + newSpanCount);
                    if (newSpanCount > 0) {
                        gridLayoutManager.setSpanCount(newSpanCount);
                    }
                    gridLayoutManager.requestLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the shared product manager, which is null until a view has been created.
     */
    public static ProductManager getProdAccess() {
        return prodAccess;
    }

    /**
     * Needs view to be inflated. Sets up the grid with a 180 dp column width and a fixed height of
     * 600, the item spacing, the sort and filter buttons and the top bar. It also empties the
     * shared product collections and sets the no-content text by connectivity.
     */
    public void init() {
        mColumnWidth = dpToPx(180);
        AppLogs.e("cardViewWidth " + mColumnWidth);
        gridLayoutManager = new GridAutofitLayoutManager(getActivity(), mColumnWidth, mColumnHeight);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_library);
        noContentavailableTextview = (TextView) view.findViewById(R.id.no_content_available);
        relativeLayout_noData = (RelativeLayout) view.findViewById(R.id.relativeLayout_no_data);
        mRetry = (Button) view.findViewById(R.id.button_retry);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        mResourcesTabs = (LinearLayout) view.findViewById(R.id.view_resources_tabs);
        mClass = (ToggleButton) view.findViewById(R.id.button_class);
        mTeacher = (ToggleButton) view.findViewById(R.id.button_teacher);
        relativeLayout_loadMore = (RelativeLayout) view.findViewById(R.id.rl_progress_bar);

        relativeLayout_loadMore.setVisibility(View.GONE);
        // While the bottom menu is visible, the list keeps a bottom margin of the action bar size.
        // refreshAdapter applies the same rule later.
        if (HomeActivity.visibleBottomMenu) {
            setMargins(recyclerView, 0, 0, 0, (int) getResources().getDimension(R.dimen.action_bar_size));
        } else {
            setMargins(recyclerView, 0, 0, 0, 0);
        }
        // The decoration starts with the current span count but reads it again on every layout, so
        // span changes made later through refreshView keep the spacing even.
        int spanCount = gridLayoutManager.getSpanCount();
        AppLogs.e("spanCount " + spanCount);
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_layout_margin);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));

        separator = (View) view.findViewById(R.id.view_separator);
        mFilterButton = (RadioButton) view.findViewById(R.id.lib_bar_filter_btn);
        mFilterButton.setOnClickListener(this);
        mTitleButton = (RadioButton) view.findViewById(R.id.lib_bar_sort_title);
        mThemeButton = (RadioButton) view.findViewById(R.id.lib_bar_sort_theme);
        mRecentButton = (RadioButton) view.findViewById(R.id.lib_bar_sort_time);
        mTitleButton.setChecked(true);
        mTitleButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        mTitleButton.setOnClickListener(this);
        mThemeButton.setOnClickListener(this);
        mRecentButton.setOnClickListener(this);
        mRegularBar = (FrameLayout) view.findViewById(R.id.fl_sorting);
        mCustomBar = (FrameLayout) view.findViewById(R.id.fl_sorting_custom);
        libraryPresenter = new LibraryPresenter(this);

        tempExploreSearchData.clear();
        AppConstants.exploreSearchDataDictionary.clear();
        AppConstants.exploreViewIds.clear();

        // Must run after the filter, sort and bar views above are found, because it shows or hides
        // them by tenant settings.
        refreshUIElements();

        // Offline, the no-data panel and its no-connection text are shown at once. Otherwise the
        // text is set to the normal empty-results message.
        if (!AppUtil.isInternetAvailableOnDevice()) {
            relativeLayout_noData.setVisibility(View.VISIBLE);
            noContentavailableTextview.setText(Html.fromHtml("<p style='text-align:center;'>Unable to access the contents.<br/>Please check your internet connection and try again.</p>"));
        } else {
            noContentavailableTextview.setText(AppUtil.getStringResourceByName(R.string.ID_NO_CONTENT));
        }

        // Retry forgets the current loader and asks again. If a request is still pending, the call
        // is dropped.
        mRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = null;
                callExploreSearchProductService();
            }
        });
        ExploreFragment.fragment = this;
        AppConstants.TEXT_SUB_TAB_EXPLORE = "all";
    }

    /**
     * Only one explore request may be in flight. The flag is set here and cleared when its reply
     * has been parsed, refused or has failed. Until then, every further call is dropped,
     * including scroll, tab, filter and retry calls.
     */
    public void callExploreSearchProductService() {
        if (!isRequestPending) {
            isRequestPending = true;
            sendRequest();
        }
    }


    /**
     * Builds the request body from the paging fields and the shared search state. A second page
     * with limit 25 sends "limit":25 and "offset":25, with the same filters, search text and
     * subtab. If building fails outside the field writes, an empty string is returned; a
     * JSONException in the writes leaves the fields written so far.
     */
    public String toJSon() {
        JSONObject object;
        String json = "";
        try {
            object = new JSONObject();
            try {
                object.put("userFilters", AppConstants.appliedFilterObject);
                object.put("limit", limit);
                object.put("offset", offset);
                // searchText and subTab come from AppConstants, so the search box and the tab
                // chosen in onClick shape every page.
                object.put("searchText", AppConstants.searchText);
                object.put("isDevice", true);
                object.put("searchTab", "EXPLORE");
                object.put("subTab", AppConstants.TEXT_SUB_TAB_EXPLORE);
                // Only SORTING 1, 4 and 5 send an order, named as the library names them. Other
                // sort modes send an empty orderBy.
                String orderBy = "";
                if (AppConstants.SORTING == SortingUtils.SORT_BY_TITLE) {
                    orderBy = "title";
                } else if (AppConstants.SORTING == SortingUtils.SORT_BY_AUTHOR) {
                    orderBy = "author";
                } else if (AppConstants.SORTING == SortingUtils.SORT_BY_THEME) {
                    orderBy = "theme";
                }
                object.put("orderBy", orderBy);
                object.put("userToken", PersistenceManager.getLoginDetails("token"));
                object.put("notPersistUserFilter", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            json = object.toString();
        } catch (Exception e) {

        }

        return json;
    }

    /**
     * The URL is the scheme chosen by the stored HTTPS flag, then the API host name and the
     * explore search path, with the API access token appended directly. The body is built once
     * here, so offset changes made while the request runs do not alter it.
     */
    public void sendRequest() {
        String postUrl = "";
        boolean httpsEnable = PersistenceManager.getHttpsEnabled("httpsEnabled");
        if (httpsEnable) {
            postUrl = "https://";
        } else {
            postUrl = "http://";
        }
        WebConstant mWebConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

        postUrl += PersistenceManager.getUserLoginDetails("apiHostName")
                + mWebConstant.URL_EXPLORE_SEARCH_PRODUCTS;
        AppLogs.e("URL " + postUrl);
        postUrl += PersistenceManager.getUserLoginDetails("apiAccessToken");
        final String requestBody = toJSon();
        StringRequest postRequest = new StringRequest(Request.Method.POST, postUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLogs.e("VOLLEY response ", response);
                        // Any reply marks filters as synced. Only a parsed reply with code 200
                        // reaches parseExploreSearchProductResponse, which clears isRequestPending
                        // and hides the loader through display. Every other reply clears both
                        // here.
                        AppConstants.IS_FILTER_SYNC = true;
                        Gson gson = new Gson();
                        ExploreSearchProductResponse exploreResponse = gson.fromJson(response, ExploreSearchProductResponse.class);
                        if (exploreResponse != null) {
                            if (exploreResponse.response.responseCode == 200) {
                                parseExploreSearchProductResponse(exploreResponse);
                                return;
                            }
                        }
                        isRequestPending = false;
                        hideProgress();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error ends the request the same way and leaves the
                        // current list as it is.
                        Log.e("VOLLEY", error.toString());
                        isRequestPending = false;
                        hideProgress();
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                // The body is sent as UTF-8 JSON, matching the charset in this content type.
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
            }

        };
        NetworkHandler.getInstance(MagicBoxApp.getAppInstance()).addToRequestQueue(postRequest);

    }

    /**
     * Shows the list or the no-data panel, depending on whether any ids are held. It changes
     * views, so it must run on the UI thread.
     */
    public void display() {
        if (AppConstants.exploreViewIds.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            relativeLayout_noData.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            relativeLayout_noData.setVisibility(View.GONE);
        }

        // The adapter is created on the first response and shared through AppConstants. Later
        // pages notify it, and a recreated list is given it again.
        if (exploreRcAdapter == null) {
            exploreRcAdapter = new ExploreRecyclerViewAdapter(this, getActivity());
            AppConstants.exploreRecyclerViewAdapter = exploreRcAdapter;
            recyclerView.setAdapter(exploreRcAdapter);
        } else {
            if (recyclerView.getAdapter() != exploreRcAdapter) {
                recyclerView.setAdapter(exploreRcAdapter);
            }
            exploreRcAdapter.notifyData();
        }
        // refreshAdapter notifies the adapter again and updates the label and margin. hideProgress
        // then removes the loader and the load-more bar.
        refreshAdapter();
        hideProgress();
    }

    /**
     * Handles one page. A product is kept only if its download path starts with "http" or it is an
     * external resource. Each kept product is added to tempExploreSearchData and to the end of
     * exploreViewIds, so ids keep the server's order across pages.
     */
    public void parseExploreSearchProductResponse(ExploreSearchProductResponse exploreResponse) {
        AppLogs.e("home presenter called once and size " + exploreResponse.productDetail.size());
        for (int i = 0; i < exploreResponse.productDetail.size(); i++) {
            final BookData bookData = getExploreSearchDataFromResponse(exploreResponse, i);

            boolean isExternal = AppUtil.isExternalResourceProduct(bookData);
            if ((bookData.zipDownloadPath != null && bookData.zipDownloadPath.startsWith("http")) || isExternal) {
                tempExploreSearchData.put(bookData.bookID, bookData);
                AppConstants.exploreViewIds.add(bookData.bookID);
                // When the library already holds the product, the new record takes its extracted
                // flag, its progress and, only if extracted, its local path, so a downloaded book
                // still shows as downloaded in the search.
                if (AppConstants.bookDataDictionary.containsKey(bookData.bookID)) {
                    BookData bdLatest = tempExploreSearchData.get(bookData.bookID);
                    BookData bdExist = AppConstants.bookDataDictionary.get(bookData.bookID);
                    bdLatest.setProductExtracted(String.valueOf(bdExist.isProductExtracted()));
                    if(bdExist.isProductExtracted()){
                        bdLatest.productLocalPath = bdExist.productLocalPath;
                    }
                    bdLatest.progress = bdExist.progress;
                    // The merged record is saved on a background thread. If it is neither
                    // favourite nor assigned and has no progress, its id is removed from the
                    // stored assigned ids, the login details get the new list, and
                    // AppUtil.getAllBooks runs.
                    new Thread() {
                        @Override
                        public void run() {
                            DBConstants.dbHelper.updateProduct(bdLatest, true);
                            if (bdLatest.isFavorite.equalsIgnoreCase("false")
                                    && bdLatest.isAssigned.equalsIgnoreCase("false")
                                    && bdLatest.progress <= 0) {
                                PersistenceManager.removeAssignedBookIds(bdLatest.bookID);
                                try {
                                    ArrayList bookIDs = (ArrayList) PersistenceManager.getAssignedBookIds();
                                    AppLogs.e("ASSIGNEDBOOKIDS SIZE >>>>>>> " + bookIDs.size());
                                    MagicBoxApp.loginDetails.setAssignedBookIds(bookIDs);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                AppUtil.getAllBooks();
                            }
                        }
                    }.start();
                }
            }
        }
        // Sets the assessment flag from this page alone. The first assessment product sets true
        // and stops, each product before it sets false, and an empty page leaves the flag as it
        // was. For example, types book, assessment, book give false, then true. Every product is
        // read, including those dropped above.
        for (int i = 0; i < exploreResponse.productDetail.size(); i++) {
            BookData bookData = getExploreSearchDataFromResponse(exploreResponse, i);
            if (bookData.productType.equalsIgnoreCase("assessment")) {
                PersistenceManager.setAssessmentTypeProductAvailable(true);
                break;
            } else {
                PersistenceManager.setAssessmentTypeProductAvailable(false);
            }
        }
        // totalCount is kept from the last reply that carried one, so a missing count leaves
        // totalDataToBeLoaded unchanged.
        if (exploreResponse.response.responseCode == 200
                && exploreResponse.totalCount != null) {
            totalDataToBeLoaded = exploreResponse.totalCount;
            AppLogs.e("total items:" + totalDataToBeLoaded);
        }

        // tempExploreSearchData holds every page since the last clear, so earlier products are put
        // again. Only after that is the request marked done and the grid updated.
        AppConstants.exploreSearchDataDictionary.putAll(tempExploreSearchData);
        isRequestPending = false;
        display();
    }

    /**
     * Builds one BookData from product i of the reply without touching any shared collection.
     * parseExploreSearchProductResponse calls it twice per product, and each call gives a new
     * record.
     */
    public static BookData getExploreSearchDataFromResponse(ExploreSearchProductResponse exploreResponse, int i) {
        BookData bookData = new BookData();
        TenantManager tenantManager = TenantManager.getInstance();

        String deviceType;
        // Portrait-only builds report the device type "Android-phone" and others "android". The
        // value goes into the download URL.
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            deviceType = "Android-phone";
        } else {
            deviceType = "android";
        }
        bookData.bookID = "" + exploreResponse.productDetail.get(i).productId;
        bookData.productType = exploreResponse.productDetail.get(i).productType;

        // Must stay after productType is set, because at this point only the id and the type have
        // been copied into the record.
        boolean isExternal = AppUtil.isExternalResourceProduct(bookData);

        bookData.metaData = exploreResponse.productDetail.get(i).renderMetadata;
        bookData.bookName = exploreResponse.productDetail.get(i).title;
        bookData.contentAesKey = exploreResponse.productDetail.get(i).contentAesKey;
        bookData.isbn10 = "";
        bookData.isbn13 = exploreResponse.productDetail.get(i).isbn13;

        bookData.readingLevel = exploreResponse.productDetail.get(i).readingLevel;
        bookData.gridThumbnailPath = exploreResponse.productDetail.get(i).thumbnailImage.replaceAll("\\/", "/");
        bookData.listThumbnailPath = exploreResponse.productDetail.get(i).cartImage.replaceAll("\\/", "/");
        if (exploreResponse.productDetail.get(i).author != null) {
            bookData.authorName = exploreResponse.productDetail.get(i).author;
        } else {
            bookData.authorName = "";

        }
        bookData.lastModified = Calendar.getInstance().getTime();
        bookData.contentVersion = exploreResponse.productDetail.get(i).contentVersion;
        bookData.totalContent = exploreResponse.productDetail.get(i).totalContent;
        bookData.ThumbnailVersion = "" + exploreResponse.productDetail.get(i).thumbnailVersion;
        bookData.UDID = AppUtil.getDeviceUUID();

        AppLogs.e("@@@ App ID :" + ((PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null) ? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : tenantManager.getAppID()));
        // LTI tool products get a launch URL with the product id and login token and a local path
        // marker, and are treated as downloaded and extracted. Other products get the server
        // download path with product id, device type, device UUID, tenant, app id and version as
        // query parameters. The app id comes from the tenant config when it has one, otherwise
        // from TenantManager.
        if (bookData.productType.equals("LTI_TOOL")) {
            bookData.zipDownloadPath = MagicBoxApp.getAppInstance().getWebConstantInstance().URL_LTI_TOOL_LAUNCH +
                    bookData.bookID + "&token=" + PersistenceManager.getLoginDetails("token");
            bookData.productLocalPath = "LTI_TOOL";
            bookData.isBookDownload = true;
            bookData.setProductExtracted("TRUE");
        } else {
            bookData.zipDownloadPath = exploreResponse.productDetail.get(i).downloadPath + "?productid=" + bookData.bookID +
                    "&devicetype=" + deviceType + "&uuid=" + AppUtil.getDeviceUUID() + "&tenant=" + PersistenceManager.getUserLoginDetails("tenantName") + "&appid=" + ((PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null) ? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : tenantManager.getAppID()) + "&version=1.1";
        }

        bookData.description = exploreResponse.productDetail.get(i).description;
        bookData.abc = exploreResponse.productDetail.get(i).listTagName;
        bookData.filterExploreArray = exploreResponse.productDetail.get(i).filterList;

        // A V2 theme id or version is used only when it is above 0. For example, V2 id 0 with
        // readerThemeId 7 gives 7.
        bookData.readerThemeId = (exploreResponse.productDetail.get(i).readerThemeIdV2 > 0) ? exploreResponse.productDetail.get(i).readerThemeIdV2 : exploreResponse.productDetail.get(i).readerThemeId;
        bookData.readerThemeVersion = (exploreResponse.productDetail.get(i).readerThemeV2Version > 0) ? exploreResponse.productDetail.get(i).readerThemeV2Version : exploreResponse.productDetail.get(i).readerThemeVersion;
        bookData.launchToolId = "" + exploreResponse.productDetail.get(i).launchToolId;
        bookData.launchToolType = exploreResponse.productDetail.get(i).launchToolType;
        bookData.theme = exploreResponse.productDetail.get(i).theme;
        // A blank content version, including one of only spaces, becomes "no_version". Otherwise
        // the server value is kept.
        if(bookData.contentVersion.trim().equals("")){
            bookData.contentVersion="no_version";
        }else{
            bookData.contentVersion = exploreResponse.productDetail.get(i).contentVersion;
        }
        // The teacher flag is stored as 1 or 0.
        bookData.isAvlToTeachers = exploreResponse.productDetail.get(i).isAvlToTeachers ? 1 : 0;
        bookData.forceUpdate = Boolean.toString(exploreResponse.productDetail.get(i).forceUpdate);
        bookData.parent = "";
        bookData.ageFrom = Integer.toString(exploreResponse.productDetail.get(i).ageFrom);
        bookData.ageTo = Integer.toString(exploreResponse.productDetail.get(i).ageTo);
        bookData.bookType = exploreResponse.productDetail.get(i).bookType;
        bookData.publisherTitle = exploreResponse.productDetail.get(i).publisherTitle;
        bookData.contentGroupName = exploreResponse.productDetail.get(i).contentGroupName;
        bookData.earlyInterventionLevelTitle = exploreResponse.productDetail.get(i).earlyInterventionLevelTitle;
        bookData.draLevelDisplayName = exploreResponse.productDetail.get(i).draLevelDisplayName;
        bookData.gradeFromName = exploreResponse.productDetail.get(i).gradeFromName;
        bookData.gradeToName = exploreResponse.productDetail.get(i).gradeToName;
        bookData.guidedReadingLevelTitle = exploreResponse.productDetail.get(i).guidedReadingLevelTitle;
        bookData.readingLevelColor = exploreResponse.productDetail.get(i).readingLevelColor;
        bookData.languageTitle = exploreResponse.productDetail.get(i).languageTitle;
        bookData.themeDisplayName = exploreResponse.productDetail.get(i).themeDisplayName;
        bookData.subject = exploreResponse.productDetail.get(i).subject;
        bookData.subject2 = exploreResponse.productDetail.get(i).subject2;
        bookData.genreNames = exploreResponse.productDetail.get(i).genreNames.toString();
        // Favourite and assigned are stored as text. parseExploreSearchProductResponse compares
        // them with "false", ignoring case.
        bookData.isFavorite = exploreResponse.productDetail.get(i).favourite + "";
        bookData.isAssigned = exploreResponse.productDetail.get(i).assigned + "";
        bookData.favoriteModifiedTime = exploreResponse.productDetail.get(i).favoriteModifiedTime;
        // External resources are marked as on the device and extracted, with EXT_RESOURCE as the
        // local path.
        if (isExternal) {
            bookData.productLocalPath = "'EXT_RESOURCE'".replace("'", "");
            bookData.isBookDownload = true;
            bookData.setProductExtracted("TRUE");
        }

        return bookData;
    }

    /**
     * Shows the bar's parts according to tenant settings. mCustomFilter is found only when the
     * custom bar is used, so otherwise it keeps its earlier static value and may be null; the
     * label update at the end checks for that.
     */
    public void refreshUIElements() {
        if (TenantSettingsManager.getInstance().isFiltersVisible()) {
            separator.setVisibility(View.VISIBLE);
            mFilterButton.setVisibility(View.VISIBLE);
        } else {
            separator.setVisibility(View.GONE);
            mFilterButton.setVisibility(View.GONE);
        }

        if (TenantSettingsManager.getInstance().isCustomFilterVisible()) {
            // Custom top bar.
            mCustomBar.setVisibility(View.VISIBLE);
            mRegularBar.setVisibility(View.GONE);
            mCustomFilter = (Button) view.findViewById(R.id.lib_bar_filter_btn_custom);
            mCustomFilter.setOnClickListener(this);
            dynamicTopBarElements();
        } else {
            // Regular top bar.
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
            if (TenantSettingsManager.getInstance().isProductOrderSortVisible()) {
                mThemeButton.setVisibility(View.VISIBLE);
            } else {
                mThemeButton.setVisibility(View.GONE);
            }
        }

        if (mCustomFilter != null) {
            if (AppConstants.appliedFilters > 0) {
                mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter) + " (" + AppConstants.appliedFilters + ")");
            } else {
                mCustomFilter.setText(AppUtil.getStringResourceByName(R.string.text_custom_filter));
            }
        }
    }

    /**
     * Rebuilds the custom top bar: All Books always, and My Favorites only when the tenant shows
     * favourites. Each tab is a vertical layout with the button above a 5-pixel indicator, and the
     * button's tag matches the text onClick switches on.
     */
    public void dynamicTopBarElements() {
        bottomBarTexts.clear();
        dynamicTopButtonsLinearLayout = (LinearLayout) view.findViewById(R.id.top_navigation_custom);
        dynamicTopButtonsLinearLayout.removeAllViews();
        bottomBarTexts.add("All Books");
        if(TenantSettingsManager.getInstance().isFavoriteVisible()){
            bottomBarTexts.add("My Favorites");
        }
        // Both arrays are sized to the tab count, which is 1 or 2.
        dynamicTopBarButtons = new Button[bottomBarTexts.size()];
        dynamicTopBarTextViews = new TextView[bottomBarTexts.size()];

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int index = 0; index < dynamicTopBarTextViews.length; index++) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            layout.setLayoutParams(layoutParams);
            dynamicTopBarTextViews[index] = new TextView(getActivity());
            dynamicTopBarTextViews[index].setHeight(5);
            dynamicTopBarTextViews[index].setBackgroundResource(R.drawable.selected_tab_indicator_topbar);

            dynamicTopBarButtons[index] = new Button(getActivity());
            dynamicTopBarButtons[index].setText(bottomBarTexts.get(index));
            dynamicTopBarButtons[index].setTextColor(getResources().getColor(R.color.colorLibraryTopBarText));
            dynamicTopBarButtons[index].setTextSize((float) 16.0);
            dynamicTopBarButtons[index].setCompoundDrawablePadding(5);
            // Padding is in pixels: 40 on portrait-only devices and 20 elsewhere.
            if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                dynamicTopBarButtons[index].setPadding(40, 0, 40, 0);
            } else {
                dynamicTopBarButtons[index].setPadding(20, 0, 20, 0);
            }
            dynamicTopBarButtons[index].setBackgroundColor(Color.TRANSPARENT);
            dynamicTopBarButtons[index].setOnClickListener(this);
            if (bottomBarTexts.get(index).equalsIgnoreCase("All Books")) {
                dynamicTopBarButtons[index].setTag("All Books");
                dynamicTopBarButtons[index].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_allbooks, 0, 0, 0);
            } else if (bottomBarTexts.get(index).equalsIgnoreCase("My Favorites")) {
                dynamicTopBarButtons[index].setTag("My Favorites");
                dynamicTopBarButtons[index].setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_myfav, 0, 0, 0);
            }

            dynamicTopBarButtons[index].setLayoutParams(params);
            layout.addView(dynamicTopBarButtons[index]);
            layout.addView(dynamicTopBarTextViews[index]);
            dynamicTopButtonsLinearLayout.addView(layout);
            // From API 22, accessibility services read the second tab after the custom filter
            // button.
            if (index == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                layout.setAccessibilityTraversalAfter(R.id.lib_bar_filter_btn_custom);
            }
        }
        // Indicators of unselected tabs are hidden only when there are two tabs. With a single
        // tab, its indicator stays visible as created.
        if (dynamicTopBarButtons.length != 1) {
            for (int index = 0; index < dynamicTopBarTextViews.length; index++) {
                if (index == top_bar_selected) {
                    dynamicTopBarTextViews[index].setVisibility(View.VISIBLE);
                } else {
                    dynamicTopBarTextViews[index].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The scale comes from the display density. For example, density 2.0 makes 180 dp
     * become 360 px.
     */
    public int dpToPx(int dp) {
        return UIUtil.dpToPx(dp, requireContext());
    }

    /**
     * Applies margins only when the view's params support them, then asks for a new layout. Other
     * params are left unchanged.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Callback method for displaying progress bar
     *
     * @param requestCode
     */
    @Override
    public void onServiceBegin(int requestCode) {
        showProgress();
    }

    /**
     * Callback method for hiding progress bar.
     *
     * @param masterResponse response object
     * @param requestCode    request code
     */
    @Override
    public void onServiceSuccess(com.telraria.magicbox.common.model.MasterResponse masterResponse, int requestCode) {
        hideProgress();
        // The master response is cast to the explore response, so this listener must only get
        // explore replies. hideProgress runs before parsing, and display calls it again, which
        // finds no loader left.
        parseExploreSearchProductResponse((ExploreSearchProductResponse) masterResponse);
    }

    /**
     * Callback method for service error
     *
     * @param message     error message
     * @param req         request code
     * @param requestCode request code
     */
    @Override
    public void onServiceError(String message, int req, int requestCode) {
        hideProgress();
    }

    /**
     * Callback method for validation response
     *
     * @param mError      error object
     * @param requestCode error code
     */
    @Override
    public void onValidationError(ValidationError[] mError, int requestCode) {
        hideProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Custom item decoration to set the equal spacing of grid items.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Taken from the constructor but replaced by the grid's current span count on every call,
         * so the spacing follows column changes.
         */
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        /**
         * includeEdge chooses whether the outer left, right and top edges also get spacing. init
         * passes true.
         */
        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            spanCount = gridLayoutManager.getSpanCount();
            int column = position % spanCount; // item column
            if (includeEdge) {
                // With edges, each item gets a share, so every gap and both outer edges equal
                // spacing. For spacing 12 and 3 columns: column 0 gets left 12 and right 4, column
                // 1 left 8 and right 8, column 2 left 4 and right 12. Neighbouring gaps add up to
                // 12.
                outRect.left = spacing - (column * spacing / spanCount); // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // The first row gets spacing on top, except the item at layout position 0, which
                // gets 0 instead.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.top = 0;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, only inner gaps get spacing. For spacing 12 and 3 columns: column
                // 0 gets left 0 and right 8, column 1 left 4 and right 4, column 2 left 8 and
                // right 0. Rows after the first get spacing on top.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
