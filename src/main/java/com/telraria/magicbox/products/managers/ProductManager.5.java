package com.telraria.magicbox.products.managers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.ExploreSearchProductRequest;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.download.DownloadAllJobIntentService;
import com.telraria.magicbox.explore.activities.ExploreProductDescriptionActivity;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.presenter.LibraryPresenter;
import com.telraria.magicbox.products.downloader.ProductDownloadThread;
import com.telraria.magicbox.products.model.ProductMetaDataUpdateRequest;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>This class is used to download multiple products at a time. Up to 5 products (2 in a
 * Chromebook environment) are downloaded in parallel using a thread pool through
 * startDownloadForProduct(BookData, boolean, String). When downloading of a product is on,
 * calling it again pauses the download using pauseDownloadingProduct(BookData, boolean).
 * It also requests product metadata updates from server and forwards download progress to the UI.
 * </p>
 */
public class ProductManager implements ResponseCodes, WebServiceListener {

    /**
     * This field is static, so all ProductManager instances share it. Progress is routed to
     * whichever fragment is stored here.
     */
    public static Fragment fragment;
    private SqliteHandler dbHelper;
    /**
     * Each ProductManager has its own pool of 10 threads for product download tasks. How many
     * downloads start is limited separately by maxDownloadLimit.
     */
    private ExecutorService threadPoolExecutor = Executors.newFixedThreadPool(10);

    private Activity mActivity;

