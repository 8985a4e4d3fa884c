/*
 * Fills each card of the library grid from shared static state. A position is mapped through
 * AppConstants.viewIds to a book ID, and that ID to a BookData in AppConstants.bookDataDictionary,
 * so both must agree before notifyData runs. onCreateViewHolder inflates the card and rebuilds the
 * ProductManager and icons that the listeners use later. onBindViewHolder sets sizes by
 * orientation, then title, thumbnail, favourite and assigned flags, the download progress or
 * product-type label, expiry text, processing and update overlays and metadata. It then attaches
 * click listeners that send taps to ProductManager or to other activities; all of them share one
 * debounce timestamp, and day counts come from calculateExpiryDate.
 */
package com.telraria.magicbox.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Strings;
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
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.products.managers.ProductManager;
import com.squareup.picasso.Picasso;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Adapter whose item count and contents come from static AppConstants collections, not from a list
 * it owns; beyond the last bind's expiry count and the shared click timestamp, it keeps only what
 * each bind captures in its listeners.
 */
public class LibraryRecyclerViewAdapter extends RecyclerView.Adapter<LibraryRecyclerViewHolders> {

    private final Context context;
    int pStatus = 0;
    private Handler handler = new Handler();
    private View layoutView;

    private Bitmap archiveImage;
    private Bitmap downloadImage;
    private Bitmap pauseImage;
    private Bitmap updateImage;
    private Bitmap unforceUpdateImage;
    private boolean flagVisibility;
    private Bitmap pssx;
    private Bitmap selectionImage;
    private Bitmap selectDownloadImage;
    private Bitmap downloadRunningImage;
    private Bitmap selectedDownloadRunningImage;
    private ProductManager prodAccess;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    /**
     * Replaced in the constructor by HomeActivity.readerThemeInfoData, so both names point at the
     * same map and changes made through HomeActivity appear at the next bind. An extracted product
     * whose readerThemeId is a key here gets the processing overlay.
     */
    public HashMap<Integer, BookData> readerThemeInfoData = new HashMap<>();
    private LibraryFragment libraryFragment;
    /**
     * Elapsed-realtime time of the last accepted tap, shared by every listener on every card: a
     * tap on any control of any card within 1000 ms of the last accepted one is dropped.
     * Wall-clock changes do not affect it, since SystemClock.elapsedRealtime is monotonic.
     */
    private long mLastClickTime = 0;

    public LibraryRecyclerViewAdapter(final LibraryFragment libraryFragment, final Context context) {
        this.context = context;
        this.libraryFragment= libraryFragment;
        // The cast requires the context to be a HomeActivity; any other Context throws
        // ClassCastException when the adapter is built.
        HomeActivity activity = (HomeActivity) context;
        readerThemeInfoData =  HomeActivity.readerThemeInfoData;
    }

