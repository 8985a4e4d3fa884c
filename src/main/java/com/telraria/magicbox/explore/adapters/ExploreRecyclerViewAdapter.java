/*
 * Shows explore search results as a grid and turns taps on each tile into product actions. Each
 * position is looked up through AppConstants.exploreViewIds to get an id, and that id is looked up
 * in AppConstants.exploreSearchDataDictionary to get a BookData. onCreateViewHolder builds a new
 * ProductManager and loads the status bitmaps. onBindViewHolder uses them to size the tile, set
 * its text and status overlay, and attach listeners. Those listeners either pass the item to
 * ProductManager or open ExploreProductDescriptionActivity. The listeners also share static state
 * with HomeActivity's search view and with sets in AppConstants that track downloads, selection
 * and disabled items.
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
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.explore.activities.ExploreProductDescriptionActivity;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.products.managers.ProductManager;
import com.squareup.picasso.Picasso;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ExploreRecyclerViewAdapter extends RecyclerView.Adapter<LibraryRecyclerViewHolders> {

    /**
     * Cast to Activity when building AppUtil and when saving favorites, so the adapter must be
     * created with an Activity context or those casts throw ClassCastException.
     */
    private final Context context;
    /**
     * Passed to the ProductManager, stored in ProductDescriptionActivity.fragment, and handed to
     * UIUtil.setFavorites, so all of these use the same fragment.
     */
    public ExploreFragment exploreFragment;
    private Bitmap downloadImage;
    private Bitmap selectionImage;
    private Bitmap updateImage;
    private Bitmap archiveImage;
    private Bitmap selectDownloadImage;
    private Bitmap downloadRunningImage;
    private  Bitmap pssx;
    private Bitmap pauseImage;
    private Bitmap selectedDownloadRunningImage;
    /**
     * Replaced by a new ProductManager each time a view holder is created. Click listeners read
     * this field when the tap happens, so every row uses the most recently built instance.
     */
    private ProductManager prodAccess;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    private boolean flagVisibility;
    private Bitmap unforceUpdateImage;
    /**
     * Overwritten on each onCreateViewHolder call, so it only ever holds the most recently
     * inflated tile.
     */
    private View layoutView;
    int pStatus = 0;
    private Handler handler = new Handler();
    public HashMap<Integer, BookData> readerThemeInfoData = new HashMap<>();
    /**
     * One timestamp for the whole adapter, so the one-second guard on the label button also blocks
     * a tap on another row's label within that second.
     */
    private long mLastClickTime = 0;


    /**
     * Only stores the two references; the ProductManager and bitmaps are not built until the first
     * onCreateViewHolder call.
     */
    public ExploreRecyclerViewAdapter(ExploreFragment exploreFragment, Context context) {

        this.context = context;
        this.exploreFragment = exploreFragment;
    }

    @Override
    public LibraryRecyclerViewHolders onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied; onBindViewHolder later sets explicit sizes on the inner views.
        layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_library_item, null);
        LibraryRecyclerViewHolders viewHolder = new LibraryRecyclerViewHolders(layoutView);

        // Runs on every holder creation. It gets the offline database handler and builds a fresh
        // ProductManager from the shared DBConstants.dbHelper, so a manager exists before any
        // bound row can be tapped.
        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(context);
        AppUtil instance = AppUtil.getAppUtilInstance((Activity) this.context);
        prodAccess = new ProductManager(exploreFragment, DBConstants.dbHelper, instance, mreadOfflineDBHandler);
        // Sets the static fragment reference so ProductDescriptionActivity can reach the explore
        // fragment.
        ProductDescriptionActivity.fragment = exploreFragment;
        Resources res = MagicBoxApp.appContext.getResources();
        // Only these three bitmaps are loaded here, all from application resources through
        // ImageCache. Binding uses downloadImage, pauseImage and archiveImage for the download
        // button.
        downloadImage = ImageCache.getImage(R.drawable.ic_book_download_normal, res);
        archiveImage = ImageCache.getImage(R.drawable.ic_book_archive_normal, res);
        pauseImage = ImageCache.getImage(R.drawable.ic_book_cancel_normal, res);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final LibraryRecyclerViewHolders holder, int position) {
        // Requires every id in exploreViewIds to have an entry in the dictionary. bd is used
        // without a null check, so a missing entry fails at the thumbnail load below.
        final BookData bd = AppConstants.exploreSearchDataDictionary.get(AppConstants.exploreViewIds.get(position));
        AppLogs.e(AppConstants.exploreSearchDataDictionary.size() + ": size");
        if (TenantSettingsManager.getInstance().isFavoriteVisible()) {
            holder.bookLikeImageView.setVisibility(View.VISIBLE);} else
            holder.bookLikeImageView.setVisibility(View.GONE);
        // Landscape uses a 210dp image area inside a 215dp thumbnail layout; portrait uses 190dp
        // inside 195dp. The 5-unit margins and 1-unit padding are raw pixels, not dp. Any other
        // orientation value leaves the sizes from the holder's previous binding.
        if (MagicBoxApp.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(210));
            imageLayoutParams.setMargins(5, 5, 5, 5);
            holder.llimageLayout.setLayoutParams(imageLayoutParams);
            RelativeLayout.LayoutParams thumbnailLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(215));
            holder.bookThumbnailLayout.setLayoutParams(thumbnailLayoutParams);
            LinearLayout.LayoutParams thumbnailImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(210));
            holder.bookThumbnailImageView.setPadding(1, 1, 1, 1);
            holder.bookThumbnailImageView.setLayoutParams(thumbnailImageParams);
        } else if (MagicBoxApp.appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(190));
            imageLayoutParams.setMargins(5, 5, 5, 5);
            holder.llimageLayout.setLayoutParams(imageLayoutParams);
            RelativeLayout.LayoutParams thumbnailLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(195));
            holder.bookThumbnailLayout.setLayoutParams(thumbnailLayoutParams);
            LinearLayout.LayoutParams thumbnailImageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(190));
            holder.bookThumbnailImageView.setPadding(1, 1, 1, 1);
            holder.bookThumbnailImageView.setLayoutParams(thumbnailImageParams);
        }
        // Asks for a new layout pass so the replaced layout params take effect on this binding.
        holder.rootLayout.requestLayout();

        // Returning false leaves the touch unconsumed, so the row's click listener still fires. If
        // the search view is open with no text, it is closed; otherwise it only loses focus.
        holder.rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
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
        // OnScrollChangeListener exists only from API 23, so older devices skip this listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.rootLayout.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    UIUtil.hideSoftKeyboard(view);
                    if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {

                        HomeActivity.searchView.closeSearch();
                    } else {
                        HomeActivity.searchView.setFocusableInTouchMode(false);
                        HomeActivity.searchView.clearFocus();

                    }
                }
            });
        }

        try {
            // A null bookName throws here and the catch below swallows it. The title and author
            // then keep the text from the holder's previous binding.
            if (!bd.bookName.equals("")) {
                // Re-decode the name as UTF-8 from its Latin-1 bytes
                String name = new String(bd.bookName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                holder.bookTitleTextView.setText(Html.fromHtml(name));
            } else {
                holder.bookTitleTextView.setText("");
            }
            if (!bd.authorName.equals("")) {
                holder.bookAuthorTextView.setVisibility(View.VISIBLE);
                // A non-empty author is shown with a "By " prefix; an empty one hides the view and
                // still passes the empty string through printAllCharacters.
                holder.bookAuthorTextView.setText("By " + AppUtil.printAllCharacters(bd.authorName));
            } else {
                holder.bookAuthorTextView.setVisibility(View.GONE);
                holder.bookAuthorTextView.setText(AppUtil.printAllCharacters(bd.authorName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Picasso loads the thumbnail asynchronously. Loading into the same ImageView replaces any
        // earlier request for that view, so a recycled tile ends up showing this item's image.
        Picasso.with(MagicBoxApp.appContext).load(bd.gridThumbnailPath).into(holder.bookThumbnailImageView);

        // When the item has no local path there are three cases: it is downloading (its id is in
        // productDownloads), its progress is exactly -1, or it has any other progress value. When
        // the item has a local path, only unselected items get an overlay below; selected ones
        // keep the overlay views from the previous binding apart from the hidden label container.
        if (bd.productLocalPath == null) {

            holder.PssPssxContainer.setVisibility(View.GONE);
            // A downloading item shows the pause bitmap and its progress. The bar gets the raw
            // value, while the text clamps negatives: progress 37 shows "37%", and progress -4
            // shows "0%".
            if (AppConstants.productDownloads.contains(bd.bookID)) {
                holder.progressTextView.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                holder.bookDownloadImageView.setImageBitmap(pauseImage);
                holder.mProgressBar.setProgress(bd.progress);
                if (bd.progress >= 0) {
                    holder.progressTextView.setText(bd.progress + "%");
                } else {
                    holder.progressTextView.setText("0%");
                }
            } else {
                // Progress -1 hides all progress views and shows the download bitmap. The product
                // type may then turn the tile into a label button. "link", "folder" and "web_link"
                // are matched ignoring case, while "LTI_TOOL" is matched exactly. Any other type
                // keeps the label container hidden.
                if (bd.progress == -1) {
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(downloadImage);
                    holder.mProgressBar.setProgress(bd.progress);
                    holder.progressTextView.setText("");

                   if (bd.productType.equalsIgnoreCase("link")) {
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    // The "link", "LTI_TOOL" and "web_link" branches all show the text_lti_tool
                    // string; only "folder" gets a different label.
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
                }else if (bd.productType.equals("LTI_TOOL")) {
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                    holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                }else if (bd.productType.equalsIgnoreCase("web_link")) {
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
            }

        } else {
            holder.PssPssxContainer.setVisibility(View.GONE);
            // Items whose id is in selectionLinkedHashSet skip this whole block.
            if (!AppConstants.selectionLinkedHashSet.contains(bd.bookID)) {
                // For EXT_RESOURCE, the launch tool type is read from SqliteHandler on every bind.
                // "PSSX" gets the id-and-password label at textSize_14. "SSO Tile", matched
                // ignoring case, gets the white LTI-style label. Any other value, including null
                // or empty, gets the password-setup label.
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
                        } else if (launchToolType.equalsIgnoreCase("SSO Tile"))  {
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
                    // Applies to all three EXT_RESOURCE outcomes, so the progress views are hidden
                    // whichever label was chosen.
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
                } else if (bd.productType.equalsIgnoreCase("folder")) {
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.mPssPssxTextView.setText(R.string.text_open_folder);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                    holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                }else if (bd.productType.equals("LTI_TOOL")) {
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                    holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                }else if (bd.productType.equalsIgnoreCase("web_link")) {
                    holder.PssPssxContainer.setVisibility(View.VISIBLE);
                    holder.mPssPssxTextView.setText(R.string.text_lti_tool);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.mPssPssxTextView.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.colorSearchText));
                    holder.mPssPssxTextView.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    holder.mPssPssxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, MagicBoxApp.appContext.getResources().getDimension(R.dimen.textSize_15));
                }
                else {
                    holder.PssPssxContainer.setVisibility(View.GONE);
                    holder.progressTextView.setVisibility(View.INVISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.INVISIBLE);
                    holder.bookDownloadImageView.setImageBitmap(archiveImage);
                }


            }

        }
        // A global flag controls the title/author block for every tile at once.
        if (AppConstants.showTitle) {
            holder.relativeLayoutTextViewInfo.setVisibility(View.VISIBLE);
        } else {
            holder.relativeLayoutTextViewInfo.setVisibility(View.GONE);
        }
        // Boolean.parseBoolean is true only for "true" in any case; null or any other string gives
        // false, so the else-if always covers the remaining case. The same holds for isAssigned
        // below.
        if (Boolean.parseBoolean(bd.isFavorite)) {
            holder.bookLikeImageView.setActivated(true);
        } else if (!Boolean.parseBoolean(bd.isFavorite)) {
            holder.bookLikeImageView.setActivated(false);
        }
        if (Boolean.parseBoolean(bd.isAssigned)) {
            holder.mAssignedFramelayout.setVisibility(View.VISIBLE);
        } else if (!Boolean.parseBoolean(bd.isAssigned)) {
            holder.mAssignedFramelayout.setVisibility(View.GONE);
        }
        // The expiry date view is hidden on every binding.
        holder.bookExpiryDateTextView.setVisibility(View.GONE);

         // The update badge needs all of these: an extracted product, non-null contentVersion,
         // newContentVersion and forceUpdate, a non-empty newContentVersion, and the two versions
         // differing. For example, contentVersion "3", newContentVersion "4" and forceUpdate
         // "TRUE" give the force drawable, while forceUpdate "no" gives the optional one. Any
         // failed condition hides the badge.
         if (bd.isProductExtracted() && bd.newContentVersion != null && bd.contentVersion != null && bd.forceUpdate != null && !bd.newContentVersion.equals("")) {
            if (!bd.contentVersion.equals(bd.newContentVersion)) {
                System.out.println("============== values not equal ==============");
                if (bd.forceUpdate.equalsIgnoreCase("true")) {
                    holder.mUpdateFrameLayout.setVisibility(View.VISIBLE);
                    holder.mUpdateFrameLayout.setBackgroundResource(R.drawable.ic_book_update_force);
                    holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.mUpdateFrameLayout.setBackgroundResource(R.drawable.ic_book_update_optional);
                    holder.mUpdateFrameLayout.setVisibility(View.VISIBLE);
                    holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                }
            } else {
                holder.mUpdateFrameLayout.setVisibility(View.GONE);
            }
        } else {
            holder.mUpdateFrameLayout.setVisibility(View.GONE);
        }

        // Only the label button passes through the one-second guard; the row, info, favorite and
        // download listeners have none.
        holder.mPssPssxTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // "LTI_TOOL" must match in exact case here, while "link", "folder" and "web_link"
                // ignore case. Anything else goes to the PSSX handler.
                if (bd.productType.equals("LTI_TOOL")) {
                    prodAccess.onLTIClick(bd.bookID);
                } else if (bd.productType.equalsIgnoreCase("link")) {
                    prodAccess.onLinkClick(bd.bookName,bd.zipDownloadPath);
                }else if (bd.productType.equalsIgnoreCase("web_link")) {
                    prodAccess.openLink(bd.bookID, bd.zipDownloadPath, bd.bookName, false, null, "", true);                } else if (bd.productType.equalsIgnoreCase("folder")) {
                    prodAccess.onFolderClick(bd.bookName, bd.bookID);
                } else {
                    prodAccess.onPssPssxClick(bd.bookID);
                }

            }
        });

        // The activated state is flipped in the UI first. The new state is then written through
        // UIUtil.setFavorites as the string "true" or "false", the same form that isFavorite is
        // parsed from on the next bind.
        holder.bookLikeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.bookLikeImageView.isActivated()) {
                    holder.bookLikeImageView.setActivated(false);
                    UIUtil.setFavorites(bd, "false", (Activity) context, exploreFragment);
                } else {
                    holder.bookLikeImageView.setActivated(true);
                    UIUtil.setFavorites(bd, "true", (Activity) context, exploreFragment);
                }
            }
        });
        // Dismisses or unfocuses the search view the same way the touch listener does, then opens
        // the explore description screen.
        holder.bookInfoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtil.hideSoftKeyboard(view);
                if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {

                    HomeActivity.searchView.closeSearch();
                } else {
                    HomeActivity.searchView.setFocusableInTouchMode(false);
                    HomeActivity.searchView.clearFocus();

                }
                final Intent intent = new Intent(view.getContext(), ExploreProductDescriptionActivity.class);
                // The "position" extra carries the book id, not the adapter position. "text"
                // carries whatever the progress label shows at tap time, such as "37%" or "".
                intent.putExtra("position", bd.bookID);
                intent.putExtra("fragment", "Explore");
                AppLogs.e("holder.progressTextView ", holder.progressTextView.getText().toString());
                intent.putExtra("text", holder.progressTextView.getText().toString());
                view.getContext().startActivity(intent);
                ProductDescriptionActivity.fragment = exploreFragment;

            }
        });
        // Items in bookIDGridItemDisable ignore the tap. When online, an item with no local path
        // goes to ProductManager with code -1, and an extracted local item goes with -3. A local
        // item that is not extracted does nothing. When offline, only an extracted local item goes
        // through (-3); everything else shows the network alert.
        holder.bookDownloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConstants.bookIDGridItemDisable.contains(bd.bookID)) {
                    return;
                }
                if (AppUtil.isInternetAvailableOnDevice()) {
                    if ((bd.productLocalPath == null)) {

                        prodAccess.productAccessedFor(bd, -1, false, null, null);

                    } else {
                        if (bd.productLocalPath != null && bd.isProductExtracted()) {
                            prodAccess.productAccessedFor(bd, -3, false, null, null);
                        }
                    }
                } else {
                    if (bd.productLocalPath != null && bd.isProductExtracted()) {
                        prodAccess.productAccessedFor(bd, -3, false, null, null);
                    } else {
                        UIUtil.showAlertDialog(view.getContext(), -1, AppUtil.getStringResourceByName(R.string.app_name),
                                AppUtil.getStringResourceByName(R.string.alert_check_network),
                                null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                    }
                }
            }
        });


            // Unlike the label button, these type checks are case-sensitive: "Link" is routed by
            // the label button but falls through here. After the type checks, an extracted item
            // whose versions differ goes to ProductManager with -2, whatever forceUpdate says.
            // Equal versions, or an extracted item with a local path, go with -1. Anything else
            // opens the description screen.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtil.hideSoftKeyboard(view);
                if (HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch) {

                    HomeActivity.searchView.closeSearch();
                } else {
                    HomeActivity.searchView.setFocusableInTouchMode(false);
                    HomeActivity.searchView.clearFocus();

                }
                if (bd.productType.equals("LTI_TOOL")) {
                    prodAccess.onLTIClick(bd.bookID);
                } else if (bd.productType.equals("link")) {
                    prodAccess.onLinkClick(bd.bookName, bd.zipDownloadPath);
                }else if (bd.productType.equals("web_link")) {
                    prodAccess.openLink(bd.bookID, bd.zipDownloadPath,bd.bookName, false, null, "", true);
                }else if (bd.productType.equals("folder")) {
                    prodAccess.onFolderClick(bd.bookName, bd.bookID);
                    } else if (bd.isProductExtracted() && bd.newContentVersion != null && bd.contentVersion != null && bd.forceUpdate != null && !bd.newContentVersion.equals("")) {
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
                    final Intent intent = new Intent(view.getContext(), ExploreProductDescriptionActivity.class);
                    intent.putExtra("position", bd.bookID);
                    intent.putExtra("fragment", "Explore");
                    AppLogs.e("holder.progressTextView ", holder.progressTextView.getText().toString());
                    intent.putExtra("text", holder.progressTextView.getText().toString());
                    view.getContext().startActivity(intent);
                    ProductDescriptionActivity.fragment = exploreFragment;

                }
            }
        });
    }

    /**
     * Saves the favorite row under the logged-in user name from PersistenceManager. A favorite is
     * also stored as a product. An unfavorited product is deleted unless its first extra-data
     * entry has isDownloaded parsing to true. Element 0 is read without a size check, so at least
     * one entry must exist.
     */
    public void setFavoriteValue(BookData bd) {
        DBConstants.dbHelper.insertFavorites(bd, PersistenceManager.getLoginDetails("userName"));
        if (Boolean.parseBoolean(bd.isFavorite)) {
            insertProductToDB(bd);
        } else if (!Boolean.parseBoolean(DBConstants.dbHelper.getProductUserExtraData(bd, PersistenceManager.getLoginDetails("userName")).get(0).isDownloaded)) {
            DBConstants.dbHelper.deleteProduct(bd);
        }
    }

    /**
     * An id not yet in bookDataDictionary is inserted and then recorded as assigned, both in the
     * login details and in persistence, after which all books are reloaded. An id that is already
     * known is only updated, with false as the second argument. A failure after the insert is
     * printed, and the inserted row stays.
     */
    public void insertProductToDB(BookData bd) {
        if (!AppConstants.bookDataDictionary.containsKey(bd.bookID)) {
            DBConstants.dbHelper.insertProduct(bd);
            // Holds just this one id, so only this product is passed to the assigned-id stores.
            ArrayList<String> bookIds = new ArrayList<>();
            try {
                bd.isAvlToTeachers = 0;
                bookIds.add(bd.bookID);
                AppLogs.e(bd.toString());
                MagicBoxApp.loginDetails.addAssignedBookIds(bookIds);
                PersistenceManager.setAssignedBookIds(bookIds);
                AppUtil.getAllBooks();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            DBConstants.dbHelper.updateProduct(bd, false);
        }
    }


    /**
     * Conversion is done by UIUtil with the application context, not the adapter's context.
     */
    public int dpToPx(int dp) {
        return UIUtil.dpToPx(dp, MagicBoxApp.appContext);
    }

    /**
     * Defers to RecyclerView's default, which returns NO_ID because this adapter does not use
     * stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {

        // A null id list counts as zero items, so the grid can be shown before any search results
        // exist.
        if (AppConstants.exploreViewIds == null) return 0;
        return AppConstants.exploreViewIds.size();
    }

    /**
     * Rebinds every visible tile. Unlike getItemCount, this reads exploreViewIds.size() directly,
     * so the list must not be null.
     */
    public void notifyData() {
        AppLogs.e("notifyData ", "" + AppConstants.exploreViewIds.size());
        notifyDataSetChanged();
    }
    /**
     * Returns a day count from two dates parsed with AppConstants.DATE_FORMAT_9 in the default
     * locale. Before the start date it counts from start to expiry; before expiry it counts from
     * now to expiry. Both counts are truncated to whole days plus one. For example, an expiry 10.5
     * days away gives 10 + 1 = 11. A past expiry gives 0, and now exactly equal to the expiry
     * gives 1.
     */
    private long calculateExpiryDate(String expiryDate, String startDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.DATE_FORMAT_9, Locale.getDefault());
        // Stays at -9000 when either date is null or cannot be parsed, since both exceptions are
        // caught and the initial value is returned.
        long noOfDays = -9000;
        try {
            Date now = new Date();
            Date nowStartDate = sdf.parse(startDate);
            Date putDate = sdf.parse(expiryDate);
            if (now.before(nowStartDate)) {
                long diff = putDate.getTime() - nowStartDate.getTime();
                noOfDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
            } else if (now.before(putDate)) {
                long diff = putDate.getTime() - now.getTime();
                noOfDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) + 1;
            } else if (now.after(putDate)) {
                noOfDays = 0;
            } else {
                noOfDays = TimeUnit.DAYS.convert(0, TimeUnit.MILLISECONDS) + 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return noOfDays;
    }
}
