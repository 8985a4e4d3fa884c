/*
 * Binds the favorites grid and routes taps on its cells. Each cell's BookData comes from two
 * static collections in MyFavoritesFragment: the adapter position indexes favoriteViewIds, and the
 * id found there is the key into tempExploreSearchData. onBindViewHolder sizes the cell for the
 * current orientation. It then picks a look from the product's download state, local path and
 * type: download progress, a tool, link or folder badge, the archive icon, or an update badge. It
 * also reads global state in AppConstants and HomeActivity.searchView. Click listeners hand off to
 * the ProductManager built in onCreateViewHolder, or open ExploreProductDescriptionActivity, so a
 * holder must be created before any bind runs.
 */
package com.telraria.magicbox.explore.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.explore.fragments.MyFavoritesFragment;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.explore.activities.ExploreProductDescriptionActivity;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.products.managers.ProductManager;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for the grid items of the favorites fragment.
 *
 */

public class MyFavoritesRecyclerViewAdapter extends RecyclerView.Adapter<LibraryRecyclerViewHolders> {

    int pStatus = 0;
    private Handler handler = new Handler();
    private View layoutView;
    public HashMap<Integer, BookData> readerThemeInfoData = new HashMap<Integer, BookData>();
    /**
     * Must be an Activity. onCreateViewHolder casts it to Activity to get the AppUtil instance,
     * and any other Context would throw ClassCastException there.
     */
    private final Context context;
    /**
     * The fragment is passed to each ProductManager created in onCreateViewHolder. The items
     * themselves are read from MyFavoritesFragment's static fields, not through this reference.
     */
    public MyFavoritesFragment favoritesFragment;
    /**
     * Rebuilt on every onCreateViewHolder call. The listeners read this field when a tap happens,
     * not when they are bound, so every cell uses the most recently built instance.
     */
    private ProductManager prodAccess;
    private Bitmap pssx, selectDownloadImage, selectionImage, downloadRunningImage,
            selectedDownloadRunningImage, updateImage, unforceUpdateImage;
    private boolean flagVisibility;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    /**
     * Loaded through ImageCache in onCreateViewHolder. onBindViewHolder assumes they are already
     * set when it swaps the download button icon.
     */
    private Bitmap downloadImage, archiveImage, pauseImage;
    /**
     * One timestamp shared by all cells, so the badge debounce works across the whole grid. After
     * an accepted tap on any cell's badge, a tap on a different cell's badge within 1000 ms is
     * also ignored.
     */
    private long mLastClickTime = 0;

    /**
     * Constructor to initialize data members of the class.
     */

    public MyFavoritesRecyclerViewAdapter(MyFavoritesFragment favoritesFragment, Context context) {
        // Stores references only. The ProductManager, the database handler and the bitmaps are
        // created later, in onCreateViewHolder.
        this.context = context;
        this.favoritesFragment = favoritesFragment;
    }