    @Override
    public LibraryRecyclerViewHolders onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflating with a null root drops the layout params declared on the XML root, so card
        // sizes come from the params that onBindViewHolder sets on the child views.
        layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_library_item, null);
        LibraryRecyclerViewHolders rcv = new LibraryRecyclerViewHolders(layoutView);
        // Each call replaces the database handler, ProductManager and icons held in fields.
        // Listeners read prodAccess when tapped, not when bound, so every card uses the manager
        // built most recently, whichever holder it was built with.
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(context.getApplicationContext());
        AppUtil appUtil = AppUtil.getAppUtilInstance((Activity) context);
        prodAccess = new ProductManager(libraryFragment, DBConstants.dbHelper, appUtil, mreadOfflineDBHandler);
        ProductDescriptionActivity.fragment = libraryFragment;
        Resources resources = context.getResources();
        // Download and pause icons are used by the branch for products not on the device, and the
        // archive icon by the branch for products on it.
        downloadImage = ImageCache.getImage(R.drawable.ic_book_download_normal, resources);
        archiveImage = ImageCache.getImage(R.drawable.ic_book_archive_normal, resources);
        pauseImage = ImageCache.getImage(R.drawable.ic_book_cancel_normal, resources);
        return rcv;
    }

    @Override
    public void onBindViewHolder(final LibraryRecyclerViewHolders holder, final int position) {
        try {
            final BookData bd;
            // Two-step lookup: position indexes viewIds for a book ID, which keys
            // bookDataDictionary. If the ID has no entry, bd is null, and the first use outside
            // the title try throws; the outer catch swallows it, so the rest of the card keeps
            // what the recycled holder last showed.
            bd = AppConstants.bookDataDictionary.get(AppConstants.viewIds.get(position));

            AppLogs.e(AppConstants.bookDataDictionary.size() + ": size");

            // The tenant setting decides whether the favourite icon shows at all; its activated
            // state is set later from bd.isFavorite.
            if (TenantSettingsManager.getInstance().isFavoriteVisible())
                holder.bookLikeImageView.setVisibility(View.VISIBLE);
            else
                holder.bookLikeImageView.setVisibility(View.GONE);

            // Landscape cards use heights of 210, 215 and 210 dp and portrait cards 190, 195 and
            // 190 dp, so the thumbnail container is 5 dp taller than the image frame. Margins are
            // 5 px. An orientation value other than these two matches neither branch, so the
            // holder keeps its previous params.
            if (MagicBoxApp.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(210));
                relativeParam.setMargins(5,5,5,5);
                holder.llimageLayout.setLayoutParams(relativeParam);

                RelativeLayout.LayoutParams relativeParamsrc = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(215));
                holder.bookThumbnailLayout.setLayoutParams(relativeParamsrc);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(210));
                holder.bookThumbnailImageView.setPadding(1, 1, 1, 1);
                holder.bookThumbnailImageView.setLayoutParams(params);
            } else if (MagicBoxApp.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(190));
                relativeParam.setMargins(5,5,5,5);
                holder.llimageLayout.setLayoutParams(relativeParam);

                RelativeLayout.LayoutParams relativeParamsrc = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(195));
                holder.bookThumbnailLayout.setLayoutParams(relativeParamsrc);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(190));
                holder.bookThumbnailImageView.setPadding(1, 1, 1, 1);
                holder.bookThumbnailImageView.setLayoutParams(params);
            }

            // Asks for a new layout pass so that the params just replaced take effect on a
            // recycled holder.
            holder.rootLayout.requestLayout();
            // On any touch the keyboard is hidden, and the search view is closed if it is open
            // with no text typed; otherwise it only loses focus. Returning false leaves the event
            // unconsumed, so the card's click listener below still fires.
            holder.rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    UIUtil.hideSoftKeyboard(view);
                    if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                        HomeActivity.searchView.closeSearch();
                    } else {
                        HomeActivity.searchView.setFocusableInTouchMode(false);
                        HomeActivity.searchView.clearFocus();
                    }
                    return false;
                }
            });

            // View.setOnScrollChangeListener exists only from API 23, so older devices get only
            // the touch handling above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                holder.rootLayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                        // Same keyboard and search-view handling as the touch listener, run
                        // whenever the card's scroll position changes.
                        UIUtil.hideSoftKeyboard(view);
                        if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                            HomeActivity.searchView.closeSearch();
                        } else {
                            HomeActivity.searchView.setFocusableInTouchMode(false);
                            HomeActivity.searchView.clearFocus();
                        }
                    }
                });


            try {
                // An empty name clears whatever title the recycled holder last showed.
                if (!bd.bookName.equals("")) {
                    // The name's chars are turned back into bytes as ISO-8859-1 and decoded as
                    // UTF-8, which repairs UTF-8 text that was read as Latin-1; for example the
                    // two chars Ã© become é. The result is then parsed as HTML, so entities in the
                    // name are rendered, not shown literally.
                    String encodeToUTF = new String(bd.bookName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    holder.bookTitleTextView.setText(Html.fromHtml(encodeToUTF));
                } else {
                    holder.bookTitleTextView.setText("");
                }
                // A null or empty author hides the author line, so the card never shows a bare "By
                // ".
                if (bd.authorName != null && !bd.authorName.equals("")) {
                    holder.bookAuthorTextView.setVisibility(View.VISIBLE);
                    holder.bookAuthorTextView.setText("By " + AppUtil.printAllCharacters(bd.authorName));
                } else {
                    holder.bookAuthorTextView.setVisibility(View.GONE);
                    holder.bookAuthorTextView.setText(AppUtil.printAllCharacters(bd.authorName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // With library optimization on, Picasso loads gridThumbnailPath and shows the default
            // cover on error; a null path loads the default cover directly. With it off, a PNG
            // named by book ID is read from the library thumbnail folder, and a null bitmap falls
            // back to the default cover, decoded from resources on each bind.
            if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                if (bd.gridThumbnailPath != null)
                    Picasso.with(MagicBoxApp.appContext).load(bd.gridThumbnailPath).error(R.drawable.ic_book_default)
                            .into(holder.bookThumbnailImageView);
                else
                    Picasso.with(MagicBoxApp.appContext).load(R.drawable.ic_book_default)
                            .into(holder.bookThumbnailImageView);
            } else {
                Bitmap bmp = ImageCache.getImageBitmap(AppConstants.productThumbnailLibraryPath
                        + bd.bookID + AppConstants.pngExtension);
                if (bmp != null) {
                    holder.bookThumbnailImageView.setImageBitmap(bmp);
                } else {
                    Bitmap icon = BitmapFactory.decodeResource(MagicBoxApp.getAppInstance().getResources(), R.drawable.ic_book_default);
                    holder.bookThumbnailImageView.setImageBitmap(icon);
                }
            }

            // isFavorite and isAssigned are strings; Boolean.parseBoolean is true only for "true"
            // in any case, so null or any other text counts as false.
            if (Boolean.parseBoolean(bd.isFavorite))
                holder.bookLikeImageView.setActivated(true);
            else
                holder.bookLikeImageView.setActivated(false);

            if (Boolean.parseBoolean(bd.isAssigned))
                holder.mAssignedFramelayout.setVisibility(View.VISIBLE);
            else
                holder.mAssignedFramelayout.setVisibility(View.GONE);
            //show progress on book at particular position in list
            //code for normal books
            if (bd.productLocalPath == null) {

                // A null productLocalPath marks a product that is not on the device. The label
                // container is hidden first, and only the product-type checks in the progress -1
                // case show it again.
                holder.PssPssxContainer.setVisibility(View.GONE);

                // Products in the active download set show the pause icon and their progress; a
                // negative progress prints as "0%", so 42 gives "42%" and -1 gives "0%".
                if (AppConstants.productDownloads.contains(bd.bookID)) {

                    holder.progressTextView.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(pauseImage);
                    holder.mProgressBar.setProgress(bd.progress);
                    if (bd.progress >= 0)
                        holder.progressTextView.setText(bd.progress + "%");
                    else
                        holder.progressTextView.setText("0%");
                } else if (bd.progress == -1) {
                    // product not in download mode
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    // Not downloading and progress -1: the download icon shows and the progress
                    // overlay is hidden. For link, web_link, folder and kea_course in any case,
                    // and for LTI_TOOL in exact case, a white label replaces the overlay: folder
                    // reads as open folder, kea_course as table of contents, the others as the LTI
                    // tool text.
                    holder.bookDownloadImageView.setImageBitmap(downloadImage);
                    holder.mProgressBar.setProgress(bd.progress);
                    holder.progressTextView.setText("");

                    // productType must be non-null here, since equalsIgnoreCase is called on it; a
                    // null type throws, and the outer catch ends the bind.
                    if (bd.productType.equalsIgnoreCase("link")) {
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        // COMPLEX_UNIT_PX with getDimension applies the resource's own unit
                        // conversion once, so the size in pixels is used as it comes.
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
                    } else if (bd.productType.equalsIgnoreCase("kea_course")) {
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        holder.mPssPssxTextView.setText(R.string.text_table_of_content);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    }

                } else {
                    // Not in the download set and progress not -1: the download icon shows with
                    // the stored progress, so 37 shows "37%" and -5 shows "0%".
                    holder.progressTextView.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(downloadImage);
                    holder.mProgressBar.setProgress(bd.progress);
                    if (bd.progress >= 0)
                        holder.progressTextView.setText(bd.progress + "%");
                    else
                        holder.progressTextView.setText("0%");
                }
            } else {
                // A non-null local path means the product is on the device. Books whose ID is in
                // selectionLinkedHashSet skip everything below, so their label container stays
                // hidden and the other views keep their previous state.
                holder.PssPssxContainer.setVisibility(View.GONE);
                if (!AppConstants.selectionLinkedHashSet.contains(bd.bookID)) {
                    if (bd.productType.equals("EXT_RESOURCE")) {
                        // For EXT_RESOURCE the label depends on the launch tool type stored in
                        // SQLite for this book. Exactly "PSSX" gives the ID-and-password setup
                        // text at textSize_14. "SSO Tile" in any case gives the white LTI tool
                        // label. Anything else, including an empty or null value, gives the
                        // password setup text on the dark primary colour.
                        String launchToolType = SqliteHandler.getInstance(context).getLaunchToolType(bd.bookID);
                        AppLogs.e("bd.productType.equals(\"EXT_RESOURCE\")" + launchToolType);
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        if (launchToolType != "" && launchToolType != null) {
                            if (launchToolType.equals("PSSX")) {
                                holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_14));
                                holder.mPssPssxTextView.setText(R.string.text_id_password_setup);
                                holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorWhite));
                                holder.mPssPssxTextView.setBackgroundColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorPrimaryDark));
                            } else if (launchToolType.equalsIgnoreCase("SSO Tile")) {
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
                        // Whatever the launch tool type, the progress overlay is hidden for
                        // external resources.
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
                    } else if (bd.productType.equals("kea_course")) {
                        // Unlike the branch for products not on the device, kea_course is matched
                        // here in exact case, so "KEA_COURSE" falls through to the archive branch
                        // below.
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        holder.mPssPssxTextView.setText(R.string.text_table_of_content);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    } else {
                        // Any other product on the device hides the label and the progress overlay
                        // and shows the archive icon. The header's content description joins name,
                        // author and the launch hint, so a screen reader reads them as one item.
                        holder.PssPssxContainer.setVisibility(View.GONE);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.bookDownloadImageView.setImageBitmap(archiveImage);
                        holder.headerViewRLayout.setContentDescription(bd.bookName+"\n\n by "+bd.authorName+"\n\n"+MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_LIBRARY_HEADER_LAUNCH_LABEL));
                        holder.bookDownloadImageView.setContentDescription(MagicBoxApp.appContext.getResources().getString(R.string.ACCESSIBILITY_PRODUCT_ARCHIVE_LABEL));

                    }
                }
            }

            // AppConstants.showTitle is global, so every card shows or hides its title block
            // together.
            if (AppConstants.showTitle)
                holder.relativeLayoutTextViewInfo.setVisibility(View.VISIBLE);
            else
                holder.relativeLayoutTextViewInfo.setVisibility(View.GONE);

            //show product expiry date on book at particular position in list
            if (TenantSettingsManager.getInstance().isProductExpiryTextVisible())
            {
                // diff is an instance field; resetting it to -9000 on each bind keeps the last
                // card's count out of this one. -9000 means no date: calculateExpiryDate also
                // returns it when a date cannot be read, and the code below hides the text for it.
                diff = -9000;
                if (bd.SYSDate != null && bd.SUBExpiryDate != null)
                    diff = (int) calculateExpiryDate(bd.SUBExpiryDate, bd.SYSDate);

                // for Time expiry
                try
                {
                    // The offline limit runs from the download: downloadedTimeStamp in ms plus
                    // offlineDays whole days. Both strings go through Long.parseLong, and a bad
                    // number throws into the catch below, which keeps the subscription count. An
                    // offlineDays of "0" skips this check.
                    if (bd.downloadedTimeStamp != null && (bd.offlineDays != null && !bd.downloadedTimeStamp.equals(""))) {
                        if (bd.downloadedTimeStamp != null && !bd.offlineDays.equals("0")) {
                            long millis = System.currentTimeMillis();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_9);
                            Date date = new Date(millis);

                            System.out.println("asdasdasdas" + "------>" + simpleDateFormat.format(date));

                            // Limit and now are both formatted with DATE_FORMAT_9 in the default
                            // locale, the same pattern and locale that calculateExpiryDate parses
                            // with, so the strings read back cleanly.
                            int cnurencyDiff = (int) calculateExpiryDate(simpleDateFormat.format((Long.parseLong(bd.downloadedTimeStamp) + Long.parseLong(bd.offlineDays) * AppConstants.millisecondsInADay)), simpleDateFormat.format(date));
                            AppLogs.e("concurencyDiff----->", String.valueOf(cnurencyDiff));

                            // The offline count replaces diff only when it is smaller: with 20
                            // days left on the subscription and 5 offline, diff becomes 5.
                            if (cnurencyDiff < diff)
                                diff = cnurencyDiff;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


                // Counts from 1 to 30 show "Expires in N Day(s)". Zero or below shows "License
                // expired", except -9000, which hides the text. Above 30 the text is INVISIBLE, so
                // it keeps its space in the layout. calculateExpiryDate returns 0 once the expiry
                // has passed, so 0 is the usual expired value.
                if (diff <= 30 && diff > 0) {
                    holder.bookExpiryDateTextView.setVisibility(View.VISIBLE);
                    holder.bookExpiryDateTextView.setText(("Expires in " + diff + " Day(s)"));

                } else if (diff <= 0) {
                    if (diff == -9000) {
                        holder.bookExpiryDateTextView.setVisibility(View.GONE);
                    } else {
                        holder.bookExpiryDateTextView.setVisibility(View.VISIBLE);
                        holder.bookExpiryDateTextView.setText("License expired");
                    }

                } else
                    holder.bookExpiryDateTextView.setVisibility(View.INVISIBLE);
            }
            else
                holder.bookExpiryDateTextView.setVisibility(View.GONE);

            // hide processing overlay unless the item is disabled or its reader theme is pending
            if (AppConstants.bookIDGridItemDisable.contains(bd.bookID)
                    || (bd.isProductExtracted() && readerThemeInfoData != null && readerThemeInfoData.containsKey(bd.readerThemeId)))
            {
                Log.e("position",""+position);
                // The overlay stays up until a later bind for this card matches neither condition;
                // the else branch also clears any animation left on dotView.
                holder.mProcessingFrameLayout.setVisibility(View.VISIBLE);
            } else {
                holder.mProcessingFrameLayout.setVisibility(View.GONE);
                holder.dotView.clearAnimation();
            }

            // Press To Update
            if(bd.isProductExtracted() && (bd.newContentVersion!=null && bd.contentVersion!=null && bd.forceUpdate != null) && !bd.newContentVersion.equals(""))
            {
                // The update badge needs an extracted product, non-null contentVersion,
                // newContentVersion and forceUpdate, a non-empty newContentVersion, and a type
                // other than link or web_link in any case. Versions are compared as strings, so
                // "1.0" and "1.00" count as different.
                if (!bd.productType.equalsIgnoreCase("web_link") && !bd.productType.equalsIgnoreCase("LINK")) {
                    // When the versions are equal, mUpdateFrameLayout is hidden.
                    if (!bd.contentVersion.equals(bd.newContentVersion)) {
                        System.out.println("============== values not equal ==============");
                        // forceUpdate "true" in any case selects the force badge, and any other
                        // value the optional badge; both make the thumbnail layout visible again,
                        // overriding the hiding done above.
                        if (bd.forceUpdate.equalsIgnoreCase("true"))
                        {
                            holder.mUpdateFrameLayout.setVisibility(View.VISIBLE);
                            holder.mUpdateFrameLayout.setBackgroundResource(R.drawable.ic_book_update_force);
                            holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.mUpdateFrameLayout.setBackgroundResource(R.drawable.ic_book_update_optional);
                            holder.mUpdateFrameLayout.setVisibility(View.VISIBLE);
                            holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                        }
                    } else
                        holder.mUpdateFrameLayout.setVisibility(View.GONE);
                }else
                    holder.mUpdateFrameLayout.setVisibility(View.GONE);
            }
            else
                holder.mUpdateFrameLayout.setVisibility(View.GONE);


            // Listeners are created anew on each bind and capture this bind's bd and holder, so a
            // recycled holder always acts on the book it now shows.
            holder.mPssPssxTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // In this listener the date update runs before the debounce check, so a
                    // dropped tap still records it; the other listeners update only after passing
                    // the check.
                    bd.lastModified= DBConstants.dbHelper.updateDate(bd,"pssPssx");
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    // LTI_TOOL is matched case-sensitively here, while link, web_link, folder
                    // and kea_course are not.
                    if (bd.productType.equals("LTI_TOOL")) {

                        prodAccess.onLTIClick(bd.bookID);
                    } else if (bd.productType.equalsIgnoreCase("link")) {
                        prodAccess.onLinkClick(bd.bookName, bd.zipDownloadPath);
                    } else if (bd.productType.equalsIgnoreCase("web_link")) {
                        prodAccess.openLink(bd.bookID, bd.zipDownloadPath, bd.bookName, false, null, "", true);
                    } else if (bd.productType.equalsIgnoreCase("folder")) {
                        prodAccess.onFolderClick(bd.bookName, bd.bookID);
                    } else if (bd.productType.equalsIgnoreCase("kea_course")) {
                        // Courses open CourseTocActivity with the whole BookData passed as a
                        // Serializable under "bd". Any type not matched above, EXT_RESOURCE
                        // included, goes to onPssPssxClick.
                        Intent intent = new Intent(context, CourseTocActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bd", bd);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } else
                        prodAccess.onPssPssxClick(bd.bookID);
                }
            });

            holder.bookInfoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Debounce first, then keyboard and search handling, then the date update; a
                    // dropped tap does none of these.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    UIUtil.hideSoftKeyboard(view);
                    bd.lastModified= DBConstants.dbHelper.updateDate(bd,"bookInfoImageView");
                    if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                        HomeActivity.searchView.closeSearch();
                    } else {
                        HomeActivity.searchView.setFocusableInTouchMode(false);
                        HomeActivity.searchView.clearFocus();
                    }
                    // The description screen gets the book ID under "position" and the card's
                    // current progress text under "text", such as "42%" or an empty string.
                    Intent intent = new Intent(view.getContext(), ProductDescriptionActivity.class);
                    intent.putExtra("position", bd.bookID);
                    AppLogs.e("holder.progressTextView ", holder.progressTextView.getText().toString());
                    intent.putExtra("text", holder.progressTextView.getText().toString());
                    view.getContext().startActivity(intent);
                    // startActivity only queues the launch, so the static fragment is set again
                    // before the new activity runs.
                    ProductDescriptionActivity.fragment = libraryFragment;
                }
            });

            holder.bookLikeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    bd.lastModified= DBConstants.dbHelper.updateDate(bd,"bookLikeImageView");
                    // The new favourite value comes from the icon's activated state, not from
                    // bd.isFavorite. The icon is flipped before setFavorites runs, so the card
                    // changes at once.
                    if (holder.bookLikeImageView.isActivated()) {
                        holder.bookLikeImageView.setActivated(false);
                        UIUtil.setFavorites(bd, "false", (Activity) context,libraryFragment);
                    } else {
                        holder.bookLikeImageView.setActivated(true);
                        UIUtil.setFavorites(bd, "true", (Activity) context,libraryFragment);
                    }
                }
            });

            holder.bookDownloadImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    bd.lastModified= DBConstants.dbHelper.updateDate(bd,"bookDownloadImageView");
                    // Disabled items in bookIDGridItemDisable ignore the tap, though the date
                    // update above has already run.
                    if (AppConstants.bookIDGridItemDisable.contains(bd.bookID))// Disable control check
                        return;
                    // Online, a product not on the device gets -1 and an extracted one -3; one
                    // with a local path that is not extracted gets no action. Offline, only
                    // extracted products open with -3, and everything else shows the network alert
                    // with a single OK button.
                    if (AppUtil.isInternetAvailableOnDevice()) {

                        if (bd.productLocalPath == null)
                            prodAccess.productAccessedFor(bd, -1, false, null, null);
                        else if (bd.productLocalPath != null && bd.isProductExtracted())
                            prodAccess.productAccessedFor(bd, -3, false, null, null);
                    } else {
                        if (bd.productLocalPath != null && bd.isProductExtracted())
                            prodAccess.productAccessedFor(bd, -3, false, null, null);
                        else
                            UIUtil.showAlertDialog(view.getContext(),
                                    -1,
                                    AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                                    null, null, null,null,null,AppUtil.getStringResourceByName(R.string.text_ok), false);
                    }
                }
            });

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    UIUtil.hideSoftKeyboard(view);
                    bd.lastModified= DBConstants.dbHelper.updateDate(bd,"rootLayout");
                    if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {
                        HomeActivity.searchView.closeSearch();
                    } else {
                        HomeActivity.searchView.setFocusableInTouchMode(false);
                        HomeActivity.searchView.clearFocus();
                    }
                    // Unlike the label listener, these type checks use exact-case equals, so
                    // "Folder" skips onFolderClick and falls through to the later checks. Type
                    // checks come first, so link, web_link, folder and LTI_TOOL products never
                    // reach the update check.
                    if (bd.productType.equals("LTI_TOOL")) {
                        prodAccess.onLTIClick(bd.bookID);
                    } else if (bd.productType.equals("link")) {
                        prodAccess.onLinkClick(bd.bookName, bd.zipDownloadPath);
                    } else if (bd.productType.equals("web_link")) {
                        prodAccess.openLink(bd.bookID, bd.zipDownloadPath, bd.bookName, false, null, "", true);
                    } else if (bd.productType.equals("folder")) {
                        prodAccess.onFolderClick(bd.bookName, bd.bookID);
                    } else if (bd.isProductExtracted() && (bd.newContentVersion!=null && bd.contentVersion!=null && bd.forceUpdate != null) && !bd.newContentVersion.equals("")) {
                        if (!bd.contentVersion.equals(bd.newContentVersion)) {
                            System.out.println("============== values not equal ==============");
                            if (bd.forceUpdate.equalsIgnoreCase("true")) // Force Update
                                prodAccess.productAccessedFor(bd, -2, false, null, null);
                            else    //Optional Update
                                prodAccess.productAccessedFor(bd, -2, false, null, null);

                        } else {
                            prodAccess.productAccessedFor(bd, -1, false, null, null);
                        }
                    } else if (bd.isProductExtracted() && bd.productLocalPath != null) {
                        // An extracted product on the device with no pending update opens with -1.
                        prodAccess.productAccessedFor(bd, -1, false, null, null);
                    }
                    else if (bd.productType.equalsIgnoreCase("kea_course"))
                    {
                        // kea_course matches in any case here but comes after the extraction
                        // checks, so an extracted course opens through productAccessedFor, not the
                        // table of contents.
                        Intent intent = new Intent(context, CourseTocActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bd",bd);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    else
                        {
                        // Everything else, for example a book not yet on the device, opens its
                        // description page with the same extras as the info button.
                        Intent intent = new Intent(view.getContext(), ProductDescriptionActivity.class);
                        intent.putExtra("position", bd.bookID);
                        AppLogs.e("holder.progressTextView ", holder.progressTextView.getText().toString());
                        intent.putExtra("text", holder.progressTextView.getText().toString());
                        view.getContext().startActivity(intent);
                        ProductDescriptionActivity.fragment = libraryFragment;
                    }

                }
            });


            // The tenant setting gates the metadata block; for each field the literal string
            // "null" counts the same as a missing value.
            if (TenantSettingsManager.getInstance().LibraryCardMetaDataVisibility()) {
                if ((!Strings.isNullOrEmpty(bd.readingLevel)) && (!bd.readingLevel.equalsIgnoreCase("null"))) {
                    holder.readingLevel.setVisibility(View.VISIBLE);
                    // readingLevel is shown after the R.string.lexile label, while
                    // guidedReadingLevelTitle goes into the view named lexileLevel.
                    holder.readingLevel.setText(context.getString(R.string.lexile) + " " + bd.readingLevel);
                } else
                    holder.readingLevel.setVisibility(View.GONE);

                if ((!Strings.isNullOrEmpty(bd.guidedReadingLevelTitle)) && (!bd.guidedReadingLevelTitle.equalsIgnoreCase("null"))) {
                    holder.lexileLevel.setVisibility(View.VISIBLE);
                    holder.lexileLevel.setText(bd.guidedReadingLevelTitle);
                } else
                    holder.lexileLevel.setVisibility(View.GONE);
                try {
                    // Color.parseColor accepts forms such as "#RRGGBB" and throws
                    // IllegalArgumentException on anything else; the catch then uses colorPrimary,
                    // as for a missing colour.
                    if ((!Strings.isNullOrEmpty(bd.readingLevelColor)) && (!bd.readingLevelColor.equalsIgnoreCase("")) && (!bd.readingLevelColor.equalsIgnoreCase("null")))
                        holder.lexileLevel.setBackgroundColor(Color.parseColor(bd.readingLevelColor));
                    else
                        holder.lexileLevel.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.lexileLevel.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                }

                // This height uses applyDimension, which scales by logical density. dpToPx below
                // scales by the same logical density.
                holder.linearLayout_text.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources().getDisplayMetrics())));
            }
            else
                holder.metadata_layout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whole days left plus one, 0 once the expiry has passed, or -9000 when either string
     * is null or fails to parse. TimeUnit.DAYS.convert truncates, so 10 days 3 hours left gives 10
     * + 1 = 11, and 2 hours left gives 0 + 1 = 1.
     */
    private long calculateExpiryDate(String ExpiryDate, String sysDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(AppConstants.DATE_FORMAT_9, Locale.getDefault());
        long diff;
        try {
            Date currentDate = new Date();
            Date sysdateObj = simpleDateFormat.parse(sysDate);
            Date expiryDate = simpleDateFormat.parse(ExpiryDate);

            // When the device clock is earlier than sysDate, the count runs from sysDate, so such
            // a clock gives the same result as a clock at sysDate. If sysDate is already past the
            // expiry, the difference is negative and the result can be 0 or less, which the caller
            // shows as expired.
            if (currentDate.before(sysdateObj)) {
                diff = expiryDate.getTime() - sysdateObj.getTime();
                long dayDiff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                return dayDiff + 1;

            } else if (currentDate.before(expiryDate)) {
                // Otherwise the count runs from the device's current time up to the expiry.
                diff = expiryDate.getTime() - currentDate.getTime();
                long dayDiff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                return dayDiff + 1;

            } else if (currentDate.after(expiryDate))
                return 0;
            else {
                // Reached only when now equals the expiry instant exactly; the difference is 0
                // days, so the result is 1.
                diff = 0 - 0;
                long dayDiff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                return dayDiff + 1;
            }

        } catch (ParseException e) {
            // SimpleDateFormat.parse throws NullPointerException on a null string, so both catches
            // return the same -9000, and the caller hides the expiry text.
            e.printStackTrace();
            return -9000L;
        } catch (NullPointerException ne) {
            ne.printStackTrace();
            return -9000L;
        }
    }


    /**
     * Holds the current bind's day count; it is overwritten on every bind and has meaning only
     * inside onBindViewHolder.
     */
    int diff = -9000;

    /**
     * Scales by the logical display density. For example, a density of 2.0 makes 210 dp become
     * 420 px. density is a float, so the product is not truncated.
     */
    public int dpToPx(int dp) {
        // Delegates with the application context, not this adapter's context; every card height in
        // onBindViewHolder goes through here.
        return UIUtil.dpToPx(dp, MagicBoxApp.appContext);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // A null viewIds counts as an empty list; every ID in it must have an entry in
        // bookDataDictionary for its position to bind fully.
        if (AppConstants.viewIds == null)
            return 0;
        return AppConstants.viewIds.size();
    }


    public void notifyData() {
        // Unlike getItemCount, this needs a non-null viewIds, since the log call reads its size
        // first.
        AppLogs.e("notifyData ", "" + AppConstants.viewIds.size());

        // Rebinds every card; this adapter issues no per-item change notices, so each card is
        // refreshed from the static collections as they stand.
        notifyDataSetChanged();
    }
}
