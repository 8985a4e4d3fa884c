/*
 * Drives a nested, expandable course table of contents in a RecyclerView, picking one of three row
 * kinds per item: a collapsible menu or page group, a hybrid row (an item with its own download
 * that also has children), and a plain artifact row. Expanding a row builds a new CourseTocAdapter
 * one level deeper on that row's inner RecyclerView and stores it on the CourseToc. The refresh
 * and icon methods can then follow an index path such as "1#0#2" from the activity's top-level
 * list, through each stored adapter's RecyclerView, to the matching view holder. Download, pause
 * and archive actions resolve items to BookData through a shared cache and hand them to
 * ProductManager; the bulk variants walk the whole subtree recursively. Aggregate counts come from
 * instance counters that resetDownloadAndTotalItemInside must clear before each
 * getDownloadedAndTotalItemsInside call, and the context must be a CourseTocActivity because it is
 * cast to one throughout.
 */
package com.telraria.magicbox.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.download.DownloadAllJobIntentService;
import com.telraria.magicbox.download.DownloadsInsideModel;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.CourseTocModel.AssetCourse;
import com.telraria.magicbox.library.model.CourseTocModel.CourseToc;
import com.telraria.magicbox.library.utils.ArtifactsCourseTocViewHolder;
import com.telraria.magicbox.library.utils.HybridCourseTocViewHolder;
import com.telraria.magicbox.library.utils.MenuPageCourseTocViewHolder;
import com.telraria.magicbox.products.managers.ProductManager;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves one sibling list at one depth. Nested lists get their own instances, created
 * during binding or when a row is tapped.
 */