    /**
     * This is the entry point for download of single product. Downloads the product associated
     * with bookData and its thumbnail image (if not exists). If the product is already being
     * downloaded, its download is paused.
     *
     * @param bookData is the object which is used to populate data into fields
     * @param isMasterClass whether the product is downloaded as a course through the download service
     * @param courseTitle title passed to the download service, the book name is used when null
     */
    public void startDownloadForProduct(final BookData bookData, boolean isMasterClass, String courseTitle) {

        // The top activity is read again on each call. It is used for refreshing lists, showing
        // dialogs and building the service intent.
        mActivity = AppUtil.getTopActivity();

        try {

            // downloads thumbnail image from web and update it in local book list
            if (!AppConstants.bookDataDictionary.containsKey(bookData.bookID) ||
                    (!fileExist(AppConstants.productThumbnailLibraryPath + bookData.bookID + AppConstants.pngExtension))) {

                // Thumbnails are only fetched here for non-course products with library
                // optimization disabled.
                if (!isMasterClass) {
                    if (!TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                        if (bookData != null) {
                            imageDownload(mActivity, bookData.gridThumbnailPath, AppConstants.productThumbnailLibraryPath
                                    + bookData.bookID + AppConstants.pngExtension);
                            if (AppConstants.bookDataDictionary != null &&
                                    !AppConstants.bookDataDictionary.containsKey(bookData.bookID)) {
                                AppLogs.e(bookData.bookID + " inside added");
                                DBConstants.dbHelper.insertProduct(bookData);
                                AppConstants.bookDataDictionary.put(bookData.bookID, bookData);
                                if (!TenantSettingsManager.getInstance().isLibraryOptimizationEnable())
                                    AppConstants.viewIds.add(0, bookData.bookID);
                                else
                                    AppConstants.viewIds.add(bookData.bookID);

                                ArrayList<String> bookIds = new ArrayList<>();

                                try {
                                    bookData.isAvlToTeachers = 0;
                                    bookIds.add(bookData.bookID);

                                    AppLogs.e(bookData.toString());

                                    MagicBoxApp.loginDetails.addAssignedBookIds(bookIds);
                                    PersistenceManager.setAssignedBookIds(bookIds);

                                    AppUtil.getAllBooks();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            LibraryPresenter.view.refreshAdapter();
                        }
                    }
                }
            }

            // An id in productDownloads means its download is running, so a second call for the
            // same book pauses it instead of starting it again.
            if (AppConstants.productDownloads.contains(bookData.bookID)) {

                // this condition became true when pause is clicked
                pauseDownloadingProduct(bookData, isMasterClass);

                if (mActivity instanceof HomeActivity) {
                    ((HomeActivity) mActivity).refreshAdapter();
                } else if (mActivity instanceof CourseTocActivity) {
                    ((CourseTocActivity) mActivity).refreshAdapter();
                }

                // When pausing, the description screen's progress views stay visible with the last
                // progress reached.
                if (ProductDescriptionActivity.activityOpen) {
                    ProductDescriptionActivity.progressBarFrameLayout.setVisibility(View.VISIBLE);
                    ProductDescriptionActivity.progressBarFrameLayout2.setVisibility(View.GONE);
                    ProductDescriptionActivity.progressBarStatusTextview.setVisibility(View.VISIBLE);
                    ProductDescriptionActivity.progressBarTextview.setVisibility(View.VISIBLE);
                    ProductDescriptionActivity.progressBar.setVisibility(View.VISIBLE);
                    ProductDescriptionActivity.progressBar.setProgress(bookData.progress);
                    // A negative progress, such as the -1 not-started marker, is shown as "0%".
                    if (bookData.progress < 0)
                        ProductDescriptionActivity.progressBarStatusTextview.setText("0% " + AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));
                    else
                        ProductDescriptionActivity.progressBarStatusTextview.setText(bookData.progress + "% " + AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));
                }
            } else {

                // The cap counts every id in productDownloads, including course downloads, which
                // are added without a cap check. On a Chromebook with 2 ids already present, a
                // third non-course product gets the limit alert instead of starting.
                int maxDownloadLimit = AppUtil.isChromebookEnvironment() ? 2 : 5;
                if (!isMasterClass && AppConstants.productDownloads.size() < maxDownloadLimit) {
                    try {
                        // A progress of -1 marks a product that has never started, so the metadata
                        // refresh happens only on the first start.
                        if (bookData.progress == -1) {
                            if (bookData.isAvlToTeachers != 2)
                                getProductUpdatedInfo(bookData.bookID);
                            else {
                                // This runs on a new thread so the database write does not run on
                                // the caller's thread.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        bookData.newContentVersion = "";
                                        SqliteHandler.getInstance(mActivity).updateProductMetaData(bookData);
                                    }
                                }.start();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The -1 marker becomes 0 before the progress bar is shown and the value is
                    // published to updatedValue.
                    if (bookData.progress == -1)
                        bookData.progress = 0;

                    showProductDownloadProgressBar(bookData.bookID);
                    // The id is added only after the limit check and before the task is queued, so
                    // a repeated tap pauses this download and does not start a second task writing
                    // the same file.
                    AppConstants.productDownloads.add(bookData.bookID);
                    ProductDescriptionActivity.updatedValue = bookData.progress;

                    // a partially downloaded zip resumes the download, otherwise it starts over
                    String urlForDL = "";
                    if (bookData.isAvlToTeachers != 2) {
                        File prdtZip = new File(AppConstants.ProductLocation + bookData.bookID + ".zip");

                        // A non-empty zip on disk asks the server to resume with INPROGRESS. A
                        // missing or zero-length file asks for START.
                        if (prdtZip.exists() && prdtZip.length() > 0)
                            urlForDL = "&downloadStatus=INPROGRESS";
                        else
                            urlForDL = "&downloadStatus=START";

                        ProductDownloadThread downloadThread = (ProductDownloadThread) new ProductDownloadThread(ProductManager.this).executeOnExecutor(threadPoolExecutor, new String[]{bookData.zipDownloadPath
                                + "&token=" + PersistenceManager.getLoginDetails("token") + urlForDL,
                                AppConstants.ProductLocation + bookData.bookID + ".zip",
                                bookData.bookID,
                                "Book"});
                        // The running task is kept per book id, so a later download of the same id
                        // replaces the earlier entry.
                        AppConstants.connectionPool.put(bookData.bookID, downloadThread);
                    } else {
                        // the file extension is taken from the download url
                        String[] urlParts = bookData.zipDownloadPath.split("\\?productid");
                        String fileType = urlParts[0].substring(urlParts[0].lastIndexOf('.') + 1).trim();
                        // Artifacts of this kind are saved as
                        // ProductLocation/<bookID>/<bookID>.<fileType>, not as a zip directly
                        // under ProductLocation.
                        String dirPath = AppConstants.ProductLocation + File.separator + bookData.bookID;
                        File dirForArtifacts = new File(dirPath);
                        if (!dirForArtifacts.exists()) {
                            dirForArtifacts.mkdirs();
                        }
                        File prdtZip = new File(AppConstants.ProductLocation + bookData.bookID + ".zip");

                        if (prdtZip.exists() && prdtZip.length() > 0)
                            urlForDL = "&downloadStatus=INPROGRESS";
                        else
                            urlForDL = "&downloadStatus=START";

                        ProductDownloadThread downloadThread = (ProductDownloadThread) new ProductDownloadThread(ProductManager.this).executeOnExecutor(threadPoolExecutor, new String[]{bookData.zipDownloadPath
                                + "&token=" + PersistenceManager.getLoginDetails("token") + urlForDL,
                                dirPath + File.separator + bookData.bookID + "." + fileType,
                                bookData.bookID,
                                "Book"});
                        AppConstants.connectionPool.put(bookData.bookID, downloadThread);
                    }

                    bookData.zipDownloadPath.startsWith("https");
                } else if (!isMasterClass) {
                    if (ProductDescriptionActivity.activityOpen)
                        UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
                                ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
                                ProductDescriptionActivity.productDescriptionActivity.getString(R.string.alert_max_download_limit),
                                null, null, null, null, null, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.text_ok), false);
                    else
                        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                mActivity.getString(R.string.alert_max_download_limit),
                                null, null, null, null, null, mActivity.getString(R.string.text_ok),
                                false);

                } else {
                    try {
                        if (bookData.progress == -1) {
                            if (bookData.isAvlToTeachers != 2)
                                getProductUpdatedInfo(bookData.bookID);
                            else {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        bookData.newContentVersion = "";
                                        SqliteHandler.getInstance(mActivity).updateProductMetaData(bookData);
                                    }
                                }.start();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (bookData.progress == -1)
                        bookData.progress = 0;

                    showProductDownloadProgressBar(bookData.bookID);
                    AppConstants.productDownloads.add(bookData.bookID);
                    ProductDescriptionActivity.updatedValue = bookData.progress;

                    try {
                        if (mActivity instanceof CourseTocActivity) {
                            ((CourseTocActivity) mActivity).updateProgressInModel(AppConstants.tocLevelDictionary.get(bookData.bookID), 0,
                                    AppConstants.stringNull, bookData.forceUpdate, bookData.newContentVersion);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Course downloads go to DownloadAllJobIntentService rather than the thread
                    // pool. Nothing is enqueued when no WebConstant instance exists.
                    WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                    if (webConstant != null) {
                        Intent downloadService = new Intent(mActivity, DownloadAllJobIntentService.class);
                        downloadService.putExtra("filePath", webConstant.URL_DOWNLOAD_KEA_ARTIFACT + bookData.downloadID + "/download?access_token=" + PersistenceManager.getLoginDetails("kea_accessToken"));
                        downloadService.putExtra("returnPath", AppConstants.ProductLocation + bookData.bookID + ".zip");
                        AppLogs.e("jdoe", AppConstants.ProductLocation + bookData.bookID + ".zip");
                        downloadService.putExtra("BookID", bookData.bookID);
                        downloadService.putExtra("downloadID", bookData.downloadID);

                        downloadService.putExtra("isKeaCourse", "true");
                        downloadService.putExtra("courseID", bookData.bookID);
                        // A null courseTitle falls back to the book name.
                        if (courseTitle != null)
                            downloadService.putExtra("courseTitle", courseTitle);
                        else
                            downloadService.putExtra("courseTitle", bookData.bookName);

                        DownloadAllJobIntentService.enqueueWork(mActivity, downloadService);
                    }

                }
            }

            // This runs on every path that reaches it: start, pause, and limit alert alike.
            DBConstants.dbHelper.insertProductUserExtraData(bookData,
                    PersistenceManager.getLoginDetails("userName"), "true");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests updated information of the product from server. When DRM is enabled the product
     * metadata is requested using <b>ProductMetaDataUpdateRequest</b>, otherwise the product is
     * searched by its id using <b>ExploreSearchProductRequest</b>.
     *
     * @param productID is the id of product whose metadata update is requested from server
     */
    public void getProductUpdatedInfo(String productID){
        ProductMetaDataUpdateRequest request = new ProductMetaDataUpdateRequest();
        request.productId = productID;
        WebConstant constant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // No request is sent when there is no WebConstant instance.
        if (constant != null) {
            // With DRM enabled, the metadata request is sent to service 13. Otherwise a product
            // search by id goes to service 46.
            if (TenantSettingsManager.getInstance().isDRMEnable()) {
                WebManager.getService(13, this).getData(request);
            } else {
                ExploreSearchProductRequest exploreRequest = new ExploreSearchProductRequest();
                ArrayList<Integer> submitIds = new ArrayList<>();
                // productID must be numeric. Otherwise Integer.parseInt throws
                // NumberFormatException to the caller, which startDownloadForProduct catches.
                submitIds.add(Integer.parseInt(productID));
                exploreRequest.productIds = submitIds;
                WebManager.getService(46, this).getData(exploreRequest);
            }
        }
    }

    /***
     * Forwards download progress of a product to the screen that is currently shown: the library or
     * explore fragment, the product description screen or the course TOC screen.
     *
     * @param params contains progress and book id to control the progress info
     */
    public void updateProgress(HashMap<String, String> params) {

        // Nothing is forwarded when there is no top activity, even if a fragment is stored.
        mActivity = AppUtil.getTopActivity();
        if (params != null && mActivity != null) {
            // The stored fragment gets progress directly only while none of the three detail
            // screens is open.
            if (fragment != null && !ProductDescriptionActivity.activityOpen && !ExploreProductDescriptionActivity.activityOpen && !CourseTocActivity.activityOpen) {
                AppLogs.e("working here");
                if (fragment instanceof LibraryFragment) {
                    ((LibraryFragment) fragment).updateProductDownloadProgress(params);
                }

                if (fragment instanceof ExploreFragment) {
                    ((ExploreFragment) fragment).updateProductDownloadProgress(params);
                }
            } else if (ProductDescriptionActivity.activityOpen) {
                AppLogs.e("working there");
                if (fragment instanceof LibraryFragment) {
                    ((LibraryFragment) fragment).updateProductDownloadProgress(params);
                }

                if (fragment instanceof ExploreFragment) {
                    ((ExploreFragment) fragment).updateProductDownloadProgress(params);
                }

                ProductDescriptionActivity.updateProductDownloadProgress(params);
            } else if (CourseTocActivity.activityOpen) {
                AppLogs.e("working toc");
                try {
                    // The TOC screen is updated only when it is also the top activity.
                    if (mActivity instanceof CourseTocActivity)
                        ((CourseTocActivity) mActivity).updateProductDownloadProgress(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /***
     * Forwards theme download progress to the library or explore fragment.
     *
     * @param params contains progress and book id to control the progress info
     */
    public void updateThemeProgress(HashMap<String, String> params) {

        mActivity = AppUtil.getTopActivity();
        if (params != null && mActivity != null) {
            // Theme progress goes only to the stored fragment, whatever activity is on top.
            if (ProductManager.fragment != null) {
                if (fragment instanceof LibraryFragment) {
                    ((LibraryFragment) fragment).updateThemeDownloadProgress(params);
                } else if (fragment instanceof ExploreFragment) {
                    ((ExploreFragment) fragment).updateThemeDownloadProgress(params);
                }
            }
        }

    }

    /**
     * Updates the thumbnail version in database for the book whose id is given in params.
     *
     * @param params is the object which contains the data which will be used to update data
     */
    public void updateDataForThumbnailDownload(HashMap<String, String> params) {
        // params must hold "BookID". If that id is not in bookDataDictionary, pro is null when
        // passed on.
        BookData pro = AppConstants.bookDataDictionary.get(params.get("BookID"));
        DBConstants.dbHelper.updateThumbnailVersion(pro);
    }

}
