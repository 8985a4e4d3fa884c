/*
 * Shows the products stored under one parent folder as a list of cards, reading them from the
 * shared database helper by parentId and re-reading that list in the constructor, on every bind
 * and in notifyData. onCreateViewHolder inflates each card and also prepares the
 * FolderProductManager and the cached icons that later binds and click listeners use, so it has to
 * run before a row is bound, which RecyclerView arranges. onBindViewHolder sets labels, progress,
 * expiry text and update badges from each BookData. It then wires clicks that either hand the
 * product to FolderProductManager or open FolderProductDescriptionActivity. Many of these
 * decisions read app-wide static state, such as the active download set, the selection set, the
 * title flag and the HomeActivity search view.
 */
package com.telraria.magicbox.library.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.FolderProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFolderFragment;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.products.activities.FolderProductManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LibraryFolderRecyclerViewAdapter extends RecyclerView.Adapter<LibraryRecyclerViewHolders>
{
    int pStatus = 0;

    private View layoutView;


    private Handler handler = new Handler();
    /**
     * Used for resources, for Toasts and for the SqliteHandler lookup, and cast to Activity in
     * onCreateViewHolder, so the caller must pass an Activity.
     */
    private final Context context;
    /**
     * Fetched again from the application context on each onCreateViewHolder and passed into the
     * FolderProductManager built there.
     */
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;

    // debounce
    private long mLastClickTime = 0;

    /**
     * Loaded from ImageCache in onCreateViewHolder; shown on the download button of a card whose
     * product has a local path, is not in the selection set and matches none of the special
     * product types.
     */
    private Bitmap archiveImage;
    /**
     * Loaded in onCreateViewHolder; shown on the download button of a product with no local path
     * that is not in the active download set.
     */
    private Bitmap downloadImage;
    private Bitmap updateImage;
    private Bitmap unforceUpdateImage;


    private Bitmap selectionImage;
    private Bitmap selectDownloadImage;
    private Bitmap selectedDownloadRunningImage;
    private Bitmap downloadRunningImage;
    /**
     * Loaded from the cancel drawable in onCreateViewHolder and shown while the product's id is in
     * AppConstants.productDownloads.
     */
    private Bitmap pauseImage;
    private Bitmap pssx;


    /**
     * Current rows, replaced as a whole from getMyResourcesNestedProducts(parentId) in the
     * constructor, in each onBindViewHolder and in notifyData; getItemCount reports its size as of
     * the last of those reads.
     */
    private ArrayList<BookData> bookDatas = new ArrayList<>();

    /**
     * Rebuilt on each onCreateViewHolder and read by the click listeners only when a click
     * happens, so every card uses whichever manager was created last.
     */
    private FolderProductManager prodAccess;
    private LibraryFolderFragment libraryFragment;
    private boolean flagVisibility = false;

    /**
     * Folder id whose nested products form the list; it is public and read at each re-query, so
     * changing it changes the rows on the next bind or notifyData.
     */
    public String parentId;

    // Constructor of the class
    public LibraryFolderRecyclerViewAdapter(LibraryFolderFragment libraryFragment, Context context, String parentId)
    {
        this.context = context;
        this.libraryFragment = libraryFragment;
        this.parentId = parentId;
        // Initial load, so getItemCount has a size before the first view holder is created.
        bookDatas = DBConstants.dbHelper.getMyResourcesNestedProducts(parentId);

    }


    // return the number of the items in the list
    @Override
    public int getItemCount()
    {
        return bookDatas.size();
    }

    //this method will inflate the custom layout and return as viewholder
    @Override
    public LibraryRecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType)
    {
        //inflate the layout file
        layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_library_item, null);

        // The inflated view is kept in layoutView as well, and that field is overwritten by every
        // later inflation.
        LibraryRecyclerViewHolders rcv = new LibraryRecyclerViewHolders(layoutView);


        // The handler and the manager are created per inflated card but stored in fields, so the
        // listeners of existing cards also move to the newest FolderProductManager.
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(context.getApplicationContext());


        // Casts the context to Activity; a context that is not an Activity makes this throw
        // ClassCastException.
        AppUtil util = AppUtil.getAppUtilInstance((Activity) context);
        prodAccess = new FolderProductManager(libraryFragment, DBConstants.dbHelper, util, mreadOfflineDBHandler);

        // Hands the fragment to FolderProductDescriptionActivity through a static field; the info
        // and card click listeners assign it again after each launch.
        FolderProductDescriptionActivity.libraryFragment = libraryFragment;

        Resources resources = context.getResources();

        // Icons come from ImageCache keyed by drawable id and are in place before the first bind,
        // so the status branches below have a bitmap to show.
        downloadImage = ImageCache.getImage(R.drawable.ic_book_download_normal, resources);
        archiveImage = ImageCache.getImage(R.drawable.ic_book_archive_normal, resources);
        pauseImage = ImageCache.getImage(R.drawable.ic_book_cancel_normal, resources);

        return rcv;
    }


    @Override
    public void onBindViewHolder(final LibraryRecyclerViewHolders holder, final int position)
    {
        // The whole bind runs in one try block: any exception, such as an out-of-range position,
        // is printed and the remaining steps are skipped, leaving that recycled card with the
        // state it last held.
        try
        {

            // Re-reads the list on every bind, so position indexes the latest query result rather
            // than the list whose size getItemCount last reported.
            bookDatas = DBConstants.dbHelper.getMyResourcesNestedProducts(parentId);


            AppLogs.e(bookDatas.size() + ": size");


            // Captured as final so each listener below acts on the product bound here, not on
            // whatever the card shows after it is recycled.
            final BookData bookData = bookDatas.get(position);


            AppLogs.e(bookData.progress + " progress : position " + position);


            // Touching the card hides the keyboard, then closes the search view if it is open with
            // no text, otherwise drops its focus; returning false leaves the event unconsumed so
            // the click listeners still fire.
            holder.rootLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    UIUtil.hideSoftKeyboard(v);
                    if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch)
                        HomeActivity.searchView.closeSearch();
                    else {
                        HomeActivity.searchView.setFocusableInTouchMode(false);
                        HomeActivity.searchView.clearFocus();
                    }
                    return false;
                }
            });

            // setOnScrollChangeListener exists only from API 23, hence the version check; older
            // devices skip this keyboard and search handling on scroll.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.rootLayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                        UIUtil.hideSoftKeyboard(v);
                        if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch)
                            HomeActivity.searchView.closeSearch();
                        else {
                            HomeActivity.searchView.setFocusableInTouchMode(false);
                            HomeActivity.searchView.clearFocus();
                        }

                    }
                });
            }


            //setting book title, author etc
            holder.bookTitleTextView.setText(bookData.bookName);
            // A missing or empty name hides the author line.
            if (bookData.authorName != null && !bookData.authorName.equals(""))
            {
                holder.bookAuthorTextView.setVisibility(View.VISIBLE);
                holder.bookAuthorTextView.setText("By " + bookData.authorName);
            } else
            {
                holder.bookAuthorTextView.setVisibility(View.GONE);
                holder.bookAuthorTextView.setText(bookData.authorName);
            }

            //setting thumbnail

            try
            {
                // With a null bookID no image is set, so the card keeps the thumbnail of the item
                // it showed before.
                if (bookData.bookID != null)
                {
                    // The thumbnail path is productThumbnailLibraryPath + bookID + pngExtension;
                    // when ImageCache returns null the bundled default drawable is decoded
                    // instead.
                    Bitmap imageBitmap = ImageCache.getImageBitmap(AppConstants.productThumbnailLibraryPath + bookData.bookID + AppConstants.pngExtension);
                    if (imageBitmap != null)
                    {
                        holder.bookThumbnailImageView.setImageBitmap(imageBitmap);
                    } else
                    {


                        Bitmap myBitmap = BitmapFactory.decodeResource(MagicBoxApp.getAppInstance().getResources(), R.drawable.ic_book_default);
                        holder.bookThumbnailImageView.setImageBitmap(myBitmap);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }



            // No local copy, checked in order: an id in the active download set shows the pause
            // image with progress; a progress of exactly -1 hides progress and, for the link,
            // web_link, folder and LTI_TOOL types, shows an action label; any other progress shows
            // the download image with progress.
            if (bookData.productLocalPath == null)
            {
                holder.PssPssxContainer.setVisibility(View.GONE);

                if (AppConstants.productDownloads.contains(bookData.bookID))
                {
                    holder.progressTextView.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(pauseImage);
                    holder.mProgressBar.setProgress(bookData.progress);
                    // Negative progress is displayed as 0%, while a value such as 42 displays as
                    // 42%; the bar itself receives the raw value either way.
                    if (bookData.progress >= 0)
                    {
                        holder.progressTextView.setText(bookData.progress + "%");
                    } else
                    {
                        holder.progressTextView.setText("0%");
                    }
                }
                else if (bookData.progress == -1)
                {
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(downloadImage);
                    holder.mProgressBar.setProgress(bookData.progress);
                    holder.progressTextView.setText("");

                    /** Check for LTI Tool, LTI LINK
                     */




                    if (bookData.productType.equalsIgnoreCase("link")) {
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);

                        holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);

                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    }else if (bookData.productType.equalsIgnoreCase("web_link")) {
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);

                        holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);

                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    }
                    else if (bookData.productType.equalsIgnoreCase("folder")) {
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);

                        holder.mPssPssxTextView.setText(R.string.text_open_folder);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);

                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    }
                    else if (bookData.productType.equals("LTI_TOOL")) {

                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);

                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    }
                }
                else
                {
                    // Any other progress value, including negatives other than -1, keeps the
                    // progress views visible with the download image.
                    holder.progressTextView.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(downloadImage);
                    holder.mProgressBar.setProgress(bookData.progress);
                    if (bookData.progress >= 0)
                    {
                        holder.progressTextView.setText(bookData.progress + "%");
                    } else
                    {
                        holder.progressTextView.setText("0%");
                    }
                }
            }
            else
            {

                // A local copy exists; for an id in selectionLinkedHashSet nothing more is set in
                // this branch, so the label stays hidden and the other views keep their previous
                // state.
                holder.PssPssxContainer.setVisibility(View.GONE);

                if (!AppConstants.selectionLinkedHashSet.contains(bookData.bookID))
                {
                    /** Check for EXT_RESOURCE i.e PSS/PSSX
                     */

                    if (bookData.productType.equals("EXT_RESOURCE")) {

                        // The launch tool type is looked up through SqliteHandler for this product
                        // id on every bind.
                        String launchToolType = SqliteHandler.getInstance(context).getLaunchToolType(bookData.bookID);

                        holder.PssPssxContainer.setVisibility(View.VISIBLE);

                        // PSSX gets the 14-size text and the id-and-password label; an empty, null
                        // or any other value gets the 15-size text and the password label.
                        if (launchToolType == "" || launchToolType == null) {
                            holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                            holder.mPssPssxTextView.setText(R.string.text_password_setup);
                        } else if (launchToolType.equals("PSSX")) {
                            holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_14));
                            holder.mPssPssxTextView.setText(R.string.text_id_password_setup);
                        } else {
                            holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                            holder.mPssPssxTextView.setText(R.string.text_password_setup);
                        }

                        //PSS/PSSX
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        // Unlike the link, folder and LTI_TOOL labels, the EXT_RESOURCE label is
                        // white text on the primary dark colour.
                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorWhite));
                        holder.mPssPssxTextView.setBackgroundColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorPrimaryDark));
                    }


                    /*** Check for LTI TOOL, LTI LINK
                     */

                    else if (bookData.productType.equalsIgnoreCase("link")) {
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);

                        holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);

                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    }else if (bookData.productType.equalsIgnoreCase("web_link")) {
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);

                        holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);

                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    } else if (bookData.productType.equalsIgnoreCase("folder")) {
                        holder.PssPssxContainer.setVisibility(View.VISIBLE);

                        holder.mPssPssxTextView.setText(R.string.text_open_folder);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);

                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    } else if (bookData.productType.equals("LTI_TOOL")) {

                        holder.PssPssxContainer.setVisibility(View.VISIBLE);
                        holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);

                        holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                        holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                        holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                    }
                    else
                    {
                        // A local product of any other type hides the label and progress views and
                        // shows the archive image on the download button.
                        holder.PssPssxContainer.setVisibility(View.GONE);
                        holder.progressTextView.setVisibility(View.INVISIBLE);
                        holder.mProgressBar.setVisibility(View.INVISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                        holder.bookDownloadImageView.setImageBitmap(archiveImage);
                    }
                }
            }

            // Global flag; GONE removes the title and author block from the card layout entirely,
            // not just from view.
            if (AppConstants.showTitle)
            {
                holder.relativeLayoutTextViewInfo.setVisibility(View.VISIBLE);
            } else
            {
                holder.relativeLayoutTextViewInfo.setVisibility(View.GONE);
            }

            // Expiry text appears only when the tenant setting allows it. A count from 1 to 30 is
            // shown, e.g. 12 gives Expires in 12 Day(s); 0 or below shows License expired, except
            // for -9000, which hides the text; above 30 uses INVISIBLE, so the text's space stays
            // reserved.
            if (TenantSettingsManager.getInstance().isProductExpiryTextVisible()) {
                // The long result is cast to int before the range checks.
                int days = (int) calculateExpiryDate(bookData.SUBExpiryDate, bookData.SYSDate);
                if (days <= 30 && days > 0) {
                    holder.bookExpiryDateTextView.setVisibility(View.VISIBLE);
                    holder.bookExpiryDateTextView.setText("Expires in " + days + " Day(s)");

                } else if (days <= 0) {
                    // -9000 means the dates could not be read
                    if (days == -9000)
                        holder.bookExpiryDateTextView.setVisibility(View.GONE);
                    else {
                        holder.bookExpiryDateTextView.setVisibility(View.VISIBLE);
                        holder.bookExpiryDateTextView.setText("License expired");
                    }
                } else {
                    holder.bookExpiryDateTextView.setVisibility(View.INVISIBLE);
                }
            } else
                holder.bookExpiryDateTextView.setVisibility(View.GONE);

            // For a disabled id only the position is logged, so the processing overlay keeps its
            // current visibility; otherwise the overlay is hidden and the dot animation is
            // stopped.
            if (AppConstants.bookIDGridItemDisable.contains(bookData.bookID))
            {
                Log.e("position", "" + position);
            } else
            {
                holder.mProcessingFrameLayout.setVisibility(View.GONE);

                holder.dotView.clearAnimation();
            }


                /*------------------------------+
                |   IF UPDATE AVAILABLE        |
                +-----------------------------*/
            if (bookData.isProductExtracted() && (bookData.newContentVersion != null && bookData.contentVersion != null && bookData.forceUpdate != null && !bookData.newContentVersion.equals("")))
            {

                // Reached only when the product is extracted, all three version fields are
                // non-null and newContentVersion is non-empty. A differing version shows a badge,
                // e.g. contentVersion 3, newContentVersion 4 and forceUpdate TRUE gives the force
                // badge, because the flag is compared ignoring case; any other forceUpdate text
                // gives the optional badge.
                if (!bookData.contentVersion.equals(bookData.newContentVersion))
                {
                    System.out.println("============== values not equal ==============");
                /*------------------------------+
                |   IF UPDATE IS FORCEFUL       |
                +-----------------------------*/
                    if (bookData.forceUpdate.equalsIgnoreCase("true"))
                    {
                        holder.mUpdateFrameLayout.setVisibility(View.VISIBLE);
                        holder.mUpdateFrameLayout.setBackgroundResource(R.drawable.ic_book_update_force);
                        holder.bookThumbnailLayout.setVisibility(View.VISIBLE);



                    }
                    /*------------------------------+
                    |   IF UPDATE IS OPTIONAL       |
                    +-----------------------------*/
                    else
                    {
                        holder.mUpdateFrameLayout.setBackgroundResource(R.drawable.ic_book_update_optional);
                        holder.mUpdateFrameLayout.setVisibility(View.VISIBLE);
                        holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                    }

                } else
                {
                    // Same version means no badge; the outer else hides it too when the conditions
                    // fail, so a recycled card does not keep a badge from its previous product.
                    holder.mUpdateFrameLayout.setVisibility(View.GONE);
                }


            } else
            {
                holder.mUpdateFrameLayout.setVisibility(View.GONE);
            }






            // The action label dispatches by product type, ignoring case for link, web_link and
            // folder; every other type, EXT_RESOURCE included, goes to onPssPssxClick.
            holder.mPssPssxTextView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    // Clicks less than 1000 ms after the last accepted one are dropped.
                    // mLastClickTime is one field for the whole adapter, so the window spans all
                    // cards: a click at 10,400 ms after one accepted at 10,000 ms is ignored, even
                    // on another row.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    if (bookData.productType.equals("LTI_TOOL")) {
                        prodAccess.onLTIClick(bookData.bookID);
                    }else if(bookData.productType.equalsIgnoreCase("link")){
                        prodAccess.onLinkClick(bookData.bookName, bookData.zipDownloadPath);
                    }else if(bookData.productType.equalsIgnoreCase("web_link")){
                        prodAccess.openLink(bookData.bookID, bookData.zipDownloadPath,bookData.bookName, false, null, "");
                    }else if(bookData.productType.equalsIgnoreCase("folder")){
                        prodAccess.onFolderClick(bookData.bookName, bookData.bookID);
                    }else{
                        prodAccess.onPssPssxClick(bookData.bookID);
                    }
                }
            });


            // The info icon opens the description screen for this product, passing bookID under
            // the key position and the card's current progress text under the key text.
            holder.bookInfoImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    UIUtil.hideSoftKeyboard(v);
                    if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch)
                        HomeActivity.searchView.closeSearch();
                    else {
                        HomeActivity.searchView.setFocusableInTouchMode(false);
                        HomeActivity.searchView.clearFocus();
                    }

                    Intent intent = new Intent(v.getContext(), FolderProductDescriptionActivity.class);
                    intent.putExtra("position", bookData.bookID);
                    AppLogs.e("holder.progressTextView ", holder.progressTextView.getText().toString());
                    intent.putExtra("text", holder.progressTextView.getText().toString());
                    v.getContext().startActivity(intent);
                    FolderProductDescriptionActivity.libraryFragment = libraryFragment;
                }
            });


            holder.bookLikeImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Toast.makeText(context, "Under development", Toast.LENGTH_SHORT).show();
                }
            });

            // Download button: disabled ids are ignored. Online, a product with no local path goes
            // to productAccessedFor with -1 and an extracted local product with -3, while a local
            // but unextracted product does nothing. Offline, only the extracted local case
            // proceeds with -3, and all others show the network alert.
            holder.bookDownloadImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    if (AppConstants.bookIDGridItemDisable.contains(bookData.bookID))
                    {
                        return;
                    }

                    boolean isOnline = AppUtil.isInternetAvailableOnDevice();

                    if (isOnline)
                    {
                        if (bookData.productLocalPath == null)
                        {
                            prodAccess.productAccessedFor(bookData, -1, false);

                        } else
                        {
                            if (bookData.productLocalPath != null && bookData.isProductExtracted())
                            {
                                prodAccess.productAccessedFor(bookData, -3, false);
                            }
                        }
                    } else
                    {
                        if (bookData.productLocalPath != null && bookData.isProductExtracted())
                        {
                            prodAccess.productAccessedFor(bookData, -3, false);
                        } else
                        {
                            UIUtil.showAlertDialog(v.getContext(), -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network),
                                    null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                        }
                    }
                }
            });

            //onClick for Whole card

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    UIUtil.hideSoftKeyboard(v);
                    if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch)
                        HomeActivity.searchView.closeSearch();
                    else {
                        HomeActivity.searchView.setFocusableInTouchMode(false);
                        HomeActivity.searchView.clearFocus();
                    }


                    // Here the types are matched with case-sensitive equals, and the LTI_TOOL,
                    // link, web_link and folder types take the same actions as from the action
                    // label.
                    if (bookData.productType.equals("LTI_TOOL")) {
                        prodAccess.onLTIClick(bookData.bookID);
                    } else if (bookData.productType.equals("link")) {
                        prodAccess.onLinkClick(bookData.bookName, bookData.zipDownloadPath);
                    } else if (bookData.productType.equals("web_link")) {
                        prodAccess.openLink(bookData.bookID, bookData.zipDownloadPath, bookData.bookName, false, null, "");
                    } else if (bookData.productType.equals("folder")) {
                        prodAccess.onFolderClick(bookData.bookName, bookData.bookID);
                    } else {
                        // For other types: an available update, under the same conditions as the
                        // badge, passes -2 whether forced or optional; an unchanged version or an
                        // extracted product with a local path passes -1; otherwise the description
                        // screen opens as from the info icon.
                        if (bookData.isProductExtracted() && (bookData.newContentVersion != null && bookData.contentVersion != null && bookData.forceUpdate != null && !bookData.newContentVersion.equals(""))) {
                            if (!bookData.contentVersion.equals(bookData.newContentVersion)) {
                                System.out.println("============== values not equal ==============");
                            /*------------------------------+
                            |   IF UPDATE IS FORCEFUL       |
                            +-----------------------------*/
                                if (bookData.forceUpdate.equalsIgnoreCase("true")) {
                                    prodAccess.productAccessedFor(bookData, -2, false);

                                }
                                /*------------------------------+
                                |   IF UPDATE IS OPTIONAL       |
                                +-----------------------------*/
                                else {
                                    prodAccess.productAccessedFor(bookData, -2, false);
                                }

                            } else {
                                prodAccess.productAccessedFor(bookData, -1, false);
                            }
                        } else if (bookData.isProductExtracted() && bookData.productLocalPath != null) {
                            prodAccess.productAccessedFor(bookData, -1, false);
                        } else {
                            Intent intent = new Intent(v.getContext(), FolderProductDescriptionActivity.class);
                            intent.putExtra("position", bookData.bookID);
                            AppLogs.e("holder.progressTextView ", holder.progressTextView.getText().toString());
                            intent.putExtra("text", holder.progressTextView.getText().toString());
                            v.getContext().startActivity(intent);
                            FolderProductDescriptionActivity.libraryFragment = libraryFragment;
                        }
                    }
                }

            });




        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public long getItemId(int position)
    {
        // Defers to RecyclerView's default, which returns NO_ID, so items have no stable ids.
        return super.getItemId(position);
    }

    /**
     * Responsible to update grid view data
     */
    public void notifyData()
    {
        // Re-queries and calls notifyDataSetChanged, so every visible card is rebound, and each of
        // those binds queries the database again.
        bookDatas = DBConstants.dbHelper.getMyResourcesNestedProducts(parentId);
        AppLogs.e("notifyData ", bookDatas.size() + "");
        notifyDataSetChanged();
    }


    /**
     * Returns whole days left on the licence, or -9000 when either date string is null or fails to
     * parse. Both strings are parsed with AppConstants.DATE_FORMAT_9 in the default locale and
     * compared with the device clock.
     */
    private long calculateExpiryDate(String EYStartDate, String SysDate)
    {

        long diff = -9000;
        SimpleDateFormat formatter = new SimpleDateFormat(AppConstants.DATE_FORMAT_9, Locale.getDefault());

        try
        {
            Date systemDate = new Date(); // Current date will be fetched here

            Date SYSDate = formatter.parse(SysDate);
            Date subExpiryDate = formatter.parse(EYStartDate);

            // If the device clock is earlier than SYSDate, days are counted from SYSDate rather
            // than from now; TimeUnit.DAYS.convert truncates and 1 is added, so 10.5 days left
            // gives 10 + 1 = 11.
            if (systemDate.before(SYSDate))
            {
                long Diff = subExpiryDate.getTime() - SYSDate.getTime();
                diff = TimeUnit.DAYS.convert(Diff, TimeUnit.MILLISECONDS) + 1;

            } else if (systemDate.before(subExpiryDate))
            {
                // Otherwise, while still before expiry, days are counted from now, so 36 hours
                // left gives 1 + 1 = 2.
                long Diff = subExpiryDate.getTime() - systemDate.getTime();
                diff = TimeUnit.DAYS.convert(Diff, TimeUnit.MILLISECONDS) + 1;

            } else if (systemDate.after(subExpiryDate))
            {
                // Past expiry gives 0, which the bind shows as License expired.
                diff = 0;
            } else
            {
                // Reached only when now equals the expiry instant exactly, giving 0 + 1 = 1.
                long Diff = 0;
                diff = TimeUnit.DAYS.convert(Diff, TimeUnit.MILLISECONDS) + 1;
            }

        } catch (ParseException e)
        {
            // On a parse error diff keeps its initial -9000.
            e.printStackTrace();
        } catch (NullPointerException e)
        {
            // A null date string ends here and also returns -9000.
            e.printStackTrace();
        }
        return diff;
    }
}