public class CourseTocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Time of the last accepted row tap on the elapsedRealtime clock, read and written only by
     * mMyButtonClickListener. Each adapter instance debounces its own rows.
     */
    private long mLastClickTime = 0;
    /**
     * View type codes returned by getItemViewType. Both onCreateViewHolder and onBindViewHolder
     * treat any value other than the menu and hybrid codes as an artifact row.
     */
    private final int MENU_PAGE_VIEW_TYPE = 1;
    private final int ARTIFACT_VIEW_TYPE = 2;

    /**
     * Hybrid means a downloadable item type that also has children, so it gets its own layout with
     * an inner list.
     */
    private final int HYBRID_VIEW_TYPE = 3;

    /**
     * These are final fields initialised with literals, which makes them constant variables, so
     * they can serve as case labels in the switches over the asset type.
     */
    private final String VIDEO = "VIDEO";
    private final String AUDIO = "AUDIO";


    private final String EPUB = "EPUB";
    private final String SCORM = "SCORM";
    /**
     * Also compared case-insensitively against CourseToc types and BookData product types, to keep
     * links and assessments out of the download counts and bulk walks.
     */
    private final String LINK = "LINK";
    private final String TEMPLATE = "TEMPLATE";

    private final String IMAGE = "IMAGE";

    private final String ASSESSMENT = "ASSESSMENT";
    private final String PDF = "PDF";
    private final String PPT = "PPT";
    private final String DOC = "DOC";
    private final String ACTIVITY = "ACTIVITY";
    private final String XLS = "XLS";

    /**
     * Sibling items at this level; adapter positions index straight into it. Binding and taps
     * write each item's expanded flag and child adapter back into these objects.
     */
    private List<CourseToc> mCourseTOC;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    private Context mContext;
    /**
     * The list this adapter feeds. Other code reaches it through
     * CourseToc.getCourseTocAdapter().mRecyclerView to find view holders by position while walking
     * an index path.
     */
    private RecyclerView mRecyclerView;
    /**
     * Depth of this list. Child adapters get mLevel + 1, and the value modulo 3 picks the red,
     * blue or green tint.
     */
    private int mLevel;

    /**
     * Icon bitmaps are fetched once per adapter from ImageCache and swapped into the download
     * ImageViews to show the download, archive or pause state.
     */
    private Bitmap downloadImage;
    private Bitmap archiveImage;
    private Bitmap pauseImage;
    private Bitmap arrowUp;
    private Bitmap arrowDown;
    private ProductManager prodAccess;

    /**
     * Needs the context to be an Activity, and later a CourseTocActivity, since it is cast to
     * both. The ProductManager is built from the static LibraryFragment.fragment and
     * DBConstants.dbHelper, so those must be set before any adapter is constructed.
     */
    public CourseTocAdapter(Context mContext, List<CourseToc> mCourseTOC, int mLevel, RecyclerView mRecyclerView) {
        this.mContext = mContext;
        this.mCourseTOC = mCourseTOC;
        this.mLevel = mLevel;
        this.mRecyclerView = mRecyclerView;

        // With no view cache, rows that scroll off go to the recycled pool and pass through
        // onBindViewHolder again when they return. This recomputes counts and icons from current
        // state each time.
        mRecyclerView.setItemViewCacheSize(0);
        Resources r = mContext.getResources();
        downloadImage = ImageCache.getImage(R.drawable.ic_download, r);
        archiveImage = ImageCache.getImage(R.drawable.ic_download_archive, r);
        pauseImage = ImageCache.getImage(R.drawable.ic_download_pause, r);
        arrowUp = ImageCache.getImage(R.drawable.ic_arrow_up, r);
        arrowDown = ImageCache.getImage(R.drawable.ic_arrow_down, r);

        // Singleton handle; it is shared with the ProductManager created below.
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(mContext);
        AppUtil appUtil = AppUtil.getAppUtilInstance((Activity) mContext);
        prodAccess = new ProductManager(LibraryFragment.fragment, DBConstants.dbHelper, appUtil, mreadOfflineDBHandler);

    }

    /**
     * Menu and hybrid rows are inflated against the parent with explicit MATCH_PARENT width.
     * Artifact rows are inflated with no root, so their XML layout params are dropped, and binding
     * sets their minimum width from the measured list instead.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == MENU_PAGE_VIEW_TYPE) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_view_course_toc_menu, parent, false);

            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(params);
            holder = new MenuPageCourseTocViewHolder(v);
        } else if (viewType == HYBRID_VIEW_TYPE) {

            View v = LayoutInflater.from(mContext).inflate(R.layout.item_view_course_toc_hybrid, parent, false);

            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT);
            v.setLayoutParams(params);
            holder = new HybridCourseTocViewHolder(v);

        }else {
            // Inflating with a null root keeps the layout's own root params from being applied.
            // The layout manager supplies its defaults when the view is added.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_course_toc_artifact, null);
            holder = new ArtifactsCourseTocViewHolder(v);
        }


        return holder;
    }

    /**
     * Binds one of the three row kinds. Every branch also sets the level tint and installs click
     * listeners that capture this bind's position and holder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the item rather than read from the holder. The casts below
        // rely on onCreateViewHolder having built the holder from the same getItemViewType result
        // for this position.
        int viewType = getItemViewType(position);
        if (viewType == MENU_PAGE_VIEW_TYPE) {
            AppLogs.e("Corvin ", "MENU_PAGE_VIEW_TYPE");
            MenuPageCourseTocViewHolder menuPageCourseTocViewHolder = (MenuPageCourseTocViewHolder) holder;
            // Each bind installs a new layout manager on the inner list, because the holder may
            // have been recycled from another row.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

            menuPageCourseTocViewHolder.mRv.setHasFixedSize(true);
            menuPageCourseTocViewHolder.mRv.setLayoutManager(linearLayoutManager);
            menuPageCourseTocViewHolder.mTvParentTv.setText(mCourseTOC.get(position).getTitle());
            // Restores the saved expansion state. A row that was expanded before it scrolled away
            // comes back expanded with a new child adapter.
            if (mCourseTOC.get(position).isExpanded()) {
                menuPageCourseTocViewHolder.mRv.setVisibility(View.VISIBLE);
                menuPageCourseTocViewHolder.mViewSeparatorForRv.setVisibility(View.VISIBLE);
                menuPageCourseTocViewHolder.mIvCollapse.setImageResource(R.drawable.ic_arrow_expand);
                // A fresh child adapter is built on every bind of an expanded row, one level
                // deeper, and stored on the CourseToc. The refresh and icon methods later reach
                // this row's inner list only through that stored adapter's mRecyclerView.
                CourseTocAdapter baseCourseTOCAdapter = new CourseTocAdapter(mContext, mCourseTOC.get(position).getCourseTocs(), mLevel + 1, menuPageCourseTocViewHolder.mRv);
                mCourseTOC.get(position).setCourseTocAdapter(baseCourseTOCAdapter);
                menuPageCourseTocViewHolder.mRv.setAdapter(baseCourseTOCAdapter);
            } else {
                menuPageCourseTocViewHolder.mIvCollapse.setImageResource(R.drawable.ic_arrow_collapse);
                menuPageCourseTocViewHolder.mRv.setVisibility(View.GONE);
                menuPageCourseTocViewHolder.mViewSeparatorForRv.setVisibility(View.GONE);
            }

            // The counters behind getDownloadedAndTotalItemsInside only grow while walking, so
            // they must be cleared first. Without the reset, the totals of the previously bound
            // row would be added to this one.
            resetDownloadAndTotalItemInside();
            // The result goes into the shared model field, and the download tap below overwrites
            // that field again at tap time.
            model = getDownloadedAndTotalItemsInside(mCourseTOC.get(position).getCourseTocs());
            menuPageCourseTocViewHolder.mTvSubText.setText(String.valueOf(model.getTotalCount() + " Content"));

            // Caps the numerator shown at the downloadable total. Downloaded 5 with 4 downloadable
            // shows "4/4", while 2 of 4 shows "2/4".
            int downloadedCount;
            if (model.getDownloadedCount() > model.getTotalDownloadableItemCount()) {
                downloadedCount = model.getTotalDownloadableItemCount();
            } else {
                downloadedCount = model.getDownloadedCount();
            }
            menuPageCourseTocViewHolder.mTvSubContentCount.setText(downloadedCount + "/" + model.getTotalDownloadableItemCount());
            // A queued descendant wins and shows the pause bitmap. Otherwise a complete count
            // shows the archive bitmap with the archive tint, and anything less shows the download
            // bitmap.
            if (model.isDownloading()) {
                menuPageCourseTocViewHolder.mIvDownload.setImageBitmap(pauseImage);
            } else if (model.getDownloadedCount() >= model.getTotalDownloadableItemCount()) {
                menuPageCourseTocViewHolder.mIvDownload.setImageBitmap(archiveImage);
                ImageViewCompat.setImageTintList(menuPageCourseTocViewHolder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorArchiveIcon)));
            } else {
                menuPageCourseTocViewHolder.mIvDownload.setImageBitmap(downloadImage);
            }


            // A group with no downloadable descendants, for example only links and assessments,
            // hides both the icon and the count. The test 0 >= 0 above already picked the archive
            // bitmap, which stays hidden here.
            if (model.getTotalDownloadableItemCount() == 0) {
                menuPageCourseTocViewHolder.mIvDownload.setVisibility(View.INVISIBLE);
                menuPageCourseTocViewHolder.mTvSubContentCount.setVisibility(View.INVISIBLE);
            } else {
                menuPageCourseTocViewHolder.mIvDownload.setVisibility(View.VISIBLE);
                menuPageCourseTocViewHolder.mTvSubContentCount.setVisibility(View.VISIBLE);
            }

            // Tapping the row toggles expansion for the position captured at bind time. Expanding
            // builds and attaches a new child adapter and records the flag on the CourseToc.
            // Collapsing only hides the inner list and leaves the attached adapter in place.
            menuPageCourseTocViewHolder.mParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mCourseTOC.get(position).isExpanded()) {
                        CourseTocAdapter baseCourseTOCAdapter = new CourseTocAdapter(mContext, mCourseTOC.get(position).getCourseTocs(), mLevel + 1, menuPageCourseTocViewHolder.mRv);
                        mCourseTOC.get(position).setCourseTocAdapter(baseCourseTOCAdapter);
                        menuPageCourseTocViewHolder.mRv.setAdapter(baseCourseTOCAdapter);
                        menuPageCourseTocViewHolder.mRv.setVisibility(View.VISIBLE);
                        menuPageCourseTocViewHolder.mViewSeparatorForRv.setVisibility(View.VISIBLE);

                        menuPageCourseTocViewHolder.mIvCollapse.setImageResource(R.drawable.ic_arrow_expand);
                        mCourseTOC.get(position).setExpanded(true);
                        // Asks the outer list to redraw now that the inner list is visible.
                        mRecyclerView.invalidate();
                    } else {
                        menuPageCourseTocViewHolder.mRv.setVisibility(View.GONE);
                        menuPageCourseTocViewHolder.mViewSeparatorForRv.setVisibility(View.GONE);
                        menuPageCourseTocViewHolder.mIvCollapse.setImageResource(R.drawable.ic_arrow_collapse);
                        mCourseTOC.get(position).setExpanded(false);
                    }
                }
            });

            // The download icon recomputes counts at tap time, so it acts on the download state
            // current at the tap rather than the state seen at bind.
            menuPageCourseTocViewHolder.mIvDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetDownloadAndTotalItemInside();
                    model = getDownloadedAndTotalItemsInside(mCourseTOC.get(position).getCourseTocs());
                    if (mCourseTOC.get(position).getCourseTocs().size() > 0 && mCourseTOC.get(position).getCourseTocs().get(0).getAssetCourse().size() > 0)
                        AppLogs.e("Corvin--->", String.valueOf(AppConstants.productDownloads.contains(mCourseTOC.get(position).getCourseTocs().get(0).getAssetCourse().get(0).getProductId())));
                    // When everything downloadable is already downloaded, including the 0 of 0
                    // case, the tap offers to archive the whole group. Yes starts the activity's
                    // delete task over the children; No only closes the dialog.
                    if (model.getDownloadedCount() >= model.getTotalDownloadableItemCount()) {
                        UIUtil.showAlertDialog(mContext, 0,
                                AppUtil.getStringResourceByName(R.string.text_archive), AppUtil.getStringResourceByName(R.string.alert_toc_content_archive_all),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        ((CourseTocActivity) mContext).deleteAllItemsInsideAsyncTask = ((CourseTocActivity) mContext).deleteAllItemsInsideAsyncTask();
                                        ((CourseTocActivity) mContext).deleteAllItemsInsideAsyncTask.execute(mCourseTOC.get(position).getCourseTocs());
                                        UIUtil.dismissDialog();
                                    }
                                },
                                AppUtil.getStringResourceByName(R.string.text_yes), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        UIUtil.dismissDialog();
                                    }
                                }, AppUtil.getStringResourceByName(R.string.text_no), null, null
                                , false);
                    } else {
                        // Otherwise the tap needs a connection. A group with any queued item
                        // starts the pause task, and an idle group starts the download task. Each
                        // task is stored on the activity before execute, because
                        // startDownloadsInside reads that field to stop early once the task is
                        // cancelled.
                        boolean isInternetAvailable = AppUtil.isInternetAvailableOnDevice();
                        if (isInternetAvailable) {
                            if (model.isDownloading()) {
                                ((CourseTocActivity) mContext).pauseAllItemsInsideAsyncTask = ((CourseTocActivity) mContext).pauseAllItemsInsideAsyncTask();
                                ((CourseTocActivity) mContext).pauseAllItemsInsideAsyncTask.execute(mCourseTOC.get(position).getCourseTocs());
                            } else {
                                ((CourseTocActivity) mContext).startDownloadsInsideAsyncTask = ((CourseTocActivity) mContext).startDownloadsInsideAsyncTask();
                                ((CourseTocActivity) mContext).startDownloadsInsideAsyncTask.execute(mCourseTOC.get(position).getCourseTocs());
                            }
                        } else {
                            // Offline: a single-button notice, and nothing is started or paused.
                            UIUtil.showAlertDialog(mContext, -1,
                                    AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null,
                                    null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                        }
                    }
                }
            });

            menuPageCourseTocViewHolder.mViewBottomSeparator.setVisibility(View.VISIBLE);
            // Rows cycle through three tints by depth: levels 0, 3 and 6 are red, 1 and 4 blue, 2
            // and 5 green. The tint goes on both separators, the leading image and the download
            // icon.
            switch (mLevel % 3) {
                case 0:
                    menuPageCourseTocViewHolder.mViewUpperSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.red_course_toc));
                    menuPageCourseTocViewHolder.mViewLowerSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.red_course_toc));
                    ImageViewCompat.setImageTintList(menuPageCourseTocViewHolder.mIvIdImage, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.red_course_toc)));
                    ImageViewCompat.setImageTintList(menuPageCourseTocViewHolder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.red_course_toc)));
                    break;
                case 1:
                    menuPageCourseTocViewHolder.mViewUpperSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.blue_course_toc));
                    menuPageCourseTocViewHolder.mViewLowerSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.blue_course_toc));
                    ImageViewCompat.setImageTintList(menuPageCourseTocViewHolder.mIvIdImage, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.blue_course_toc)));
                    ImageViewCompat.setImageTintList(menuPageCourseTocViewHolder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.blue_course_toc)));
                    break;
                case 2:
                    menuPageCourseTocViewHolder.mViewUpperSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.green_course_toc));
                    menuPageCourseTocViewHolder.mViewLowerSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.green_course_toc));
                    ImageViewCompat.setImageTintList(menuPageCourseTocViewHolder.mIvIdImage, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.green_course_toc)));
                    ImageViewCompat.setImageTintList(menuPageCourseTocViewHolder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.green_course_toc)));
                    break;

            }

            // Runs after the level tint, so a complete group keeps the archive tint on its
            // download icon even though the switch just overwrote it. 0 of 0 also qualifies here.
            if (downloadedCount >= model.getTotalDownloadableItemCount()) {
                ImageViewCompat.setImageTintList(menuPageCourseTocViewHolder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorArchiveIcon)));
            }

            // A group without children hides the expand, download and count controls, overriding
            // the visibility chosen earlier in this bind.
            if(mCourseTOC.get(position).getCourseTocs().size() == 0) {
                menuPageCourseTocViewHolder.mIvCollapse.setVisibility(View.INVISIBLE);
                menuPageCourseTocViewHolder.mIvDownload.setVisibility(View.INVISIBLE);
                menuPageCourseTocViewHolder.mTvSubContentCount.setVisibility(View.INVISIBLE);
            }

            AppLogs.e("---->testing:", mCourseTOC.get(position).getTitle());


        } else if (viewType == HYBRID_VIEW_TYPE) {

            // Hybrid rows combine a downloadable item of their own, taken from the first asset
            // course, with an expandable child list.
            HybridCourseTocViewHolder hybridCourseTocViewHolder = (HybridCourseTocViewHolder) holder;
            hybridCourseTocViewHolder.mTvParentTv.setText(mCourseTOC.get(position).getTitle());
            AppLogs.e(mCourseTOC.get(position).getTitle());

            hybridCourseTocViewHolder.mViewBottomSeparator.setVisibility(View.VISIBLE);

            // Posted so it runs after the list has been measured; the row's minimum width then
            // equals the list's measured width.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    hybridCourseTocViewHolder.mParent.setMinWidth(mRecyclerView.getMeasuredWidth());
                }
            });

            // The hybrid download tap branches on its own product's progress and on whether its
            // queue key is in AppConstants.productDownloads.
            hybridCourseTocViewHolder.mIvDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requires at least one asset course. For asset-less LINK and ASSESSMENT items
                    // the icon is hidden below, so it cannot be tapped there.
                    AssetCourse course = mCourseTOC.get(position).getAssetCourse().get(0);
                    resetDownloadAndTotalItemInside();
                    // A local model that shadows the field, holding the children's counts at tap
                    // time.
                    DownloadsInsideModel model = getDownloadedAndTotalItemsInside(mCourseTOC.get(position).getCourseTocs());
                    // Queue key for this product. MB_LIBRARY assets use their numeric product id,
                    // left empty when it is 0; other library types use the asset's string id. The
                    // same rule is applied everywhere the adapter checks
                    // AppConstants.productDownloads.
                    String productId = "";
                    if (course.getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
                        if (course.getProductId() != 0)
                            productId = String.valueOf(course.getProductId());
                    } else {
                        productId = course.getId();
                    }
                    // Not started and not queued, for example progress 0 and no key in the queue.
                    // While the activity's presenter is still inserting course data, the tap is
                    // refused with a toast; otherwise DownloadLogicForHybridView decides between
                    // this item alone and this item plus its children.
                    if (course.getProgress() <= 0 && !AppConstants.productDownloads.contains(productId)) {
                        if (((CourseTocActivity) mContext).getCourseDetailsPresenter.isInsertionOperationGoingOn) {
                            Toast.makeText(mContext, AppUtil.getStringResourceByName(R.string.data_getting_processed), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            DownloadLogicForHybridView(position, model);
                        }
                    } else if (course.getProgress() >= 0 && course.getProgress() < 100) {
                        if (AppConstants.productDownloads.contains(productId)) {
                            artifactUnderArtifactSingleOperation(position);
                        } else {
                            DownloadLogicForHybridView(position, model);
                        }
                    } else if (course.getProgress() >= 100) {
                        if (model.getDownloadedCount() > 0) {
                            UIUtil.showAlertDialog(mContext, -1,
                                    AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.also_archive_all).replace("***", mCourseTOC.get(position).getTitle()),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The key is derived again inside the listener, with
                                            // the same MB_LIBRARY rule, from the course captured
                                            // when the tap happened.
                                            String productId = "";
                                            if (course.getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
                                                if (course.getProductId() != 0)
                                                    productId = "" + course.getProductId();
                                            } else {
                                                productId = course.getId();
                                            }
                                            BookData bd = getBookData(productId);
                                            // Passes -3 with the resolved BookData, the same code
                                            // that downloadArtifact's archive confirmation passes
                                            // to ProductManager.
                                            prodAccess.productAccessedFor(bd, -3, true, mCourseTOC.get(position).getIndexHash(), mCourseTOC.get(position).getDisplayTitle());


                                            ((CourseTocActivity) mContext).deleteAllItemsInsideAsyncTask = ((CourseTocActivity) mContext).deleteAllItemsInsideAsyncTask();
                                            ((CourseTocActivity) mContext).deleteAllItemsInsideAsyncTask.execute(mCourseTOC.get(position).getCourseTocs());
                                            UIUtil.dismissDialog();
                                        }
                                    },
                                    AppUtil.getStringResourceByName(R.string.text_yes), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String productId = "";
                                            if (course.getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
                                                if (course.getProductId() != 0)
                                                    productId = "" + course.getProductId();
                                            } else {
                                                productId = course.getId();
                                            }
                                            BookData bd = getBookData(productId);
                                            prodAccess.productAccessedFor(bd, -3, true, mCourseTOC.get(position).getIndexHash(), mCourseTOC.get(position).getDisplayTitle());

                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_no), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_cancel), false);
                        } else {
                            // With no downloaded children, the single-item operation runs after
                            // 100 ms on a Handler bound to the tapping thread's looper.
                            // downloadArtifact then decides from the BookData's local path and
                            // extraction flag whether to offer archiving.
                            Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    artifactUnderArtifactSingleOperation(position);
                                }
                            };
                            int delay = 100; //milliseconds
                            handler.postDelayed(runnable, delay);
                        }
                    }
                }
            });
            // Same depth tint as the menu rows, with the product-type icon tinted as well.
            switch (mLevel % 3) {
                case 0:
                    hybridCourseTocViewHolder.mViewUpperSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.red_course_toc));
                    hybridCourseTocViewHolder.mViewLowerSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.red_course_toc));
                    ImageViewCompat.setImageTintList(hybridCourseTocViewHolder.mIvIdImage, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.red_course_toc)));
                    ImageViewCompat.setImageTintList(hybridCourseTocViewHolder.mIvProductType, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.red_course_toc)));
                    ImageViewCompat.setImageTintList(hybridCourseTocViewHolder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.red_course_toc)));
                    break;
                case 1:
                    hybridCourseTocViewHolder.mViewUpperSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.blue_course_toc));
                    hybridCourseTocViewHolder.mViewLowerSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.blue_course_toc));
                    ImageViewCompat.setImageTintList(hybridCourseTocViewHolder.mIvIdImage, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.blue_course_toc)));
                    ImageViewCompat.setImageTintList(hybridCourseTocViewHolder.mIvProductType, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.blue_course_toc)));
                    ImageViewCompat.setImageTintList(hybridCourseTocViewHolder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.blue_course_toc)));
                    break;
                case 2:
                    hybridCourseTocViewHolder.mViewUpperSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.green_course_toc));
                    hybridCourseTocViewHolder.mViewLowerSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.green_course_toc));
                    ImageViewCompat.setImageTintList(hybridCourseTocViewHolder.mIvIdImage, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.green_course_toc)));
                    ImageViewCompat.setImageTintList(hybridCourseTocViewHolder.mIvProductType, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.green_course_toc)));
                    ImageViewCompat.setImageTintList(hybridCourseTocViewHolder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.green_course_toc)));
                    break;
            }
            // The hybrid subtitle shows only the total count of its descendants, not a downloaded
            // fraction.
            resetDownloadAndTotalItemInside();
            model = getDownloadedAndTotalItemsInside(mCourseTOC.get(position).getCourseTocs());
            hybridCourseTocViewHolder.mTvSubText.setText(String.valueOf(model.getTotalCount() + " Content"));
            // product type icon
            AppLogs.e("Corvin Type", mCourseTOC.get(position).getType());
            // With an asset course, the icon follows that asset's type and the download controls
            // are shown, undoing any hiding left on a recycled holder.
            if (mCourseTOC.get(position).getAssetCourse().size() > 0) {
                // Upper-cased so any letter case matches. A type not listed keeps whatever image
                // the view already had, which can be the icon from the row this holder showed
                // before.
                switch (mCourseTOC.get(position).getAssetCourse().get(0).getAssetType().toUpperCase()) {
                    case VIDEO:
                        hybridCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_video);
                        break;
                    case AUDIO:
                        hybridCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_audio);
                        break;
                    case EPUB:
                        hybridCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_three_epub);
                        break;
                    case SCORM:
                        hybridCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_scorm);
                        break;
                    case TEMPLATE:
                        hybridCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_template);
                        break;
                    case IMAGE:
                        hybridCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_image);
                        break;
                    case PDF:
                        hybridCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_pdf);
                        break;
                    case PPT:
                        hybridCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_ppt);
                        break;
                    case DOC:
                        hybridCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_word);
                        break;
                    case ACTIVITY:
                        hybridCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_game);
                        break;
                    case XLS:
                        hybridCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_excel);
                        break;
                    default:
                        break;
                }
                hybridCourseTocViewHolder.mIvDownload.setVisibility(View.VISIBLE);
                hybridCourseTocViewHolder.mTvDownloadPercentage.setVisibility(View.VISIBLE);

            } else {
                // Without asset courses, only an exactly upper-case LINK or ASSESSMENT type is
                // recognised, and both hide the download controls because there is nothing to
                // fetch. Any other type leaves the icon and visibility as they were.
                switch (mCourseTOC.get(position).getType()) {
                    case LINK:
                        hybridCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_ext_link);
                        hybridCourseTocViewHolder.mIvDownload.setVisibility(View.INVISIBLE);
                        hybridCourseTocViewHolder.mTvDownloadPercentage.setVisibility(View.INVISIBLE);
                        break;
                    case ASSESSMENT:
                        hybridCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_assessment);
                        hybridCourseTocViewHolder.mIvDownload.setVisibility(View.INVISIBLE);
                        hybridCourseTocViewHolder.mTvDownloadPercentage.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            // Passes the first asset course, or null when there is none. With isArchive false and
            // a null course, updateHybridView changes nothing.
            updateHybridView(mCourseTOC.get(position).getAssetCourse() != null && mCourseTOC.get(position).getAssetCourse().size() > 0 ? mCourseTOC.get(position).getAssetCourse().get(0) : null, hybridCourseTocViewHolder, false, mLevel);
            // The tag carries the item's index hash to the shared row listener, which reads it
            // back to open the product.
            hybridCourseTocViewHolder.mParent.setTag(mCourseTOC.get(position).getIndexHash());
            // Row taps open the product. Unlike menu rows, where the whole row toggles, hybrid
            // rows expand only through the collapse icon.
            hybridCourseTocViewHolder.mParent.setOnClickListener(mMyButtonClickListener);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);

            hybridCourseTocViewHolder.mRv.setHasFixedSize(true);
            hybridCourseTocViewHolder.mRv.setLayoutManager(linearLayoutManager);

            // Restores saved expansion exactly as for menu rows, attaching a fresh child adapter
            // one level deeper.
            if (mCourseTOC.get(position).isExpanded()) {
                hybridCourseTocViewHolder.mIvCollapse.setImageResource(R.drawable.ic_arrow_expand);
                CourseTocAdapter baseCourseTOCAdapter = new CourseTocAdapter(mContext, mCourseTOC.get(position).getCourseTocs(), mLevel + 1, hybridCourseTocViewHolder.mRv);
                mCourseTOC.get(position).setCourseTocAdapter(baseCourseTOCAdapter);
                hybridCourseTocViewHolder.mRv.setAdapter(baseCourseTOCAdapter);
                hybridCourseTocViewHolder.mRv.setVisibility(View.VISIBLE);
                hybridCourseTocViewHolder.mViewSeparatorForRv.setVisibility(View.VISIBLE);
            } else {
                hybridCourseTocViewHolder.mIvCollapse.setImageResource(R.drawable.ic_arrow_collapse);
                hybridCourseTocViewHolder.mRv.setVisibility(View.GONE);
                hybridCourseTocViewHolder.mViewSeparatorForRv.setVisibility(View.GONE);
            }

            // Same toggle as the menu row's, but bound to the collapse icon so that the row body
            // stays free for opening the product.
            hybridCourseTocViewHolder.mIvCollapse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mCourseTOC.get(position).isExpanded()) {
                        CourseTocAdapter baseCourseTOCAdapter = new CourseTocAdapter(mContext, mCourseTOC.get(position).getCourseTocs(), mLevel + 1, hybridCourseTocViewHolder.mRv);
                        mCourseTOC.get(position).setCourseTocAdapter(baseCourseTOCAdapter);
                        hybridCourseTocViewHolder.mRv.setAdapter(baseCourseTOCAdapter);
                        hybridCourseTocViewHolder.mRv.setVisibility(View.VISIBLE);
                        hybridCourseTocViewHolder.mViewSeparatorForRv.setVisibility(View.VISIBLE);
                        hybridCourseTocViewHolder.mIvCollapse.setImageResource(R.drawable.ic_arrow_expand);
                        mCourseTOC.get(position).setExpanded(true);
                        mRecyclerView.invalidate();
                    } else {
                        hybridCourseTocViewHolder.mRv.setVisibility(View.GONE);
                        hybridCourseTocViewHolder.mViewSeparatorForRv.setVisibility(View.GONE);
                        hybridCourseTocViewHolder.mIvCollapse.setImageResource(R.drawable.ic_arrow_collapse);
                        mCourseTOC.get(position).setExpanded(false);
                    }

                }
            });


        } else {

            // Leaf rows: a single product with download, archive or open actions and no inner
            // list.
            ArtifactsCourseTocViewHolder artifactsCourseTocViewHolder = (ArtifactsCourseTocViewHolder) holder;
            artifactsCourseTocViewHolder.mTvParentTv.setText(mCourseTOC.get(position).getTitle());
            AppLogs.e(mCourseTOC.get(position).getTitle());
            artifactsCourseTocViewHolder.mViewBottomSeparator.setVisibility(View.VISIBLE);

            // The artifact layout was inflated without a parent, so its width comes from the list
            // once the list has been measured.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    artifactsCourseTocViewHolder.mParent.setMinWidth(mRecyclerView.getMeasuredWidth());
                }
            });

            // Resolves the item to BookData before acting, so the decision uses the stored product
            // state rather than the table of contents entry.
            artifactsCourseTocViewHolder.mIvDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Items without asset courses are looked up by their own id. An MB_LIBRARY
                    // asset with product id 0 yields no BookData, and the tap then does nothing.
                    BookData bd = null;
                    if (mCourseTOC.get(position).getAssetCourse().size() == 0) {
                        bd = getBookData(mCourseTOC.get(position).getId());
                    } else if (mCourseTOC.get(position).getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
                        if (mCourseTOC.get(position).getAssetCourse().get(0).getProductId() != 0)
                            bd = getBookData("" + mCourseTOC.get(position).getAssetCourse().get(0).getProductId());
                    } else {
                        bd = getBookData(mCourseTOC.get(position).getAssetCourse().get(0).getId());
                    }
                    if (bd != null) {
                        // Content that is local, extracted or already queued needs no connection
                        // check before downloadArtifact; only a fresh download requires the
                        // network.
                        if (bd.productLocalPath != null || bd.isProductExtracted() || AppConstants.productDownloads.contains(bd.bookID)) {
                            downloadArtifact(bd, mCourseTOC.get(position).getIndexHash(), mCourseTOC.get(position).getDisplayTitle());
                        } else {
                            boolean isInternetAvailable = AppUtil.isInternetAvailableOnDevice();
                            if (isInternetAvailable) {
                                downloadArtifact(bd, mCourseTOC.get(position).getIndexHash(), mCourseTOC.get(position).getDisplayTitle());
                            } else {
                                UIUtil.showAlertDialog(mContext, -1,
                                        AppUtil.getStringResourceByName(R.string.app_name),
                                        AppUtil.getStringResourceByName(R.string.alert_check_network), null, null,
                                        null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                            }
                        }
                    }


                }
            });

            // Same three-way depth tint as the other row kinds.
            switch (mLevel % 3) {
                case 0:
                    artifactsCourseTocViewHolder.mViewUpperSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.red_course_toc));
                    artifactsCourseTocViewHolder.mViewLowerSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.red_course_toc));

                    ImageViewCompat.setImageTintList(artifactsCourseTocViewHolder.mIvIdImage, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.red_course_toc)));
                    ImageViewCompat.setImageTintList(artifactsCourseTocViewHolder.mIvProductType, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.red_course_toc)));
                    ImageViewCompat.setImageTintList(artifactsCourseTocViewHolder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.red_course_toc)));
                    break;
                case 1:
                    artifactsCourseTocViewHolder.mViewUpperSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.blue_course_toc));
                    artifactsCourseTocViewHolder.mViewLowerSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.blue_course_toc));

                    ImageViewCompat.setImageTintList(artifactsCourseTocViewHolder.mIvIdImage, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.blue_course_toc)));
                    ImageViewCompat.setImageTintList(artifactsCourseTocViewHolder.mIvProductType, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.blue_course_toc)));
                    ImageViewCompat.setImageTintList(artifactsCourseTocViewHolder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.blue_course_toc)));
                    break;
                case 2:
                    artifactsCourseTocViewHolder.mViewUpperSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.green_course_toc));
                    artifactsCourseTocViewHolder.mViewLowerSeparator.setBackgroundColor(mContext.getResources().getColor(R.color.green_course_toc));

                    ImageViewCompat.setImageTintList(artifactsCourseTocViewHolder.mIvIdImage, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.green_course_toc)));
                    ImageViewCompat.setImageTintList(artifactsCourseTocViewHolder.mIvProductType, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.green_course_toc)));
                    ImageViewCompat.setImageTintList(artifactsCourseTocViewHolder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.green_course_toc)));
                    break;
            }

            // product type icon
            AppLogs.e("Corvin Type", mCourseTOC.get(position).getType());
            // Shown before the type switch, so a recycled holder whose icon was hidden for a link
            // row becomes visible again unless the LINK or ASSESSMENT branch below hides it.
            artifactsCourseTocViewHolder.mIvDownload.setVisibility(View.VISIBLE);
            if (mCourseTOC.get(position).getAssetCourse().size() > 0) {

                switch (mCourseTOC.get(position).getAssetCourse().get(0).getAssetType().toUpperCase()) {
                    case VIDEO:
                        artifactsCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_video);
                        break;
                    case AUDIO:
                        artifactsCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_audio);
                        break;
                    case EPUB:
                        artifactsCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_three_epub);
                        break;
                    case SCORM:
                        artifactsCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_scorm);
                        break;
                    case TEMPLATE:
                        artifactsCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_template);
                        break;
                    case IMAGE:
                        artifactsCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_image);
                        break;
                    case PDF:
                        artifactsCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_pdf);
                        break;
                    case PPT:
                        artifactsCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_ppt);
                        break;
                    case DOC:
                        artifactsCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_word);
                        break;
                    case ACTIVITY:
                        artifactsCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_game);
                        break;
                    case XLS:
                        artifactsCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_excel);
                        break;
                    default:
                        break;
                }
                artifactsCourseTocViewHolder.mIvDownload.setVisibility(View.VISIBLE);
                artifactsCourseTocViewHolder.mTvDownloadPercentage.setVisibility(View.VISIBLE);

            } else {
                switch (mCourseTOC.get(position).getType()) {
                    case LINK:
                        artifactsCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_ext_link);
                        artifactsCourseTocViewHolder.mIvDownload.setVisibility(View.INVISIBLE);
                        artifactsCourseTocViewHolder.mTvDownloadPercentage.setVisibility(View.INVISIBLE);
                        break;
                    case ASSESSMENT:
                        artifactsCourseTocViewHolder.mIvProductType.setImageResource(R.drawable.ic_course_level_one_assessment);
                        artifactsCourseTocViewHolder.mIvDownload.setVisibility(View.INVISIBLE);
                        artifactsCourseTocViewHolder.mTvDownloadPercentage.setVisibility(View.INVISIBLE);
                        break;
                }
            }


            // Applies queue, progress, archive and update-badge state from the first asset course;
            // with none, nothing further changes.
            updateArtifactView(mCourseTOC.get(position).getAssetCourse() != null && mCourseTOC.get(position).getAssetCourse().size() > 0 ? mCourseTOC.get(position).getAssetCourse().get(0) : null, artifactsCourseTocViewHolder, false, mLevel);
            // The index hash tag lets the single shared listener tell which item was tapped.
            artifactsCourseTocViewHolder.mParent.setTag(mCourseTOC.get(position).getIndexHash());
            artifactsCourseTocViewHolder.mParent.setOnClickListener(mMyButtonClickListener);
            AppLogs.e("---->testing:", mCourseTOC.get(position).getTitle());
        }

    }


    /**
     * Counts only the siblings at this level; children are counted by the adapters built for them
     * on expansion.
     */
    @Override
    public int getItemCount() {
        return mCourseTOC.size();
    }

    /**
     * MENU and PAGE are groups. ARTIFACT, ASSESSMENT, LINK, TEMPLATE and web_link become hybrid
     * only when they have children. Everything else, including those types with no children, is an
     * artifact.
     */
    @Override
    public int getItemViewType(int position) {
        if (mCourseTOC.get(position).getType().equalsIgnoreCase("MENU") || mCourseTOC.get(position).getType().equalsIgnoreCase("PAGE")) {
            return MENU_PAGE_VIEW_TYPE;
        } else {
            // Example: an ARTIFACT item with no children returns 2; the same item with three
            // children returns 3. All comparisons ignore case.
            if ((mCourseTOC.get(position).getType().equalsIgnoreCase("ARTIFACT")
                    || mCourseTOC.get(position).getType().equalsIgnoreCase("ASSESSMENT")
                    || mCourseTOC.get(position).getType().equalsIgnoreCase("LINK")
                    || mCourseTOC.get(position).getType().equalsIgnoreCase("TEMPLATE")
                    || mCourseTOC.get(position).getType().equalsIgnoreCase("web_link")) && (mCourseTOC.get(position).getCourseTocs().size() > 0)) {
                return HYBRID_VIEW_TYPE;
            }
            return ARTIFACT_VIEW_TYPE;
        }

    }


    /**
     * Last aggregate computed during binding or by the menu download tap, shared across rows; any
     * code that reads it should recompute it first.
     */
    DownloadsInsideModel model;

    /**
     * Running totals for getDownloadedAndTotalItemsInside. They keep growing across its recursive
     * calls until resetDownloadAndTotalItemInside clears them.
     */
    private int totalDownloadableCount = 0, totalCount = 0;
    private int downloadedCount = 0;
    private boolean isDownloading = false;
    /**
     * The object the counting walk fills and returns. Replacing it on reset means a model returned
     * before the reset keeps its values when the next walk starts.
     */
    DownloadsInsideModel downloadsInsideModel = new DownloadsInsideModel();

    /**
     * Must be called before every getDownloadedAndTotalItemsInside, or totals from the previous
     * walk are added to the new one.
     */
    public void resetDownloadAndTotalItemInside() {
        totalDownloadableCount = 0;
        downloadedCount = 0;
        totalCount = 0;
        isDownloading = false;
        downloadsInsideModel = new DownloadsInsideModel();
    }
    /**
     * Walks a subtree depth-first and counts non-group items. Example: for [PAGE containing a
     * downloaded ARTIFACT and a LINK with no asset, then an ARTIFACT not downloaded], the result
     * is total 3, downloadable 2, downloaded 1. Any asset whose queue key is in
     * AppConstants.productDownloads sets the downloading flag.
     */
    public DownloadsInsideModel getDownloadedAndTotalItemsInside(List<CourseToc> course_list) {

        for (int i = 0; i < course_list.size(); i++) {
            // MENU and PAGE entries are never counted themselves; only their descendants are.
            if (!(course_list.get(i).getType().equalsIgnoreCase("MENU") || course_list.get(i).getType().equalsIgnoreCase("PAGE"))) {
                CourseToc bookData = null;
                bookData = course_list.get(i);
                // A failure on one item is printed and the walk continues. Increments already made
                // for that item remain in the totals.
                try {
                    totalCount++;

                    // Links and assessments count toward the total only, never toward the
                    // downloadable total.
                    if (bookData.getType().equalsIgnoreCase(LINK) || bookData.getType().equalsIgnoreCase(ASSESSMENT)) {
                        ;
                    } else {
                        totalDownloadableCount++;
                    }
                    // Only the first asset course is considered for the downloaded and queued
                    // checks.
                    if (bookData.getAssetCourse().size() > 0) {
                        if (bookData.getAssetCourse().get(0).isDownloaded()) {
                            downloadedCount++;
                        }
                        // Same queue-key rule as elsewhere. An MB_LIBRARY asset with product id 0
                        // never marks the subtree as downloading.
                        if (bookData.getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
                            if (bookData.getAssetCourse().get(0).getProductId() != 0) {
                                if (AppConstants.productDownloads.contains(String.valueOf(bookData.getAssetCourse().get(0).getProductId()))) {
                                    isDownloading = true;
                                }
                            }
                        } else {
                            if (AppConstants.productDownloads.contains(bookData.getAssetCourse().get(0).getId())) {
                                isDownloading = true;
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Non-group items with children are descended into as well, so items nested under
                // a hybrid are counted.
                try {
                    if (course_list.get(i).getCourseTocs().size() > 0) {
                        getDownloadedAndTotalItemsInside(course_list.get(i).getCourseTocs());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Groups recurse without a guard, so a failure inside them surfaces to the caller.
                getDownloadedAndTotalItemsInside(course_list.get(i).getCourseTocs());
            }
        }
        // Written at the end of every level, nested calls included. The outermost call therefore
        // leaves the model holding the totals for the whole subtree. Nested return values are
        // ignored because they are the same object.
        downloadsInsideModel.setDownloadedCount(downloadedCount);
        downloadsInsideModel.setTotalDownloadableItemCount(totalDownloadableCount);
        downloadsInsideModel.setTotalCount(totalCount);
        downloadsInsideModel.setDownloading(isDownloading);

        return downloadsInsideModel;
    }

    /**
     * Queues every downloadable product in the subtree that is not yet extracted and not already
     * in the download service's queue. Each one goes through downloadArtifact, which also switches
     * its icons to pause.
     */
    public void startDownloadsInside(List<CourseToc> list) {

        for (int i = 0; i < list.size(); i++) {

            // Checked before each item at every depth, so cancelling the activity's start task
            // stops the walk at the next item. The field must already hold the running task; the
            // callers in this adapter set it before execute.
            if (((CourseTocActivity) mContext).startDownloadsInsideAsyncTask.isCancelled()) {
                break;
            }

            if (!list.get(i).getType().equalsIgnoreCase("MENU") && !list.get(i).getType().equalsIgnoreCase("PAGE")) {
                BookData bookData = null;
                // Only items with an asset course are queued. Asset-less items are only descended
                // into, below.
                if (list.get(i).getAssetCourse().size() > 0) {
                    if (list.get(i).getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
                        if (list.get(i).getAssetCourse().get(0).getProductId() != 0) {
                            bookData = getBookData("" + list.get(i).getAssetCourse().get(0).getProductId());
                        }
                    } else {
                        bookData = getBookData(list.get(i).getAssetCourse().get(0).getId());
                    }


                    // Skips extracted products, links, assessments and anything the download
                    // service already holds. This keeps re-running the walk from queueing an item
                    // twice.
                    if (bookData != null) {
                        if (!bookData.isProductExtracted() && !bookData.productType.equalsIgnoreCase(LINK) && !bookData.productType.equalsIgnoreCase(ASSESSMENT) && !DownloadAllJobIntentService.booksInDownloadQueue.contains(bookData.bookID)) {
                            downloadArtifact(bookData, list.get(i).getIndexHash(), list.get(i).getDisplayTitle());
                        }
                    } else {
                        AppLogs.e("Corvin", String.valueOf(i));
                        try {
                            BookData bookInfo = getBookData(list.get(i).getId());
                            if (!bookInfo.isProductExtracted() && !bookInfo.productType.equalsIgnoreCase(LINK) && !bookInfo.productType.equalsIgnoreCase(ASSESSMENT) && !DownloadAllJobIntentService.booksInDownloadQueue.contains(bookInfo.bookID)) {
                                downloadArtifact(bookInfo, list.get(i).getIndexHash(), list.get(i).getDisplayTitle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Children of non-group items are walked too, so content under a hybrid row is
                // included.
                try {
                    if (list.get(i).getCourseTocs().size() > 0) {
                        startDownloadsInside(list.get(i).getCourseTocs());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                startDownloadsInside(list.get(i).getCourseTocs());
            }
        }

    }

    /**
     * Pauses every queued, unfinished, downloadable product in the subtree, and first turns its
     * row icons back to the download bitmap.
     */
    public void pauseDownloadsInside(List<CourseToc> list) {
        // Always false in this walk, so each icon update shows the download bitmap rather than
        // pause.
        Boolean showPauseIcon = false;
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getType().equalsIgnoreCase("MENU") && !list.get(i).getType().equalsIgnoreCase("PAGE")) {
                if (list.get(i).getAssetCourse().size() > 0) {
                    String productId = "";
                    if (list.get(i).getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
                        if (list.get(i).getAssetCourse().get(0).getProductId() != 0)
                            productId = "" + list.get(i).getAssetCourse().get(0).getProductId();
                    } else {
                        productId = list.get(i).getAssetCourse().get(0).getId();
                    }
                    // Progress 100, link and assessment assets, and keys not in the download queue
                    // are left alone.
                    AssetCourse bookData = list.get(i).getAssetCourse().get(0);
                    if (bookData.getProgress() != 100 && !bookData.getAssetType().equalsIgnoreCase(LINK) && !bookData.getAssetType().equalsIgnoreCase(ASSESSMENT) && AppConstants.productDownloads.contains(productId)) {
                        BookData bd = getBookData(productId);
                        // AppConstants.tocLevelDictionary maps a book id to its index path,
                        // possibly several joined by "-", so every row showing this product is
                        // updated.
                        showPauseDownloadIconForMenuAndArtifact(AppConstants.tocLevelDictionary.get(bd.bookID), showPauseIcon);
                        try {
                            TimeUnit.MICROSECONDS.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // ProductManager does the actual pause; the icon change above is already
                        // posted to the UI thread.
                        prodAccess.pauseDownloadingProduct(bd, true);
                    }
                } else {
                    // Items without asset courses are looked up by their own id, and a failed
                    // lookup is printed and skipped.
                    AppLogs.e("Corvin", String.valueOf(i));
                    try {
                        BookData bookInfo = getBookData(list.get(i).getId());
                        if (!bookInfo.isProductExtracted() && !bookInfo.productType.equalsIgnoreCase(LINK) && !bookInfo.productType.equalsIgnoreCase(ASSESSMENT) && AppConstants.productDownloads.contains(bookInfo.bookID)) {
                            showPauseDownloadIconForMenuAndArtifact(AppConstants.tocLevelDictionary.get(bookInfo.bookID), showPauseIcon);
                            try {
                                TimeUnit.MICROSECONDS.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            prodAccess.pauseDownloadingProduct(bookInfo, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // Children of non-group items are walked too.
                try {
                    if (list.get(i).getCourseTocs().size() > 0) {
                        pauseDownloadsInside(list.get(i).getCourseTocs());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                pauseDownloadsInside(list.get(i).getCourseTocs());
            }
        }

    }

    /**
     * Sets the download icon to pause or download along one or more index paths. Paths are joined
     * by "-", and each path lists positions joined by "#", starting in the activity's top-level
     * list. The work is posted to the UI thread, so background walkers can call this.
     */
    public void showPauseDownloadIconForMenuAndArtifact(String index, Boolean showPauseIcon) {

        final Runnable updateIconsRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    // Each path is handled by its own call, and so by its own posted runnable.
                    if (index.contains("-")) {
                        String[] indexArr = index.split("-");
                        for (int j = 0; j < indexArr.length; j++) {
                            showPauseDownloadIconForMenuAndArtifact(indexArr[j], showPauseIcon);
                        }
                        return;
                    } else {
                        // Example "1#0#2": step 0 takes row 1 of the top list; step 1 looks up
                        // position 0 in row 1's stored child adapter list; step 2 looks up
                        // position 2 one level below. Each holder found on the way is updated
                        // according to its kind.
                        String[] indexArray = index.split("#");
                        CourseToc courseToc = null;
                        RecyclerView.ViewHolder viewHolder = null;
                        courseToc = ((CourseTocActivity) mContext).courseTocs.get(Integer.parseInt(indexArray[0]));
                        for (int j = 0; j < indexArray.length; j++) {
                            if (j == 0) {
                                // findViewHolderForAdapterPosition returns null for rows not
                                // currently laid out, and the instanceof checks below then skip
                                // them.
                                viewHolder = CourseTocActivity.mRv.findViewHolderForAdapterPosition(Integer.parseInt(indexArray[j]));
                            } else {
                                // The holder lookup uses the parent's stored adapter before
                                // courseToc moves down, so both refer to the same step. Any
                                // failure, such as a bad index, is printed in the catch below and
                                // ends the walk.
                                viewHolder = courseToc.getCourseTocAdapter().mRecyclerView.findViewHolderForAdapterPosition(Integer.parseInt(indexArray[j]));
                                courseToc = courseToc.getCourseTocs().get(Integer.parseInt(indexArray[j]));
                            }
                            if (viewHolder instanceof ArtifactsCourseTocViewHolder) {
                                // A finished artifact keeps its archive icon; only unfinished ones
                                // switch between pause and download.
                                if (courseToc.getAssetCourse().get(0).getProgress() < 100) {
                                    ((ArtifactsCourseTocViewHolder) viewHolder).mIvDownload.setVisibility(View.VISIBLE);
                                    if (showPauseIcon) {
                                        ((ArtifactsCourseTocViewHolder) viewHolder).mIvDownload.setImageBitmap(pauseImage);
                                    } else {
                                        ((ArtifactsCourseTocViewHolder) viewHolder).mIvDownload.setImageBitmap(downloadImage);
                                    }
                                }

                            } else if (viewHolder instanceof MenuPageCourseTocViewHolder) {


                                // Group rows on the path are recounted and only change icon while
                                // incomplete. This also reuses this adapter's shared counters and
                                // model.
                                resetDownloadAndTotalItemInside();
                                DownloadsInsideModel bd = getDownloadedAndTotalItemsInside(courseToc.getCourseTocs());
                                if (bd.getDownloadedCount() < bd.getTotalDownloadableItemCount()) {
                                    ((MenuPageCourseTocViewHolder) viewHolder).mIvDownload.setVisibility(View.VISIBLE);
                                    if (showPauseIcon) {
                                        ((MenuPageCourseTocViewHolder) viewHolder).mIvDownload.setImageBitmap(pauseImage);
                                    } else {
                                        ((MenuPageCourseTocViewHolder) viewHolder).mIvDownload.setImageBitmap(downloadImage);
                                    }

                                }
                            }

                        }

                        // Only the final holder is checked for the hybrid kind, so a hybrid row in
                        // the middle of a path is left unchanged.
                        if (viewHolder != null) {
                            if (viewHolder instanceof HybridCourseTocViewHolder) {

                                if (courseToc.getAssetCourse().get(0).getProgress() < 100) {
                                    if (showPauseIcon) {
                                        ((HybridCourseTocViewHolder) viewHolder).mIvDownload.setImageBitmap(pauseImage);
                                    } else {
                                        ((HybridCourseTocViewHolder) viewHolder).mIvDownload.setImageBitmap(downloadImage);
                                    }

                                }
                            }
                        }
                    }
                    ((CourseTocActivity) mContext).updateTextForDownloadButton();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ((CourseTocActivity) mContext).runOnUiThread(updateIconsRunnable);

    }

    /**
     * Decides from the product's state. Not local, not extracted and downloadable: a queued
     * product has its icons set back to download, and any other product has its icons set to pause
     * and its themes refreshed; both then go to ProductManager with -1. Local and extracted: asks
     * before archiving with -3. Other combinations do nothing.
     */
    public void downloadArtifact(BookData bd, String indexHash, String artifactName) {


        if (bd != null) {
        if (bd.productLocalPath == null && !bd.isProductExtracted() && !(bd.productType.equalsIgnoreCase("LINK") || bd.productType.equalsIgnoreCase("ASSESSMENT"))) {
            // An already queued product gets the download icon, which matches a tap on a running
            // download.
            if (AppConstants.productDownloads.contains(bd.bookID)) {
                showPauseDownloadIconForMenuAndArtifact(AppConstants.tocLevelDictionary.get(bd.bookID), false);
            } else {
                showPauseDownloadIconForMenuAndArtifact(AppConstants.tocLevelDictionary.get(bd.bookID), true);
                // Only the one product is passed for the theme refresh. A failure there is printed
                // and does not stop the download request below.
                HashMap<String, BookData> bookDataHashMap = new HashMap<>();
                bookDataHashMap.put(bd.bookID, bd);
                try {
                    // Uses the static HomeActivity.context, cast to HomeActivity, rather than this
                    // adapter's context.
                    NativeReaderDatabaseHandler.getInstance((HomeActivity) HomeActivity.context).getThemesToUpdateForUser(bookDataHashMap, (HomeActivity) HomeActivity.context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Reached in both queued and unqueued cases, with -1 as the access code.
            prodAccess.productAccessedFor(bd, -1, true, indexHash, artifactName);
        } else if (bd.productLocalPath != null && bd.isProductExtracted()) {
            UIUtil.showAlertDialog(mContext, 0,
                    AppUtil.getStringResourceByName(R.string.text_archive), AppUtil.getStringResourceByName(R.string.alert_toc_content_archive),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            prodAccess.productAccessedFor(bd, -3, true, indexHash, artifactName);
                            UIUtil.dismissDialog();
                        }
                    },
                    AppUtil.getStringResourceByName(R.string.text_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UIUtil.dismissDialog();
                        }
                    }, AppUtil.getStringResourceByName(R.string.text_no), null, null
                    , false);
        }


        }
    }

    /**
     * Archives every local, extracted, downloadable product in the subtree, resetting its row
     * icons first. Group entries are only descended into.
     */
    public void deleteAllItemsInside(List<CourseToc> list) {

        for (int i = 0; i < list.size(); i++) {

            if (!list.get(i).getType().equalsIgnoreCase("MENU") && !list.get(i).getType().equalsIgnoreCase("PAGE")) {

                BookData bookData = null;
                // Uses the same queue-key rule as the other walkers; asset-less items are looked
                // up by their own id.
                if (list.get(i).getAssetCourse().size() > 0) {
                    String productId = "";
                    if (list.get(i).getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
                        if (list.get(i).getAssetCourse().get(0).getProductId() != 0)
                            productId = "" + list.get(i).getAssetCourse().get(0).getProductId();
                    } else {
                        productId = list.get(i).getAssetCourse().get(0).getId();
                    }
                    bookData = getBookData(productId);
                } else {
                    bookData = getBookData(list.get(i).getId());
                }
                if (bookData != null) {
                    // Equivalent to a local path being present and the product extracted; anything
                    // else is left alone.
                    if (!(bookData.productLocalPath == null || !bookData.isProductExtracted())) {
                        if (!bookData.productType.equalsIgnoreCase(LINK) && !bookData.productType.equalsIgnoreCase(ASSESSMENT)) {
                            try {
                                TimeUnit.MICROSECONDS.sleep(100);
                                // Icons switch back to download before ProductManager is asked to
                                // archive with -3.
                                showPauseDownloadIconForMenuAndArtifact(AppConstants.tocLevelDictionary.get(bookData.bookID), false);
                                prodAccess.productAccessedFor(bookData, -3, true, list.get(i).getIndexHash(), list.get(i).getDisplayTitle());
                            } catch (InterruptedException ie) {
                                // Restores the interrupt flag so the running task can see it; the
                                // product is then skipped.
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                }

                // Children of non-group items are archived too.
                try {
                    if (list.get(i).getCourseTocs().size() > 0) {
                        deleteAllItemsInside(list.get(i).getCourseTocs());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                deleteAllItemsInside(list.get(i).getCourseTocs());
            }
        }
    }

    /**
     * Shared by every artifact and hybrid row in this adapter. Taps arriving within one second of
     * the last accepted tap are dropped. Example: taps at 5000, 5600 and 6100 ms open the product
     * at 5000 and 6100 only.
     */
    private View.OnClickListener mMyButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            // Updated only for accepted taps, so a burst of rapid taps cannot keep pushing the
            // window forward.
            mLastClickTime = SystemClock.elapsedRealtime();

            // The index hash set as the tag during binding tells the activity which item to open.
            String indexHash = (String) v.getTag();
            AppLogs.e("IndexHash", indexHash);
            ((CourseTocActivity) mContext).openProductFromPosition(mContext, indexHash, "", false);
        }
    };


    /**
     * Redraws the download state of the artifact or hybrid row at the end of each index path,
     * after an archive or a progress change, by walking the path the same way as the pause icon
     * walker.
     */
    public void refreshPositionForArtifact(String index, boolean isArchive) {
        try {
            ((CourseTocActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CourseToc courseToc = null;
                        AppLogs.e("888refreshPositionForArtifact", index);
                        // Several paths joined by "-" are split and each is refreshed by its own
                        // call.
                        if (index.contains("-")) {
                            String[] indexArr = index.split("-");
                            for (int j = 0; j < indexArr.length; j++) {
                                refreshPositionForArtifact(indexArr[j], isArchive);
                            }
                        } else {
                            String[] indexArray = index.split("#");
                            // The path depth is passed as the Level for tinting. Example "2#1"
                            // gives depth 1, a blue reset tint.
                            int lastIndex = indexArray.length - 1;
                            RecyclerView.ViewHolder viewHolder = null;
                            // Position 0 of the path indexes the activity's top-level list and top
                            // RecyclerView; later positions go through each stored child adapter.
                            CourseToc courseToc2 = ((CourseTocActivity) mContext).courseTocs.get(Integer.parseInt(indexArray[0]));
                            AppLogs.e("corvin777:", courseToc2.getTitle()+indexArray[0]);
                            viewHolder = CourseTocActivity.mRv.findViewHolderForAdapterPosition(Integer.parseInt(indexArray[0]));
                            if (indexArray.length == 1) {
                                courseToc = courseToc2;
                            } else {
                                // A failing step is printed and skipped. courseToc is assigned
                                // only when the final step succeeds, so a failure at the last step
                                // leaves it null and nothing is redrawn.
                                for (int j = 1; j < indexArray.length; j++) {

                                    try {
                                        AppLogs.e("corvin777:", courseToc2.getTitle()+"--"+indexArray[j]);
                                        viewHolder = courseToc2.getCourseTocAdapter().mRecyclerView.findViewHolderForAdapterPosition(Integer.parseInt(indexArray[j]));
                                        courseToc2 = courseToc2.getCourseTocs().get(Integer.parseInt(indexArray[j]));
                                        if (j == indexArray.length - 1) {
                                            courseToc = courseToc2;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }



                            AssetCourse bd = null;

                            try {
                                // Only the first asset course describes the product; an item with
                                // none passes null.
                                if (courseToc.getAssetCourse() != null && courseToc.getAssetCourse().size() > 0) {
                                    bd = courseToc.getAssetCourse().get(0);
                                    AppLogs.e("on delete refresh cv " + bd.getContentVersion() + " ncv " + bd.getNewContentVersion());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (courseToc != null) {
                                // An item with children is drawn by the hybrid updater, and one
                                // without by the artifact updater. A holder of the other kind
                                // fails the cast and is caught below.
                                if (courseToc.getCourseTocs().size() > 0) {
                                    AppLogs.e("corvin@@@ 1", courseToc2.getTitle());
                                    updateHybridView(bd, (HybridCourseTocViewHolder) viewHolder, isArchive, lastIndex);
                                } else {
                                    AppLogs.e("corvin@@@ 1", courseToc2.getTitle());
                                    updateArtifactView(bd, (ArtifactsCourseTocViewHolder) viewHolder, isArchive, lastIndex);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the artifact row's icon, percentage and update badge from one asset course, on the UI
     * thread. With isArchive the row is reset to the download state in its depth tint. Otherwise
     * the state follows the local path, queue membership and progress, and a null course changes
     * nothing.
     */
    private void updateArtifactView(AssetCourse bd, ArtifactsCourseTocViewHolder holder, boolean isArchive, int Level) {

        try {

            ((CourseTocActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // After archiving, the row is drawn as not downloaded, with the depth tint
                    // replacing the archive tint.
                    if (isArchive) {
                        holder.mIvDownload.setImageBitmap(downloadImage);
                        holder.mTvDownloadPercentage.setVisibility(View.INVISIBLE);
                        // Level modulo 3 selects red, blue or green, matching the tint used when
                        // binding.
                        switch (Level % 3) {
                            case 0:

                                ImageViewCompat.setImageTintList(holder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.red_course_toc)));
                                break;
                            case 1:
                                ImageViewCompat.setImageTintList(holder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.blue_course_toc)));
                                break;
                            case 2:
                                ImageViewCompat.setImageTintList(holder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.green_course_toc)));
                                break;
                        }

                        AppLogs.e("in adapter cv " + bd.contentVersion + " ncv " + bd.newContentVersion);


                        // The update badge shows only for progress 100 with a non-empty new
                        // content version that differs from the current one. forceUpdate "true"
                        // and "false" pick different badge backgrounds, and any other value leaves
                        // the badge as it was.
                        if (bd.getProgress() == 100 && bd.newContentVersion != null && bd.contentVersion != null  && bd.forceUpdate != null && !bd.newContentVersion.equals("") ) {
                            if (!bd.contentVersion.equals(bd.newContentVersion)) {
                                System.out.println("============== values not equal ==============");
                                if (bd.forceUpdate.equalsIgnoreCase("true")) {
                                    holder.mTvProductUpdate.setVisibility(View.VISIBLE);
                                    holder.mTvProductUpdate.setBackgroundResource(R.drawable.corners_round_solid_force_update);
                                } else if (bd.forceUpdate.equalsIgnoreCase("false")) {
                                    holder.mTvProductUpdate.setBackgroundResource(R.drawable.corners_round_solid_optional_update);
                                    holder.mTvProductUpdate.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            holder.mTvProductUpdate.setVisibility(View.GONE);
                        }

                    } else {

                        if (bd != null) {
                            // No local path: a queued product shows pause and its percentage, for
                            // example 42 as "42%". An unqueued one shows the download icon, and a
                            // percentage unless progress is -1.
                            if (bd.getLocalPath() == null) {
                                String productId = "";
                                if (bd.getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
                                    if (bd.getProductId() != 0)
                                        productId = "" + bd.getProductId();
                                } else {
                                    productId = bd.getId();
                                }
                                if (AppConstants.productDownloads.contains(productId)) {
                                    holder.mTvDownloadPercentage.setVisibility(View.VISIBLE);
                                    holder.mIvDownload.setImageBitmap(pauseImage);
                                    if (bd.getProgress() >= 0) {
                                        holder.mTvDownloadPercentage.setText(bd.getProgress() + "%");
                                    }
                                } else {
                                    holder.mIvDownload.setImageBitmap(downloadImage);
                                    if (bd.getProgress() == -1) {
                                        holder.mTvDownloadPercentage.setVisibility(View.INVISIBLE);
                                    } else {
                                        holder.mTvDownloadPercentage.setVisibility(View.VISIBLE);
                                        holder.mTvDownloadPercentage.setText(bd.getProgress() + "%");
                                    }
                                }

                            } else {


                                // Selected items and external, link, folder, web link and LTI
                                // types keep their current icon; the check compares the asset's
                                // own id with the selection set.
                                if (AppConstants.selectionLinkedHashSet.contains(bd.getId()) || bd.getMimeType().equals("EXT_RESOURCE") || bd.getMimeType().equalsIgnoreCase("link") || bd.getMimeType().equalsIgnoreCase("folder") || bd.getMimeType().equalsIgnoreCase("web_link") || bd.getMimeType().equals("LTI_TOOL") ) {

                                } else {
                                    // A local product at 100 or more shows the archive icon in
                                    // archive tint; below that, the percentage is made visible.
                                    if (bd.getProgress() >= 100) {
                                        holder.mTvDownloadPercentage.setVisibility(View.INVISIBLE);
                                        holder.mIvDownload.setImageBitmap(archiveImage);
                                        ImageViewCompat.setImageTintList(holder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorArchiveIcon)));
                                    } else if (bd.getProgress() < 100) {
                                        holder.mTvDownloadPercentage.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.mTvDownloadPercentage.setVisibility(View.INVISIBLE);
                                        if (bd.getProgress() <= 0) {
                                            holder.mIvDownload.setImageBitmap(downloadImage);
                                        }

                                    }
                                    // The finalising flag overrides the percentage with the
                                    // finalising text; without it the percentage is hidden again,
                                    // including the one just shown.
                                    if(bd.isFinalising()) {
                                        holder.mTvDownloadPercentage.setVisibility(View.VISIBLE);
                                        holder.mTvDownloadPercentage.setText(AppUtil.getStringResourceByName(R.string.text_finalizing));
                                    }else {
                                        holder.mTvDownloadPercentage.setVisibility(View.INVISIBLE);
                                    }


                                }
                            }
                            AppLogs.e("in adapter cv " + bd.getContentVersion() + " ncv " + bd.getNewContentVersion());

                            // Same update-badge rule as in the archive branch, applied after the
                            // download state.
                            if (bd.getProgress() == 100 && bd.getNewContentVersion() != null &&bd.contentVersion != null  && bd.forceUpdate != null && !bd.newContentVersion.equals("")) {
                                if (!bd.contentVersion.equals(bd.newContentVersion)) {
                                    System.out.println("============== values not equal ==============");
                                    if (bd.forceUpdate.equalsIgnoreCase("true")) {
                                        holder.mTvProductUpdate.setVisibility(View.VISIBLE);
                                        holder.mTvProductUpdate.setBackgroundResource(R.drawable.corners_round_solid_force_update);
                                    } else if (bd.forceUpdate.equalsIgnoreCase("false")) {
                                        holder.mTvProductUpdate.setBackgroundResource(R.drawable.corners_round_solid_optional_update);
                                        holder.mTvProductUpdate.setVisibility(View.VISIBLE);
                                    }
                                }

                            } else {
                                holder.mTvProductUpdate.setVisibility(View.GONE);
                            }
                        }

                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hybrid counterpart of updateArtifactView. It differs in three ways: the selection check uses
     * the derived queue key, there is no finalising text, and the update badge requires the course
     * to report itself downloaded instead of progress 100.
     */
    private void updateHybridView(AssetCourse bd, HybridCourseTocViewHolder holder, boolean isArchive, int Level) {
        try {

            ((CourseTocActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Archive resets the icon to download in the depth tint and hides the
                    // percentage.
                    if (isArchive) {
                        holder.mIvDownload.setImageBitmap(downloadImage);
                        holder.mTvDownloadPercentage.setVisibility(View.INVISIBLE);
                        switch (Level % 3) {
                            case 0:
                                ImageViewCompat.setImageTintList(holder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.red_course_toc)));
                                break;
                            case 1:
                                ImageViewCompat.setImageTintList(holder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.blue_course_toc)));
                                break;
                            case 2:
                                ImageViewCompat.setImageTintList(holder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.green_course_toc)));
                                break;
                        }
                        AppLogs.e("in adapter cv " + bd.contentVersion + " ncv " + bd.newContentVersion);
                        if (bd.getProgress() == 100 && bd.newContentVersion != null && bd.contentVersion != null  && bd.forceUpdate != null && !bd.newContentVersion.equals("")) {
                            if (!bd.contentVersion.equals(bd.newContentVersion)) {
                                System.out.println("============== values not equal ==============");
                                if (bd.forceUpdate.equalsIgnoreCase("true")) {
                                    holder.mTvProductUpdate.setVisibility(View.VISIBLE);
                                    holder.mTvProductUpdate.setBackgroundResource(R.drawable.corners_round_solid_force_update);
                                } else if (bd.forceUpdate.equalsIgnoreCase("false")) {
                                    holder.mTvProductUpdate.setBackgroundResource(R.drawable.corners_round_solid_optional_update);
                                    holder.mTvProductUpdate.setVisibility(View.VISIBLE);
                                }
                            }

                        } else {
                            holder.mTvProductUpdate.setVisibility(View.GONE);
                        }

                    } else {

                        if (bd != null) {
                            // Same queue and progress rules as for artifacts when nothing is
                            // stored locally.
                            if (bd.getLocalPath() == null) {
                                String productId = "";
                                if (bd.getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
                                    if (bd.getProductId() != 0)
                                        productId = "" + bd.getProductId();
                                } else {
                                    productId = bd.getId();
                                }

                                if (AppConstants.productDownloads.contains(productId)) {
                                    holder.mTvDownloadPercentage.setVisibility(View.VISIBLE);
                                    holder.mIvDownload.setImageBitmap(pauseImage);
                                    if (bd.getProgress() >= 0) {
                                        holder.mTvDownloadPercentage.setText(bd.getProgress() + "%");
                                    }
                                } else {
                                    holder.mIvDownload.setImageBitmap(downloadImage);
                                    if (bd.getProgress() == -1) {
                                        holder.mTvDownloadPercentage.setVisibility(View.INVISIBLE);
                                    } else {
                                        holder.mTvDownloadPercentage.setVisibility(View.VISIBLE);
                                        holder.mTvDownloadPercentage.setText(bd.getProgress() + "%");
                                    }
                                }
                            } else {
                                // The key is derived here as well because the selection set is
                                // checked against it rather than against the raw asset id.
                                String productId = "";
                                if (bd.getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
                                    if (bd.getProductId() != 0)
                                        productId = "" + bd.getProductId();
                                } else {
                                    productId = bd.getId();
                                }
                                if (AppConstants.selectionLinkedHashSet.contains(productId) || bd.getMimeType().equals("EXT_RESOURCE") || bd.getMimeType().equalsIgnoreCase("link") || bd.getMimeType().equalsIgnoreCase("web_link") || bd.getMimeType().equalsIgnoreCase("folder")  || bd.getMimeType().equals("LTI_TOOL")) {

                                } else {
                                    if (bd.getProgress() >= 100) {
                                        holder.mTvDownloadPercentage.setVisibility(View.INVISIBLE);
                                        holder.mIvDownload.setImageBitmap(archiveImage);
                                        ImageViewCompat.setImageTintList(holder.mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorArchiveIcon)));
                                    } else if (bd.getProgress() < 100) {
                                        holder.mTvDownloadPercentage.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.mTvDownloadPercentage.setVisibility(View.INVISIBLE);
                                        if (bd.getProgress() <= 0) {
                                            holder.mIvDownload.setImageBitmap(downloadImage);
                                        }

                                    }
                                }
                            }
                            AppLogs.e("updateHybridView cv " + bd.contentVersion + " ncv " + bd.newContentVersion);
                            // Here the badge depends on isDownloaded rather than on progress; the
                            // version and forceUpdate rules match the artifact updater.
                            if (bd.isDownloaded() && bd.newContentVersion != null && bd.contentVersion != null  && bd.forceUpdate != null && !bd.newContentVersion.equals("")) {
                                if (!bd.contentVersion.equals(bd.newContentVersion)) {
                                    System.out.println("============== values not equal ==============");
                                    if (bd.forceUpdate.equalsIgnoreCase("true")) {
                                        holder.mTvProductUpdate.setVisibility(View.VISIBLE);
                                        holder.mTvProductUpdate.setBackgroundResource(R.drawable.corners_round_solid_force_update);
                                    } else if (bd.forceUpdate.equalsIgnoreCase("false")) {
                                        holder.mTvProductUpdate.setBackgroundResource(R.drawable.corners_round_solid_optional_update);
                                        holder.mTvProductUpdate.setVisibility(View.VISIBLE);
                                    }
                                }

                            } else {
                                holder.mTvProductUpdate.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recounts every group row above the final item of each index path and redraws its count, tint
     * and icon on the UI thread. The final item itself is not touched.
     */
    public void refreshPositionForMenuPage(String index, boolean isArchive) {
        ((CourseTocActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppLogs.e("888refreshPositionForMenuPage", index);
                    if (index.contains("-")) {
                        String[] indexArr = index.split("-");
                        for (int j = 0; j < indexArr.length; j++) {
                            refreshPositionForMenuPage(indexArr[j], isArchive);
                        }
                    } else {
                        String[] indexArray = index.split("#");
                        RecyclerView.ViewHolder viewHolder = null;
                        AppLogs.e("index " + index);
                        AppLogs.e("Corvin refreshPositionForMenuPage", index);
                        CourseToc courseToc = ((CourseTocActivity) mContext).courseTocs.get(Integer.parseInt(indexArray[0]));
                        // A single-position path has no ancestors, so nothing is updated. Example
                        // "0#3#5": step 0 updates top row 0, and step 1 updates row 3 of row 0's
                        // child list.
                        if (indexArray.length >= 2) {
                            for (int j = 0; j < indexArray.length - 1; j++) {
                                if (j == 0) {
                                    viewHolder = CourseTocActivity.mRv.findViewHolderForAdapterPosition(Integer.parseInt(indexArray[j]));
                                } else {
                                    // Moves one level down through the stored child adapter, the
                                    // same way the other path walkers do.
                                    viewHolder = courseToc.getCourseTocAdapter().mRecyclerView.findViewHolderForAdapterPosition(Integer.parseInt(indexArray[j]));
                                    courseToc = courseToc.getCourseTocs().get(Integer.parseInt(indexArray[j]));
                                }

                                // Uses this adapter's shared counters, which are reset before each
                                // ancestor so the counts do not accumulate along the path.
                                resetDownloadAndTotalItemInside();
                                DownloadsInsideModel model = getDownloadedAndTotalItemsInside(courseToc.getCourseTocs());

                                int downloadedCount;
                                try {
                                    // Same clamp as in binding: the shown numerator never exceeds
                                    // the downloadable total.
                                    if (model.getDownloadedCount() > model.getTotalDownloadableItemCount()) {
                                        downloadedCount = model.getTotalDownloadableItemCount();
                                    } else {
                                        downloadedCount = model.getDownloadedCount();
                                    }
                                    if (viewHolder instanceof MenuPageCourseTocViewHolder) {
                                        ((MenuPageCourseTocViewHolder) viewHolder).mTvSubContentCount.setText(downloadedCount + "/" + model.getTotalDownloadableItemCount());
                                        // The step index is the ancestor's depth, so the tint
                                        // matches the one binding gave that row.
                                        switch (j % 3) {
                                            case 0:
                                                ImageViewCompat.setImageTintList(((MenuPageCourseTocViewHolder) viewHolder).mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.red_course_toc)));
                                                break;
                                            case 1:
                                                ImageViewCompat.setImageTintList(((MenuPageCourseTocViewHolder) viewHolder).mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.blue_course_toc)));
                                                break;
                                            case 2:
                                                ImageViewCompat.setImageTintList(((MenuPageCourseTocViewHolder) viewHolder).mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.green_course_toc)));
                                                break;
                                        }
                                        // Pause wins while anything below is queued; otherwise a
                                        // complete count gives the archive icon and tint, and
                                        // anything less gives download.
                                        if (model.isDownloading()) {
                                            ((MenuPageCourseTocViewHolder) viewHolder).mIvDownload.setImageBitmap(pauseImage);
                                        } else {
                                            if (downloadedCount >= model.getTotalDownloadableItemCount()) {
                                                ((MenuPageCourseTocViewHolder) viewHolder).mIvDownload.setImageBitmap(archiveImage);
                                                ImageViewCompat.setImageTintList(((MenuPageCourseTocViewHolder) viewHolder).mIvDownload, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.colorArchiveIcon)));
                                            } else {
                                                ((MenuPageCourseTocViewHolder) viewHolder).mIvDownload.setImageBitmap(downloadImage);
                                            }

                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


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
     * Acts on a hybrid row's own product only, not its children. The product id 0 case of
     * MB_LIBRARY resolves to nothing and the call does nothing.
     */
    private void artifactUnderArtifactSingleOperation(int position) {
        BookData bd = null;
        // Requires the item to have at least one asset course; the hybrid tap reaches here only
        // after reading that course.
        if (mCourseTOC.get(position).getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
            if (mCourseTOC.get(position).getAssetCourse().get(0).getProductId() != 0)
                bd = getBookData("" + mCourseTOC.get(position).getAssetCourse().get(0).getProductId());
        } else {
            bd = getBookData(mCourseTOC.get(position).getAssetCourse().get(0).getId());
        }

        if (bd != null) {
            downloadArtifact(bd, mCourseTOC.get(position).getIndexHash(), mCourseTOC.get(position).getDisplayTitle());
        }
    }

    /**
     * Called for an unstarted or unqueued hybrid product with the children's counts at tap time.
     * Complete children (0 of 0 included) lead to a download of this item alone. Otherwise a
     * dialog offers this item plus all children (Yes), this item only (No), or nothing (Cancel).
     * Both paths need a connection.
     */
    private void DownloadLogicForHybridView(int position, DownloadsInsideModel model) {
        if (model.getDownloadedCount() >= model.getTotalDownloadableItemCount()) {
            boolean isInternetAvailable = AppUtil.isInternetAvailableOnDevice();
            if (isInternetAvailable) {
                artifactUnderArtifactSingleOperation(position);
            } else {
                UIUtil.showAlertDialog(mContext, -1,
                        AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null,
                        null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            }
        } else {
            boolean isInternetAvailable = AppUtil.isInternetAvailableOnDevice();
            if (isInternetAvailable) {
                UIUtil.showAlertDialog(mContext, -1,
                        AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.also_download_all).replace("***", mCourseTOC.get(position).getTitle()),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // If course data is still being inserted, the toast is shown and
                                // the return skips dismissDialog, so the dialog stays open for
                                // another try.
                                if (((CourseTocActivity) mContext).getCourseDetailsPresenter.isInsertionOperationGoingOn) {
                                    Toast.makeText(mContext, AppUtil.getStringResourceByName(R.string.data_getting_processed), Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    // The own product is started first, then the activity's start
                                    // task walks the children, skipping anything already extracted
                                    // or queued.
                                    artifactUnderArtifactSingleOperation(position);
                                    ((CourseTocActivity) mContext).startDownloadsInsideAsyncTask = ((CourseTocActivity) mContext).startDownloadsInsideAsyncTask();
                                    ((CourseTocActivity) mContext).startDownloadsInsideAsyncTask.execute(mCourseTOC.get(position).getCourseTocs());
                                }
                                UIUtil.dismissDialog();
                            }
                        },
                        AppUtil.getStringResourceByName(R.string.text_yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // No downloads only the hybrid's own product and leaves its
                                // children alone.
                                artifactUnderArtifactSingleOperation(position);
                                UIUtil.dismissDialog();
                            }
                        }, AppUtil.getStringResourceByName(R.string.text_no), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UIUtil.dismissDialog();
                            }
                        }, AppUtil.getStringResourceByName(R.string.text_cancel), false);

            } else {
                UIUtil.showAlertDialog(mContext, -1,
                        AppUtil.getStringResourceByName(R.string.app_name),AppUtil.getStringResourceByName(R.string.alert_check_network), null,
                        null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            }

        }
    }

    /**
     * Looks up BookData by id through AppConstants.tocDataDictionary, shared across adapters. On a
     * miss it reads the database once and stores whatever came back under that id. This method
     * never refreshes an entry once stored, so later calls for the same id skip the database.
     */
    private BookData getBookData(String productId) {
        BookData bd = null;
        if (AppConstants.tocDataDictionary.containsKey(productId)) {
            bd = AppConstants.tocDataDictionary.get(productId);
        } else {
            bd = DBConstants.dbHelper.getBookData(productId);
            AppConstants.tocDataDictionary.put(productId, bd);
        }
        return bd;
    }
}
