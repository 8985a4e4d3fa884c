/*
 * Shows one library folder as a grid of book cards and keeps each card in step with download,
 * extraction and archive events. init reads the folder id and title from the fragment arguments,
 * loads that folder's nested products into the static bookDatas and bookIds lists, and builds the
 * adapter and an auto-fitting grid. The progress methods find a card by using the book's index in
 * bookIds as its adapter position. Archiving deletes local files and per-book data on a worker
 * thread, then posts to archiveRefreshHandler, which ends selection mode and refreshes the grid.
 * refreshAdapter and refreshAdapterAgain notify the adapter on the UI thread.
 */
package com.telraria.magicbox.library.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.FolderProductDescriptionActivity;
import com.telraria.magicbox.library.adapters.LibraryFolderRecyclerViewAdapter;
import com.telraria.magicbox.library.contract.LibraryFolderContract;
import com.telraria.magicbox.library.filters.activities.FilterListActivity;
import com.telraria.magicbox.library.utils.GridAutofitLayoutManager;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.products.activities.FolderProductManager;
import com.telraria.magicbox.reader.database.AudioAnnotationsDBHandler;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * A fragment representing a list of Items.
 */
public class LibraryFolderFragment extends Fragment implements BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener, LibraryFolderContract.View{
    /**
     * Bundle key under which newInstance stores the column count and onCreate reads it back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Holds the instance most recently built by newInstance; the no-argument constructor alone
     * does not set it.
     */
    public static LibraryFolderFragment fragment;
    /**
     * Stays one unless the arguments carry a column count; the grid's span itself is set by the
     * layout manager and refreshView.
     */
    private int mColumnCount = 1;
    /**
     * Starts at 400 but init replaces it with 180dp converted to pixels before the layout manager
     * is built.
     */
    private int mColumnWidth = 400;
    /**
     * Passed unchanged to GridAutofitLayoutManager in init.
     */
    private int mColumnHeight = 600;
    /**
     * Root of the inflated layout; init looks up every child view from it, so it must be set
     * before init runs.
     */
    private View view;
    private View separator;
    private TextView noContentavailableTextview;
    /**
     * Empty-state layout toggled by onActivityResult; init toggles noContentavailableTextview
     * instead.
     */
    private RelativeLayout relativeLayout_noData;
    private RecyclerView recyclerView;
    private AppUtil launchpadUtils;
    /**
     * Public because GridSpacingItemDecoration reads its current span count on every layout pass.
     */
    public GridAutofitLayoutManager gridLayoutManager;

    private TextView mTitle;
    private ImageView mBack;