    @Override
    public LibraryRecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout_ attributes of the XML root, and
        // RecyclerView then gives the item view default layout params. Each new view also
        // overwrites the layoutView field.
        layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_library_item, null);
        LibraryRecyclerViewHolders viewHolder = new LibraryRecyclerViewHolders(layoutView);
        // The singleton handler is fetched here because the ProductManager built below needs it.
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(context);
        AppUtil appUtilInstance = AppUtil.getAppUtilInstance((Activity) context);
        // A new ProductManager is built for each created holder and replaces the one in the field.
        // It shares DBConstants.dbHelper and the offline handler.
        prodAccess = new ProductManager(favoritesFragment, DBConstants.dbHelper, appUtilInstance, mreadOfflineDBHandler);
        // The bitmaps use the application's resources, not the item view's context.
        Resources resources = MagicBoxApp.appContext.getResources();
        downloadImage = ImageCache.getImage(R.drawable.ic_book_download_normal, resources);
        archiveImage = ImageCache.getImage(R.drawable.ic_book_archive_normal, resources);
        pauseImage = ImageCache.getImage(R.drawable.ic_book_cancel_normal, resources);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final LibraryRecyclerViewHolders holder, int position) {
        // The data lives in MyFavoritesFragment's static collections, not in the adapter. Every id
        // in favoriteViewIds must have an entry in tempExploreSearchData; a missing key yields a
        // null bd, and the thumbnail load below dereferences it outside the try block.
        final BookData bd = MyFavoritesFragment.tempExploreSearchData.get(MyFavoritesFragment.favoriteViewIds.get(position));
        AppLogs.e(MyFavoritesFragment.tempExploreSearchData.size() + ": size");
        // A tenant-wide setting decides whether the like button appears on every cell.
        if (TenantSettingsManager.getInstance().isFavoriteVisible()) {
            holder.bookLikeImageView.setVisibility(View.VISIBLE);
        } else {
            holder.bookLikeImageView.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams imageLayoutParams;
        RelativeLayout.LayoutParams thumbnailLayoutParams;
        LinearLayout.LayoutParams thumbnailImageParams;
        // Landscape uses a 210 dp image frame inside a 215 dp container, and portrait uses 190 dp
        // inside 195 dp. The 5-pixel margins and the 1-pixel padding are raw pixels, not dp. If
        // the orientation is neither value, no params are set, and a recycled holder keeps the
        // sizes from its previous bind.
        if ((MagicBoxApp.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(210));
            imageLayoutParams.setMargins(5, 5, 5, 5);
            holder.llimageLayout.setLayoutParams(imageLayoutParams);
            thumbnailLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(215));
            holder.bookThumbnailLayout.setLayoutParams(thumbnailLayoutParams);

            thumbnailImageParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(210));
            holder.bookThumbnailImageView.setPadding(1, 1, 1, 1);
            holder.bookThumbnailImageView.setLayoutParams(thumbnailImageParams);
        } else if ((MagicBoxApp.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {

            imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(190));
            imageLayoutParams.setMargins(5, 5, 5, 5);
            holder.llimageLayout.setLayoutParams(imageLayoutParams);
            thumbnailLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(195));
            holder.bookThumbnailLayout.setLayoutParams(thumbnailLayoutParams);
            thumbnailImageParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(190));
            holder.bookThumbnailImageView.setPadding(1, 1, 1, 1);
            holder.bookThumbnailImageView.setLayoutParams(thumbnailImageParams);
        }

        // Asks for a new layout pass so the changed layout params take effect on the recycled
        // cell.
        holder.rootLayout.requestLayout();
        // The listener returns false, so the touch is not consumed and the rootLayout click
        // listener still fires. A search box that is open with no text is closed; otherwise the
        // search view only loses focus.
        holder.rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtil.hideSoftKeyboard(v);
                if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                    HomeActivity.searchView.closeSearch();
                } else {
                    HomeActivity.searchView.setFocusableInTouchMode(false);
                    HomeActivity.searchView.clearFocus();
                }
                return false;
            }
        });
        // View.setOnScrollChangeListener exists only from API 23 (M), so older devices skip this
        // keyboard and search handling on scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.rootLayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    UIUtil.hideSoftKeyboard(v);
                    if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                        HomeActivity.searchView.closeSearch();
                    } else {
                        HomeActivity.searchView.setFocusableInTouchMode(false);
                        HomeActivity.searchView.clearFocus();
                    }

                }
            });
        }
        // equals on a null name throws, and the catch swallows it. An empty title clears the
        // text a recycled holder showed before.
        try {

            if (!bd.bookName.equals("")) {
                holder.bookTitleTextView.setText(bd.bookName);
            } else {
                holder.bookTitleTextView.setText("");
            }
            // A non-empty author gets a "By " prefix, for example "By Smith". An empty author
            // hides the view entirely.
            if (!bd.authorName.equals("")) {
                holder.bookAuthorTextView.setVisibility(View.VISIBLE);
                holder.bookAuthorTextView.setText("By " + bd.authorName);
            } else {
                holder.bookAuthorTextView.setVisibility(View.GONE);
                holder.bookAuthorTextView.setText(bd.authorName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Picasso loads asynchronously into the image view. Loading into the same view again
        // cancels the earlier request, which keeps recycled cells from showing another book's
        // cover.
        Picasso.with(MagicBoxApp.appContext)
                .load(bd.gridThumbnailPath)
                .into(holder.bookThumbnailImageView);

        // A null productLocalPath means the product is not stored on the device. The badge
        // container is hidden first, and the branches below show it again only for the types that
        // use it.
        if (bd.productLocalPath == null) {
            holder.PssPssxContainer.setVisibility(View.GONE);
            // A product whose id is in productDownloads shows the pause icon and its progress. For
            // example, progress 42 shows "42%", and any negative value shows "0%".
            if (AppConstants.productDownloads.contains(bd.bookID)) {//if download started
                holder.progressTextView.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                holder.bookDownloadImageView.setImageBitmap(pauseImage);
                holder.mProgressBar.setProgress(bd.progress);

                // The text is clamped to "0%" for negative values. ProgressBar.setProgress above
                // clamps the bar to its own range by itself.
                if (bd.progress >= 0) {
                    holder.progressTextView.setText(bd.progress+"%");
                } else {
                    holder.progressTextView.setText("0%");
                }

            } else if (bd.progress == -1)    //download not started
            {
                holder.progressTextView.setVisibility(View.INVISIBLE);
                holder.mProgressBar.setVisibility(View.INVISIBLE);
                holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                holder.bookDownloadImageView.setImageBitmap(downloadImage);

                holder.mProgressBar.setProgress(bd.progress);
                holder.progressTextView.setText("");
                // link, web_link and folder are matched ignoring case, but LTI_TOOL only in exact
                // case. link, web_link and LTI_TOOL all show the text_lti_tool label, and folder
                // shows text_open_folder, all in search-text color on white.
                if (bd.productType.equalsIgnoreCase("link")) {
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                    holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));

                } else if (bd.productType.equalsIgnoreCase("web_link")) {
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                    holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));

                } else if (bd.productType.equalsIgnoreCase("folder")) {
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.mPssPssxTextView.setText(R.string.text_open_folder);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                    holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));

                } else if (bd.productType.equals("LTI_TOOL")) {
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                    holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));

                }

            } else {
                // Reached when the id is not in productDownloads and progress is not -1. The bar
                // and percentage stay visible with the download icon, so a stored progress of 30
                // shows "30%".
                holder.progressTextView.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                holder.bookDownloadImageView.setImageBitmap(downloadImage);
                holder.mProgressBar.setProgress(bd.progress);

                if (bd.progress >= 0) {
                    holder.progressTextView.setText(bd.progress + "%");

                } else {
                    holder.progressTextView.setText("0%");
                }
            }

        } else {
            // The product is stored locally. If its id is in selectionLinkedHashSet, none of the
            // badge or archive styling below runs for this bind.
            holder.PssPssxContainer.setVisibility(View.GONE);
            if (!AppConstants.selectionLinkedHashSet.contains(bd.bookID)) {
                // EXT_RESOURCE reads its launch tool type from SQLite on every bind. PSSX gets
                // text_id_password_setup at textSize_14, and "SSO Tile" (any case) gets the tool
                // badge. Any other type gets text_password_setup at textSize_15. Both password
                // labels are white on colorPrimaryDark.
                if (bd.productType.equals("EXT_RESOURCE")) {
                    String launchToolType = SqliteHandler.getInstance(context).getLaunchToolType(bd.bookID);
                    AppLogs.e("bd.productType.equals(\"EXT_RESOURCE\")" + launchToolType);
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    if (launchToolType != "" && launchToolType != null) {
                        if (launchToolType.equals("PSSX")) {
                            holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_14));
                            holder.mPssPssxTextView.setText(R.string.text_id_password_setup);
                            holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorWhite));
                            holder.mPssPssxTextView.setBackgroundColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorPrimaryDark));
                        } else if(launchToolType.equalsIgnoreCase("SSO Tile")){
                            holder.PssPssxContainer.setVisibility(View.VISIBLE);
                            holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                            holder.progressTextView.setVisibility(View.INVISIBLE);
                            holder.mProgressBar.setVisibility(View.INVISIBLE);
                            holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                            holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                            holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                            holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                        } else {
                            holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                            holder.mPssPssxTextView.setText(R.string.text_password_setup);
                            holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorWhite));
                            holder.mPssPssxTextView.setBackgroundColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorPrimaryDark));
                        }

                    } else {
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                        holder.mPssPssxTextView.setText(R.string.text_password_setup);
                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorWhite));
                        holder.mPssPssxTextView.setBackgroundColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorPrimaryDark));
                    }
                    // Each EXT_RESOURCE look, whichever launch type was matched, ends with the
                    // progress views and thumbnail overlay hidden.
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                } else if (bd.productType.equalsIgnoreCase("link")) {
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                    holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));

                } else if (bd.productType.equalsIgnoreCase("web_link")) {
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                    holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));

                } else if (bd.productType.equalsIgnoreCase("folder")) {
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.mPssPssxTextView.setText(R.string.text_open_folder);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                    holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));

                } else if (bd.productType.equals("LTI_TOOL")) {
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                    holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));

                } else {
                    // A local product of any other type gets the archive icon and no badge.
                    holder.PssPssxContainer.setVisibility(View.GONE);

                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(archiveImage);
                }
            }//archieve image code ends
        }

        // A single global flag shows or hides the title block in every cell.
        if (AppConstants.showTitle) {
            holder.relativeLayoutTextViewInfo.setVisibility(View.VISIBLE);
        } else {
            holder.relativeLayoutTextViewInfo.setVisibility(View.GONE);
        }
        // The expiry date view is hidden on every bind. calculateExpiryDate is not called here.
        holder.bookExpiryDateTextView.setVisibility(View.GONE);



        // The update badge needs an extracted product, non-null contentVersion, newContentVersion
        // and forceUpdate, and a non-empty newContentVersion. Versions are compared as exact
        // strings, so "1.0" and "1.00" count as different.
        if (bd.isProductExtracted() && bd.newContentVersion != null && bd.contentVersion != null && bd.forceUpdate != null && !bd.newContentVersion.equals("")) {
            // show the update badge when the downloaded content version differs from the new one
            if (!bd.contentVersion.equals(bd.newContentVersion)) {
                System.out.println("============== values not equal ==============");

                // Only "true", in any case, picks the force-update drawable. Any other value, such
                // as "false" or "yes", picks the optional one.
                if (bd.forceUpdate.equalsIgnoreCase("true")) {
                    holder.mUpdateFrameLayout.setVisibility(View.VISIBLE);
                    holder.mUpdateFrameLayout.setBackgroundResource(R.drawable.ic_book_update_force);
                    // This makes the thumbnail overlay visible again after the product-state block
                    // hid it, so this block must run after that one.
                    holder.bookThumbnailLayout.setVisibility(View.VISIBLE);

                } else {
                    holder.mUpdateFrameLayout.setBackgroundResource(R.drawable.ic_book_update_optional);
                    holder.mUpdateFrameLayout.setVisibility(View.VISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.VISIBLE);

                }
            } else {
                holder.mUpdateFrameLayout.setVisibility(View.GONE);
            }
        }else {
            holder.mUpdateFrameLayout.setVisibility(View.GONE);
        }

        holder.mPssPssxTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: if the last accepted tap was at 5000 ms, a tap at 5800 ms is ignored
                // (800 < 1000), and a tap at 6000 ms is accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                // The time is recorded only for accepted taps, so repeated rapid taps do not push
                // the window forward.
                mLastClickTime = SystemClock.elapsedRealtime();
                // As in onBindViewHolder, LTI_TOOL is matched case-sensitively and link, web_link
                // and folder ignoring case. Keep the two in step when adding a type.
                // Every unmatched type goes to onPssPssxClick.
                if (bd.productType.equals("LTI_TOOL")) {
                    prodAccess.onLTIClick(bd.bookID);
                } else if (bd.productType.equalsIgnoreCase("link")) {
                    // Links open from zipDownloadPath, which holds the link target for these
                    // types.
                    prodAccess.onLinkClick(bd.bookName, bd.zipDownloadPath);

                } else if (bd.productType.equalsIgnoreCase("web_link")) {
                    prodAccess.openLink(bd.bookID, bd.zipDownloadPath, bd.bookName, false, null, "", true);

                } else if (bd.productType.equalsIgnoreCase("folder")) {
                    prodAccess.onFolderClick(bd.bookName, bd.bookID);

                } else {

                    // Reached by EXT_RESOURCE and by any other type the badge shows for.
                    // onPssPssxClick receives the book id.
                    prodAccess.onPssPssxClick(bd.bookID);
                }

            }
        });

        // Clears the search state the same way as a touch, then opens the description screen.
        holder.bookInfoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.hideSoftKeyboard(v);
                if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                    HomeActivity.searchView.closeSearch();
                } else {
                    HomeActivity.searchView.setFocusableInTouchMode(false);
                    HomeActivity.searchView.clearFocus();
                }
                Intent i = new Intent(v.getContext(), ExploreProductDescriptionActivity.class);
                // The "position" extra carries the book id, not the adapter position. The "text"
                // extra passes the current progress label, such as "42%" or an empty string, so
                // the description screen sees the same state as the cell.
                i.putExtra("position", bd.bookID);
                i.putExtra("fragment", "Explore");
                AppLogs.e("holder.progressTextView ", holder.progressTextView.getText().toString());
                i.putExtra("text", holder.progressTextView.getText().toString());
                v.getContext().startActivity(i);
            }
        });

        holder.bookLikeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Under development", Toast.LENGTH_SHORT).show();
            }
        });
        holder.bookDownloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids in bookIDGridItemDisable make the download button do nothing.
                if (AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
                    return;
                }
                // Online, a product with no local path is requested with mode -1, and an extracted
                // local product with mode -3. A local product that is not yet extracted does
                // nothing. Offline, only an extracted local product can be opened, and every other
                // case shows the network alert.
                if (AppUtil.isInternetAvailableOnDevice()) {
                    if (bd.productLocalPath == null) {
                        prodAccess.productAccessedFor(bd, -1, false, null, null);
                    } else if (bd.productLocalPath != null && bd.isProductExtracted()) {
                        prodAccess.productAccessedFor(bd, -3, false, null, null);
                    }
                } else {
                    if (bd.productLocalPath != null && bd.isProductExtracted()) {
                        prodAccess.productAccessedFor(bd, -3, false, null, null);
                    } else {
                        UIUtil.showAlertDialog(v.getContext(), -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                    }
                }


            }
        });

        // Taps on the cell body clear the search state, then route by product type.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.hideSoftKeyboard(v);
                if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                    HomeActivity.searchView.closeSearch();
                } else {
                    HomeActivity.searchView.setFocusableInTouchMode(false);
                    HomeActivity.searchView.clearFocus();
                }

                // Same type routing as the badge click, but matched case-sensitively and without
                // the 1000 ms debounce.
                if (bd.productType.equals("LTI_TOOL")) {
                    prodAccess.onLTIClick(bd.bookID);
                } else if (bd.productType.equals("link")) {
                    prodAccess.onLinkClick(bd.bookName, bd.zipDownloadPath);

                } else if (bd.productType.equals("web_link")) {
                    prodAccess.openLink(bd.bookID, bd.zipDownloadPath, bd.bookName, false, null, "", true);

                } else if (bd.productType.equals("folder")) {
                    prodAccess.onFolderClick(bd.bookName, bd.bookID);

                } else {
                    // The update check repeats the badge condition from onBindViewHolder. A
                    // version mismatch requests mode -2 whatever the forceUpdate value, and
                    // matching versions request mode -1.
                    if (bd.isProductExtracted() && bd.newContentVersion != null && bd.contentVersion != null && bd.forceUpdate != null && !bd.newContentVersion.equals("")) {
                        if (!bd.contentVersion.equals(bd.newContentVersion)) {
                            System.out.println("============== values not equal ==============");

                            if (bd.forceUpdate.equalsIgnoreCase("true")) {
                                prodAccess.productAccessedFor(bd, -2, false, null, null);
                            } else {
                                prodAccess.productAccessedFor(bd, -2, false, null, null);
                            }
                        } else {
                            prodAccess.productAccessedFor(bd, -1, false, null, null);
                        }
                    } else if (bd.isProductExtracted() && bd.productLocalPath != null) {
                        prodAccess.productAccessedFor(bd, -1, false, null, null);
                    } else {
                        // Anything not opened directly, such as a product not yet downloaded, goes
                        // to the description screen with the same extras as the info button.
                        Intent i = new Intent(v.getContext(), ExploreProductDescriptionActivity.class);
                        i.putExtra("position", bd.bookID);
                        i.putExtra("fragment", "Explore");
                        AppLogs.e("holder.progressTextView ", holder.progressTextView.getText().toString());
                        i.putExtra("text", holder.progressTextView.getText().toString());
                        v.getContext().startActivity(i);
                    }
                }
            }

        });
    }

    /**
     * Scales by the logical display density. With density 2.0, 210 dp gives
     * round(210 × 2.0) = 420 px.
     */
    public int dpToPx(int dp) {
        return UIUtil.dpToPx(dp, MagicBoxApp.appContext);
    }

    @Override
    public long getItemId(int position) {
        // Defers to RecyclerView.Adapter, which returns NO_ID unless the adapter overrides it with
        // stable ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so the grid can be laid out before the fragment fills
        // favoriteViewIds.
        if (MyFavoritesFragment.favoriteViewIds == null)
            return 0;
        return MyFavoritesFragment.favoriteViewIds.size();
    }

    public void notifyData() {
        // Unlike getItemCount, this reads the size directly, so favoriteViewIds must be non-null
        // when it is called.
        AppLogs.e("notifyData ", "" + MyFavoritesFragment.favoriteViewIds.size());
        // Rebinds every visible cell, so each cell re-reads the static collections and the
        // AppConstants state.
        notifyDataSetChanged();
    }

    /**
     * Returns the days of access left, counting partial days as a whole day. Before the start date
     * it returns the full span: a span of exactly 10 days gives 10 + 1 = 11. Inside the period it
     * counts from now: 2.5 days left truncates to 2, plus 1, so 3. After the end date it returns
     * 0. A string that fails to parse, or a null date, returns -9000.
     */
    private long calculateExpiryDate(String endDate, String startDate) {
        // Both dates must match AppConstants.DATE_FORMAT_9. Parsing uses the device's default
        // locale, so month or day names in the pattern must be in that locale's language.
        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.DATE_FORMAT_9, Locale.getDefault());

        try {
            Date currentdatess = new Date();

            String converVal = startDate;
            Date startDateFormat = formatter.parse(converVal);

            converVal = endDate;
            Date endDateFormat = formatter.parse(converVal);


            // TimeUnit.DAYS.convert truncates toward zero, so the +1 turns any leftover fraction
            // of a day into a full counted day.
            if (currentdatess.before(startDateFormat)) {
                long diff = endDateFormat.getTime() - startDateFormat.getTime();
                return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)+1;

            } else if (currentdatess.before(endDateFormat)) {
                long diff = endDateFormat.getTime() - currentdatess.getTime();
                return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)+1;

            }
            // Now lies at or after the end date here. Strictly after returns 0.
            if (currentdatess.after(endDateFormat)) {

                return 0l;
            }

            // Reached only when now equals the end instant to the millisecond. Converting 0 ms
            // gives 0 days, so the result is 1.
            return TimeUnit.DAYS.convert(0l, TimeUnit.MILLISECONDS)+1;

        } catch (ParseException e) {
            e.printStackTrace();
            return -9000l;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return -9000l;
        }
    }


}
