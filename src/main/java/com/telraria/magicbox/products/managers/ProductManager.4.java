package com.telraria.magicbox.products.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.download.DownloadAllJobIntentService;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.products.downloader.ProductDownloadThread;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Handles update prompts before opening a product, pausing downloads, and saving product
 * thumbnails. State is shared through static fields of AppConstants and of several activities.
 */
public class ProductManager implements ResponseCodes, WebServiceListener {

    /**
     * Returns true only when CourseTocActivity is open and an update dialog was shown. Every other
     * path returns false, including the force-update dialog on other screens. BD must not be null.
     */
    public boolean checkForUpdate(final Context context, final BookData BD, final boolean isKeaCourse, final String indexHash, final String movingDirection) {
        // Captured at call time. The default-branch dialogs and all no-network alerts use this
        // activity, whichever screen later receives the click.
        mActivity = AppUtil.getTopActivity();

        // An update is considered only when all three fields are non-null and newContentVersion is
        // not empty. forceUpdate is compared case-sensitively with "true" and "false". Any other
        // value shows no dialog.
        if (BD.newContentVersion != null && BD.contentVersion != null && BD.forceUpdate != null && !BD.newContentVersion.equals("")) {
            if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("true")) {
                if (ProductDescriptionActivity.activityOpen) {
                    // Shown on the static ProductDescriptionActivity instance, not on the passed
                    // context.
                    UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
                            AppUtil.getStringResourceByName(R.string.text_update),
                            AppUtil.getStringResourceByName(R.string.alert_force_update),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                        acrhiveAndDownloadContent(BD.bookID);
                                        // Hides the update controls and shows the archive control
                                        // through static views of ProductDescriptionActivity.
                                        ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                        ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                        ProductDescriptionActivity.mArchive.setVisibility(View.VISIBLE);
                                        UIUtil.dismissDialog();
                                    } else {
                                        UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
                                                mActivity.getString(R.string.app_name),
                                                mActivity.getString(R.string.alert_check_network),
                                                null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                                    }
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtil.dismissDialog();
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                    return false;
                } else if (CourseTocActivity.activityOpen) {
                    UIUtil.showAlertDialog(context, -1,
                            AppUtil.getStringResourceByName(R.string.text_update),
                            AppUtil.getStringResourceByName(R.string.alert_force_update),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                        acrhiveAndDownloadContent(BD.bookID);
                                        UIUtil.dismissDialog();
                                        // When the caller is not CourseTocActivity itself, context
                                        // must be a BaseActivity, or the cast throws.
                                        if (!(context instanceof CourseTocActivity)) {
                                            ((BaseActivity) context).finish();
                                        }
                                    } else {
                                        UIUtil.showAlertDialog(context, -1,
                                                mActivity.getString(R.string.app_name),
                                                mActivity.getString(R.string.alert_check_network),
                                                null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                                    }
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtil.dismissDialog();
                                    // The host screen is finished 500 ms after the dialog is
                                    // dismissed, on the looper of the clicking thread. A
                                    // CourseTocActivity context is left open.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!(context instanceof CourseTocActivity)) {
                                                ((BaseActivity) context).finish();
                                            }
                                        }
                                    }, 500);
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                    return true;
                } else {
                    UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.text_update),
                            AppUtil.getStringResourceByName(R.string.alert_force_update),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                        acrhiveAndDownloadContent(BD.bookID);
                                        UIUtil.dismissDialog();
                                    } else {
                                        UIUtil.showAlertDialog(mActivity, -1,
                                                mActivity.getString(R.string.app_name),
                                                mActivity.getString(R.string.alert_check_network),
                                                null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                                    }
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtil.dismissDialog();
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                }

                return false;
            } else if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("false")) {
                if (ProductDescriptionActivity.activityOpen) {
                    UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
                            AppUtil.getStringResourceByName(R.string.text_update),
                            AppUtil.getStringResourceByName(R.string.alert_optional_update),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                        // The shared selection is reduced to this one book before
                                        // getFragmentArchiveAction runs. Any earlier selection is
                                        // discarded.
                                        AppConstants.selectionLinkedHashSet.clear();
                                        AppConstants.selectionLinkedHashSet.add(BD.bookID);
                                        getFragmentArchiveAction();
                                        ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                        ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                        ProductDescriptionActivity.mArchive.setVisibility(View.VISIBLE);
                                        UIUtil.dismissDialog();
                                    } else {
                                        UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
                                                mActivity.getString(R.string.app_name),
                                                mActivity.getString(R.string.alert_check_network),
                                                null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                                    }
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
                                        showThemeNotAvailableDialog();
                                        return;
                                    }
                                    // A key is decrypted only when one is stored for this book. If
                                    // decryption throws, a toast is shown and the dialog stays
                                    // open without launching the reader.
                                    if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {

                                        try {
                                            decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                                        } catch (Exception ex) {
                                            Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }

                                    Intent intent = new Intent(ProductDescriptionActivity.productDescriptionActivity, ReaderLaunchActivity.class);
                                    intent.putExtra("BookPath", BD.productLocalPath);
                                    if (BD.mbProductID != null) {
                                        // Falls back to bookID when mbProductID is null, "0",
                                        // "null" in any case, or empty.
                                        if (BD.mbProductID.equalsIgnoreCase("0") || BD.mbProductID.equalsIgnoreCase("null") || BD.mbProductID.equalsIgnoreCase(""))
                                            intent.putExtra("mbProductID", BD.bookID);
                                        else
                                            intent.putExtra("mbProductID", BD.mbProductID);
                                    } else
                                        intent.putExtra("mbProductID", BD.bookID);

                                    intent.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
                                    intent.putExtra("BookID", BD.bookID);
                                    intent.putExtra("EncryptionKey", decryptionKEY);
                                    intent.putExtra("ReaderThemeID", "" + BD.readerThemeId);
                                    intent.putExtra("isKeaCourse", isKeaCourse);
                                    intent.putExtra("productId", BD.bookID);
                                    intent.putExtra("indexHash", indexHash);
                                    System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);
                                    // The launched book is published in a shared field before the
                                    // reader activity starts.
                                    AppConstants.bookDataLaunched = BD;
                                    // The reader starts only when the static fragment is a
                                    // LibraryFragment or ExploreFragment. Its result comes back to
                                    // that fragment under request code 102. For any other fragment
                                    // nothing is launched, but the date is still updated and the
                                    // dialog dismissed.
                                    if (fragment instanceof LibraryFragment) {
                                        fragment.startActivityForResult(intent, 102);
                                    } else if (fragment instanceof ExploreFragment) {
                                        fragment.startActivityForResult(intent, 102);
                                    }

                                    dbHelper.updateDate(BD);
                                    UIUtil.dismissDialog();
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                } else if (CourseTocActivity.activityOpen) {
                    UIUtil.showAlertDialog(context, -1,
                            AppUtil.getStringResourceByName(R.string.text_update),
                            AppUtil.getStringResourceByName(R.string.alert_optional_update),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                        // In the course screen the book goes into archiveBooks
                                        // instead of the selection set. The contains check keeps
                                        // it from being listed twice.
                                        if (!AppConstants.archiveBooks.contains(BD.bookID))
                                            AppConstants.archiveBooks.add(BD.bookID);
                                        getFragmentArchiveAction();
                                        UIUtil.dismissDialog();
                                        if (!(context instanceof CourseTocActivity)) {
                                            ((BaseActivity) context).finish();
                                        }
                                    } else {
                                        UIUtil.showAlertDialog(context, -1,
                                                AppUtil.getStringResourceByName(R.string.app_name),
                                                AppUtil.getStringResourceByName(R.string.alert_check_network),
                                                null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                                    }
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The course screen keeps the caller's indexHash and
                                    // movingDirection when the optional update is declined.
                                    openProduct(BD, isKeaCourse, indexHash, movingDirection);
                                    UIUtil.dismissDialog();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!(context instanceof CourseTocActivity)) {
                                                ((BaseActivity) context).finish();
                                            }
                                        }
                                    }, 500);
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                    return true;
                } else {
                    UIUtil.showAlertDialog(mActivity, -1,
                            AppUtil.getStringResourceByName(R.string.text_update),
                            AppUtil.getStringResourceByName(R.string.alert_optional_update),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                        AppConstants.selectionLinkedHashSet.clear();
                                        AppConstants.selectionLinkedHashSet.add(BD.bookID);
                                        getFragmentArchiveAction();
                                        UIUtil.dismissDialog();
                                    } else {
                                        UIUtil.showAlertDialog(mActivity, -1,
                                                mActivity.getString(R.string.app_name),
                                                mActivity.getString(R.string.alert_check_network),
                                                null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                                    }
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Unlike the course-screen branch, this path opens the product
                                    // with a null indexHash and an empty movingDirection.
                                    openProduct(BD, isKeaCourse, null, "");
                                    UIUtil.dismissDialog();
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                }
            }
        } else {
            openProduct(BD, isKeaCourse, indexHash, movingDirection);
        }
        return false;
    }

    private String decryptionKEY = "";

    private SqliteHandler dbHelper;

    private Activity mActivity;

    /**
     * Shared by every ProductManager. It decides where the reader is started from in the
     * optional-update path.
     */
    public static Fragment fragment;

    /**
     * Loads the image asynchronously and writes it to path. A failed load is ignored and no file
     * is written.
     */
    public static void imageDownload(Context ctx, String imageUrl, final String path) {

        Picasso.with(ctx)
                .load(imageUrl)
                .into(getTarget(imageUrl, path));
    }


    public void pauseAllDownloadingProducts() {
        mActivity = AppUtil.getTopActivity();
        try {
            // Iterates over a copy because pauseDownloadingProduct removes ids from
            // AppConstants.productDownloads while the loop runs.
            ArrayList<String> list = new ArrayList<>(AppConstants.productDownloads);
            for (String downloadingProductId : list) {
                // An id with no dictionary entry gives a null BD. The exception it causes is
                // caught below, which ends the loop and skips the adapter refresh.
                BookData BD = AppConstants.bookDataDictionary.get(downloadingProductId);
                // Each product is paused twice, once as a course and once as a plain product. The
                // first call removes the connectionPool entry, so in the second call thread is
                // null and the resulting exception is caught at the cancel step.
                pauseDownloadingProduct(BD, true);
                pauseDownloadingProduct(BD, false);
            }
            if (mActivity instanceof HomeActivity) {
                ((HomeActivity) mActivity).refreshAdapter();
            } else if (mActivity instanceof CourseTocActivity) {
                ((CourseTocActivity) mActivity).refreshAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pauseDownloadingProduct(final BookData BD, final boolean isKeaCourse) {

        // The bookkeeping runs on a separate thread, while the cancel below runs on the caller's
        // thread right away, so their relative order is not fixed.
        new Thread() {
            @Override
            public void run() {
                AppLogs.e("LL--->", "ProductManager pauseDownloadingProduct" + BD.bookID);
                // Course downloads are dequeued from DownloadAllJobIntentService and dropped from
                // productDownloads. Other products only have their database row updated.
                if (isKeaCourse) {
                    AppConstants.tocDataDictionary.put(BD.bookID, BD);
                    mActivity = AppUtil.getTopActivity();
                    DownloadAllJobIntentService.dequeueProduct(BD.bookID);
                    AppConstants.productDownloads.remove(BD.bookID);
                    if (mActivity instanceof CourseTocActivity) {
                        try {
                            ((CourseTocActivity) mActivity).refreshAdapter();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    DBConstants.dbHelper.updateProduct(BD, false);
                }
            }
        }.start();
        // Stores the progress at the moment of pausing in the shared field of
        // ProductDescriptionActivity.
        ProductDescriptionActivity.updatedValue = BD.progress;
        ProductDownloadThread thread = AppConstants.connectionPool.get(BD.bookID);
        // The downloader is logged only for https zip paths. The cancel below runs for every path.
        if (BD.zipDownloadPath.startsWith("https")) {
            System.out.println("GOING TO REMOVE DOWNLOADER OBJECT  " + thread);
        }
        // Cancels only a download that is still running. A missing pool entry gives a null thread,
        // and that exception is caught.
        try {
            if (!thread.isCancelled())
                thread.cancelDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both maps are cleared even when the cancel threw.
        AppConstants.productDownloads.remove(BD.bookID);
        AppConstants.connectionPool.remove(BD.bookID);
    }

    /**
     * Also returns true when the path is a directory.
     */
    public boolean fileExist(String path) {
        File f = new File(path);
        return f.exists();
    }

    private static Target getTarget(final String url, final String localPath) {

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                // Saving the thumbnail to disk is done off the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(AppConstants.productThumbnailLibraryFolder);
                        try {
                            // mkdir creates only the last path element. It returns false when the
                            // folder already exists, so the "not created" message is expected
                            // after the first save.
                            boolean result = file.mkdir();
                            if (result) {
                                System.out.println("Directory created");
                            } else {
                                System.out.println("Directory is not created");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        File saveFile = new File(localPath);
                        try {
                            // createNewFile returns false for an existing file. The
                            // FileOutputStream then truncates it, so an existing thumbnail is
                            // overwritten.
                            saveFile.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(saveFile);
                            // Saved as JPEG at quality 80, so any transparency in the bitmap is
                            // lost.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                            ostream.flush();
                            ostream.close();
                        } catch (IOException e) {
                            Log.e("IOException", e.getLocalizedMessage());
                        }
                    }
                }).start();


            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        return target;
    }

}