    /**
     * Also used on the archive worker thread to delete a book's assessment data.
     */
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    /**
     * Static, so every instance shares it; init replaces it with the folder's nested products.
     */
    public static ArrayList<BookData> bookDatas = new ArrayList<>();
    /**
     * Static list of book ids in grid order; a book's index here is used as its adapter position.
     * init clears and refills it in place, while refreshAdapterAgain and onActivityResult replace
     * it with a new list.
     */
    public static ArrayList<String> bookIds = new ArrayList<>();
    @SuppressWarnings("unused")
    public static LibraryFolderFragment newInstance(int columnCount) {
        fragment = new LibraryFolderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The loader shown by showProgress; null whenever no loader is held.
     */
    private LoaderAnimation dialog = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LibraryFolderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

        // The fragment object is kept when the activity is re-created, so its fields carry over,
        // while onCreateView and init still run again for the new view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_library_folder_list, container, false);

        init();

        launchpadUtils = AppUtil.getAppUtilInstance(getActivity());

        mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(MagicBoxApp.appContext);
        // Replaces the static manager on every view creation; it receives this fragment as its
        // view so its callbacks reach the methods below.
        prodAccess = new FolderProductManager(this, DBConstants.dbHelper, launchpadUtils, mreadOfflineDBHandler);

        // Any touch on the grid hides the keyboard, then closes the home search view if it is open
        // with no text, or otherwise only drops its focus. Returning false lets the RecyclerView
        // still handle scrolls and clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtil.hideSoftKeyboard(view);
                if(HomeActivity.searchView.isOpen() && !HomeActivity.isTextAvailableOnSearch){
                    HomeActivity.searchView.closeSearch();
                }else{
                    HomeActivity.searchView.setFocusableInTouchMode(false);
                    HomeActivity.searchView.clearFocus();
                }
                return false;
            }
        });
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

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int itemID = item.getItemId();
        return true;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==2){
            AppConstants.selectedFiltersList.clear();
            FilterListActivity.selectedFiltersList.clear();
            // Keys 0 and 1 get false and key 2 gets showTitle, then the loop stops; with a map of
            // size 5, keys 3 and 4 keep their values. A map of size 2 or less only has its lower
            // keys set to false.
            for (int i = 0; i < AppConstants.displayMainDataMap.size(); i++) {
                if(i==2){
                    AppConstants.displayMainDataMap.put(i, AppConstants.showTitle);
                    break;
                }else{
                    AppConstants.displayMainDataMap.put(i, false);
                }
            }
            // These ids come from the displayed products query, not from this folder's nested
            // products as in init.
            bookIds = DBConstants.dbHelper.getDisplayProductIds();
            if(bookIds.size() == 0){
                recyclerView.setVisibility(View.GONE);
                relativeLayout_noData.setVisibility(View.VISIBLE);
            }else{
                recyclerView.setVisibility(View.VISIBLE);
                relativeLayout_noData.setVisibility(View.GONE);
            }
            refreshAdapter();
        } else if(requestCode== 101) {// simulation launched
            // Records time spent in the product after the simulation returns, then clears the
            // launch flag.
            prodAccess.updateTimeTakenOnProduct();
            AppUtil.getAppUtilInstance(getActivity()).simulationLaunched = false;
        } else if(resultCode!=Activity.RESULT_CANCELED && requestCode==102){
            // Result 1000 from request 102 shows an alert with only an OK button; other
            // non-cancelled results from 102 do nothing.
            if(resultCode == 1000) {
                UIUtil.showAlertDialog(getActivity(), -1, getString(R.string.app_name), getString(R.string.no_supported_program),
                        null, null, null, null,
                        null, getString(R.string.text_ok), false
                );
            }
        }else if(resultCode==Activity.RESULT_OK && requestCode==2){
            bookIds = DBConstants.dbHelper.getDisplayProductIds();
            if (bookIds.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                relativeLayout_noData.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                relativeLayout_noData.setVisibility(View.GONE);
            }
            refreshAdapter();
        }
    }

    @Override
    public void onClick(View v) {
        int iD = v.getId();

    }

    // Fragment interface 1
    @Override
    public void showProgress() {
        // Builds and shows a non-cancelable loader only when none is held, so repeated calls leave
        // a single dialog.
        if (AppUtil.isObjectEmpty(dialog)) {
            dialog = new LoaderAnimation(getActivity(), "");
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    @Override
    public void hideProgress() {
        // Must follow showProgress, because dialog is null until a loader is created.
        dialog.dismiss();
        // Cleared so the next showProgress builds a fresh loader instead of reusing a dismissed
        // one.
        dialog = null;
    }

    @Override
    public void showDialogMessage(int titleId, int messageId) {

    }

    @Override
    public synchronized void refreshAdapter(){
        // Returns without notifying when no activity is attached, since the notify is posted
        // through the activity to the UI thread.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLogs.e("called in library with altest size "+bookIds.size());
                // bookIds is not reloaded here; callers that change the list assign it before
                // calling.
                rcAdapter.notifyData();
            }
        });
    }
    @Override
    public synchronized void refreshAdapterAgain() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> ids = new ArrayList<>();
                for (BookData bd : DBConstants.dbHelper.getMyResourcesNestedProducts(getArguments().getString("bookID"))) {
                    ids.add(bd.bookID);
                }
                // Assigns a new list instead of clearing the old one, so code still holding the
                // previous list keeps the old ids; bookDatas is not reloaded.
                bookIds = ids;
                AppLogs.e("refreshAdapterAgain "+bookIds.size());
                rcAdapter.notifyData();
            }
        });
    }

    @Override
    public void refreshUIElements() {

    }

    @Override
    public void showError(String message) {

        

    }
    @Override
    public void updateProductDownloadProgress(HashMap<String, String> progressMap) {
        final String bookID = progressMap.get("BookID");
        final BookData bookData = AppConstants.bookDataDictionary.get(bookID);
        try {
            if (progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")) {
                bookData.progress = Integer.parseInt(progressMap.get("Progress"));
                // Set before any view lookup, so the description screen gets the value even when
                // the card is not on screen.
                FolderProductDescriptionActivity.updatedValue = Integer.parseInt(progressMap.get("Progress"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            // previousProgress is one field shared by all books, so the database write happens whenever
            // the value differs from the last one reported by any book. Each write runs on its own
            // thread.
            if (previousProgress != bookData.progress) {
                new Thread() {
                    public void run() {
                        DBConstants.dbHelper.updateProduct(bookData, false);
                    }
                }.start();
            }
            // Recorded after the comparison, so the next report is compared with this one.
            previousProgress = bookData.progress;
            if (bookIds.contains(bookID)) {
                // findViewHolderForAdapterPosition returns null for cards not currently laid out,
                // so off-screen books only have their data and database row updated.
                LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(bookIds.indexOf(bookID));
                if (holder != null) {
                    if (progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")) {
                        // Zero and negative values both read "0%"; an archived book carries -1 and
                        // shows "0%".
                        if (bookData.progress > 0) {
                            holder.progressTextView.setText(bookData.progress + "%");
                        } else {
                            holder.progressTextView.setText("0%");
                        }
                        holder.mProgressBar.setProgress(bookData.progress);
                        FolderProductDescriptionActivity.updatedValue=bookData.progress;
                    }
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public void updateThemeDownloadProgress(final HashMap<String, String> progressMap) {
        // Same card update as product progress, but posted to the UI thread, with no database
        // write and no change to previousProgress or the description screen's value.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
        AppLogs.e("coming here again and again");
                String bookID = progressMap.get("BookID");
                BookData bookData = AppConstants.bookDataDictionary.get(bookID);
                try {
                    if (progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")) {
                        bookData.progress = Integer.parseInt(progressMap.get("Progress"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    if (bookIds.contains(bookID)) {
                        LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(bookIds.indexOf(bookID));
                        if (holder != null) {
                            if (progressMap.get("Progress") != null && !progressMap.get("Progress").equals("null")) {
                                if (bookData.progress > 0) {
                                    holder.progressTextView.setText(bookData.progress + "%");
                                } else {
                                    holder.progressTextView.setText("0%");
                                }
                                holder.mProgressBar.setProgress(bookData.progress);
                            }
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
        BookData bookData = AppConstants.bookDataDictionary.get(bookID);
        if (bookIds.contains(bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(bookIds.indexOf(bookID));
            if (holder != null) {
                holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_cancel_normal,getResources()));
                holder.mUpdateFrameLayout.setVisibility(View.GONE);
                holder.bookThumbnailLayout.setVisibility(View.VISIBLE);
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.progressTextView.setVisibility(View.VISIBLE);
                holder.mProgressBar.setProgress(bookData.progress);
                if (bookData.progress >= 0) {
                    holder.progressTextView.setText(bookData.progress+"%");
                } else {
                    holder.progressTextView.setText("0%");
                }
            }
        }
    }

    /**
     * Restores the download icon and last progress on a visible card; with isArchive the archive
     * icon replaces it and the bar, thumbnail layer and label are hidden.
     */
    public void hideProductDownloadProgressBar(String bookID, boolean isArchive) {
        BookData bookData = AppConstants.bookDataDictionary.get(bookID);
        if (bookIds.contains(bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(bookIds.indexOf(bookID));
            if (holder != null) {
                holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_download_normal,getResources()));
                holder.mProgressBar.setVisibility(View.VISIBLE);
                holder.mProgressBar.setProgress(bookData.progress);
                if (bookData.progress > 0) {
                    holder.progressTextView.setText(bookData.progress + "%");
                } else {
                    holder.progressTextView.setText("0%");
                }
                if (isArchive) {
                    holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_archive_normal,getResources()));
                    holder.mProgressBar.setVisibility(View.GONE);
                    holder.bookThumbnailLayout.setVisibility(View.GONE);
                    holder.progressTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the processing overlay with the finalizing text on a visible card, and starts the dot
     * animation only when isStop() reports false.
     */
    public void showProductDownloadProgressBarAndViewProduct(BookData bookData) {
        if (bookIds.contains(bookData.bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(bookIds.indexOf(bookData.bookID));
            if (holder != null) {
                holder.mProcessingFrameLayout.setVisibility(View.VISIBLE);
                holder.processingTextView.setText(AppUtil.getStringResourceByName(R.string.text_finalizing));
                if (!holder.dotView.isStop())
                    holder.dotView.startAnimation();
            }
        }
    }

    /**
     * Sets the card's icon from the extracted state and keeps bookIDGridItemDisable in step even
     * when the card is off screen, so the disable set does not depend on which cards are laid out.
     */
    public void hideProductDownloadProgressBarAndViewProduct(BookData bookData) {
        if (bookIds.contains(bookData.bookID)) {
            LibraryRecyclerViewHolders holder = (LibraryRecyclerViewHolders) recyclerView.findViewHolderForAdapterPosition(bookIds.indexOf(bookData.bookID));
            if (holder != null) {
                if (!bookData.isProductExtracted()) {
                    holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_download_normal,getResources()));
                    // Ids in this collection are skipped by archiveSelectedBooks.
                    AppConstants.bookIDGridItemDisable.add(bookData.bookID);
                } else {
                    holder.bookDownloadImageView.setImageBitmap(ImageCache.getImage(R.drawable.ic_book_archive_normal,getResources()));
                    AppConstants.bookIDGridItemDisable.remove(bookData.bookID);
                    holder.mProcessingFrameLayout.setVisibility(View.GONE);
                    holder.dotView.clearAnimation();
                }
            } else {
                if (!bookData.isProductExtracted()) {
                    AppConstants.bookIDGridItemDisable.add(bookData.bookID);
                } else {
                    AppConstants.bookIDGridItemDisable.remove(bookData.bookID);
                }
            }
        }
    }

    /**
     * Removes from the caller's own set every id whose book has no local path, then archives the
     * rest on a worker thread. Each id must be in bookDataDictionary and parse as a decimal
     * integer. With startBookDownload the handler gets the last archived id, e.g. archiving "12"
     * then "40" sends 40 and reopens book 40; otherwise it gets 0 and only refreshes.
     */
    public void archiveSelectedBooks(final LinkedHashSet<String> booksIDHashSet, boolean isStartBookDownload) {
        if (booksIDHashSet == null) {
            return;
        }
        final boolean startBookDownload=isStartBookDownload;
        if (booksIDHashSet.size() > 0) {
            // Loops over a copy so that removing ids from booksIDHashSet during the loop does not
            // throw ConcurrentModificationException.
            LinkedHashSet<String> tempBookIDHashSet = new LinkedHashSet<String>(booksIDHashSet);
            for (String bookID : tempBookIDHashSet) {
                if (AppConstants.bookDataDictionary.get(bookID).productLocalPath == null) {
                    booksIDHashSet.remove(bookID);
                }
            }
            if (booksIDHashSet.size() > 0) {
                // Taken once on the calling thread; the worker uses it for the database handlers
                // and for posting to the UI thread.
                final Activity activity = getActivity();
                new Thread() {
                    public void run() {
                        System.out.println("booksIDHashSet size " + booksIDHashSet.size());
                        // Stays 0 when every id is skipped as disabled, so the handler then only
                        // refreshes even if startBookDownload is set.
                        int tag=0;
                        for (String bookID : booksIDHashSet) {
                            if (!AppConstants.bookIDGridItemDisable.contains(bookID)) {
                                tag=Integer.parseInt(bookID);
                                System.out.println("archiving book id" + bookID);
                                final BookData bookData = AppConstants.bookDataDictionary.get(bookID);
                                // Books whose path ends in ".htm" and external resource products
                                // keep their files and data; only their id can still become tag.
                                if (bookData.productLocalPath != null && !bookData.productLocalPath.endsWith(".htm") && !AppUtil.isExternalResourceProduct(bookData)) {
                                    AppUtil.deleteFile(bookData.productLocalPath);
                                    // Also removes the sibling archive, e.g. "/x/books/42/index"
                                    // becomes "/x/books/42.zip". A path without a '/' has no such zip.
                                    if (bookData.productLocalPath.lastIndexOf("/") >= 0) {
                                        AppUtil.deleteFile(bookData.productLocalPath.substring(0, bookData.productLocalPath.lastIndexOf("/")) + ".zip");
                                    }
                                    // These resets mark the book as not downloaded: no path,
                                    // progress -1, not extracted, no pending content version or
                                    // forced update.
                                    bookData.productLocalPath = null;
                                    bookData.progress = -1;
                                    bookData.setProductExtracted("FALSE");
                                    bookData.newContentVersion = "";
                                    bookData.forceUpdate = "false";
                                    bookData.lastModified = Calendar.getInstance().getTime();
                                    // The row update runs on its own thread, and the description
                                    // screen is pointed at the book only after that write.
                                    new Thread() {
                                        public void run() {
                                            DBConstants.dbHelper.updateProduct(bookData, false);
                                            // select same book as in description screen
                                            if (FolderProductDescriptionActivity.activityOpen) {
                                                FolderProductDescriptionActivity.bd = bookData;
                                            }
                                        }
                                    }.start();
                                    // The native reader clear is posted to the UI thread, while
                                    // the audio and assessment clears below run on this worker.
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            NativeReaderDatabaseHandler.getInstance(activity).clearData(bookData.bookID);
                                        }
                                    });
                                    AudioAnnotationsDBHandler.getInstance(activity).clearData(bookData.mbProductID);
                                    AudioAnnotationsDBHandler.getInstance(activity).clearTeacherAudioData(bookData.mbProductID);
                                    mreadOfflineDBHandler.deleteAssessmentsData(bookData.bookID);
                                }
                            }
                        }
                        if(startBookDownload) {
                            archiveRefreshHandler.sendEmptyMessage(tag);
                        }else{
                            archiveRefreshHandler.sendEmptyMessage(0);
                        }
                    }
                }.start();
            } else {
                // Even with nothing to archive the handler gets 0, so selection mode still ends
                // and the grid refreshes.
                archiveRefreshHandler.sendEmptyMessage(0);
            }
        }else{
           archiveRefreshHandler.sendEmptyMessage(0);
        }

    }

    /**
     * One value for all books, starting at 0; see updateProductDownloadProgress.
     */
    private int previousProgress;
    /**
     * Built with the no-argument Handler constructor during fragment construction, so messages
     * sent from the archive worker are handled on the Looper of the constructing thread. msg.what
     * carries a book id, or 0 for refresh only.
     */
    Handler archiveRefreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            AppConstants.isSelectionMode=false;
            AppConstants.selectionLinkedHashSet.clear();
            if(msg.what!=0) {
                // The id is rebuilt from msg.what, so a book whose id is "042" would be looked up
                // as "42".
                BookData bookData = AppConstants.bookDataDictionary.get(String.valueOf(msg.what));
                prodAccess.productAccessedFor(bookData, -1, false);
                // select same book as in description screen
                if (FolderProductDescriptionActivity.activityOpen) {
                    FolderProductDescriptionActivity.bd = bookData;
                }
            }
            refreshAdapter();

        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshView();
    }

    public void refreshView() {
        // Waits for the next layout so the measured width is current, and removes the listener at
        // once so each call recomputes the span only once.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int viewWidth = recyclerView.getMeasuredWidth();
                AppLogs.e("new viewWidth"+viewWidth);
                float cardViewWidth = dpToPx(180);
                // Columns are the whole number of 180dp cards that fit, at least one, e.g. width
                // 1080 px with 360 px cards gives 3.
                int newSpanCount = Math.max(1, (int) Math.floor((float) viewWidth / cardViewWidth));
                AppLogs.e("new span count"+newSpanCount);
                gridLayoutManager.setSpanCount(newSpanCount);
                gridLayoutManager.requestLayout();
            }
        });

    }

    public int dpToPx(int dp) {
        // requireContext throws when the fragment is not attached, so this only works between
        // attach and detach.
        return UIUtil.dpToPx(dp, requireContext());
    }

    /**
     * Spaces grid cards evenly. With includeEdge, spacing 16 and 3 columns, columns get left/right
     * of 16/5, 11/10 and 6/16, so each outer edge and each gap between cards is 16.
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
            // Replaces the constructor's span with the layout manager's current value on every
            // call, so a span change from refreshView is applied.
            spanCount = gridLayoutManager.getSpanCount();
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                // The very first card gets no top space, although the rest of the first row gets
                // spacing.
                if(parent.getChildLayoutPosition(view) == 0){
                    outRect.top = 0;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spacing 16 and 3 columns give left/right of 0/11, 5/6 and 10/0,
                // so only the gaps between cards add up to 16.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    
    public FolderProductManager getProdAccess(){
        // Returns the static manager shared by every instance of this fragment.
        return prodAccess;
    }

    /**
     * Static and replaced on each onCreateView; archiveRefreshHandler and onActivityResult use
     * whichever manager was set last.
     */
    public static FolderProductManager prodAccess;

    /**
     * Also published to AppConstants.libraryFolderRecyclerViewAdapter in init.
     */
    private LibraryFolderRecyclerViewAdapter rcAdapter;

    /**
     * Needs the inflated root view, an attached activity, and arguments holding "bookID" and
     * "title"; a missing bundle throws here.
     */
    public void init(){

        // Locks phones and other portrait-only configurations to portrait before the grid is
        // sized.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // column width in px
        mColumnWidth = dpToPx(180);
        AppLogs.e("mColumnWidth "+mColumnWidth);
        // Receives the column width in pixels and mColumnHeight unchanged.
        gridLayoutManager = new GridAutofitLayoutManager(getActivity(), mColumnWidth, mColumnHeight);

        recyclerView = view.findViewById(R.id.recycler_view_library);
        noContentavailableTextview = view.findViewById(R.id.no_content_available);
        relativeLayout_noData = (RelativeLayout) view.findViewById(R.id.relativeLayout_no_data);

        mTitle = view.findViewById(R.id.textViewTitle);
        mBack = view.findViewById(R.id.backImageView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Read right after construction. The decoration reads the current span on each layout,
        // so later changes from refreshView are followed.
        int spanCount = gridLayoutManager.getSpanCount();
        AppLogs.e("spanCount "+spanCount);

        // spacing between grid items in px
        int spacingInPixel = getResources().getDimensionPixelSize(R.dimen.grid_layout_margin);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacingInPixel, true));
        separator = view.findViewById(R.id.view_separator);

        // folder arguments
        Bundle bnd = getArguments();

        String id = bnd.getString("bookID");
        String title = bnd.getString("title");
        mTitle.setText(title);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // bookIds is cleared in place next, so code holding that list sees the new folder's ids.
        bookDatas = DBConstants.dbHelper.getMyResourcesNestedProducts(id);

        //get books ids
        bookIds.clear();


        for(int i =0 ;i< bookDatas.size();i++){
            bookIds.add(bookDatas.get(i).bookID);
        }

        // An empty folder shows the no-content text but still builds and attaches the adapter.
        if (bookIds.size() <= 0) {
            noContentavailableTextview.setVisibility(View.VISIBLE);
        } else {
            noContentavailableTextview.setVisibility(View.GONE);
        }

        // Gets the folder id and is published globally; notifyData runs before setAdapter so the
        // grid starts with current data.
        rcAdapter = new LibraryFolderRecyclerViewAdapter(this, getActivity(), id);
        AppConstants.libraryFolderRecyclerViewAdapter = rcAdapter;
        rcAdapter.notifyData();
        recyclerView.setAdapter(rcAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
