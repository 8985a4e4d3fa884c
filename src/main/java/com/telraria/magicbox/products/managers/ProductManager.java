/*
 * Coordinates products for the library, explore and course screens. Downloads run as
 * ProductDownloadThread tasks on a ten-thread pool, or through DownloadAllJobIntentService for
 * course items. Finished zips are unzipped on a single-thread executor, ePub structure is written
 * to the reader database, and missing reader themes are fetched. Each product type is then
 * launched in its viewer. Completion and progress come back through onProductDownloadCompleted and
 * updateProgress, which send UI work to whichever screen's static activityOpen flag is set.
 * Download state lives in static AppConstants collections (productDownloads, connectionPool,
 * bookDataDictionary), and web replies return through the WebServiceListener callbacks by request
 * code.
 */
package com.telraria.magicbox.products.managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.assessment.utils.AssessmentVO;
import com.telraria.magicbox.authentication.model.AssessmentHotspotDownloadResponse;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.FileDecryptionManager;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.explore.activities.ExploreProductDescriptionActivity;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.activities.FolderActivity;
import com.telraria.magicbox.library.activities.LTIActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.GetUserProviderInfoRequest;
import com.telraria.magicbox.library.parsers.AssessmentJsonParser;
import com.telraria.magicbox.products.epubExtractor.EPubExtractor;
import com.telraria.magicbox.reader.downloader.ThemeDownloadExecutor;
import com.telraria.magicbox.reader.theme.NativeReaderTinCanHandler;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.library.model.UpdateConcurrencyOnProductArchiveRequest;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import javax.crypto.BadPaddingException;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.download.DownloadAllJobIntentService;
import com.telraria.magicbox.products.downloader.ProductDownloadThread;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import java.io.FileOutputStream;
import java.io.IOException;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.ExploreSearchProductRequest;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.library.presenter.LibraryPresenter;
import com.telraria.magicbox.products.model.ProductMetaDataUpdateRequest;
import com.telraria.magicbox.library.model.AssessmentHotspotDownloadRequest;
import com.telraria.magicbox.library.model.BookDownloadStatusRequest;
import java.io.BufferedReader;
import java.io.FileReader;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.ActivityNotFoundException;
import com.telraria.magicbox.common.database.AESCrypt;
import com.telraria.magicbox.common.database.SqliteEncryDecryHandler;
import com.telraria.magicbox.products.activities.ProductTemplateActivity;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.products.epubExtractor.TOCDataBean;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import android.os.Environment;
import androidx.core.content.FileProvider;
import com.telraria.magicbox.products.activities.ProductImageActivity;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.reader.activities.ScormLaunchDataActivity;
import android.app.ActivityOptions;
import android.content.pm.PackageManager;
import com.telraria.magicbox.authentication.model.LibrarySearchProductResponse;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.home.presenter.HomePresenter;
import com.telraria.magicbox.library.activities.PSSXActivity;
import com.telraria.magicbox.library.model.GetUserProviderInfoResponse;

/**
 * This is a Controller class. It act as mediator between Model(Business Logic, Data) and View(UI)
 * for products in the application.
 */
public class ProductManager implements ResponseCodes, WebServiceListener {

    //this unzip executor is used to queue the unzip works
    public ThreadPoolExecutor unzipThreadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    /**
     * Set by readerThemeDownloadInit to the executor for the theme being fetched. Each theme
     * download replaces it, so it only ever refers to the most recent one, and nothing else in
     * this class reads it back.
     */
    public ThemeDownloadExecutor downloadExecutor;


    // Key for the book ID.
    public static final String BOOK_ID = "bookid";

    // Key for the isbook flag.
    public static final String IS_BOOK = "isbook";

    /**
     * Set when initiatingTINCANForProduct loads its tracking page. updateTimeTakenOnProduct
     * subtracts it from the current time to get the whole seconds spent on the product. Because it
     * is static, a second product opened before the first is closed moves the start point for
     * both.
     */
    public static long startTime;
    /**
     * Holds the tracking page created by initiatingTINCANForProduct; its tag carries the product
     * type. updateTimeTakenOnProduct sends the elapsed time through it and then sets it back to
     * null, so it is non-null only between those two calls.
     */
    public static WebView webview;

    /**
     * Reassigned from AppUtil.getTopActivity at the start of most methods and inside several
     * callbacks. It therefore names whichever activity was on top at the last such call, not
     * necessarily the activity this manager was built with; dialogs and intents use that current
     * value.
     */
    private Activity mActivity;
    /**
     * Set only by the four-argument constructor, from its SqliteHandler argument; the fourth
     * argument, also named dbHelper, is not stored. updateDate and getConcurrencyData go through
     * this field, so they need an instance built with that constructor.
     */
    private SqliteHandler dbHelper;
    private AppUtil appUtil;
    /**
     * Kept between onPssPssxClick and parseGetUserProviderInfoResponse, which reads bookID and
     * toolID from it when the reply arrives. A second click before the first reply replaces it, so
     * the reply is paired with the latest request.
     */
    private GetUserProviderInfoRequest getUserProviderInfoRequest;
    /**
     * Shared by every instance. It must point to a LibraryFragment or ExploreFragment, or the
     * archive and reader launch steps below do nothing.
     * This is static and shared by all instances. It must hold the current host fragment before a
     * reader launch, or no reader starts.
     * Shared by every ProductManager. It decides where the reader is started from in the
     * optional-update path.
     * This field is static, so all ProductManager instances share it. Progress is routed to
     * whichever fragment is stored here.
     * This field is static and shared by every ProductManager. The reader fallback launches from
     * it only when it holds a LibraryFragment or ExploreFragment.
     */
    public static Fragment fragment;
    /**
     * Set by onLTIClick and read in validateValidateTokenResponse. The token reply therefore opens
     * whichever book was clicked last before the reply came back.
     */
    private String productBookId;

    /**
     * Replaced in openProduct just before each decryptContent call. The decrypt thread posts to
     * whichever handler is stored at the time it finishes: an empty bookID means the file was
     * decrypted, a product id means it failed.
     */
    private Handler launchDecryptedProductHandler;
    /**
     * Must be set before a zip is opened. The unzip thread posts the book ID and the isKeaCourse
     * flag to it on success.
     * Both handlers receive a Bundle with "bookID" and "isKeaCourse". Messages are posted from a
     * worker thread, so the handler's looper decides where they are processed.
     */
    public Handler unzipAndOpenEbookHandler;

    /**
     * Carries two kinds of message. A non-empty bookID reports a failed unzip and leads to
     * clean-up, archiving and an alert. An empty bookID with a serialized "BD", sent by startUnzip
     * after a successful non-course unzip, sends that book to checkReaderThemeDownload instead.
     */
    public Handler unzipFailedHandler;
    /**
     * Created in the constructor with the resolved activity. Course launches call
     * initializeAttempt on it, and updateTimeTakenOnProduct calls terminateAttempt when asked to
     * terminate.
     */
    public NativeReaderTinCanHandler nativeReaderTinCanHandler;
    /**
     * A new FileDecryptionManager is created by every decryptContent run, so no decryptor state is
     * kept from one product to the next.
     */
    private FileDecryptionManager decryptionManager;

    private File encryptedContentInput;
    /**
     * Written by the decrypt thread: first the output folder, then the temp file inside it. The
     * launch handlers pass its absolute path as video_path. It is reset to null on every failure
     * and at the start of openProduct.
     */
    private File decryptedContentInput;
    /**
     * True when productPath + id + "/OPS" exists after extraction. setePubExtractor passes it to
     * both setContentStructuture and setContentStructureForSearch, so both read the same folder
     * layout.
     */
    private boolean isOPSFolder;
    /**
     * Replaced by each setePubExtractor call. Its tocContentInfo supplies both the TOC source and
     * the content id stored on every TOC row.
     */
    private EPubExtractor extractor;
    /**
     * Up to 10 tasks run at once here, separate from the single unzip thread.
     * Each ProductManager has its own pool of 10 threads for product download tasks. How many
     * downloads start is limited separately by maxDownloadLimit.
     * Redirected downloads run here via executeOnExecutor. At most ten run at once and further ones
     * queue.
     */
    private ExecutorService threadPoolExecutor = Executors.newFixedThreadPool(10);
    /**
     * An empty string means there is no key. productAccessedFor and openProduct reset it before
     * decrypting the stored AES key through DecrData. The result goes into reader intents as
     * EncryptionKey, or into the reader page URL as key.
     */
    private String decryptionKEY = "";

    /**
     * Null whenever no loader is showing. showProgress creates one only when it is empty, so
     * repeated begins do not stack dialogs, and hideProgress dismisses it and clears it again.
     */
    private LoaderAnimation dialog = null;
    private AppConstants appConstants;

    /**
     * Leaves the activity, dbHelper, both unzip handlers and nativeReaderTinCanHandler at null.
     * Only methods that use none of these behave normally on such an instance.
     */
    public ProductManager() {
    }

    /**
     * Stores the host fragment in the shared static field, so building a new manager changes where
     * every existing manager sends progress, archive and reader-launch calls. Both unzip handlers
     * use the no-argument Handler constructor, which binds them to the looper of the thread
     * running this constructor.
     */
    public ProductManager(Fragment fragment, SqliteHandler dbSqliteHandler, AppUtil util,
                          ReadOfflineDatabaseHandler dbHelper) {

        this.fragment = fragment;

        // If fragment is null, or getActivity throws, the catch falls back to the home activity's
        // static instance. That activity is also what nativeReaderTinCanHandler is built with
        // below.
        try {
            this.mActivity = fragment.getActivity();
        } catch (Exception e) {
            e.printStackTrace();
            this.mActivity = HomeActivity.homeActivity;
        }
        this.dbHelper = dbSqliteHandler;
        this.appUtil = util;

        // Receives the success message from the background unzip in productAccessedFor. It runs on
        // the looper it was created on, and opens the product only while the app is in the
        // foreground; an unzip that finishes in the background leaves the product unpacked but
        // does not open it.
        unzipAndOpenEbookHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                String bookID = bundle.getString("bookID");
                boolean isKeaCourse = bundle.getBoolean("isKeaCourse");
                // The book is looked up again by id rather than passed in the message, so the
                // entry currently in bookDataDictionary is what gets opened. An id missing from
                // the dictionary gives null here.
                BookData BD = AppConstants.bookDataDictionary.get(bookID);
                if(AppConstants.isAppInForeGround)
                    openProduct(BD,isKeaCourse,null,"");
            }
        };

        // Handles both the failure signal from the background unzip and the success hand-off from
        // startUnzip. The two are told apart only by whether the bundle's bookID is empty.
        unzipFailedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                String bookID = bundle.getString("bookID");

                // An empty bookID is the success signal from startUnzip, not a failure. The
                // serialized BD is read back and passed to checkReaderThemeDownload, which fetches
                // the reader theme if needed and then shows the product.
                if(bookID.equals("")){
                    BookData BD = (BookData) bundle.getSerializable("BD");
                    checkReaderThemeDownload(BD);
                }
                else{
                    System.out.println("Unzip failed for product ID : "+bookID);
                    // Cleared so the description screen no longer treats this product as
                    // extracting text. This runs even when the app is in the background, unlike
                    // the clean-up below.
                    ProductDescriptionActivity.isExtractingText = false;

                    if(AppConstants.isAppInForeGround){
                        AppLogs.e("unzip","unzip failed");

                        BookData BD = AppConstants.bookDataDictionary.get(bookID);

                        // Removes the id from bookIDGridItemDisable so the product's grid cell is
                        // no longer marked disabled once processing has failed.
                        AppConstants.bookIDGridItemDisable.remove(BD.bookID);

                        // Delete the partially extracted content folder.
                        if(BD.productLocalPath!=null){
                            // For a product path ending in 123.zip, this removes the folder 123
                            // that the failed unzip may have partly filled.
                            AppUtil.deleteFile(BD.productLocalPath.replace(".zip", ""));
                        }

                        // The product is then archived through whichever host
                        // archiveCorruptedContent finds: the library or explore fragment, and the
                        // course screen when it is open.
                        archiveCorruptedContent(BD.bookID);

                        // Re-reads the top activity because the refresh and the alert must target
                        // the screen shown now, which may differ from the one that started the
                        // unzip.
                        mActivity = AppUtil.getTopActivity();
                        if(mActivity instanceof HomeActivity){
                            ((HomeActivity) mActivity).refreshAdapter();
                        }
                        else if(mActivity instanceof CourseTocActivity){
                            // The course adapter refreshes both the artifact row and its menu page
                            // row at the product's TOC level, looked up by id in
                            // tocLevelDictionary.
                            CourseTocActivity.courseTocAdapter.refreshPositionForArtifact(AppConstants.tocLevelDictionary.get(BD.bookID), true);
                            CourseTocActivity.courseTocAdapter.refreshPositionForMenuPage(AppConstants.tocLevelDictionary.get(BD.bookID), true);
                        }

                        // Students and other login types get different message texts. On the
                        // course screen the message names the product by replacing *** with its
                        // name; elsewhere a generic text is used. Alert failures are caught and
                        // only logged.
                        if(MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_STUDENT){
                            try {
                                String alertMessage;
                                if(mActivity instanceof CourseTocActivity){
                                    alertMessage = mActivity.getString(R.string.alert_content_not_found_student_with_content_name).replace("***",BD.bookName);
                                } else{
                                    alertMessage = mActivity.getString(R.string.alert_content_not_found_student);
                                }
                                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), alertMessage, null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                String alertMessage;
                                if(mActivity instanceof CourseTocActivity){
                                    alertMessage = mActivity.getString(R.string.alert_content_not_found_teacher_with_content_name).replace("***",BD.bookName);
                                } else{
                                    alertMessage = mActivity.getString(R.string.alert_content_not_found_teacher);
                                }
                                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), alertMessage, null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };

        // Created after mActivity is resolved, so it is bound to the fragment's activity or to the
        // home activity fallback.
        nativeReaderTinCanHandler = new NativeReaderTinCanHandler(mActivity);
    }

    /**
     * Treats any non-null productLocalPath as available, including an empty string; nothing on
     * disk is checked. A null BookData returns false.
     */
    public static boolean checkForBookAvailable(BookData bookData) {
        if (bookData == null)
            return false;
        return bookData.productLocalPath != null;
    }

    /**
     * Delete the zip file for the completely downloaded product.
     *
     * @param deleteZipFlag - Flag to decide if the zip file has to be deleted or not.
     */
    public void deleteZipFileForDownloadedProduct(BookData BD, boolean deleteZipFlag) {

        // The path is built from productLocalPath. A path without any slash makes lastIndexOf
        // return -1, and substring then throws.
        String path;
        if (deleteZipFlag) {

            // Both branches compute the same target: productLocalPath up to its last slash, plus
            // .zip. Example: /p/123/ gives /p/123.zip, which is the zip that extracted into that
            // folder.
            path = BD.productLocalPath.substring(0, BD.productLocalPath.lastIndexOf("/")) + ".zip";
            AppUtil.deleteFile(path);
        } else {

            path = BD.productLocalPath.substring(0, BD.productLocalPath.lastIndexOf("/")) + ".zip";
            AppUtil.deleteFile(path);
        }


    }

    /**
     * Clean-up after a failed download. It deletes the extracted folder (in the foreground only),
     * archives the product, drops it from the download bookkeeping, refreshes the current list and
     * shows a not-found alert on the UI thread. productLocalPath must be set before calling,
     * because the folder to delete is derived from it.
     */
    public void deleteContentOnDownloadFailError(final BookData BD, boolean shouldArchive) {
        // The top activity decides which list is refreshed and which alert text is used.
        mActivity = AppUtil.getTopActivity();
        if (AppConstants.isAppInForeGround) {
            AppConstants.bookIDGridItemDisable.remove(BD.bookID);

            // Delete the extracted content folder.
            AppUtil.deleteFile(BD.productLocalPath.replace(".zip", ""));

        }

        // With shouldArchive the id joins the shared AppConstants.archiveBooks list, and only a
        // course screen on top archives it here. Otherwise archiveCorruptedContent archives just
        // this id through the fragment and, when it is open, the course screen.
        if (shouldArchive) {
            AppConstants.archiveBooks.add(BD.bookID);
            if (mActivity instanceof CourseTocActivity) {
                ((CourseTocActivity) mActivity).archiveSelectedBooks(AppConstants.archiveBooks, false);
            }
        } else {
            archiveCorruptedContent(BD.bookID);
        }

        // Removing the id from both collections frees a download slot, since
        // startDownloadForProduct counts productDownloads against its limit. It also means a later
        // tap starts a new download rather than pausing.
        AppConstants.productDownloads.remove(BD.bookID);
        AppConstants.connectionPool.remove(BD.bookID);

        if (mActivity instanceof HomeActivity) {
            ((HomeActivity) mActivity).refreshAdapter();
        } else if (mActivity instanceof CourseTocActivity) {
            CourseTocActivity.courseTocAdapter.refreshPositionForArtifact(AppConstants.tocLevelDictionary.get(BD.bookID), true);
            CourseTocActivity.courseTocAdapter.refreshPositionForMenuPage(AppConstants.tocLevelDictionary.get(BD.bookID), true);
        }
        if (MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_STUDENT) {
            // Both alerts go through runOnUiThread, so they are shown on the main thread whichever
            // thread calls this method.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String alertMessage;
                        if (mActivity instanceof CourseTocActivity) {
                            alertMessage = mActivity.getString(R.string.alert_content_not_found_student_with_content_name).replace("***", BD.bookName);
                        } else {
                            alertMessage = mActivity.getString(R.string.alert_content_not_found_student);
                        }
                        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), alertMessage, null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String alertMessage;
                        if (mActivity instanceof CourseTocActivity) {
                            alertMessage = mActivity.getString(R.string.alert_content_not_found_teacher_with_content_name).replace("***", BD.bookName);
                        } else {
                            alertMessage = mActivity.getString(R.string.alert_content_not_found_teacher);
                        }
                        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), alertMessage, null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Chooses where download progress appears. When no fragment is set, or a description or course
     * screen is open, those screens get it; the description case also updates the fragment behind
     * it. Otherwise only the library or explore fragment does.
     */
    private void showProductDownloadProgressBar(String bookID) {
        // Show the progress on whichever screen currently displays the product.
        if (this.fragment == null || ProductDescriptionActivity.activityOpen || ExploreProductDescriptionActivity.activityOpen || CourseTocActivity.activityOpen) {
            if (ProductDescriptionActivity.activityOpen || ExploreProductDescriptionActivity.activityOpen) {
                AppLogs.e("show progress there");
                if (fragment instanceof LibraryFragment) {
                    ((LibraryFragment) fragment).showProductDownloadProgressBar(bookID);
                }
                if (fragment instanceof ExploreFragment) {
                    ((ExploreFragment) fragment).showProductDownloadProgressBar(bookID);
                }

                // Also runs when only the explore description screen is open; in that case
                // ProductDescriptionActivity's static method is still the one called here.
                ProductDescriptionActivity.showProductDownloadProgressBar(bookID);
            } else if (CourseTocActivity.activityOpen) {
                CourseTocActivity.showProductDownloadProgressBar(bookID);
            }
        } else {
            AppLogs.e("show progress here");

            if (fragment instanceof LibraryFragment) {
                ((LibraryFragment) fragment).showProductDownloadProgressBar(bookID);
            }
            if (fragment instanceof ExploreFragment) {
                ((ExploreFragment) fragment).showProductDownloadProgressBar(bookID);
            }
        }
    }

    /**
     * Same routing as showProductDownloadProgressBar, except that each description screen is told
     * only when its own activityOpen flag is set. hideAllProgress is passed through unchanged, and
     * any exception is logged and swallowed.
     */
    private void hideProductDownloadProgressBar(String bookID, boolean hideAllProgress) {

        // Hide the progress on whichever screen currently displays the product.
        try {
            if (this.fragment == null || ProductDescriptionActivity.activityOpen || ExploreProductDescriptionActivity.activityOpen || CourseTocActivity.activityOpen) {
                if (ProductDescriptionActivity.activityOpen || ExploreProductDescriptionActivity.activityOpen) {
                    AppLogs.e("unzipping there");
                    if (fragment instanceof LibraryFragment) {
                        ((LibraryFragment) fragment).hideProductDownloadProgressBar(bookID, hideAllProgress);
                    }
                    if (fragment instanceof ExploreFragment) {
                        ((ExploreFragment) fragment).hideProductDownloadProgressBar(bookID, hideAllProgress);
                    }

                    if (ProductDescriptionActivity.activityOpen) {
                        ProductDescriptionActivity.hideProductDownloadProgressBar(bookID, hideAllProgress);
                    }
                    if (ExploreProductDescriptionActivity.activityOpen) {
                        ExploreProductDescriptionActivity.hideProductDownloadProgressBar(bookID, hideAllProgress);
                    }
                } else if (CourseTocActivity.activityOpen) {
                    CourseTocActivity.hideProductDownloadProgressBar(bookID, hideAllProgress);
                }
            } else {
                AppLogs.e("unzipping here");

                if (fragment instanceof LibraryFragment) {
                    ((LibraryFragment) fragment).hideProductDownloadProgressBar(bookID, hideAllProgress);
                }
                if (fragment instanceof ExploreFragment) {
                    ((ExploreFragment) fragment).hideProductDownloadProgressBar(bookID, hideAllProgress);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the product's launch tool id. When one exists and the device is online, it requests
     * user provider info as request 21. The reply arrives in onServiceSuccess and goes to
     * parseGetUserProviderInfoResponse, which starts the tool.
     */
    public void onPssPssxClick(String productBookId) {
        mActivity = AppUtil.getTopActivity();
        SqliteHandler dbHandler = SqliteHandler.getInstance(mActivity);
        String toolID = dbHandler.getlaunchToolId(productBookId);
        // The literal string "null" counts as missing, as do null and an empty id. All three show
        // the tool-id-missing alert and send no request.
        if (toolID == null || toolID.equals("") || toolID.equals("null")) {
            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.toolIdMissing), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            return;
        }
        // Stored in the field rather than a local so the response handler can read back the book
        // and tool ids once the reply arrives.
        getUserProviderInfoRequest = new GetUserProviderInfoRequest();
        getUserProviderInfoRequest.toolID = toolID;
        getUserProviderInfoRequest.bookID = productBookId;
        if (AppUtil.isInternetAvailableOnDevice())
            WebManager.getService(21, this).getData(getUserProviderInfoRequest);
        else
            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), true);
    }

    /**
     * Remembers the id in productBookId, then requests service 4 when online. onServiceBegin shows
     * the loader for code 4, and onServiceSuccess passes the reply to
     * validateValidateTokenResponse, which reads the id back and hides the loader.
     */
    public void onLTIClick(String productBookId) {
        mActivity = AppUtil.getTopActivity();
        this.productBookId = productBookId;
        if (AppUtil.isInternetAvailableOnDevice())
            WebManager.getService(4, this).getData();
        else
            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
    }

    /**
     * Opens url with ACTION_VIEW, letting the system choose the handling app, but only while the
     * device reports an internet connection; offline it shows the network alert.
     */
    public void onLinkClick(String productName, String url) {
        mActivity = AppUtil.getTopActivity();
        if (AppUtil.isInternetAvailableOnDevice()) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
        } else
            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
    }

    /**
     * Starts FolderActivity from the top activity, passing the folder's name as title and its id
     * under bookID.
     */
    public void onFolderClick(String BD_Name, String BD_ID) {

        mActivity = AppUtil.getTopActivity();
        Intent i = new Intent(mActivity, FolderActivity.class);
        i.putExtra("title", BD_Name);
        i.putExtra("bookID", BD_ID);
        mActivity.startActivity(i);
    }

    /**
     * Only a code of 200 opens the LTI tool's launch (the book's zipDownloadPath) in LTIActivity;
     * an empty response shows nothing, and any exception, such as a missing book, is only logged.
     */
    public void validateValidateTokenResponse(ValidateTokenResponse tokenResponse) {
        try {
            mActivity = AppUtil.getTopActivity();
            if (!AppUtil.isObjectEmpty(tokenResponse)) {
                if (AppUtil.isEqual(tokenResponse.innerObjects.code, 200)) {
                    // productBookId was set by onLTIClick. The book's zipDownloadPath is passed to
                    // LTIActivity as the URL to load, not as a file to download. A book missing
                    // from the database makes this throw, and the outer catch only logs it.
                    BookData bd = DBConstants.dbHelper.getBookData(productBookId);
                    Intent intent = new Intent(mActivity, LTIActivity.class);
                    intent.putExtra("title", bd.bookName);
                    intent.putExtra("LoadUrl", bd.zipDownloadPath);
                    mActivity.startActivity(intent);
                } else {
                    UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_lti_token_validation), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);

                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Serializes the typed response back to JSON with Gson so AssessmentJsonParser can parse it
     * from a string, then stores the parsed assessments through insertAssessmentsHotSpotInfo.
     * Replies whose inner code is not 200 are ignored.
     */
    public void validateAssessmentHotspotDownloadResponse(AssessmentHotspotDownloadResponse assessmentHotspotDownloadResponse) {
        mActivity = AppUtil.getTopActivity();
        if (!AppUtil.isObjectEmpty(assessmentHotspotDownloadResponse)) {
            if (AppUtil.isEqual(assessmentHotspotDownloadResponse.innerObjects.code, 200)) {
                String responseString = new Gson().toJson(assessmentHotspotDownloadResponse);
                AssessmentJsonParser parser = new AssessmentJsonParser();
                ArrayList<AssessmentVO> assessmentVOList = parser.parseServerResponse(responseString);
                ReadOfflineDatabaseHandler.getInstance(mActivity).insertAssessmentsHotSpotInfo(assessmentVOList);
            }
        }
    }

    /**
     * Handles the reply to request 50 in the same way as the hotspot reply, storing it through
     * insertAssessmentsHotSpotInfo as well.
     */
    public void validateAssessmentHotspotDownloadQuestionResponse(AssessmentHotspotDownloadResponse assessmentHotspotDownloadResponse) {
        mActivity = AppUtil.getTopActivity();
        if (!AppUtil.isObjectEmpty(assessmentHotspotDownloadResponse)) {
            if (AppUtil.isEqual(assessmentHotspotDownloadResponse.innerObjects.code, 200)) {
                String responseString = new Gson().toJson(assessmentHotspotDownloadResponse);
                AssessmentJsonParser parser = new AssessmentJsonParser();
                ArrayList<AssessmentVO> assessmentVOList = parser.parseServerResponse(responseString);
                ReadOfflineDatabaseHandler.getInstance(mActivity).insertAssessmentsHotSpotInfo(assessmentVOList);
            }
        }
    }

    /**
     * Deletes only when the path names a regular file. A missing path or a directory is left
     * untouched, and the result of delete is not checked.
     */
    private void deleteZipFile(String path) {
        File zipFile = new File(path);
        if (zipFile.isFile()) {
            zipFile.delete();
        }
    }


	// ################### BD-> Book Data ##################

	// Opens a downloaded product (or asks to archive it when an object id is given);
	// products that are not on the device yet are downloaded.
	public void productAccessedFor(final BookData BD, final int object_id,
								   final boolean isKeaCourse, String indexHash, String movingDirection) {

		// Runs first on every path, including the download path at the end.
		PersistenceManager.setReaderConfigurationDetails();
		mActivity = AppUtil.getTopActivity();
		// Cleared so a key decrypted for an earlier product cannot reach this product's reader
		// intent.
		decryptionKEY = "";

		// A null or empty local path means the product is not on the device, and the final else
		// starts its download.
		if (BD.productLocalPath != null && !BD.productLocalPath.equals("")) {

			// object_id -1 and -2 fall through to the open path. Any other id turns the call into
			// an archive request for a product that is already downloaded.
			if (BD.productLocalPath != null
					&& (object_id != -2 && object_id != -1)) {

				// When the course screen is open, a course item is archived at once, without a
				// confirmation dialog, and nothing is opened.
				if (isKeaCourse) {
					AppLogs.e("%%% bookdata.name", BD.bookName);
					if (CourseTocActivity.activityOpen) {

						// The contains check keeps the shared archive list free of duplicate ids
						// before the course screen archives it.
						if (!AppConstants.archiveBooks.contains(BD.bookID)) {
							AppConstants.archiveBooks.add(BD.bookID);
						}
						if (mActivity instanceof CourseTocActivity) {
							((CourseTocActivity) mActivity)
									.archiveSelectedBooks(
											AppConstants.archiveBooks, false);
						}
						return;
					}
				}
				// The confirmation dialog is shown only when no description screen is open or
				// finalizing text. In that case nothing is archived or opened and the call simply
				// returns.
				if (!ProductDescriptionActivity.activityOpen
						&& !ProductDescriptionActivity.isFinalizingText
						&& !ExploreProductDescriptionActivity.activityOpen
						&& !ExploreProductDescriptionActivity.isFinalizingText) {
					UIUtil.showAlertDialog(
							mActivity,
							-1,
							AppUtil.getStringResourceByName(R.string.text_title_archive),
							AppUtil.getStringResourceByName(R.string.alert_content_archive),
							new OnClickListener() {

								@Override
								public void onClick(View v) {

									// The id is added to the shared selection set, and the
									// fragment archives the whole set, so any ids already in it
									// are archived along with this one.
									AppConstants.selectionLinkedHashSet
											.add(BD.bookID);

									// Library products with an offline period also report the
									// archive to the server. Explore products are archived without
									// that report, and neither happens while the course screen is
									// open.
									if (fragment instanceof LibraryFragment && !CourseTocActivity.activityOpen) {
										try {
											// Only an offlineDays value other than "0", an empty
											// string or "null" triggers the concurrency request.
											// Every branch of this try ends with
											// archiveSelectedBooks on the same set.
											if (!BD.offlineDays.equals("0") && !BD.offlineDays.equals("") && BD.offlineDays != null && !BD.offlineDays.equalsIgnoreCase("null")) {
												UpdateConcurrencyOnProductArchiveRequest request = new UpdateConcurrencyOnProductArchiveRequest();
												// The app id comes from the persisted tenant config
												// when present there, otherwise from TenantManager.
												request.appId = PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null ? (String) PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : TenantManager.getInstance().getAppID();
												request.token = PersistenceManager.getLoginDetails("token");
												request.bookID = BD.bookID;

												// Service 52 is called with a null listener, so no
												// result comes back to this manager.
												if(AppUtil.isInternetAvailableOnDevice())
													WebManager.getService(52, null).getData(request);
												else {
													// Offline, the request is appended to the persisted
													// list of pending concurrency archive requests, and
													// the archive still happens locally below.
													List<UpdateConcurrencyOnProductArchiveRequest> concurrencyProductDetailsToArchive = PersistenceManager.getConcurrencyProductDetailsToArchive();
													concurrencyProductDetailsToArchive.add(request);
													PersistenceManager.persistConcurrencyProductDetailsToArchive(concurrencyProductDetailsToArchive);
												}

												((LibraryFragment) fragment).archiveSelectedBooks(
														AppConstants.selectionLinkedHashSet,
														false);
											} else

												((LibraryFragment) fragment).archiveSelectedBooks(
														AppConstants.selectionLinkedHashSet,
														false);
										} catch (Exception e) {
											// Any exception while building or sending the request
											// is logged, and the archive still runs through this
											// catch.
											e.printStackTrace();
											((LibraryFragment) fragment).archiveSelectedBooks(
													AppConstants.selectionLinkedHashSet,
													false);
										}
									} else if (fragment instanceof ExploreFragment && !CourseTocActivity.activityOpen) {
										((ExploreFragment) fragment).archiveSelectedBooks(
												AppConstants.selectionLinkedHashSet,
												false);
									}

									// Dismisses the dialog after the archive call, whichever host
									// handled it, including when no host matched.
									UIUtil.dismissDialog();
								}
							},
							AppUtil.getStringResourceByName(R.string.text_yes),
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									UIUtil.dismissDialog();
								}
							},
							AppUtil.getStringResourceByName(R.string.text_no),
							null, null, true);
					// The archive path never opens the product, whether the user chose Yes or No.
					return;
				} else {
					// Reached when a description screen is open or finalizing text: neither
					// archive nor open happens.
					return;
				}
			}

			String type = null;
			try {

				// productType is preferred, and bookType is used when productType is null. The
				// catch also falls back to bookType if the lookup throws.
				type = BD.productType != null ? BD.productType : BD.bookType;
			} catch (Exception e) {
				e.printStackTrace();
				type = BD.bookType;
			}
			// The offline-period check runs only for library launches. Explore and course launches
			// skip it.
			if(fragment instanceof LibraryFragment ) {
				//checking if offline period exhausted
				DBConstants.dbHelper =  SqliteHandler.getInstance(MagicBoxApp.appContext);
				HashMap<String, String> map =  dbHelper.getConcurrencyData(BD.bookID);

				try {
					// A product with a positive offlineDays and a recorded downloadedTimestamp
					// expires offlineDays days after that time. Example: a timestamp of 1000 with
					// offlineDays 2 expires at 1000 + 2 × millisecondsInADay. A missing or
					// non-numeric entry throws into the catch, and the product opens.
					if(Integer.parseInt(map.get("offlineDays")) > 0 && !map.get("downloadedTimestamp").equals("")) {
						if(System.currentTimeMillis() >= Long.parseLong(map.get("downloadedTimestamp")) + (Long.parseLong(map.get("offlineDays"))* AppConstants.millisecondsInADay)) {
							// Expired content is archived and the alert is shown over the
							// description screen when it is open, otherwise over the top activity;
							// then the open stops.
							archiveCorruptedContent(BD.bookID);
							if(ProductDescriptionActivity.activityOpen)
								UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.offline_use_limit_reached), null, null, null, null, null,
										AppUtil.getStringResourceByName(R.string.text_ok), false);
							else
								UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.offline_use_limit_reached), null, null, null, null, null,
										AppUtil.getStringResourceByName(R.string.text_ok), false);
							return;
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			// ePub and eBook types open in ReaderLaunchActivity unless metaData starts with
			// readerseparated. Every other product goes to the zip or checkForUpdate branch
			// further down.
			if ((type.equalsIgnoreCase("ePub") || type.equalsIgnoreCase("eBook"))
					&& !BD.metaData.startsWith("readerseparated")) {

				// On isChromebookEnvironment, books whose stored renderType is "true" are refused
				// with a toast. A missing book info record throws into the catch, and the open
				// continues.
				if(AppUtil.isChromebookEnvironment()) {
					BookInfoDataBean bookInfo = null;
					bookInfo = NativeReaderDatabaseHandler.getInstance(mActivity).getBookInfoData(BD.bookID);
					try {
						if(bookInfo.getRenderType().equalsIgnoreCase("true")) {
							Toast.makeText(mActivity, R.string.no_reflowable_support, Toast.LENGTH_LONG).show();
							return;
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}

				// The update checks need contentVersion, newContentVersion and forceUpdate all
				// non-null and newContentVersion non-empty. Otherwise, or when the versions match,
				// the book opens as it is.
				if (BD.newContentVersion != null
						&& BD.contentVersion != null && BD.forceUpdate != null
						&& !BD.newContentVersion.equals("")) {
					// forceUpdate "true" with differing versions offers only Update or Not now.
					// The current version is not opened from this dialog.
					if (!BD.contentVersion.equals(BD.newContentVersion)
							&& BD.forceUpdate.equals("true")) {
						// Without a description screen the dialog is parented on the top activity.
						// With one, it is parented on the description activity so it shows above
						// that screen.
						if (!ProductDescriptionActivity.activityOpen
								&& !ExploreProductDescriptionActivity.activityOpen) {
							UIUtil.showAlertDialog(
									mActivity,
									-1,
									AppUtil.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName(R.string.alert_force_update),
									new OnClickListener() {

										@Override
										public void onClick(View v) {

											if (AppUtil.isInternetAvailableOnDevice()) {
												// acrhiveAndDownloadContent passes this id to the
												// host's archiveSelectedBooks with true as the
												// second argument. Offline, a network alert appears
												// on top and the update dialog stays open.
												acrhiveAndDownloadContent((BD.bookID));
												UIUtil.dismissDialog();
											} else {
												UIUtil.showAlertDialog(mActivity,
														-1, mActivity.getString(R.string.app_name),
														mActivity.getString(R.string.alert_check_network), null, null, null, null,null,
														mActivity.getString(R.string.text_ok), false);
											}
										}
									},
									AppUtil.getStringResourceByName(R.string.text_update),
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											UIUtil.dismissDialog();
										}
									},
									AppUtil.getStringResourceByName(R.string.text_not_now),
									null, null, true);
							return;
						} else {
							UIUtil.showAlertDialog(
									ProductDescriptionActivity.productDescriptionActivity,
									-1,
									AppUtil.getStringResourceByName(R.string.app_name),
									AppUtil.getStringResourceByName(R.string.alert_force_update),
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (AppUtil.isInternetAvailableOnDevice()) {
												// Start Downloading new Version
												acrhiveAndDownloadContent((BD.bookID));
												// Hides the description screen's update and archive
												// controls once the update has been started.
												ProductDescriptionActivity.updateFrameLayout
														.setVisibility(View.GONE);
												ProductDescriptionActivity.updateIconFrameLayout
														.setVisibility(View.GONE);
												ProductDescriptionActivity.mArchive
														.setVisibility(View.GONE);
												UIUtil.dismissDialog();
											} else {
												UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity,
														-1, mActivity.getString(R.string.app_name),
														mActivity.getString(R.string.alert_check_network), null, null, null, null,null,
														mActivity.getString(R.string.text_ok), false);
											}
										}
									},
									AppUtil.getStringResourceByName(R.string.text_update),
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											UIUtil.dismissDialog();
										}
									},
									AppUtil.getStringResourceByName(R.string.text_not_now),
									null, null, true);
							return;
						}
					} else if (!BD.contentVersion.equals(BD.newContentVersion)
							&& BD.forceUpdate.equals("false")) {
						// forceUpdate "false" makes the update optional. Update archives the
						// product through getFragmentArchiveAction or acrhiveAndDownloadContent,
						// while Not now opens the current version anyway.
						if (ProductDescriptionActivity.activityOpen) {
							UIUtil.showAlertDialog(
									ProductDescriptionActivity.productDescriptionActivity,
									-1,
									AppUtil.getStringResourceByName(R.string.text_update),
									AppUtil.getStringResourceByName(R.string.alert_optional_update),
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (AppUtil.isInternetAvailableOnDevice()) {
												acrhiveAndDownloadContent((BD.bookID));
												ProductDescriptionActivity.updateFrameLayout
														.setVisibility(View.GONE);
												ProductDescriptionActivity.updateIconFrameLayout
														.setVisibility(View.GONE);
												ProductDescriptionActivity.mArchive
														.setVisibility(View.GONE);
												UIUtil.dismissDialog();
											} else {
												UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity,
														-1, mActivity.getString(R.string.app_name),
														mActivity.getString(R.string.alert_check_network), null, null, null, null, null,
														mActivity.getString(R.string.text_ok), false);
											}
										}
									},
									AppUtil.getStringResourceByName(R.string.text_update),
									new OnClickListener() {

										@Override
										public void onClick(View v) {
											// The Not now path repeats the normal open checks: the
											// reader theme must be installed and the stored AES
											// key must decrypt, otherwise an alert or toast stops
											// the launch.
											if(!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
												showThemeNotAvailableDialog();
												return;
											}
											// An empty stored key means the content is not
											// encrypted, and decryptionKEY stays empty.
											if (!SqliteHandler.getInstance(mActivity)
													.getAESKey(BD.bookID).equals("")) {
												try {
													decryptionKEY = DecrData(SqliteHandler
															.getInstance(mActivity)
															.getAESKey(BD.bookID));
												} catch (Exception e) {
													Toast.makeText(mActivity,
															R.string.decr_fail,
															Toast.LENGTH_LONG).show();
													return;
												}
											}

											// Tracking starts on the UI thread. Non-course
											// products are tracked only when a user name is
											// stored, while course items start an attempt through
											// the native handler.
											mActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(!isKeaCourse) {
														if (PersistenceManager.getLoginDetails("userName") != null) {
															initiatingTINCANForProduct(BD);
														}
													} else {
														nativeReaderTinCanHandler.initializeAttempt();
													}
												}
											});

											// The intent is built against the description
											// activity, since that is the screen this dialog
											// belongs to.
											Intent readerIntent = new Intent(
													ProductDescriptionActivity.productDescriptionActivity,
													ReaderLaunchActivity.class);
											readerIntent.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
											readerIntent.putExtra("BookPath",
													BD.productLocalPath);

											// mbProductID falls back to bookID when it is null,
											// "0", "null" or empty; otherwise its own value is
											// sent.
											if (BD.mbProductID != null) {

												if (BD.mbProductID
														.equalsIgnoreCase("0")
														|| BD.mbProductID
														.equalsIgnoreCase("null")
														|| BD.mbProductID
														.equalsIgnoreCase("")) {

													readerIntent.putExtra(
															"mbProductID",
															BD.bookID);

												} else {
													readerIntent.putExtra(
															"mbProductID",
															BD.mbProductID);
												}

											} else {
												readerIntent.putExtra(
														"mbProductID", BD.bookID);
											}

											readerIntent.putExtra("BookID",
													BD.bookID);
											readerIntent.putExtra(
													"EncryptionKey",
													decryptionKEY);
											readerIntent.putExtra("Object_ID",
													object_id);
											readerIntent.putExtra("ReaderThemeID", "" + BD.readerThemeId);
											readerIntent.putExtra("isKeaCourse", isKeaCourse);
											readerIntent.putExtra("productId",
													BD.bookID);
											readerIntent.putExtra("indexHash", indexHash);

											System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);

											// Recorded as the last launched book in AppConstants
											// before the reader starts.
											AppConstants.bookDataLaunched = BD;

										// Starting from the fragment sends the result for request
										// code 102 back to that fragment.
										if (fragment instanceof LibraryFragment){
										fragment.startActivityForResult(readerIntent, 102);
										}
			else if (fragment instanceof ExploreFragment){
				fragment.startActivityForResult(readerIntent, 102);
			}
											// updateDate runs even when no fragment matched and no
											// reader was started.
											dbHelper.updateDate(BD);
											UIUtil.dismissDialog();
										}
									},
									AppUtil.getStringResourceByName(R.string.text_not_now),
									null, null, true);
						} else {
							// isProductLinking is cleared before the dialog on the path without a
							// description screen.
							AppConstants.isProductLinking = false;

							UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.text_update),
									AppUtil.getStringResourceByName(R.string.alert_optional_update), new OnClickListener() {
										@Override
										public void onClick(View v) {

											if (AppUtil.isInternetAvailableOnDevice()) {
												// The selection set is reset to only this product,
												// so getFragmentArchiveAction archives it alone.
												AppConstants.selectionLinkedHashSet.clear();
												AppConstants.selectionLinkedHashSet.add(BD.bookID);

												getFragmentArchiveAction();
												UIUtil.dismissDialog();
											} else {
												UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
														mActivity.getString(R.string.alert_check_network), null, null, null, null, null,
														mActivity.getString(R.string.text_ok), false);
											}
										}
									},
									AppUtil.getStringResourceByName(R.string.text_update),
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											if(!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
												showThemeNotAvailableDialog();
												return;
											}
											if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
												try {
													decryptionKEY = DecrData(
															SqliteHandler.getInstance(mActivity)
																	.getAESKey(BD.bookID));
												} catch (Exception e) {
													Toast.makeText(mActivity,
															R.string.decr_fail,
															Toast.LENGTH_LONG).show();
													return;
												}
											}

											mActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if(!isKeaCourse) {
														if (PersistenceManager.getLoginDetails("userName") != null) {
															initiatingTINCANForProduct(BD);
														}
													} else {
														nativeReaderTinCanHandler.initializeAttempt();
													}
												}
											});

											Intent readerIntent = new Intent(mActivity, ReaderLaunchActivity.class);
											readerIntent.putExtra("BookPath", BD.productLocalPath);

											if (BD.mbProductID != null) {
												if (BD.mbProductID.equalsIgnoreCase("0") || BD.mbProductID.equalsIgnoreCase("null") || BD.mbProductID.equalsIgnoreCase("")) {
													readerIntent.putExtra("mbProductID", BD.bookID);
												} else {
													readerIntent.putExtra("mbProductID", BD.mbProductID);
												}
											} else {
												readerIntent.putExtra("mbProductID", BD.bookID);
											}

											readerIntent.putExtra("BookID", BD.bookID);
											readerIntent.putExtra("EncryptionKey", decryptionKEY);
											readerIntent.putExtra("Object_ID", object_id);
											readerIntent.putExtra("BookName", BD.bookName);
											readerIntent.putExtra("isKeaCourse", isKeaCourse);
											readerIntent.putExtra("productId", BD.bookID);
											readerIntent.putExtra("indexHash", indexHash);
											readerIntent.putExtra("ReaderThemeID", "" + BD.readerThemeId);

											System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);

											AppConstants.bookDataLaunched = BD;

											if (fragment instanceof LibraryFragment)
												fragment.startActivityForResult(readerIntent, 102);

		else if (fragment instanceof ExploreFragment) {
			fragment.startActivityForResult(
					readerIntent,
			102);
		}

											dbHelper.updateDate(BD);
											UIUtil.dismissDialog();
										}
									},
									AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
						}

						// Both optional-update dialogs return here, so the open is decided
						// entirely by the user's choice in the dialog.
						return;
					}
				}
				// Normal open: the book's reader theme must already be installed, otherwise an
				// alert is shown and nothing opens.
				if(!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
					showThemeNotAvailableDialog();
					return;
				}
				// Decrypts the stored AES key with the app-wide key through DecrData. An empty
				// stored key leaves decryptionKEY empty and the reader gets an unencrypted book.
				if (!SqliteHandler.getInstance(mActivity)
						.getAESKey(BD.bookID).equals("")) {
					try {
						decryptionKEY = DecrData(SqliteHandler.getInstance(
								mActivity).getAESKey(BD.bookID));
					} catch(BadPaddingException | NoSuchAlgorithmException e){
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							if(ProductDescriptionActivity.activityOpen){
								UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
										AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_product_reqire_update_pie_changes), new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												if (AppUtil.isInternetAvailableOnDevice()) {
													if(AppUtil.isInternetAvailableOnDevice()) {
														Animation animation = AnimationUtils
																.loadAnimation(mActivity, R.anim.button_rotate);
														animation.setRepeatCount(Animation.INFINITE);
														// Starts the sync button's endless rotation, then
														// runs a sync with the stored user name and
														// password, followed by an annotation sync.
														HomeActivity.syncImageButton.startAnimation(animation);

														HomeActivity.syncPresenter.sync(PersistenceManager.getUserLoginDetails("userName"),PersistenceManager.getUserLoginDetails("password"));
														HomeActivity.syncAnnotations();
													}
													UIUtil.dismissDialog();
												} else {
													UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
															mActivity.getString(R.string.alert_check_network), null, null, null, null,null,
															mActivity.getString(R.string.text_ok), false);
												}
											}
										}, AppUtil.getStringResourceByName(R.string.text_sync), new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												UIUtil.dismissDialog();
											}
										}, AppUtil.getStringResourceByName(R.string.text_cancel), null, null, true);
							}else{
								UIUtil.showAlertDialog(mActivity, -1,
										AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_product_reqire_update_pie_changes), new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												if (AppUtil.isInternetAvailableOnDevice()) {
													if(AppUtil.isInternetAvailableOnDevice()) {
														Animation animation = AnimationUtils
																.loadAnimation(mActivity, R.anim.button_rotate);
														animation.setRepeatCount(Animation.INFINITE);
														HomeActivity.syncImageButton.startAnimation(animation);

														HomeActivity.syncPresenter.sync(PersistenceManager.getUserLoginDetails("userName"),PersistenceManager.getUserLoginDetails("password"));
														HomeActivity.syncAnnotations();
													}
													UIUtil.dismissDialog();
												} else {
													UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
															mActivity.getString(R.string.alert_check_network), null, null, null, null,null,
															mActivity.getString(R.string.text_ok), false);
												}
											}
										}, AppUtil.getStringResourceByName(R.string.text_sync), new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												UIUtil.dismissDialog();
											}
										}, AppUtil.getStringResourceByName(R.string.text_cancel), null, null, true);
							}
						}else {
							Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
						}
						return;

					}
					catch (Exception e){
						// Any other decryption failure shows a toast and stops the open.
						Toast.makeText(mActivity, R.string.decr_fail,
								Toast.LENGTH_LONG).show();
						return;
					}
				}

				// Tracking starts before the reader intent is built, with the same user-name and
				// course rules as the dialog paths.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!isKeaCourse) {
							if (PersistenceManager.getLoginDetails("userName") != null) {
								initiatingTINCANForProduct(BD);
							}
						} else {
							nativeReaderTinCanHandler.initializeAttempt();
						}
					}
				});

				// The reader receives the local path, both ids, the decrypted key, the object id,
				// the theme id and the index hash.
				Intent readerIntent = new Intent(mActivity,
						ReaderLaunchActivity.class);
				readerIntent.putExtra("BookPath", BD.productLocalPath);

				if (BD.mbProductID != null) {

					if (BD.mbProductID.equalsIgnoreCase("0")
							|| BD.mbProductID.equalsIgnoreCase("null")
							|| BD.mbProductID.equalsIgnoreCase("")) {

						readerIntent.putExtra("mbProductID", BD.bookID);

					} else {
						readerIntent.putExtra("mbProductID", BD.mbProductID);
					}

				} else {
					readerIntent.putExtra("mbProductID", BD.bookID);
				}

				readerIntent.putExtra("BookID", BD.bookID);
				readerIntent.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
				readerIntent.putExtra("EncryptionKey", decryptionKEY);
				readerIntent.putExtra("Object_ID", object_id);
				readerIntent.putExtra("isKeaCourse", isKeaCourse);
				readerIntent.putExtra("productId", BD.bookID);
				readerIntent.putExtra("indexHash", indexHash);
				readerIntent.putExtra("ReaderThemeID", "" + BD.readerThemeId);

				System.out.println("BD.readerThemeId >>>>>>>>>>  "
						+ BD.readerThemeId);


				// Recorded as the last launched book before the reader starts.
				AppConstants.bookDataLaunched = BD;

							// Same host rule as the dialog paths: only a library or explore
							// fragment starts the reader, using request code 102.
							if (fragment instanceof LibraryFragment)
								fragment.startActivityForResult(readerIntent, 102);
	else if (fragment instanceof ExploreFragment)
			fragment.startActivityForResult(readerIntent, 102);

				dbHelper.updateDate(BD);

			} else {
				// Non-ePub products: a local path ending in zip is unzipped first, and any other
				// path goes through checkForUpdate.
				AppConstants.isProductLinking = false;
				if (BD.productLocalPath != null) {
					// Checked as a plain suffix, so any path ending in the letters zip counts.
					if (BD.productLocalPath.endsWith("zip")) {
						// unzip in the background, then report success or failure through the handlers
						new Thread() {
							@Override
							public void run() {
								// UnZipper extracts into AppConstants.ProductLocation. On success
								// the zip is deleted and the local path is switched to the
								// extracted folder.
								if (new UnZipper(BD.productLocalPath, AppConstants.ProductLocation).unzip()) {
									deleteZipFile(BD.productLocalPath);
									// replaceAll treats its first argument as a regular
									// expression, in which the dot matches any character; a path
									// like /p/123.zip becomes /p/123/.
									BD.productLocalPath = BD.productLocalPath.replaceAll(".zip", "/");

									// The database write runs on its own thread, so the open
									// message below is posted without waiting for it.
									new Thread() {
										@Override
										public void run() {
											if (isKeaCourse) {
												AppConstants.tocDataDictionary.put(BD.bookID, BD);
											}
											// Records the current time as downloadedTimeStamp
											// before the product row is saved.
											BD.downloadedTimeStamp = String.valueOf(System.currentTimeMillis());
											DBConstants.dbHelper.updateProduct(BD, false);
										}
									}.start();

									// Posting through the handler moves the open onto the
									// handler's looper; the handler then fetches the book again by
									// id.
									Message message = unzipAndOpenEbookHandler.obtainMessage();
									Bundle bundle = new Bundle();
									bundle.putString("bookID", BD.bookID);
									bundle.putBoolean("isKeaCourse", isKeaCourse);
									message.setData(bundle);
									unzipAndOpenEbookHandler.sendMessage(message);
								} else {
									// On failure the handler receives the id, deletes the partial
									// folder, archives the product and alerts.
									Message message = unzipFailedHandler.obtainMessage();
									Bundle bundle = new Bundle();
									bundle.putString("bookID", BD.bookID);
									bundle.putBoolean("isKeaCourse", isKeaCourse);
									message.setData(bundle);
									unzipFailedHandler.sendMessage(message);
								}
							}
						}.start();
					} else {
						checkForUpdate(mActivity, BD, isKeaCourse, indexHash, "");
					}
				}
			}
		} else {
			AppLogs.e("tester ", " startDownloadForProduct");
			// Not on the device yet: movingDirection is passed as startDownloadForProduct's
			// courseTitle.
			startDownloadForProduct(BD, isKeaCourse, movingDirection);
		}

	}

    /**
     * Variant without the archive branch. It never shows the archive dialog and skips the
     * offline-period check and tracking start, but otherwise follows the same update, open, unzip
     * and download steps as the other overload. downloadOption becomes the courseTitle argument of
     * startDownloadForProduct.
     */
    public void productAccessedFor(final BookData BD, final int object_id, String unusedValue, final boolean isKeaCourse, final String indexHash, String downloadOption) {
        mActivity = AppUtil.getTopActivity();
        PersistenceManager.setReaderConfigurationDetails();
        decryptionKEY = "";
        // A null or empty local path goes straight to the download at the end.
        if (BD.productLocalPath != null && !BD.productLocalPath.equals("")) {
            String productType = null;
            try {
                productType = BD.productType != null ? BD.productType : BD.bookType;
            } catch (Exception e) {
                e.printStackTrace();
                productType = BD.bookType;
            }

            // The same ePub and eBook rule as the other overload, with readerseparated books
            // excluded.
            if ((productType.equalsIgnoreCase("eBook") || productType.equalsIgnoreCase("ePub")) && !BD.metaData.startsWith("readerseparated")) {

                if (AppUtil.isChromebookEnvironment()) {
                    BookInfoDataBean bookInfo = NativeReaderDatabaseHandler.getInstance(mActivity).getBookInfoData(BD.bookID);

                    try {
                        if (bookInfo.getRenderType().equalsIgnoreCase("true")) {
                            Toast.makeText(mActivity, R.string.no_reflowable_support, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Update checks need all three version fields non-null and a non-empty
                // newContentVersion that differs from contentVersion.
                if (BD.newContentVersion != null && BD.contentVersion != null && BD.forceUpdate != null && !BD.newContentVersion.equals("")) {
                    if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("true")) {
                        // Here an open description screen decides the dialog parent, and its
                        // update and archive controls are hidden once the update starts.
                        if (ProductDescriptionActivity.activityOpen) {
                            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.alert_force_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //handle the update
                                            if (AppUtil.isInternetAvailableOnDevice()) {
                                                acrhiveAndDownloadContent(BD.bookID);
                                                ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.mArchive.setVisibility(View.GONE);
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network), null, null, null, null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);

                        } else {
                            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.alert_force_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //handle the update
                                            if (AppUtil.isInternetAvailableOnDevice()) {
                                                acrhiveAndDownloadContent(BD.bookID);
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network), null, null, null, null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                        }

                        return;
                    } else if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("false")) {
                        // Optional update: Update archives and downloads again, while Not now
                        // opens the current version after the theme and key checks.
                        if (ProductDescriptionActivity.activityOpen) {
                            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.text_update),
                                    AppUtil.getStringResourceByName(R.string.alert_optional_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //handle update
                                            if (AppUtil.isInternetAvailableOnDevice()) {
                                                acrhiveAndDownloadContent(BD.bookID);
                                                ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.mArchive.setVisibility(View.GONE);
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network), null, null, null, null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {
                                        // Not now repeats the theme and key checks before building
                                        // the reader intent from the description activity.
                                        @Override
                                        public void onClick(View v) {
                                            if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
                                                showThemeNotAvailableDialog();
                                                return;
                                            }

                                            if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
                                                try {
                                                    decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                                                } catch (Exception e) {
                                                    Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();

                                                    return;
                                                }

                                            }

                                            Intent readerLaunchIntent = new Intent(ProductDescriptionActivity.productDescriptionActivity, ReaderLaunchActivity.class);
                                            readerLaunchIntent.putExtra("BookPath", BD.productLocalPath);
                                            if (BD.mbProductID != null) {
                                                if (!BD.mbProductID.equalsIgnoreCase("0") && !BD.mbProductID.equalsIgnoreCase("null") && !BD.mbProductID.equalsIgnoreCase("")) {
                                                    readerLaunchIntent.putExtra("mbProductID", BD.mbProductID);
                                                } else {
                                                    readerLaunchIntent.putExtra("mbProductID", BD.bookID);
                                                }
                                            } else {
                                                readerLaunchIntent.putExtra("mbProductID", BD.bookID);
                                            }
                                            readerLaunchIntent.putExtra("BookID", BD.bookID);
                                            readerLaunchIntent.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
                                            readerLaunchIntent.putExtra("EncryptionKey", decryptionKEY);
                                            readerLaunchIntent.putExtra("Object_ID", object_id);
                                            readerLaunchIntent.putExtra("isKeaCourse", isKeaCourse);
                                            readerLaunchIntent.putExtra("productId", BD.bookID);
                                            readerLaunchIntent.putExtra("indexHash", indexHash);
                                            readerLaunchIntent.putExtra("ReaderThemeID", BD.readerThemeId + "");
                                            System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);
                                            AppConstants.bookDataLaunched = BD;

                                            if (fragment instanceof LibraryFragment) {
                                                fragment.startActivityForResult(readerLaunchIntent, 102);
                                            } else if (fragment instanceof ExploreFragment) {
                                                fragment.startActivityForResult(readerLaunchIntent, 102);
                                            }
                                            dbHelper.updateDate(BD);
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);

                        } else {
                            // isProductLinking is cleared before the dialog when no description
                            // screen is open.
                            AppConstants.isProductLinking = false;
                            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.text_update),
                                    AppUtil.getStringResourceByName(R.string.alert_optional_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (AppUtil.isInternetAvailableOnDevice()) {
                                                AppConstants.selectionLinkedHashSet.clear();
                                                AppConstants.selectionLinkedHashSet.add(BD.bookID);
                                                getFragmentArchiveAction();
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network), null, null, null, null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
                                                showThemeNotAvailableDialog();
                                                return;
                                            }

                                            if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
                                                try {
                                                    decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                                                } catch (Exception e) {
                                                    Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();

                                                    return;
                                                }

                                            }
                                            Intent readerLaunchIntent = new Intent(mActivity, ReaderLaunchActivity.class);
                                            readerLaunchIntent.putExtra("BookPath", BD.productLocalPath);
                                            if (BD.mbProductID != null) {
                                                if (!BD.mbProductID.equalsIgnoreCase("0") && !BD.mbProductID.equalsIgnoreCase("null") && !BD.mbProductID.equalsIgnoreCase("")) {
                                                    readerLaunchIntent.putExtra("mbProductID", BD.mbProductID);
                                                } else {
                                                    readerLaunchIntent.putExtra("mbProductID", BD.bookID);
                                                }
                                            } else {
                                                readerLaunchIntent.putExtra("mbProductID", BD.bookID);
                                            }
                                            readerLaunchIntent.putExtra("BookID", BD.bookID);
                                            readerLaunchIntent.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
                                            readerLaunchIntent.putExtra("EncryptionKey", decryptionKEY);
                                            readerLaunchIntent.putExtra("Object_ID", object_id);
                                            readerLaunchIntent.putExtra("isKeaCourse", isKeaCourse);
                                            readerLaunchIntent.putExtra("productId", BD.bookID);
                                            readerLaunchIntent.putExtra("indexHash", indexHash);
                                            readerLaunchIntent.putExtra("ReaderThemeID", BD.readerThemeId + "");
                                            System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);
                                            AppConstants.bookDataLaunched = BD;

                                            if (fragment instanceof LibraryFragment) {
                                                fragment.startActivityForResult(readerLaunchIntent, 102);
                                            } else if (fragment instanceof ExploreFragment) {
                                                fragment.startActivityForResult(readerLaunchIntent, 102);
                                            }

                                            dbHelper.updateDate(BD);
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                        }

                        return;
                    }
                }

                // Same final open steps as the other overload, but without starting tracking.
                if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
                    showThemeNotAvailableDialog();
                    return;
                }
                if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
                    try {
                        decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                    } catch (Exception e) {
                        Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Intent intent = new Intent(mActivity, ReaderLaunchActivity.class);
                intent.putExtra("BookPath", BD.productLocalPath);
                if (BD.mbProductID != null) {
                    if (!BD.mbProductID.equalsIgnoreCase("0") && !BD.mbProductID.equalsIgnoreCase("null") && !BD.mbProductID.equalsIgnoreCase("")) {
                        intent.putExtra("mbProductID", BD.mbProductID);
                    } else {
                        intent.putExtra("mbProductID", BD.bookID);
                    }
                } else {
                    intent.putExtra("mbProductID", BD.bookID);
                }
                intent.putExtra("BookID", BD.bookID);
                intent.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
                intent.putExtra("EncryptionKey", decryptionKEY);
                intent.putExtra("Object_ID", object_id);
                intent.putExtra("isKeaCourse", isKeaCourse);
                intent.putExtra("productId", BD.bookID);
                intent.putExtra("indexHash", indexHash);
                intent.putExtra("ReaderThemeID", BD.readerThemeId + "");
                System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);
                AppConstants.bookDataLaunched = BD;

                if (fragment instanceof LibraryFragment) {
                    fragment.startActivityForResult(intent, 102);
                } else if (fragment instanceof ExploreFragment) {
                    fragment.startActivityForResult(intent, 102);
                }
                dbHelper.updateDate(BD);
            } else {
                // Non-ePub path, identical to the other overload apart from the path rewrite and
                // the timestamp.
                AppConstants.isProductLinking = false;
                if (BD.productLocalPath != null) {
                    if (BD.productLocalPath.endsWith("zip")) {
                        // unzip in the background, then notify the matching handler
                        new Thread() {
                            @Override
                            public void run() {
                                if (new UnZipper(BD.productLocalPath, AppConstants.ProductLocation).unzip()) {
                                    deleteZipFile(BD.productLocalPath);
                                    // Here replace is literal, so /p/123.zip becomes /p/123/;
                                    // downloadedTimeStamp is not set on this path.
                                    BD.productLocalPath = BD.productLocalPath.replace(".zip", "/");
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            if (isKeaCourse) {
                                                AppConstants.tocDataDictionary.put(BD.bookID, BD);
                                            }
                                            DBConstants.dbHelper.updateProduct(BD, false);
                                        }
                                    }.start();
                                    Message openMessage = unzipAndOpenEbookHandler.obtainMessage();
                                    Bundle openBundle = new Bundle();
                                    openBundle.putString("bookID", BD.bookID);
                                    openBundle.putBoolean("isKeaCourse", isKeaCourse);
                                    openMessage.setData(openBundle);
                                    unzipAndOpenEbookHandler.sendMessage(openMessage);
                                } else {
                                    Message failMessage = unzipFailedHandler.obtainMessage();
                                    Bundle failBundle = new Bundle();
                                    failBundle.putString("bookID", BD.bookID);
                                    failBundle.putBoolean("isKeaCourse", isKeaCourse);
                                    failMessage.setData(failBundle);
                                    unzipFailedHandler.sendMessage(failMessage);
                                }
                            }
                        }.start();
                    } else {
                        checkForUpdate(mActivity, BD, isKeaCourse, indexHash, "");
                    }
                }
            }

        } else {
            // downloadOption becomes the courseTitle given to the download service for course
            // items.
            startDownloadForProduct(BD, isKeaCourse, downloadOption);
        }
    }

    /**
     * Parents the alert on the description activity when it is open, so it shows over that screen;
     * otherwise it uses the top activity.
     */
    private void showThemeNotAvailableDialog() {
        mActivity = AppUtil.getTopActivity();
        if (ProductDescriptionActivity.activityOpen) {
            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
                    ProductDescriptionActivity.productDescriptionActivity.getString(R.string.Theme_not_available_message), null, null, null, null, null,
                    ProductDescriptionActivity.productDescriptionActivity.getString(R.string.text_ok), false);
        } else {
            UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                    mActivity.getString(R.string.Theme_not_available_message), null, null, null, null, null,
                    mActivity.getString(R.string.text_ok), false);
        }
    }


    /**
     * Returns true only when a dialog is shown on the course screen, for forced or optional
     * updates alike. Every other path returns false, including a dialog on another screen and a
     * direct open.
     */
    public boolean checkForUpdate(final Context context, final BookData BD, final boolean isKeaCourse, final String indexHash, final String movingDirection) {
        mActivity = AppUtil.getTopActivity();

        // An update is considered only when all three fields are non-null, newContentVersion is
        // not empty and differs from contentVersion; otherwise the product opens. forceUpdate is
        // compared case-sensitively with "true" and "false". Any other value shows no dialog.
        if (BD.newContentVersion != null && BD.contentVersion != null && BD.forceUpdate != null && !BD.newContentVersion.equals("") && !BD.contentVersion.equals(BD.newContentVersion)) {
            // The version inequality is already known from the outer test, so only forceUpdate
            // decides which dialog appears.
            if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("true")) {
                if (ProductDescriptionActivity.activityOpen) {
                    UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1,
                            AppUtil.getStringResourceByName(R.string.text_update),
                            AppUtil.getStringResourceByName(R.string.alert_force_update),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (AppUtil.isInternetAvailableOnDevice()) {
                                        acrhiveAndDownloadContent(BD.bookID);
                                        ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                        ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                        // Unlike productAccessedFor, this path makes the archive
                                        // control visible after the update starts.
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
                                    // Not now finishes the context 500 ms after dismissing the
                                    // dialog, without opening the product.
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

                // The forced-update dialog never opens the current version; this path returns
                // false.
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
                                        AppConstants.selectionLinkedHashSet.clear();
                                        AppConstants.selectionLinkedHashSet.add(BD.bookID);
                                        // getFragmentArchiveAction archives the whole selection
                                        // set with true as the second argument, then the
                                        // description screen's controls change.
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
                                    AppConstants.bookDataLaunched = BD;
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
                                        // The course path adds to archiveBooks instead of the
                                        // selection set, because getFragmentArchiveAction archives
                                        // archiveBooks while the course screen is open.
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
                                    // Not now opens the current version, keeping the caller's
                                    // index hash and direction, then finishes a non-course context
                                    // after 500 ms.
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
                                    // Not now from any other screen opens the current version with
                                    // no index hash and an empty direction.
                                    openProduct(BD, isKeaCourse, null, "");
                                    UIUtil.dismissDialog();
                                }
                            }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                }
            }
        } else {
            // No pending update: the product opens directly with the given hash and direction.
            openProduct(BD, isKeaCourse, indexHash, movingDirection);
        }
        return false;
    }

    /**
     * Loads the image with Picasso into a Target that writes the bitmap to path. A failed load
     * does nothing at all, since onBitmapFailed is empty.
     */
    public static void imageDownload(Context ctx, String imageUrl, final String path) {

        Picasso.with(ctx)
                .load(imageUrl)
                .into(getTarget(imageUrl, path));
    }

    /**
     * Works on a copy of productDownloads because pauseDownloadingProduct removes ids from it
     * during the loop. Each product is paused twice, once as a course item and once not, so both
     * the job-service queue and the database row are updated.
     */
    public void pauseAllDownloadingProducts() {
        mActivity = AppUtil.getTopActivity();
        try {
            ArrayList<String> list = new ArrayList<>(AppConstants.productDownloads);
            for (String downloadingProductId : list) {
                BookData BD = AppConstants.bookDataDictionary.get(downloadingProductId);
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

    /**
     * Saves state on a background thread: course items are dequeued from the job service, other
     * products are written to the database. Meanwhile the calling thread cancels the running
     * download task and frees its slot.
     */
    public void pauseDownloadingProduct(final BookData BD, final boolean isKeaCourse) {

        new Thread() {
            @Override
            public void run() {
                AppLogs.e("LL--->", "ProductManager pauseDownloadingProduct" + BD.bookID);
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
        // Copies the book's current progress into the description screen's static updatedValue.
        ProductDescriptionActivity.updatedValue = BD.progress;
        // A missing entry, such as a download running in the job service, makes the cancel step
        // throw; the exception is caught, so the removals below still run.
        ProductDownloadThread thread = AppConstants.connectionPool.get(BD.bookID);
        if (BD.zipDownloadPath.startsWith("https")) {
            System.out.println("GOING TO REMOVE DOWNLOADER OBJECT  " + thread);
        }
        try {
            if (!thread.isCancelled())
                thread.cancelDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removal frees the slot and makes the next tap on this product start a download again
        // rather than pause.
        AppConstants.productDownloads.remove(BD.bookID);
        AppConstants.connectionPool.remove(BD.bookID);
    }

    /**
     * Any existing file or directory counts as present.
     */
    public boolean fileExist(String path) {
        File f = new File(path);
        return f.exists();
    }

    /**
     * Builds a Picasso Target whose only action is to save the loaded bitmap as JPEG at quality 80
     * to localPath, on a new thread so the main thread is not blocked by file I/O.
     */
    private static Target getTarget(final String url, final String localPath) {

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {

                // Saving the thumbnail to disk is done off the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // mkdir creates only the last folder level and returns false when the
                        // folder already exists, which is only logged here.
                        File file = new File(AppConstants.productThumbnailLibraryFolder);
                        try {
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
                            // createNewFile does nothing if the file already exists; the stream
                            // then overwrites its contents.
                            saveFile.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(saveFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                            ostream.flush();
                            ostream.close();
                        } catch (IOException e) {
                            // Write failures are logged only; the library keeps whatever thumbnail
                            // it had before.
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

    /**
     * <p>This class is used to download multiple products at a time. Up to 5 products (2 in a
     * Chromebook environment) are downloaded in parallel using a thread pool through
     * startDownloadForProduct(BookData, boolean, String). When downloading of a product is on,
     * calling it again pauses the download using pauseDownloadingProduct(BookData, boolean).
     * It also requests product metadata updates from server and forwards download progress to the UI.
     * </p>
     */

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

        // The top activity decides which list is refreshed and which alert parent is used below.
        mActivity = AppUtil.getTopActivity();

        try {

            // downloads thumbnail image from web and update it in local book list
            if (!AppConstants.bookDataDictionary.containsKey(bookData.bookID) ||
                    (!fileExist(AppConstants.productThumbnailLibraryPath + bookData.bookID + AppConstants.pngExtension))) {

                // Only non-course products, when library optimization is off, fetch the thumbnail
                // and register the book locally.
                if (!isMasterClass) {
                    if (!TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                        if (bookData != null) {
                            imageDownload(mActivity, bookData.gridThumbnailPath, AppConstants.productThumbnailLibraryPath
                                    + bookData.bookID + AppConstants.pngExtension);
                            // A book not yet in the dictionary is inserted into the database,
                            // added to bookDataDictionary and placed first in viewIds.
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
                                    // The book is recorded as assigned to the user, with
                                    // isAvlToTeachers reset to 0, before the full book list is
                                    // reloaded; failures are logged and the download still
                                    // proceeds.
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
                            // Refreshes the library view whether or not the book was newly added.
                            LibraryPresenter.view.refreshAdapter();
                        }
                    }
                }
            }

            // A second call for a product that is already downloading pauses it instead of
            // starting another download.
            if (AppConstants.productDownloads.contains(bookData.bookID)) {

                // this condition became true when pause is clicked
                pauseDownloadingProduct(bookData, isMasterClass);

                if (mActivity instanceof HomeActivity) {
                    ((HomeActivity) mActivity).refreshAdapter();
                } else if (mActivity instanceof CourseTocActivity) {
                    ((CourseTocActivity) mActivity).refreshAdapter();
                }

                // The description screen switches back to the first progress layout and shows the
                // paused percentage. A negative progress, meaning not started, is shown as 0%.
                if (ProductDescriptionActivity.activityOpen) {
                    ProductDescriptionActivity.progressBarFrameLayout.setVisibility(View.VISIBLE);
                    ProductDescriptionActivity.progressBarFrameLayout2.setVisibility(View.GONE);
                    ProductDescriptionActivity.progressBarStatusTextview.setVisibility(View.VISIBLE);
                    ProductDescriptionActivity.progressBarTextview.setVisibility(View.VISIBLE);
                    ProductDescriptionActivity.progressBar.setVisibility(View.VISIBLE);
                    ProductDescriptionActivity.progressBar.setProgress(bookData.progress);
                    if (bookData.progress < 0)
                        ProductDescriptionActivity.progressBarStatusTextview.setText("0% " + AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));
                    else
                        ProductDescriptionActivity.progressBarStatusTextview.setText(bookData.progress + "% " + AppUtil.getStringResourceByName(R.string.text_downloaded_on_book));
                }
            } else {

                // Non-course downloads are capped at 5 concurrent products, or 2 on
                // isChromebookEnvironment. Course items skip the cap and go to the job service.
                int maxDownloadLimit = AppUtil.isChromebookEnvironment() ? 2 : 5;
                // Example: with 5 ids already in productDownloads on a non-Chromebook device, a
                // sixth non-course request shows the max-download alert instead of starting.
                if (!isMasterClass && AppConstants.productDownloads.size() < maxDownloadLimit) {
                    try {
                        // progress -1 marks a first start. Metadata is refreshed from the server,
                        // except for isAvlToTeachers 2, where newContentVersion is cleared in the
                        // database instead.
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

                    // After that, -1 becomes 0 so the progress bar starts empty.
                    if (bookData.progress == -1)
                        bookData.progress = 0;

                    showProductDownloadProgressBar(bookData.bookID);
                    // Adding the id makes this product count against the limit and marks it as
                    // downloading, so the next tap pauses it.
                    AppConstants.productDownloads.add(bookData.bookID);
                    ProductDescriptionActivity.updatedValue = bookData.progress;

                    // a partially downloaded zip resumes the download, otherwise it starts over
                    String urlForDL = "";
                    // Regular products download to ProductLocation/<id>.zip. isAvlToTeachers 2
                    // products download into a folder named after the id, with the file extension
                    // taken from the URL.
                    if (bookData.isAvlToTeachers != 2) {
                        File productZip = new File(AppConstants.ProductLocation + bookData.bookID + ".zip");

                        // A non-empty partial file on disk sends downloadStatus=INPROGRESS,
                        // otherwise START, appended to the URL together with the stored token.
                        if (productZip.exists() && productZip.length() > 0)
                            urlForDL = "&downloadStatus=INPROGRESS";
                        else
                            urlForDL = "&downloadStatus=START";

                        // Starts the download on this manager's pool with four values: URL, target
                        // file, book id and "Book". The returned task is stored in connectionPool
                        // under the book id so pause and completion can cancel it.
                        ProductDownloadThread downloadThread = (ProductDownloadThread) new ProductDownloadThread(ProductManager.this).executeOnExecutor(threadPoolExecutor, new String[]{bookData.zipDownloadPath
                                + "&token=" + PersistenceManager.getLoginDetails("token") + urlForDL,
                                AppConstants.ProductLocation + bookData.bookID + ".zip",
                                bookData.bookID,
                                "Book"});
                        AppConstants.connectionPool.put(bookData.bookID, downloadThread);
                    } else {
                        // the file extension is taken from the download url
                        String[] urlParts = bookData.zipDownloadPath.split("\\?productid");
                        // Example: .../file.mp4?productid=9 splits into .../file.mp4, and the text
                        // after its last dot, mp4, becomes the file type.
                        String fileType = urlParts[0].substring(urlParts[0].lastIndexOf('.') + 1).trim();
                        String dirPath = AppConstants.ProductLocation + File.separator + bookData.bookID;
                        File dirForArtifacts = new File(dirPath);
                        if (!dirForArtifacts.exists()) {
                            dirForArtifacts.mkdirs();
                        }
                        File productZip = new File(dirPath + File.separator + bookData.bookID + "." + fileType);

                        if (productZip.exists() && productZip.length() > 0)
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
                    // Course items follow the same first-start steps, then are queued to
                    // DownloadAllJobIntentService instead of the pool, with no limit check.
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
                        // Resets the course row's progress to 0 and passes its update flags along
                        // before the job is queued.
                        if (mActivity instanceof CourseTocActivity) {
                            ((CourseTocActivity) mActivity).updateProgressInModel(AppConstants.tocLevelDictionary.get(bookData.bookID), 0,
                                    AppConstants.stringNull, bookData.forceUpdate, bookData.newContentVersion);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                    // Without a web constant instance the job is not queued.
                    if (webConstant != null) {
                        Intent downloadService = new Intent(mActivity, DownloadAllJobIntentService.class);
                        // The artifact is fetched by downloadID with the stored access token, and
                        // the file is written to ProductLocation/<bookID>.zip.
                        downloadService.putExtra("filePath", webConstant.URL_DOWNLOAD_KEA_ARTIFACT + bookData.downloadID + "/download?access_token=" + PersistenceManager.getLoginDetails("kea_accessToken"));
                        downloadService.putExtra("returnPath", AppConstants.ProductLocation + bookData.bookID + ".zip");
                        AppLogs.e("jdoe", AppConstants.ProductLocation + bookData.bookID + ".zip");
                        downloadService.putExtra("BookID", bookData.bookID);
                        downloadService.putExtra("downloadID", bookData.downloadID);

                        // isKeaCourse is sent as the string "true"; completion handling compares
                        // it as a string as well.
                        downloadService.putExtra("isKeaCourse", "true");
                        downloadService.putExtra("courseID", bookData.bookID);
                        if (courseTitle != null)
                            downloadService.putExtra("courseTitle", courseTitle);
                        else
                            downloadService.putExtra("courseTitle", bookData.bookName);

                        DownloadAllJobIntentService.enqueueWork(mActivity, downloadService);
                    }

                }
            }

            // Runs on every path that did not throw, including pause and the limit alert,
            // recording the book for this user with "true".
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
        // The request is built even when it is not used; only the DRM path sends it.
        ProductMetaDataUpdateRequest request = new ProductMetaDataUpdateRequest();
        request.productId = productID;
        WebConstant constant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        // Nothing is requested when the web constant instance is missing.
        if (constant != null) {
            if (TenantSettingsManager.getInstance().isDRMEnable()) {
                // Replies arrive through onServiceSuccess: request 13 goes to
                // parseProductMetaDataUpdateResponse and request 46 to
                // parseExploreProductMetaDataUpdateResponse.
                WebManager.getService(13, this).getData(request);
            } else {
                ExploreSearchProductRequest exploreRequest = new ExploreSearchProductRequest();
                ArrayList<Integer> submitIds = new ArrayList<>();
                // parseInt throws NumberFormatException for a non-numeric id;
                // startDownloadForProduct catches and logs it around this call.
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

        // Checks in a fixed order: a fragment with no other screen open, then the description
        // screen, then the course screen. When only the explore description screen is open, none
        // of these branches runs.
        mActivity = AppUtil.getTopActivity();
        if (params != null && mActivity != null) {
            // A null top activity or null params skips every update.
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

                // The description screen gets the update after the fragment behind it.
                ProductDescriptionActivity.updateProductDownloadProgress(params);
            } else if (CourseTocActivity.activityOpen) {
                AppLogs.e("working toc");
                try {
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

        // Only the library or explore fragment receives theme progress; a null top activity or
        // null params skips the update.
        mActivity = AppUtil.getTopActivity();
        if (params != null && mActivity != null) {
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
        // params must hold "BookID". If that id is not in bookDataDictionary, bookData is null when
        // passed on.
        BookData bookData = AppConstants.bookDataDictionary.get(params.get("BookID"));
        // A null BookData is passed straight to updateThumbnailVersion.
        DBConstants.dbHelper.updateThumbnailVersion(bookData);
    }


  /*
   * Product download completion listener
   */
  public void onProductDownloadCompleted(final HashMap<String, String> result) {
    // Keys read from result include Status, ResponseCode, BookID, isKeaCourse, Path, redirectPath,
    // SERVER_ERROR_CODE and courseTitle. A missing Status, ResponseCode or isKeaCourse throws at
    // its first use, and the outer catch drops the callback.
    final BookData BD;
    ProductDownloadThread executeThread;
    try {
      mActivity = AppUtil.getTopActivity();
      // Checked first: Error with ResponseCode 99999 is the limited-memory case. The download is
      // stopped and its slot freed, and no database write happens.
      if (result.get("Status").equalsIgnoreCase("Error") && result.get("ResponseCode").equals("99999")) {// Limited memory alert
        if (ProductDescriptionActivity.activityOpen) {
          mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity,
                      -1, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name), ProductDescriptionActivity.productDescriptionActivity.getString(R.string.alert_limited_memory),
                      null, null, null, null, null, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.text_ok), false);
            }
          });
        } else {
          try {
            mActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                        mActivity.getString(R.string.alert_limited_memory), null, null, null, null, null,
                        mActivity.getString(R.string.text_ok), false);
              }
            });
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // The book must be in bookDataDictionary; a missing id throws here and the outer catch
        // ends the callback.
        BookData data = AppConstants.bookDataDictionary.get(result.get("BookID"));
        executeThread = AppConstants.connectionPool.get(data.bookID);
        if (executeThread != null
                && !executeThread.isCancelled()) {
          executeThread.cancel(true);
        }
        AppConstants.productDownloads.remove(data.bookID);
        AppConstants.connectionPool.remove(data.bookID);
        hideProductDownloadProgressBar(data.bookID, false);
        if (mActivity instanceof HomeActivity) {
          ((HomeActivity) mActivity).refreshAdapter();
        } else if (mActivity instanceof CourseTocActivity) {
          ((CourseTocActivity) mActivity).refreshAdapter();
        }
        return;
      }
      // A redirectPath on a non-course result means the file is served from another URL. The old
      // task is cancelled and a new one downloads from the redirect into the same zip path.
      if (result.containsKey("redirectPath") && result.get("isKeaCourse").equalsIgnoreCase("false")) {// Checking for amazon if it redirects
        try {
          System.out.println(">>>>>>>>>>>> <<<<<<<<<<<<<");
          BookData data = AppConstants.bookDataDictionary.get(result.get("BookID"));
          executeThread = AppConstants.connectionPool.get(data.bookID);
          if (executeThread != null
                  && !executeThread.isCancelled()) {
            executeThread.cancel(true);
            executeThread.cancelDownload();
          }
          AppConstants.connectionPool.remove(data.bookID);
          // The replacement task goes into connectionPool under the same id, so a later pause
          // cancels the new task. productDownloads is left unchanged, so the product still counts
          // as downloading.
          executeThread = new ProductDownloadThread(this);
          executeThread = (ProductDownloadThread) executeThread.executeOnExecutor(
                  threadPoolExecutor, result.get("redirectPath"), AppConstants.ProductLocation
                          + data.bookID + ".zip", data.bookID, "Book");
          AppConstants.connectionPool.put(data.bookID, executeThread);
          System.out.println("PUTTING AMAZON DOWNLOAD THREAD OBJECT  =====  " + executeThread);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (result.get("Status").equalsIgnoreCase("Error")
              && result.get("ResponseCode").equals("211")) {
        // Download error alert
        if (ProductDescriptionActivity.activityOpen) {
          mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity,
                      -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.error_in_downloading),
                      new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                          UIUtil.dismissDialog();
                        }
                      }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
            }
          });
        } else {
          mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              UIUtil.showAlertDialog(
                      mActivity,
                      -1,
                      AppUtil.getStringResourceByName(R.string.app_name),
                      AppUtil.getStringResourceByName(R.string.error_in_downloading),
                      new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                          UIUtil.dismissDialog();
                        }
                      }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null,
                      null, false);
            }
          });
        }
        // After the alert, Error with ResponseCode 211 cancels and frees the download in the same
        // way as the memory case.
        BookData data = AppConstants.bookDataDictionary.get(result.get("BookID"));
        executeThread = AppConstants.connectionPool.get(data.bookID);
        if (executeThread != null
                && !executeThread.isCancelled()) {
          executeThread.cancel(true);
        }
        AppConstants.productDownloads.remove(data.bookID);
        AppConstants.connectionPool.remove(data.bookID);
        hideProductDownloadProgressBar(data.bookID, false);
        if (mActivity instanceof HomeActivity) {
          ((HomeActivity) mActivity).refreshAdapter();
        } else if (mActivity instanceof CourseTocActivity) {
          ((CourseTocActivity) mActivity).refreshAdapter();
        }
      } else if (result.get("isKeaCourse").equalsIgnoreCase("true")) {// For KEA
        // Course results, identified by the string "true", are handled here.
        if (AppConstants.bookDataDictionary == null) {
          System.out.println("-----------AppConstants.bookDataDictionary is null");
        }
        // Course results read the book from the database rather than from the in-memory
        // dictionary.
        BookData BD3 = DBConstants.dbHelper.getBookData(result.get("BookID"));
        if (result.get("Status").equals("Error")) {
          // 416: the course row's progress is cleared, Path becomes the local path, and
          // deleteContentOnDownloadFailError removes the folder and archives it through the course
          // list.
          if (result.get("ResponseCode").equals("416")) {
            if (result.get("isKeaCourse").equalsIgnoreCase("true")) {
              if (mActivity instanceof CourseTocActivity) {
                ((CourseTocActivity) mActivity).updateProgressInModel(
                        AppConstants.tocLevelDictionary.get(BD3.bookID), AppConstants.progressNull, result.get("Path"),
                        BD3.forceUpdate, BD3.newContentVersion);
              }
            }
            BD3.productLocalPath = result.get("Path");
            deleteContentOnDownloadFailError(BD3, true);
          } else if (result.get("SERVER_ERROR_CODE")
                  .equalsIgnoreCase("404")) {
            // if course not found
            try {
              // SERVER_ERROR_CODE 404 alerts with the course title (an empty one when absent). 500
              // ms later it removes the id from productDownloads and resets the pause icon and the
              // download button text.
              final BookData bookData = AppConstants.tocDataDictionary.get(result.get("BookID"));
              mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  String courseTitle = result.get("courseTitle") != null ? result.get("courseTitle") : "";
                  UIUtil.showAlertDialog(
                          AppUtil.getTopActivity(),
                          -1, AppUtil.getStringResourceByName(R.string.app_name),
                          AppUtil
                                  .getStringResourceByName(R.string.ID_ERROR_CODE_404).replace(
                                  "***", courseTitle), null, null, null,
                          null, null, AppUtil
                                  .getStringResourceByName(R.string.text_ok), false);
                  new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      try {
                        AppConstants.productDownloads.remove(BD3.bookID);
                        CourseTocActivity.courseTocAdapter.showPauseDownloadIconForMenuAndArtifact(
                                AppConstants.tocLevelDictionary.get(bookData.bookID), false);
                        ((CourseTocActivity) CourseTocActivity.context)
                                .updateTextForDownloadButton();
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  }, 500);
                }
              });
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else if (!result.get("ResponseCode").equals("Offline")
                  && !result.get("ResponseCode").equals(String.valueOf(206))
                  && !result.get("ResponseCode").equals(String.valueOf(200))
                  && !result.get("ResponseCode").equals("-1")) {
            // Any other code except Offline, 206, 200 and -1 is treated as bad content: progress
            // resets to 0 and, if the id is still downloading, the product is archived with a
            // not-found alert.
            if (result.get("isKeaCourse").equalsIgnoreCase("true")) {
              if (mActivity instanceof CourseTocActivity) {
                ((CourseTocActivity) mActivity).updateProgressInModel(
                        AppConstants.tocLevelDictionary.get(BD3.bookID), 0, AppConstants.stringNull,
                        BD3.forceUpdate, BD3.newContentVersion);
              }
            }
            BD3.progress = 0;
            new Thread() {
              public void run() {
                if (result.get("isKeaCourse").equalsIgnoreCase("true")) {
                  AppConstants.tocDataDictionary.put(BD3.bookID, BD3);
                  // Captures the activity before posting, so the row refresh targets the screen
                  // seen at that moment.
                  final Activity tocActivity = mActivity;
                  if (tocActivity instanceof CourseTocActivity) {
                    tocActivity.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        ((CourseTocActivity) tocActivity).courseTocAdapter
                                .refreshPositionForArtifact(
                                        AppConstants.tocLevelDictionary
                                                .get(BD3.bookID), true);
                        ((CourseTocActivity) tocActivity).courseTocAdapter
                                .refreshPositionForMenuPage(
                                        AppConstants.tocLevelDictionary
                                                .get(BD3.bookID), true);
                      }
                    });
                  }
                }
                DBConstants.dbHelper.updateProduct(
                        BD3, false);
              }
            }.start();
            // Only downloads still tracked get the archive and alert, so a paused download that
            // reports later produces neither.
            if (AppConstants.productDownloads
                    .contains(BD3.bookID)) {
              if (result.get("ResponseCode") != null) {
                archiveCorruptedContent(BD3.bookID);
              }
              if (MagicBoxApp.loginDetails.getLoginType() == LoginDetailsManager.LOGINTYPE_STUDENT) {
                mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    try {
                      String alertMessage;
                      if (mActivity instanceof CourseTocActivity) {
                        alertMessage = mActivity.getString(R.string.alert_content_not_found_student_with_content_name).replace("***", BD3.bookName);
                      } else {
                        alertMessage = mActivity.getString(R.string.alert_content_not_found_student);
                      }
                      UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                              alertMessage, null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                    } catch (Exception e1) {
                      e1.printStackTrace();
                    }
                  }
                });
              } else {
                try {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      try {
                        String alertMessage;
                        if (mActivity instanceof CourseTocActivity) {
                          alertMessage = mActivity.getString(R.string.alert_content_not_found_teacher_with_content_name).replace("***", BD3.bookName);
                        } else {
                          alertMessage = mActivity.getString(R.string.alert_content_not_found_teacher);
                        }
                        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                alertMessage, null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                      } catch (Exception e1) {
                        e1.printStackTrace();
                      }
                    }
                  });
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }

              AppConstants.productDownloads.remove(BD3.bookID);
              AppConstants.connectionPool.remove(BD3.bookID);
            }
          } else if (AppConstants.productDownloads.contains(BD3.bookID)) {//Checking for internet and host errors
            // Offline, 206, 200 and -1 alert only when this is the last tracked download and the
            // user has not exited. So three downloads failing one after another give a single
            // alert, on the last. SERVER_ERROR_CODE selects a mapped message; otherwise the
            // network message is shown.
            if (AppConstants.productDownloads.size() == 1 && !AppConstants.isUserExit) {
              final String serverErrorCode = result.get("SERVER_ERROR_CODE");
              if (serverErrorCode != null) {
                mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    UIUtil.showAlertDialog(
                            mActivity,
                            -1,
                            mActivity.getString(R.string.app_name),
                            AppUtil.getErrorMessage(Integer.parseInt(serverErrorCode)), null,
                            null, null, null, null, mActivity.getString(R.string.text_ok), false);
                  }
                });
              } else {
                mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    UIUtil.showAlertDialog(
                            mActivity,
                            -1,
                            mActivity.getString(R.string.app_name),
                            mActivity.getString(R.string.alert_check_network), null, null,
                            null, null, null, mActivity.getString(R.string.text_ok), false);
                  }
                });
              }
            }
            AppConstants.productDownloads.remove(BD3.bookID);
            AppConstants.connectionPool.remove(BD3.bookID);
          }
          // Every course error path ends by hiding this product's progress bar.
          hideProductDownloadProgressBar(BD3.bookID, false);
        } else {
          // Success: non-course results report the completed download to the server first.
          if (result.get("isKeaCourse").equalsIgnoreCase("false")) {
            serviceAfterBookDownload(BD3.bookID);
          }
          if (result.get("isKeaCourse").equalsIgnoreCase("true")) {
            if (mActivity instanceof CourseTocActivity) {
              ((CourseTocActivity) mActivity).updateProgressInModel(
                      AppConstants.tocLevelDictionary.get(BD3.bookID), 100,
                      result.get("Path"), BD3.forceUpdate,
                      BD3.newContentVersion);
            }
          }
          // Path from the downloader becomes the local path, and progress is set to 100.
          BD3.productLocalPath = result.get("Path");
          BD3.progress = 100;
          // isAvlToTeachers 2 products need no unzip. They are marked extracted, newContentVersion
          // is cleared and the local path becomes ProductLocation/<id>/.
          if (BD3.isAvlToTeachers == 2) {
            BD3.setProductExtracted("TRUE");
            BD3.newContentVersion = "";
            BD3.productLocalPath = AppConstants.ProductLocation + BD3.bookID + File.separator;
          }
          AppConstants.productDownloads.remove(BD3.bookID);
          AppConstants.connectionPool.remove(BD3.bookID);
          hideProductDownloadProgressBar(BD3.bookID, true);
          // Written before startUnzip, which reads the row back for the zip's path.
          if (result.get("isKeaCourse").equalsIgnoreCase(
                  "true")) {
            AppConstants.tocDataDictionary.put(
                    BD3.bookID, BD3);
          }
          DBConstants.dbHelper.updateProduct(BD3, false);
          // That case only refreshes the home list, casting the top activity to HomeActivity.
          if (BD3.isAvlToTeachers == 2) {
            ((HomeActivity) mActivity).refreshAdapter();
          } else {
            try {
              hideProductExtractProgressor(BD3);
            } catch (Exception e) {
              e.printStackTrace();
            }
            // Regular products fetch assessment data, and getAssessmentJsonData then starts the
            // unzip; course items unzip directly.
            if (result.get("isKeaCourse").equalsIgnoreCase("false")) {// Non-KEA content
              getAssessmentJsonData(BD3);
            } else {//For KEA course
              startUnzip(BD3, true);
            }
          }
        }
      } else {
        if (AppConstants.bookDataDictionary == null) {
          System.out.println("-----------AppConstants.bookDataDictionary is null");
        }
        // Non-course results use the dictionary entry itself, so changes to BD are seen by screens
        // holding the same object.
        BD = AppConstants.bookDataDictionary.get(result.get("BookID"));
        if (result.get("Status").equals("Error")) {
          // 416 sets Path as the local path, then cleans up. In this branch isKeaCourse is not
          // "true", so normally the false call runs and archiving goes through
          // archiveCorruptedContent.
          if (result.get("ResponseCode").equals("416")) {
            BD.productLocalPath = result.get("Path");
            if (result.get("isKeaCourse").equalsIgnoreCase("false")) {
              deleteContentOnDownloadFailError(BD, false);
            }
            if (result.get("isKeaCourse").equalsIgnoreCase("true")) {
              deleteContentOnDownloadFailError(BD, true);
            }

          } else if (!result.get("ResponseCode").equals("Offline")
                  && !result.get("ResponseCode").equals(String.valueOf(206))
                  && !result.get("ResponseCode").equals(String.valueOf(200))
                  && !result.get("ResponseCode").equals("-1")) {
            // Progress is reset to 0 and saved on a background thread before the archive and
            // alert.
            BD.progress = 0;
            new Thread() {
              public void run() {
                if (result.get("isKeaCourse").equalsIgnoreCase("true")) {
                  AppConstants.tocDataDictionary.put(BD.bookID, BD);
                  ((CourseTocActivity) mActivity).courseTocAdapter
                          .refreshPositionForArtifact(
                                  AppConstants.tocLevelDictionary
                                          .get(BD.bookID), true);
                  ((CourseTocActivity) mActivity).courseTocAdapter
                          .refreshPositionForMenuPage(
                                  AppConstants.tocLevelDictionary
                                          .get(BD.bookID), true);
                }
                DBConstants.dbHelper.updateProduct(BD, false);
              }
            }.start();

            if (AppConstants.productDownloads
                    .contains(BD.bookID)) {
              if (result.get("ResponseCode") != null) {
                archiveCorruptedContent(BD.bookID);
              }
              if (MagicBoxApp.loginDetails
                      .getLoginType() == LoginDetailsManager.LOGINTYPE_STUDENT) {
                // Students and other users each get their alert over the description screen when
                // it is open, otherwise over the top activity.
                if (ProductDescriptionActivity.activityOpen) {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      try {
                        String alertMessage;
                        if (mActivity instanceof CourseTocActivity) {
                          alertMessage = mActivity.getString(R.string.alert_content_not_found_student_with_content_name).replace("***", BD.bookName);
                        } else {
                          alertMessage = mActivity.getString(R.string.alert_content_not_found_student);
                        }
                        UIUtil.showAlertDialog(
                                ProductDescriptionActivity.productDescriptionActivity,
                                -1,
                                ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
                                alertMessage,
                                null, null, null, null, null, ProductDescriptionActivity.productDescriptionActivity
                                        .getString(R.string.text_ok), false);
                      } catch (Exception e1) {
                        e1.printStackTrace();
                      }
                    }
                  });
                } else {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      try {
                        String alertMessage;
                        if (mActivity instanceof CourseTocActivity) {
                          alertMessage = mActivity.getString(R.string.alert_content_not_found_teacher_with_content_name).replace("***", BD.bookName);
                        } else {
                          alertMessage = mActivity.getString(R.string.alert_content_not_found_teacher);
                        }
                        UIUtil.showAlertDialog(
                                mActivity,
                                -1,
                                mActivity.getString(R.string.app_name),
                                alertMessage,
                                null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                      } catch (Exception e1) {
                        e1.printStackTrace();
                      }
                    }
                  });
                }
              } else {
                if (ProductDescriptionActivity.activityOpen) {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      UIUtil.showAlertDialog(
                              ProductDescriptionActivity.productDescriptionActivity,
                              -1,
                              ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
                              ProductDescriptionActivity.productDescriptionActivity
                                      .getString(R.string.alert_content_not_found_teacher),
                              null, null, null, null, null, ProductDescriptionActivity.productDescriptionActivity
                                      .getString(R.string.text_ok), false);
                    }
                  });
                } else {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      UIUtil.showAlertDialog(
                              mActivity,
                              -1,
                              mActivity.getString(R.string.app_name),
                              mActivity.getString(R.string.alert_content_not_found_teacher),
                              null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                    }
                  });
                }
              }
              AppConstants.productDownloads.remove(BD.bookID);
              AppConstants.connectionPool.remove(BD.bookID);
            }
          } else if (AppConstants.productDownloads.contains(BD.bookID)) {
            // Same single-alert rule as the course path: only the last tracked download alerts,
            // and only while the user has not exited.
            if (AppConstants.productDownloads.size() == 1 && !AppConstants.isUserExit) {
              final String serverErrorCode = result.get("SERVER_ERROR_CODE");
              if (serverErrorCode != null) {
                if (ProductDescriptionActivity.activityOpen) {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      UIUtil
                              .showAlertDialog(
                                      ProductDescriptionActivity.productDescriptionActivity,
                                      -1,
                                      ProductDescriptionActivity.productDescriptionActivity
                                              .getString(R.string.app_name),
                                      AppUtil
                                              .getErrorMessage(Integer.parseInt(serverErrorCode)),
                                      null, null, null, null, null, ProductDescriptionActivity.productDescriptionActivity
                                              .getString(R.string.text_ok), false);
                    }
                  });
                } else {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      UIUtil
                              .showAlertDialog(
                                      mActivity,
                                      -1,
                                      mActivity
                                              .getString(R.string.app_name),
                                      AppUtil
                                              .getErrorMessage(Integer.parseInt(serverErrorCode)),
                                      null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                    }
                  });
                }
              } else {
                if (ProductDescriptionActivity.activityOpen) {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      UIUtil.showAlertDialog(
                              ProductDescriptionActivity.productDescriptionActivity,
                              -1,
                              ProductDescriptionActivity.productDescriptionActivity
                                      .getString(R.string.app_name),
                              ProductDescriptionActivity.productDescriptionActivity
                                      .getString(R.string.alert_check_network), null,
                              null, null, null, null,
                              ProductDescriptionActivity.productDescriptionActivity
                                      .getString(R.string.text_ok), false);
                    }
                  });
                } else {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      UIUtil.showAlertDialog(
                              mActivity,
                              -1,
                              mActivity.getString(R.string.app_name),
                              mActivity
                                      .getString(R.string.alert_check_network),
                              null, null, null, null, null,
                              mActivity.getString(R.string.text_ok), false);
                    }
                  });
                }
              }
            }
            AppConstants.productDownloads.remove(BD.bookID);
            AppConstants.connectionPool.remove(BD.bookID);
          }
          // Every non-course error path ends by hiding this product's progress bar.
          hideProductDownloadProgressBar(BD.bookID, false);
        } else {
          // Non-course success always reports the completed download first, then follows the same
          // finishing steps as the course path.
          serviceAfterBookDownload(BD.bookID);
          BD.productLocalPath = result.get("Path");
          BD.progress = 100;
          if (BD.isAvlToTeachers == 2) {
            BD.setProductExtracted("TRUE");
            BD.newContentVersion = "";
            BD.productLocalPath = AppConstants.ProductLocation + BD.bookID + File.separator;
          }
          AppConstants.productDownloads.remove(BD.bookID);
          AppConstants.connectionPool.remove(BD.bookID);
          hideProductDownloadProgressBar(BD.bookID, true);
          // Written before startUnzip, which reads the row back for the zip's path.
          if (result.get("isKeaCourse").equalsIgnoreCase("true")) {
            AppConstants.tocDataDictionary.put(BD.bookID, BD);
          }
          DBConstants.dbHelper.updateProduct(BD, false);
          if (BD.isAvlToTeachers == 2)
            ((HomeActivity) mActivity).refreshAdapter();
          else {
            hideProductExtractProgressor(BD);
            if (result.get("isKeaCourse").equalsIgnoreCase("false")) {
              getAssessmentJsonData(BD);
            } else
              startUnzip(BD,true);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


	/**
	 * Sends the download-completed status for the product to the server as request 26. Device type
	 * is "Android-phone" when the portrait_only resource flag is set, and "android" otherwise.
	 */
	public void serviceAfterBookDownload(String prodcutId){
		BookDownloadStatusRequest request=new BookDownloadStatusRequest();
		request.object.appId= PersistenceManager.getTenantDetails("appId");
		request.object.downloadStatus=AppConstants.DOWNLOAD_COMPLETED;
		request.object.productId=prodcutId;
		request.object.tenantName=PersistenceManager.getLoginDetails("tenantName");
		request.object.token=PersistenceManager.getLoginDetails("token");
		request.object.uuid= AppUtil.getDeviceUUID();
		if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
			request.object.deviceType="Android-phone";
		else request.object.deviceType="android";
		WebManager.getService(26, this).getData(request);
	}

	/**
	 * Builds the same completed-status payload as a JSONObject nested under "object", but takes
	 * appId and tenantName from TenantSettingsManager. On a JSONException the wrapper is returned
	 * empty, because object is attached last.
	 */
	public JSONObject createPostDataForService(String bookId){
		JSONObject object=new JSONObject();
		JSONObject obj=new JSONObject();
		try{
			object.put("downloadStatus", AppConstants.DOWNLOAD_COMPLETED);
			if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only))
				object.put("deviceType", "Android-phone");
			else object.put("deviceType", "android");
			object.put("appId", TenantSettingsManager.getInstance().getAppID());
			object.put("productId", bookId);
			object.put("token", PersistenceManager.getLoginDetails("token"));
			object.put("uuid", AppUtil.getDeviceUUID());
			object.put("tenantName", TenantSettingsManager.getInstance().tenantName());
			obj.put("object", object);
			return obj;
		}catch(JSONException e){
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * <p>
	 * This method is used to start downloading the assessment json
	 * for a particular product, and then starts unzipping it.</p>
	 *
	 * @param bd
	 *            - the product
	 */
	public void getAssessmentJsonData(final BookData bd) {
		AppLogs.e("getAssessmentJsonData ","true");
		// When assessments are visible, it requests hotspot data (12) and questions (50) without
		// waiting for either reply, then unzips; otherwise it only unzips.
		if(TenantSettingsManager.getInstance().isAssessmentVisible()){
			WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
			AssessmentHotspotDownloadRequest request=new AssessmentHotspotDownloadRequest();
			// The request uses mbProductID, not bookID.
			request.bookID=bd.mbProductID;
			if(webConstantInstance != null){
				WebManager.getService(12, this).getData(request);
			}
			// Repeats the visibility check inside callAssessmentQuestionsService before sending
			// request 50.
			callAssessmentQuestionsService(bd);
			startUnzip(bd, false);
		}else{
			startUnzip(bd, false);
		}
	}

	public void callAssessmentQuestionsService(final BookData bd){
		if(TenantSettingsManager.getInstance().isAssessmentVisible()){
			WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
			AssessmentHotspotDownloadRequest request=new AssessmentHotspotDownloadRequest();
			request.bookID=bd.mbProductID;
			if(webConstantInstance != null){
				WebManager.getService(50, this).getData(request);
			}
		}
	}

	/**
	 * Queues the unzip on the single-thread executor, so products extract one at a time in the
	 * order they were queued.
	 */
	public void startUnzip(final BookData bd,final boolean isKeaCourse){
		mActivity=AppUtil.getTopActivity();

		// The worker operates on this database copy; bd only supplies the id and the TOC-level
		// lookup.
		final BookData BD=DBConstants.dbHelper.getBookData(bd.bookID);
		unzipThreadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				System.out.println("UNZIPPING BOOK >>>>>>>>>>>>>>  "+BD.bookName);
				System.out.println("BD.productLocalPath   "+ BD.productLocalPath);
				boolean isUnzipped = new UnZipper(BD.productLocalPath, AppConstants.ProductLocation).unzip();
				System.out.println("unzipThreadPoolExecutor"+unzipThreadPoolExecutor.getActiveCount());
				// When unzip returns false, neither branch runs, so no handler message is sent and
				// no progress changes.
				if(isUnzipped){
					if(isKeaCourse){
						System.out.println("UNZIP DONE is Kea>>>>>>>>>>>>>>  "+BD.bookName);
						showProgessorAndViewProduct(BD);
						if(DBConstants.dbHelper !=null){
							// Course path example: /p/123.zip becomes /p/123/, built from the part
							// before the last slash, then the id and a separator.
							BD.productLocalPath=BD.productLocalPath.substring(0, BD.productLocalPath.lastIndexOf("/"))+File.separator+BD.bookID+File.separator;
							if(mActivity instanceof CourseTocActivity){
								((CourseTocActivity)mActivity).updateProgressInModel(AppConstants.tocLevelDictionary.get(bd.bookID), BD.progress, BD.productLocalPath, BD.forceUpdate, BD.newContentVersion);
								((CourseTocActivity)mActivity).updateExtractingInModel(AppConstants.tocLevelDictionary.get(bd.bookID), true);
							}
							try {
								// The extractor gets the zip path and the parent folder
								// (productLocalPath with the id removed). Extraction failures are
								// logged, and the product is still marked extracted.
								setePubExtractor(AppConstants.ProductLocation +BD.bookID+".zip",BD.productLocalPath.replace(BD.bookID,"") ,BD.bookID,BD);
							} catch (Exception e) {
								e.printStackTrace();
							}
							BD.setProductExtracted("TRUE");

							AppLogs.e("right b4 adding "+BD.productLocalPath);

							new Thread(){
								public void run() {
									if (isKeaCourse) {
										AppConstants.tocDataDictionary.put(BD.bookID, BD);
									}
									DBConstants.dbHelper.updateProduct(BD, false);
								};
							}.start();
							// The zip is deleted on a separate thread.
							// deleteZipFileForDownloadedProduct derives it from the part before
							// the last slash, so /p/123/ gives /p/123.zip.
							new Thread(new Runnable() {

								@Override
								public void run() {
									deleteZipFileForDownloadedProduct(BD, isKeaCourse);
								}
							}).start();

							int readerThemeId=BD.readerThemeId;
							String productType=BD.productType;
							
							// A theme download starts only when online, the type is eBook or ePub,
							// and the theme is neither downloaded nor already being fetched.
							// Otherwise the product is shown as ready.
							if(!(AppUtil.isInternetAvailableOnDevice() && (productType.trim().equalsIgnoreCase("eBook") 
									|| productType.trim().equalsIgnoreCase("ePub"))
									&& !NativeReaderDatabaseHandler.getInstance(mActivity).checkThemeDownloadStatus().contains(readerThemeId) 
									&& !HomeActivity.readerThemeInfoData.containsKey(readerThemeId))){
								AppLogs.e("Reader Theme", "Reader Theme Already Exist for this Book or not able to download");
								hideProgessorAndViewProduct(BD);
							} else {
								try {							
									// The theme id is registered in readerThemeInfoData while
									// downloading so another check skips it; finally always clears
									// it, resets the current theme id and shows the product.
									HomeActivity.readerThemeInfoData.put(BD.readerThemeId, BD);
									readerThemeDownloadInit(BD);
								} catch (Exception e) {
									e.printStackTrace();
								} finally{
									HomeActivity.currentThemeDownloadingID = -1;
									HomeActivity.readerThemeInfoData.remove(BD.readerThemeId);
									AppConstants.bookIDGridItemDisable.remove(BD.bookID);
									hideProgessorAndViewProduct(BD);
								}
							}
						}
					}else{
						System.out.println("UNZIP DONE isSimple>>>>>>>>>>>>>>  "+BD.bookName);
						showProgessorAndViewProduct(BD);
						if(DBConstants.dbHelper !=null){
							// Non-course path: /p/123.zip becomes /p/123/ through the regex
							// replace.
							BD.productLocalPath=BD.productLocalPath.replaceAll(".zip", "/");
							try {
								// The zip path is rebuilt by dropping the trailing slash and
								// adding .zip again.
								setePubExtractor(BD.productLocalPath.substring(0, BD.productLocalPath.length()-1)+".zip",BD.productLocalPath.replace(BD.bookID,"") ,BD.bookID,BD);
							} catch (Exception e) {
								e.printStackTrace();
							}

							BD.setProductExtracted("TRUE");
							// Here the zip is deleted on the worker thread before the database
							// write starts.
							deleteZipFileForDownloadedProduct(BD, isKeaCourse);
							new Thread(){
								public void run() {
									if(DBConstants.dbHelper !=null && BD != null){
										DBConstants.dbHelper.updateProduct(BD, false);
									}
								};
							}.start();

							// Posts an empty bookID with the book, so unzipFailedHandler passes it
							// to checkReaderThemeDownload on the handler's looper.
							Message message = unzipFailedHandler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString("bookID", "");
							bundle.putSerializable("BD", BD);
							message.setData(bundle);
							unzipFailedHandler.sendMessage(message);

						}
					}
				}
			}
		});
	}

	/**
	 * Waits 500 ms, then runs the same theme decision as the course unzip path on a new thread,
	 * because readerThemeDownloadInit blocks until the download finishes.
	 */
	public void checkReaderThemeDownload(final BookData BD){
		// new Handler binds to the calling thread's looper; from unzipFailedHandler that is the
		// handler's own thread.
		Handler h=new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				new Thread(){
					@Override
					public void run() {
						int readerThemeId=BD.readerThemeId;
						String productType=BD.productType;
						if(!(AppUtil.isInternetAvailableOnDevice() && (productType.trim().equalsIgnoreCase("eBook") 
								|| productType.trim().equalsIgnoreCase("ePub"))
								&& !NativeReaderDatabaseHandler.getInstance(mActivity).checkThemeDownloadStatus().contains(readerThemeId) 
								&& !HomeActivity.readerThemeInfoData.containsKey(readerThemeId))){
							AppLogs.e("Reader Theme", "Reader Theme Already Exist for this Book or not able to download");
							hideProgessorAndViewProduct(BD);
						} else {
							try {							
								HomeActivity.readerThemeInfoData.put(BD.readerThemeId, BD);
								readerThemeDownloadInit(BD);
							} catch (Exception e) {
								e.printStackTrace();
							} finally{
								HomeActivity.currentThemeDownloadingID = -1;
								HomeActivity.readerThemeInfoData.remove(BD.readerThemeId);
								AppConstants.bookIDGridItemDisable.remove(BD.bookID);
								hideProgessorAndViewProduct(BD);
							}
						}
					};
				}.start();
			}
		}, 500);
	}

	/**
	 * Blocks on startThemeDownload, so it must run off the main thread. The theme is fetched into
	 * <themeZipPath><id>_temp and unzipped there; version.json then updates the book's theme id
	 * and version, and the folder replaces the live theme folder.
	 */
	public void readerThemeDownloadInit(BookData data) throws Exception {
		AppLogs.e("Reader Theme Download Init","Reader Theme downloading Start");
		showProgessorAndViewProduct(data);
		HomeActivity context = ((HomeActivity) HomeActivity.context);
		int readerThemeID=data.readerThemeId;
		HomeActivity.currentThemeDownloadingID=readerThemeID;
		String themePath = AppConstants.themeZipPath + data.readerThemeId;
		int newThemeVersion=data.readerThemeId;
		File themeTemp = new File(themePath+"_temp");
		if(!themeTemp.exists()){
			themeTemp.mkdirs();
			AppLogs.e("Reader Theme Download Init","Making a temprory directory for new theme download");
		}
		// Read before the download, so insertOrUpdateThemeInfoData is told whether the theme
		// already existed.
		boolean themeExists = NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(newThemeVersion);
		WebConstant webConstantInstance = MagicBoxApp.getAppInstance().getWebConstantInstance();
		// The URL adds the tenant name and the device density to the theme id.
		String url=webConstantInstance.URL_READER_THEME_DOWNLOAD+readerThemeID+"&tenantId="+PersistenceManager.getLoginDetails("tenantName")+"&devicetype="+AppUtil.getDeviceDensityId();
		String threadName=""+readerThemeID;

		downloadExecutor = new ThemeDownloadExecutor(url,threadName,threadName+ "_temp",this);
		HashMap<String,String> serviceResponse = downloadExecutor.startThemeDownload(data.bookID);
		
		// Proceeds only when Status is Downloaded and ResponseCode is 200. Every failure branch
		// deletes the temp folder.
		if(serviceResponse.get("Status").equalsIgnoreCase("Downloaded") && serviceResponse.get("ResponseCode").equalsIgnoreCase("200")) {
			UnZipper unZipper = new UnZipper(themePath+"_temp/"+newThemeVersion+".zip",themePath+"_temp/");
			if(unZipper.unzip()){			
				File versionJson = new File(themePath+"_temp/version.json");
				if(versionJson.exists()){
			        StringBuilder text = new StringBuilder();
					try {
						BufferedReader br = new BufferedReader(new FileReader(versionJson));
						try {
							String line;
					        while ((line = br.readLine()) != null) {
					            text.append(line);
					            text.append('\n');
					        }
						} finally {
							br.close();
						}
				        JSONObject versionJsonObj = new JSONObject(text.toString());
				        // optString returns an empty string for a missing key, which makes
				        // parseInt throw. JSONException is not an IOException, so it propagates to
				        // the caller after the finally block runs.
				        data.readerThemeId = Integer.parseInt(versionJsonObj.optString("readerThemeId"));
				        data.readerThemeVersion = Integer.parseInt(versionJsonObj.optString("readerThemeVersion"));
				        
				        NativeReaderDatabaseHandler.getInstance(mActivity).insertOrUpdateThemeInfoData(data.readerThemeId, data.readerThemeVersion, data.theme,themeExists);
				        AppLogs.e("Theme Download","Reader Theme unzip successfully");							
				        copyThemeFolder(themePath,themeTemp,newThemeVersion);
					} catch (IOException e) {
						e.printStackTrace();
					} finally{
						// The temp folder is removed and the product shown whether or not the copy
						// succeeded.
						if(themeTemp.exists()){
							AppUtil.deleteDirectory(themeTemp);
						}
						hideProgessorAndViewProduct(data);
					}						
				} else {
					AppLogs.e("Theme Unzip Error", "Error while reading version.json Not able to process json");
					AppLogs.e("Theme Unzip Error", "Not able to unzip downloaded reader theme");
					if(themeTemp.exists()){
						AppUtil.deleteDirectory(themeTemp);
					}
				}
			} else {
				AppLogs.e("Theme Unzip Error", "Not able to unzip downloaded reader theme");
				if(themeTemp.exists()){
					AppUtil.deleteDirectory(themeTemp);
				}
			}
		} else {
			AppLogs.e("Theme Download Error", "Not able to download reader theme");
			if(themeTemp.exists()){
				AppUtil.deleteDirectory(themeTemp);
			}
		}
		// Runs after every branch, so on success the product view is refreshed twice.
		hideProgessorAndViewProduct(data);
	}

	/**
	 * synchronized on this manager, so two theme copies from the same instance do not interleave.
	 * It deletes the downloaded zip from the temp folder, replaces the theme folder entirely, then
	 * copies the temp contents in.
	 */
	private synchronized void copyThemeFolder(String themePath, File themeTemp, int newThemeVersion) {
		File themeZip = new File(themePath+"_temp/"+newThemeVersion+".zip");
		
		if(themeZip.exists()){
			AppLogs.e("Theme Download", "Deleting zip file after unzipping and befor copy folder");
			themeZip.delete();
		}
		AppLogs.e("Reader Theme Download Init","Making a new directory for theme copy");
		File themePathFile = new File(themePath);
		if(!themePathFile.exists()){
			AppLogs.e("Reader Theme Download Init","Theme downloading for the first time, making directory");
			themePathFile.mkdirs();
		} else{
			AppLogs.e("Reader Theme Download Init","Theme already exists but update needed");
			// An existing folder is deleted and recreated, so no files from the old version
			// remain.
			AppUtil.deleteDirectory(themePathFile);
			themePathFile.mkdirs();
		}
		try {					
			AppUtil.copyFromDirectory(themeTemp, themePathFile);
		} catch(IOException e) {e.printStackTrace();}
	}

	/**
	 * Posts to the top activity's UI thread to end the extract indicator and refresh the home list
	 * or the course rows. A null top activity throws into the outer catch, and nothing happens.
	 */
	public void hideProgessorAndViewProduct(final BookData BD){
		try {
			mActivity = AppUtil.getTopActivity();
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						hideProductExtractProgressor(BD);
						if(mActivity instanceof HomeActivity){
							((HomeActivity)mActivity).refreshAdapter();
						} else if(mActivity instanceof CourseTocActivity){
							((CourseTocActivity) mActivity).courseTocAdapter.refreshPositionForArtifact(AppConstants.tocLevelDictionary.get(BD.bookID), false);
							((CourseTocActivity) mActivity).courseTocAdapter.refreshPositionForMenuPage(AppConstants.tocLevelDictionary.get(BD.bookID), false);
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Posts the extract indicator to the top activity's UI thread; all failures are logged.
	 */
	public void showProgessorAndViewProduct(final BookData BD){
		try {
			mActivity = AppUtil.getTopActivity();
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						showProductExtractProgressor(BD);
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same routing as the download bar: fragment only when no other screen is open, otherwise the
	 * description or course screen together with the fragment.
	 */
	private void hideProductExtractProgressor(final BookData BD) {
		if(!(fragment != null && !ProductDescriptionActivity.activityOpen && !ExploreProductDescriptionActivity.activityOpen && !CourseTocActivity.activityOpen)){
			if(ProductDescriptionActivity.activityOpen){
				AppLogs.e("finalising complete there");
				if(fragment instanceof LibraryFragment)
					((LibraryFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);
				if(fragment instanceof ExploreFragment)
					((ExploreFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);
				// Marks the description screen's theme as done before hiding its indicator.
				ProductDescriptionActivity.themeDownloaded=true;
				ProductDescriptionActivity.hideProductDownloadProgressBarAndViewProduct(BD);
			}else if(CourseTocActivity.activityOpen){
				AppLogs.e("finalising complete there");
				if(fragment instanceof LibraryFragment)
					((LibraryFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);
				if(fragment instanceof ExploreFragment)
					((ExploreFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);
				try{
					if(mActivity instanceof CourseTocActivity)
						((CourseTocActivity)mActivity).hideProductDownloadProgressBarAndViewProduct(BD);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}else{
			AppLogs.e("finalising complete here");
			if(fragment instanceof LibraryFragment)
				((LibraryFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);
			if(fragment instanceof ExploreFragment)
				((ExploreFragment)fragment).hideProductDownloadProgressBarAndViewProduct(BD);
		}
	}

	private void showProductExtractProgressor(final BookData BD) {
		try{
			if(!(fragment != null && !ProductDescriptionActivity.activityOpen && !ExploreProductDescriptionActivity.activityOpen && !CourseTocActivity.activityOpen)){
				if(ProductDescriptionActivity.activityOpen){
					AppLogs.e("finalising there");
					if(fragment instanceof LibraryFragment)
						((LibraryFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);
					if(fragment instanceof ExploreFragment)
						((ExploreFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);
					ProductDescriptionActivity.showProductDownloadProgressBarAndViewProduct(BD);
				}else if(CourseTocActivity.activityOpen){
					AppLogs.e("finalising there");
					if(fragment instanceof LibraryFragment)
						((LibraryFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);
					if(fragment instanceof ExploreFragment)
						((ExploreFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);
					try{
						if(mActivity instanceof CourseTocActivity)
							((CourseTocActivity)mActivity).showProductDownloadProgressBarAndViewProduct(BD);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}else{
				AppLogs.e("finalising here");
				if(fragment instanceof LibraryFragment)
					((LibraryFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);
				if(fragment instanceof ExploreFragment)
					((ExploreFragment)fragment).showProductDownloadProgressBarAndViewProduct(BD);
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * Product manager: handles ePub extraction, content decryption, and
     * launching activities or fragments for products.
     */

	public void setePubExtractor(String bookFilePath,
			 String productPath, String id, BookData productData) throws Exception {
        // The top activity supplies the context for every reader database write below.
        mActivity = AppUtil.getTopActivity();
		extractor = new EPubExtractor(bookFilePath, productPath, id);
        // Checked on the extracted folder, so extraction must already have happened.
        isOPSFolder = new File(productPath + id + "/OPS").exists();
        // The content AES key is decrypted first and passed to the extractor. The returned list is
        // positional: 0 content map, 1 spine list, 2 render-as-image flag, 3 view type, 4
        // orientation, 5 spread property, 6 content image type, 7 smil highlight.
        ArrayList<Object> contentStructure = extractor.setContentStructuture(isOPSFolder,DecrData(productData.contentAesKey));
        HashMap<String, ContentInfo> contentImageMap = (HashMap<String, ContentInfo>) contentStructure.get(0);
        ArrayList spineDataList = (ArrayList) contentStructure.get(1);
        boolean isRenderImage = (Boolean) contentStructure.get(2);
        String viewtype = (String) contentStructure.get(3);
        String docOrientation = (String) contentStructure.get(4);
        String spreadProperty = (String) contentStructure.get(5);
        String contentImageType = (String) contentStructure.get(6);
        String smilHighlight = (String) contentStructure.get(7);
        ArrayList<ContentInfo> contentData = new ArrayList<ContentInfo>();
        try {
            Set<Map.Entry<String, ContentInfo>> set = contentImageMap.entrySet();
            for (Map.Entry<String, ContentInfo> contentMap : set) {
                ContentInfo cInfo = contentMap.getValue();
                // Only entries whose type is in this list are stored as content. The three openxml
                // types at the end are compared case-sensitively; all others ignore case.
                if (cInfo.getType().equalsIgnoreCase("application/xhtml+xml")
                        || cInfo.getType().equalsIgnoreCase("application/smil+xml")
                        || cInfo.getType().equalsIgnoreCase("audio/mpeg")
                        || cInfo.getType().equalsIgnoreCase("video/mp4")
                        || cInfo.getType().equalsIgnoreCase("video/quicktime")
                        || cInfo.getType().equalsIgnoreCase("application/pdf")
                        || cInfo.getType().equalsIgnoreCase("application/doc")
                        || cInfo.getType().equalsIgnoreCase("image/png")
                        || cInfo.getType().equalsIgnoreCase("image/jpeg")
                        || cInfo.getType().equalsIgnoreCase("audio/mp3")
                        || cInfo.getType().equalsIgnoreCase("text/plain")
                        || cInfo.getType().equalsIgnoreCase("application/hta")
                        || cInfo.getType().equalsIgnoreCase("application/msword")
                        || cInfo.getType().equalsIgnoreCase("application/rtf")
                        || cInfo.getType().equalsIgnoreCase("application/vnd.ms-excel")
                        || cInfo.getType().equalsIgnoreCase("application/vnd.ms-powerpoint")
                        || cInfo.getType().equalsIgnoreCase("application/html")
                        || cInfo.getType().equalsIgnoreCase("text/contentnote")
                        || cInfo.getType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                        || cInfo.getType().equals("application/vnd.openxmlformats-officedocument")
                        || cInfo.getType().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                    contentData.add(cInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<TOCDataBean> tocData = new ArrayList<TOCDataBean>();
        try {
            // setTOCforePub returns top-level entries at index 0 and a map from parent entry to
            // children at index 1. Children record the parent's TITLE as parent1, so two levels
            // are stored.
            ArrayList<Object> list = extractor.setTOCforePub(extractor.tocContentInfo);
            JSONArray mainTOCData = null;
            JSONObject jTocObj = null;
            HashMap<JSONObject, JSONArray> subTOCData = null;
            TOCDataBean tocDataBean = null;

            if (list.size() > 0) {
                mainTOCData = (JSONArray) list.get(0);
                for (int i = 0; i < mainTOCData.length(); i++) {
                    JSONObject mainTOCObj = (JSONObject) mainTOCData.get(i);
                    tocDataBean = new TOCDataBean();
                    tocDataBean.setProductID(id);
                    tocDataBean.setHref(mainTOCObj.get("HREF").toString());
                    tocDataBean.setTitle(mainTOCObj.get("TITLE").toString());
                    tocDataBean.setParent1(null);
                    tocDataBean.setParent2(null);
                    // Every TOC row gets the content id of the TOC document itself.
                    tocDataBean.setContentID(extractor.tocContentInfo.getContentID());
                    tocData.add(tocDataBean);
                }
            }
            if (list.size() > 1) {
                subTOCData = (HashMap<JSONObject, JSONArray>) list.get(1);
                Set<Map.Entry<JSONObject, JSONArray>> set = subTOCData.entrySet();
                for (Map.Entry<JSONObject, JSONArray> subTOC : set) {
                    JSONArray subTocList = subTOC.getValue();
                    jTocObj = subTOC.getKey();
                    for (int j = 0; j < subTocList.length(); j++) {
                        JSONObject objTOC = (JSONObject) subTocList.get(j);
                        tocDataBean = new TOCDataBean();
                        tocDataBean.setProductID(id);
                        tocDataBean.setHref(objTOC.get("HREF").toString());
                        tocDataBean.setTitle(objTOC.get("TITLE").toString());
                        tocDataBean.setParent1(jTocObj.get("TITLE").toString());
                        tocDataBean.setParent2(null);
                        tocDataBean.setContentID(extractor.tocContentInfo.getContentID());
                        tocData.add(tocDataBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> bookInfoMap = new HashMap<String, String>();
        bookInfoMap.put("productID", id);
        // rendertype holds "true" or "false"; the isChromebookEnvironment check in
        // productAccessedFor refuses books stored as "true".
        bookInfoMap.put("rendertype", Boolean.toString(isRenderImage));
        bookInfoMap.put("title", productData.bookName);
        bookInfoMap.put("date", productData.SYSDate);
        bookInfoMap.put("author", productData.authorName);
        bookInfoMap.put("language", "");

        // Image-rendered books are always stored as portrait, whatever orientation the document
        // declares.
        if (isRenderImage) {
            bookInfoMap.put("orientation", "portrait");
        } else {
            bookInfoMap.put("orientation", docOrientation);
        }

        bookInfoMap.put("contentImageType", contentImageType);
        bookInfoMap.put("viewtype", viewtype);
        bookInfoMap.put("fontstyle", "");
        bookInfoMap.put("fontsize", "");
        bookInfoMap.put("spreadProperty", spreadProperty);
        bookInfoMap.put("smilHighlight", smilHighlight);

        ArrayList<SearchDATFileDataBean> aSearch = extractor.setContentStructureForSearch(isOPSFolder, id);

        // Writes content, spine, TOC, book info and search data in that order; spine and search
        // rows are skipped when null.
        NativeReaderDatabaseHandler.getInstance(mActivity).insertContent(contentData);
        if (spineDataList != null) {
            NativeReaderDatabaseHandler.getInstance(mActivity).insertSpineData(spineDataList, id);
        }
        NativeReaderDatabaseHandler.getInstance(mActivity).insertTOCData(tocData);
        NativeReaderDatabaseHandler.getInstance(mActivity).insertBookInfo(bookInfoMap);
        if (aSearch != null) {
            NativeReaderDatabaseHandler.getInstance(mActivity).insertProductSearchData(aSearch, id);
        }
    }

    /**
     * Returns the input unchanged when the app key is null, or the input is null or blank, so an
     * empty stored key gives back an empty key.
     */
    public String DecrData(String data) throws Exception {
        if (AppConstants.AES_ENCRYPTION_DECRYPTION_KEY != null) {
            if (data != null && !data.trim().equals("")) {
                // API 28 (P) and later decrypt with AESCrypt, earlier releases with
                // SqliteEncryDecryHandler.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    data = AESCrypt.decrypt(
                            AppConstants.AES_ENCRYPTION_DECRYPTION_KEY, data);
                } else {
                    data = SqliteEncryDecryHandler.decrypt(
                            AppConstants.AES_ENCRYPTION_DECRYPTION_KEY, data);
                }
            }
        }
        return data;
    }

    /**
     * Decrypts input into a temp file, named with id and ext, inside output, on a new thread. It
     * then posts to launchDecryptedProductHandler: an empty bookID means success, the product id
     * means failure.
     */
    private void decryptContent(final String input, final String output,
                               final String decryptionKey, final String id, final String ext) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    decryptedContentInput = null;
                    decryptionManager = new FileDecryptionManager();
                    encryptedContentInput = new File(input);
                    decryptedContentInput = new File(output);
                    decryptedContentInput.mkdirs();
                    // output is first created as a folder; createTempFile then places a uniquely
                    // named file in it, such as 123 plus random digits plus .mp3. An id shorter
                    // than three characters makes createTempFile throw, which is reported as a
                    // failure.
                    decryptedContentInput = File.createTempFile(id, ext,
                            decryptedContentInput);
                    // deleteOnExit removes the file only when the process ends normally.
                    decryptedContentInput.deleteOnExit();
                    decryptionManager.decrypt(encryptedContentInput,
                            decryptedContentInput, decryptionKey);
                    Message msg = launchDecryptedProductHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("bookID", "");
                    msg.setData(data);
                    launchDecryptedProductHandler.sendMessage(msg);
                } catch (InvalidKeyException ex) {
                    ex.printStackTrace();
                    Message msg = launchDecryptedProductHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("bookID", id);
                    msg.setData(data);
                    launchDecryptedProductHandler.sendMessage(msg);
                    decryptedContentInput = null;
                } catch (GeneralSecurityException ex) {
                    ex.printStackTrace();
                    Message msg = launchDecryptedProductHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("bookID", id);
                    msg.setData(data);
                    launchDecryptedProductHandler.sendMessage(msg);
                    decryptedContentInput = null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Message msg = launchDecryptedProductHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("bookID", id);
                    msg.setData(data);
                    launchDecryptedProductHandler.sendMessage(msg);
                    decryptedContentInput = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Message msg = launchDecryptedProductHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("bookID", id);
                    msg.setData(data);
                    launchDecryptedProductHandler.sendMessage(msg);
                    decryptedContentInput = null;
                }
            }
        };
        thread.start();
    }

    /**
     * Archives one product through the library or explore fragment with false. When the course
     * screen is open, the id is also added to archiveBooks and that whole list is archived there.
     */
    public void archiveCorruptedContent(String productid) {
        LinkedHashSet<String> selected = new LinkedHashSet<String>();
        selected.add(productid);
        if (fragment instanceof LibraryFragment) {
            ((LibraryFragment) fragment).archiveSelectedBooks(selected, false);
        }
        if (fragment instanceof ExploreFragment) {
            ((ExploreFragment) fragment).archiveSelectedBooks(selected, false);
        }
        if (CourseTocActivity.activityOpen) {
            if (!AppConstants.archiveBooks.contains(productid)) {
                AppConstants.archiveBooks.add(productid);
            }
            ((CourseTocActivity) CourseTocActivity.context).archiveSelectedBooks(AppConstants.archiveBooks, false);
        }
    }

    /**
     * Like archiveCorruptedContent but passes true, and skips the library fragment while the
     * course screen is open.
     */
    public void acrhiveAndDownloadContent(String productid) {
        LinkedHashSet<String> selected = new LinkedHashSet<String>();
        selected.add(productid);
        if (fragment instanceof LibraryFragment && !CourseTocActivity.activityOpen) {
            ((LibraryFragment) fragment).archiveSelectedBooks(selected, true);
        }
        if (fragment instanceof ExploreFragment) {
            ((ExploreFragment) fragment).archiveSelectedBooks(selected, true);
        }
        if (CourseTocActivity.activityOpen) {
            if (!AppConstants.archiveBooks.contains(productid)) {
                AppConstants.archiveBooks.add(productid);
            }
            ((CourseTocActivity) CourseTocActivity.context).archiveSelectedBooks(AppConstants.archiveBooks, true);

        }
    }

    /**
     * Archives the selected books in the current fragment or course screen.
     */
    public void getFragmentArchiveAction() {
        // Archives AppConstants.selectionLinkedHashSet through the fragment, or archiveBooks on
        // the course screen, both with true; callers fill the matching collection first.
        if (fragment instanceof LibraryFragment && !CourseTocActivity.activityOpen) {
            ((LibraryFragment) fragment).archiveSelectedBooks(AppConstants.selectionLinkedHashSet, true);
        }
        if (fragment instanceof ExploreFragment) {
            ((ExploreFragment) fragment).archiveSelectedBooks(AppConstants.selectionLinkedHashSet, true);
        }
        if (CourseTocActivity.activityOpen) {
            ((CourseTocActivity) CourseTocActivity.context).archiveSelectedBooks(AppConstants.archiveBooks, true);
        }
    }

    /**
     * Calls Activity with Intent From Fragment if Fragment is Initialized and
     * Calls Activity With Intent From Activity if Current Fragment Reference is
     * Not Initialized
     */
    private void loadActivityForResult(Intent launchActivityIntent,
                                       String animation_info) {
        // Request code 101 with the slide animation from getBundleAnimation. Nothing starts when
        // there is no library or explore fragment and the course screen is closed.
        mActivity = AppUtil.getTopActivity();

        if (fragment != null && !CourseTocActivity.activityOpen) {
            if (fragment instanceof LibraryFragment) {
                fragment.startActivityForResult(
                        launchActivityIntent,
                        101,
                        getBundleAnimation(mActivity,
                                animation_info));
            } else if (fragment instanceof ExploreFragment) {
                fragment.startActivityForResult(
                        launchActivityIntent,
                        101,
                        getBundleAnimation(mActivity,
                                animation_info));
            }
        } else if (CourseTocActivity.activityOpen) {
            ((CourseTocActivity) mActivity)
                    .startActivityForResult(
                            launchActivityIntent,
                            101,
                            getBundleAnimation(mActivity,
                                    animation_info));
        }
    }

    /**
     * resolveActivity returns null when no installed app handles the intent; the
     * no_supported_program alert is then shown instead of starting.
     */
    private void loadActivityForResultForPPTDoc(Intent launchActivityIntent) {
        mActivity = AppUtil.getTopActivity();
        try {

            // The package manager check guards the start calls below from failing for want of a
            // handler app.
            if (launchActivityIntent.resolveActivity(mActivity
                    .getPackageManager()) == null) {
                UIUtil.showAlertDialog(mActivity, -1,
                        mActivity.getString(R.string.app_name),
                        mActivity.getString(R.string.no_supported_program),
                        null, null, null, null, null,
                        mActivity.getString(R.string.text_ok), false);
            } else {
                if (fragment != null && !CourseTocActivity.activityOpen) {
                    if (fragment instanceof LibraryFragment) {
                        fragment.startActivityForResult(launchActivityIntent, 101);
                    } else if (fragment instanceof ExploreFragment) {
                        fragment.startActivityForResult(launchActivityIntent, 101);
                    }
                } else if (CourseTocActivity.activityOpen
                        && mActivity instanceof CourseTocActivity) {
                    ((CourseTocActivity) mActivity)
                            .startActivityForResult(launchActivityIntent, 101);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls Activity With Intent From Fragment if Fragment is Initialized and Calls Activity with Intent From Activity
     *If Curret Fragment Reference is not Initialized
     */
    private void loadActivity(Intent launchActivityIntent, String animation_info) {
        // Starts without a result, with the animation bundle chosen by the movement flag.
        mActivity = AppUtil.getTopActivity();
        if (fragment != null && !CourseTocActivity.activityOpen) {
            if (fragment instanceof LibraryFragment) {
                fragment.startActivity(launchActivityIntent,
                        getBundleAnimation(mActivity, animation_info));
            } else if (fragment instanceof ExploreFragment) {
                ((ExploreFragment) fragment).startActivity(launchActivityIntent,
                        getBundleAnimation(mActivity, animation_info));
            }
        } else if (CourseTocActivity.activityOpen && mActivity instanceof CourseTocActivity) {
            ((CourseTocActivity) mActivity)
                    .startActivity(
                            launchActivityIntent,
                            getBundleAnimation(mActivity,
                                    animation_info));
        }
    }

    /**
     * Checks that some app can handle the intent before starting. Library launches start without
     * the animation bundle, while explore and course launches use it.
     */
    private void loadActivityForPPtDoc(Intent launchActivityIntent,
                                       String animation_info) {
        mActivity = AppUtil.getTopActivity();
        try {
            if (launchActivityIntent.resolveActivity(mActivity
                    .getPackageManager()) == null) {
                UIUtil.showAlertDialog(mActivity, -1,
                        mActivity.getString(R.string.app_name),
                        mActivity.getString(R.string.no_supported_program),
                        null, null, null, null, null,
                        mActivity.getString(R.string.text_ok), false);
            } else {

                // With neither a fragment nor the course screen in front, the intent is not
                // started.
                if (fragment != null && !CourseTocActivity.activityOpen) {
                    if (fragment instanceof LibraryFragment) {
                        fragment.startActivity(launchActivityIntent);
                    } else if (fragment instanceof ExploreFragment) {
                        ((ExploreFragment) fragment).startActivity(
                                launchActivityIntent,
                                getBundleAnimation(mActivity,
                                        animation_info));
                    }
                } else if (CourseTocActivity.activityOpen
                        && mActivity instanceof CourseTocActivity) {
                    ((CourseTocActivity) mActivity).startActivity(
                            launchActivityIntent,
                            getBundleAnimation(mActivity,
                                    animation_info));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a link in the template screen, or in the default browser when requested.
     */
    public void openLink(String productID, String url, String name,
                         boolean isKeaCourse, String indexHash, String animation_info, boolean useDefaultBrowser) {
        // A null indexHash is sent as an empty string.
        String idxHash = indexHash == null ? "" : indexHash;
        mActivity = AppUtil.getTopActivity();

        // Course links start a tracking attempt on the UI thread, even if the launch below does
        // not happen.
        final boolean isKeaTerm = isKeaCourse;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isKeaTerm) {
                    nativeReaderTinCanHandler.initializeAttempt();
                }
            }
        });
        AppLogs.e("Launch URL :" + url);
        if (AppUtil.isInternetAvailableOnDevice()) {
            Intent launchActivityIntent = new Intent(mActivity,
                    ProductTemplateActivity.class);
            String converUrl = url;
            if (!converUrl.startsWith("http://") && !converUrl.startsWith("https://")) {
                converUrl = "https://" + converUrl;
            }
            // Condition for loading link  into default browser as per requirement.
            if (useDefaultBrowser) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(converUrl));
                    mActivity.startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    Toast toast =
                            Toast.makeText(
                                    mActivity,
                                    "No application can handle this request." +
                                            " Please install a webbrowser",
                                    Toast.LENGTH_LONG);
                    toast.show();
                    anfe.printStackTrace();
                }
            } else {
                // Start the new Activity Flow.....
                launchActivityIntent.putExtra("LoadUrl", converUrl);
                launchActivityIntent.putExtra("title", name);
                launchActivityIntent.putExtra("isKeaCourse", isKeaTerm);
                launchActivityIntent.putExtra("indexHash", idxHash);

                // Started from the top activity, not the fragment, with request code 101.
                mActivity.startActivityForResult(launchActivityIntent, 101,
                        getBundleAnimation(mActivity, animation_info));
            }
        } else {
            UIUtil.showAlertDialog(
                    mActivity,
                    -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                    null, null, null, null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), false);
        }
    }

    /**
     * Open Link in Player For Assessment.
     */
    public void openAssessmentLink(int spineID, int assessmentID, String assessmentTitle, String assessmentUrl ,String postData) {
        // Always uses the course screen's static context, whichever screen is on top.
        mActivity = (CourseTocActivity) CourseTocActivity.context;

        // On portrait-only devices the assessment is refused when both the phone visibility
        // setting and the general assessment setting are off.
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) && !TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty() && !TenantSettingsManager.getInstance().isAssessmentVisible()) {
            UIUtil.showAlertDialog(
                    mActivity,
                    -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.Assessment_alert_for_smartphone),
                    null, null, null, null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), true);
            return;
        }

        if (AppUtil.isInternetAvailableOnDevice()) {
            // Requires a stored, non-empty assessment player version, then hands off to the course
            // screen.
            if (PersistenceManager.getAssessmentPlayerVersion() != null && !PersistenceManager.getAssessmentPlayerVersion().equals("")) {

                if (mActivity instanceof CourseTocActivity) {
                    ((CourseTocActivity) mActivity).showAssessmentView(spineID, assessmentID, assessmentTitle, assessmentUrl,postData);
                }
            } else {
                UIUtil.showAlertDialog(
                        mActivity,
                        -1,
                        AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.alert_assessment_player_not_available),
                        null, null, null, null, null,
                        AppUtil.getStringResourceByName(R.string.text_ok), true);
            }
        } else {
            UIUtil.showAlertDialog(
                    mActivity,
                    -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                    null, null, null, null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), true);
        }
    }

    /**
     * Open Kea Course Template
     */
    public void openTemplate(final String productID, String url, String name,
                             String indexHash, String animation_info) {
        // Always launched from the course screen with isKeaCourse true and request code 101; a
        // tracking attempt starts after the launch.
        mActivity = (CourseTocActivity) CourseTocActivity.context;

        AppLogs.e("Launch URL :" + url);
        // Start the new Activity Flow.....
        Intent launchActivityIntent = new Intent(mActivity,
                ProductTemplateActivity.class);
        launchActivityIntent.putExtra("LoadUrl", url);
        launchActivityIntent.putExtra("title", name);
        launchActivityIntent.putExtra("isKeaCourse", true);
        launchActivityIntent.putExtra("indexHash", indexHash);
        mActivity.startActivityForResult(launchActivityIntent, 101,
                getBundleAnimation(mActivity, animation_info));

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // prepare Tin Can
                nativeReaderTinCanHandler.initializeAttempt();
            }
        });
    }


    /**
     * Opens the given product, choosing the launch path and the viewer by its product type.
     */
    public void openProduct(BookData BD, final boolean isKeaCourse, String indexHash, String flag) {
        // Resolves the host, decrypts the stored key (empty means unencrypted), then dispatches on
        // the product type, compared without regard to case.
        mActivity = AppUtil.getTopActivity();

        // Course launches use the course screen's static context as host instead of the top
        // activity.
        if (isKeaCourse) {
            CourseTocActivity courseTocActivity = (CourseTocActivity) CourseTocActivity.context;
            this.mActivity = courseTocActivity;
        }

        try {
            decryptedContentInput = null;
            decryptionKEY = "";
            String aesKey = SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID);
            // On a failed decrypt a toast is shown and nothing opens.
            if (!aesKey.equals("")) {
                try {
                    decryptionKEY = DecrData(aesKey);
                } catch (Exception e) {
                    Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            String bookType;
            try {
                if (BD.productType != null) {
                    bookType = BD.productType;
                } else {
                    bookType = BD.bookType;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bookType = BD.bookType;
            }

            // A failed launch in this branch falls through to the type checks below.
            if (bookType.equalsIgnoreCase("ACTIVITY")) {
                try {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isKeaCourse) {
                                if (PersistenceManager.getLoginDetails("userName") != null) {
                                    initiatingTINCANForProduct(BD);
                                }
                            }else {
                                nativeReaderTinCanHandler.initializeAttempt();
                            }
                        }
                    });
                    // ACTIVITY looks for index.html or index.htm directly under productLocalPath,
                    // then under <path><bookID>/. index.htm wins when both exist, and finding
                    // neither archives the product.
                    String localProduct = BD.productLocalPath + File.separator + "index.html";
                    File f2 = new File(localProduct);

                    localProduct = BD.productLocalPath + File.separator + "index.htm";
                    File f3 = new File(localProduct);

                    String textSelectedBook = "";
                    if (!f2.exists() && !f3.exists()) {

                        localProduct = BD.productLocalPath + BD.bookID + "/index.html";
                        File fBookHtml = new File(localProduct);

                        localProduct = BD.productLocalPath + BD.bookID + "/index.htm";
                        File fBookHtm = new File(localProduct);

                        if (fBookHtml.exists() || fBookHtm.exists()) {
                            if (fBookHtm.exists()) {
                                textSelectedBook = "file:///" + BD.productLocalPath + BD.bookID + "/index.htm";
                            } else {
                                textSelectedBook = "file:///" + BD.productLocalPath + BD.bookID + "/index.html";
                            }
                        } else {
                            archiveCorruptedContent(BD.bookID);
                            return;
                        }

                    } else {
                        if (f3.exists()) {
                            textSelectedBook = "file:///" + BD.productLocalPath + File.separator + "index.htm";
                        } else {
                            textSelectedBook = "file:///" + BD.productLocalPath + File.separator + "index.html";
                        }
                    }
                    // The page is stored in the shared AppConstants.launchPath rather than in the
                    // intent.
                    AppConstants.launchPath = textSelectedBook;
                    Intent intent = new Intent(mActivity.getApplicationContext(), ProductLaunchActivity.class);
                    intent.putExtra("IsLandscapeOnly", false);
                    intent.putExtra("IsGame", true);
                    intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                    intent.putExtra("isKeaCourse", isKeaCourse);
                    intent.putExtra("productId", BD.bookID);
                    intent.putExtra("indexHash", indexHash);
                    // A stored user name chooses a launch for result with request code 101;
                    // otherwise a plain launch is used.
                    if (PersistenceManager.getLoginDetails("userName") != null) {
                        loadActivityForResult(intent, flag);
                    } else {
                        loadActivity(intent, flag);
                    }
                    dbHelper.updateDate(BD);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The quotes are removed before comparing, so this matches audio in any letter case.
            if (bookType.equalsIgnoreCase("'audio'".replace("\'", ""))) {
                // Encrypted audio is decrypted into app storage first. The handler then opens the
                // player with the temp file, or archives the product when decryption failed.
                if ((decryptionKEY != null) && (!decryptionKEY.equals(""))) {
                    try {
                        showProductLaunchingMask();
                        launchDecryptedProductHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                hideProductLaunchingMask();
                                Bundle bun = msg.getData();
                                String brokenBookId = bun.getString("bookID");
                                if (!brokenBookId.equalsIgnoreCase("")) {
                                    archiveCorruptedContent(brokenBookId);
                                } else {
                                    Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                                    intent.putExtra("video_path", decryptedContentInput.getAbsolutePath());
                                    intent.putExtra("isKeaCourse", isKeaCourse);
                                    intent.putExtra("isAudio", true);
                                    intent.putExtra("productId", BD.bookID);
                                    intent.putExtra("indexHash", indexHash);
                                    intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                                    if (PersistenceManager.getLoginDetails("userName") != null) {
                                        loadActivityForResult(intent, flag);
                                    } else {
                                        loadActivity(intent, flag);
                                    }
                                    dbHelper.updateDate(BD);

                                }
                            }
                        };
                        // The source is <productLocalPath><bookID>.mp3, and the temp folder is
                        // filesDir/Android/.tempFilesMusic.
                        decryptContent(BD.productLocalPath + BD.bookID + ".mp3", MagicBoxApp.appContext.getFilesDir().getPath() + "/Android/.tempFilesMusic/" + BD.bookID + ".mp3", decryptionKEY, BD.bookID, ".mp3");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Unencrypted course audio plays the artifact in ProductLocation/<bookID>/,
                    // with its extension taken from the first file listed there.
                    if (isKeaCourse) {
                        Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                        intent.putExtra("video_path", AppConstants.ProductLocation + BD.bookID + File.separator + BD.bookID +
                                "." + getExtensionForArtifact(AppConstants.ProductLocation + BD.bookID + File.separator));
                        intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                        intent.putExtra("isKeaCourse", isKeaCourse);
                        intent.putExtra("productId", BD.bookID);
                        intent.putExtra("isAudio", true);
                        intent.putExtra("indexHash", indexHash);
                        if (PersistenceManager.getLoginDetails("userName") != null) {
                            loadActivityForResult(intent, flag);
                        } else {
                            loadActivity(intent, flag);
                        }
                    } else {
                        // Other unencrypted audio takes the extension of the first file listed in
                        // productLocalPath.
                        String extension = getExtension(BD);
                        Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                        intent.putExtra("video_path", BD.productLocalPath + BD.bookID + "." + extension);
                        intent.putExtra("isAudio", true);
                        intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                        if (PersistenceManager.getLoginDetails("userName") != null) {
                            loadActivityForResult(intent, flag);
                        } else {
                            loadActivity(intent, flag);
                        }
                        dbHelper.updateDate(BD);

                    }
                }

                // Tracking starts after the launch has been requested, whichever audio path ran.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                return;
            } else if (bookType.equalsIgnoreCase("'video'".replace("\'", ""))) {
                // Course video with a stored user name starts tracking through
                // initiatingTINCANForProduct after one second; the native handler attempt at the
                // end of this branch runs as well.
                if (isKeaCourse && PersistenceManager.getLoginDetails("userName") != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initiatingTINCANForProduct(BD);
                        }
                    }, 1000);
                }
                if (!isKeaCourse) {
                    if ((decryptionKEY != null) && (!decryptionKEY.equals(""))) {
                        try {
                            showProductLaunchingMask();
                            launchDecryptedProductHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    hideProductLaunchingMask();
                                    Bundle bun = msg.getData();
                                    String brokenBookId = bun.getString("bookID");
                                    if (!brokenBookId.equalsIgnoreCase("")) {
                                        archiveCorruptedContent(brokenBookId);
                                    } else {
                                        Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                                        intent.putExtra("video_path", decryptedContentInput.getAbsolutePath());
                                        intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                                        intent.putExtra("isKeaCourse", isKeaCourse);
                                        intent.putExtra("productId", BD.bookID);
                                        intent.putExtra("indexHash", indexHash);
                                        if (PersistenceManager.getLoginDetails("userName") != null) {
                                            loadActivityForResult(intent, flag);
                                        } else {
                                            loadActivity(intent, flag);
                                        }
                                        dbHelper.updateDate(BD);

                                    }
                                }
                            };
                            String extension = getExtension(BD);
                            AppLogs.e(BD.productLocalPath + BD.bookID + "." + extension);
                            // Decrypted video goes to the app's external downloads folder under
                            // .MagicFolder/content/en.
                            decryptContent(BD.productLocalPath + BD.bookID + "." + extension, MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/content/en/" + BD.bookID + "." + extension, decryptionKEY, BD.bookID, "." + extension);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String extension = getExtension(BD);
                            AppLogs.e(BD.productLocalPath + BD.bookID + "." + extension);
                            Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                            intent.putExtra("video_path", BD.productLocalPath + BD.bookID + "." + extension);
                            intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                            intent.putExtra("isKeaCourse", isKeaCourse);
                            intent.putExtra("productId", BD.bookID);
                            intent.putExtra("indexHash", indexHash);
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                loadActivityForResult(intent, flag);
                            } else {
                                loadActivity(intent, flag);
                            }
                            dbHelper.updateDate(BD);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if ((decryptionKEY != null) && !(decryptionKEY.equals(""))) {
                        try {
                            showProductLaunchingMask();
                            launchDecryptedProductHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    hideProductLaunchingMask();
                                    Bundle bun = msg.getData();
                                    String brokenBookId = bun.getString("bookID");
                                    if (!brokenBookId.equalsIgnoreCase("")) {
                                        archiveCorruptedContent(brokenBookId);
                                    } else {
                                        Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                                        intent.putExtra("video_path", decryptedContentInput.getAbsolutePath());
                                        intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                                        intent.putExtra("isKeaCourse", isKeaCourse);
                                        intent.putExtra("productId", BD.bookID);
                                        intent.putExtra("indexHash", indexHash);
                                        if (PersistenceManager.getLoginDetails("userName") != null) {
                                            loadActivityForResult(intent, flag);
                                        } else {
                                            loadActivity(intent, flag);
                                        }
                                        dbHelper.updateDate(BD);

                                    }
                                }
                            };
                            String extension = getExtension(BD);
                            AppLogs.e(BD.productLocalPath + BD.bookID + "." + extension);
                            decryptContent(BD.productLocalPath + BD.bookID + "." + extension, MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/content/en/" + BD.bookID + "." + extension, decryptionKEY, BD.bookID, "." + extension);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String extension = getExtension(BD);
                            AppLogs.e(BD.productLocalPath + BD.bookID + "." + extension);
                            Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                            intent.putExtra("video_path", BD.productLocalPath + BD.bookID + "." + extension);
                            intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                            intent.putExtra("isKeaCourse", isKeaCourse);
                            intent.putExtra("productId", BD.bookID);
                            intent.putExtra("indexHash", indexHash);
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                loadActivityForResult(intent, flag);
                            } else {
                                loadActivity(intent, flag);
                            }
                            dbHelper.updateDate(BD);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                return;
            } else if (bookType.equalsIgnoreCase("IMAGE")) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                // Image products are not shown on isChromebookEnvironment, although tracking has
                // already started.
                if (AppUtil.isChromebookEnvironment()){
                    Toast.makeText(mActivity, R.string.alert_product_not_available, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(mActivity.getApplicationContext(), ProductImageActivity.class);
                // The image path is always the artifact folder ProductLocation/<bookID>/, for
                // course and non-course products alike.
                intent.putExtra("image_path", AppConstants.ProductLocation + BD.bookID + File.separator + BD.bookID + "." + getExtensionForArtifact
                        (AppConstants.ProductLocation + BD.bookID + File.separator));
                intent.putExtra("discription", BD.description);
                intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                intent.putExtra("isKeaCourse", isKeaCourse);
                intent.putExtra("productId", BD.bookID);
                intent.putExtra("indexHash", indexHash);
                if (PersistenceManager.getLoginDetails("userName") != null) {
                    loadActivityForResult(intent, flag);
                } else {
                    loadActivity(intent, flag);
                }
                return;

            } else if (bookType.equalsIgnoreCase("'game'".replace("\'", ""))) {
                // A failed launch in this branch falls through to the type checks below.
                try {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isKeaCourse) {
                                if (PersistenceManager.getLoginDetails("userName") != null) {
                                    initiatingTINCANForProduct(BD);
                                }
                            }else {
                                nativeReaderTinCanHandler.initializeAttempt();
                            }
                        }
                    });
                    // Games look for index files directly after productLocalPath with no separator
                    // added, then under <path><bookID>/; finding none archives the product.
                    String localProduct = BD.productLocalPath + "index.html";
                    File f2 = new File(localProduct);
                    localProduct = BD.productLocalPath + "index.htm";
                    File f3 = new File(localProduct);

                    String textSelectedBook = "";

                    if (!f2.exists() && !f3.exists()) {

                        localProduct = BD.productLocalPath + BD.bookID + "/index.html";
                        File fBookHtml = new File(localProduct);

                        localProduct = BD.productLocalPath + BD.bookID + "/index.htm";
                        File fBookHtm = new File(localProduct);

                        if (fBookHtml.exists() || fBookHtm.exists()) {
                            if (fBookHtm.exists()) {
                                textSelectedBook = "file:///" + BD.productLocalPath + BD.bookID + "/index.htm";
                            } else {
                                textSelectedBook = "file:///" + BD.productLocalPath + BD.bookID + "/index.html";
                            }
                        } else {
                            archiveCorruptedContent(BD.bookID);
                            return;
                        }

                    } else {
                        // index.htm wins when both files exist.
                        if (!f3.exists()) {
                            textSelectedBook = "file:///" + BD.productLocalPath + "index.html";
                        } else {
                            textSelectedBook = "file:///" + BD.productLocalPath + "index.htm";
                        }
                    }

                    AppConstants.launchPath = textSelectedBook;
                    Intent intent = new Intent(mActivity.getApplicationContext(), ProductLaunchActivity.class);
                    // Games are launched landscape-only.
                    intent.putExtra("IsLandscapeOnly", true);
                    intent.putExtra("IsGame", true);
                    intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                    intent.putExtra("isKeaCourse", isKeaCourse);
                    intent.putExtra("productId", BD.bookID);
                    intent.putExtra("indexHash", indexHash);
                    if (PersistenceManager.getLoginDetails("userName") != null) {
                        loadActivityForResult(intent, flag);
                    } else {
                        loadActivity(intent, flag);
                    }
                    dbHelper.updateDate(BD);
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // SCORM needs a network connection; the local indexmb.html becomes launchPath, or an
            // empty string when it is absent.
            if (bookType.equalsIgnoreCase("scorm_course".replace("\'", ""))
                    || bookType.equalsIgnoreCase("SCORM")) {
                if (!AppUtil.isInternetAvailableOnDevice()) {
                    UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network),
                            null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                    return;
                }
                // A failed launch in this branch falls through to the type checks below.
                try {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isKeaCourse) {
                                if (PersistenceManager.getLoginDetails("userName") != null) {
                                    initiatingTINCANForProduct(BD);
                                }
                            }else {
                                nativeReaderTinCanHandler.initializeAttempt();
                            }
                        }
                    });

                    String localProduct = BD.productLocalPath + "indexmb.html";

                    File f2 = new File(localProduct);

                    String textSelectedBook = "";

                    if (f2.exists()) {
                        textSelectedBook = "file:///" + BD.productLocalPath + "indexmb.html";
                    } else {
                        textSelectedBook = "";
                    }

                    AppConstants.launchPath = textSelectedBook;
                    if (isKeaCourse) {
                        // Launch data must be stored and contain "code":200; course and non-course
                        // SCORM keep separate launch data.
                        if (!PersistenceManager.getScormLaunchDataKea().equals("") && PersistenceManager.getScormLaunchDataKea().contains("\"code\":200")) {
                            Intent intent = new Intent(mActivity.getApplicationContext(), ScormLaunchDataActivity.class);
                            intent.putExtra("IsLandscapeOnly", true);
                            intent.putExtra("IsGame", true);
                            intent.putExtra("bookId", BD.bookID);
                            intent.putExtra("product_path", AppConstants.ProductLocation + BD.bookID + File.separator);
                            intent.putExtra("isKeaCourse", isKeaCourse);
                            intent.putExtra("productId", BD.bookID);
                            intent.putExtra("indexHash", indexHash);
                            intent.putExtra("path", AppConstants.ProductLocation + BD.bookID + File.separator + "indexmb.html");
                            intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                loadActivityForResult(intent, flag);
                            } else {
                                loadActivity(intent, flag);
                            }
                            dbHelper.updateDate(BD);

                        } else {
                            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_scorm_type_data),
                                    null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                        }
                    } else {
                        if (!PersistenceManager.getScormLaunchData().equals("") && PersistenceManager.getScormLaunchData().contains("\"code\":200")) {
                            Intent intent = new Intent(mActivity.getApplicationContext(), ScormLaunchDataActivity.class);
                            intent.putExtra("IsLandscapeOnly", true);
                            intent.putExtra("IsGame", true);
                            intent.putExtra("bookId", BD.bookID);
                            intent.putExtra("product_path", BD.productLocalPath);
                            intent.putExtra("isKeaCourse", isKeaCourse);
                            intent.putExtra("productId", BD.bookID);
                            intent.putExtra("indexHash", indexHash);
                            intent.putExtra("path", BD.productLocalPath + "indexmb.html");
                            intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                loadActivityForResult(intent, flag);
                            } else {
                                loadActivity(intent, flag);
                            }
                            dbHelper.updateDate(BD);

                        } else {
                            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_scorm_type_data),
                                    null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bookType.equalsIgnoreCase("'simulation'".replace("\'", ""))) {
                // A failed launch in this branch falls through to the type checks below.
                try {
                    // Only one launch happens while simulationLaunched is true; this method sets
                    // it and does not clear it.
                    if (!AppUtil.getAppUtilInstance(mActivity).simulationLaunched) {
                        AppUtil.getAppUtilInstance(mActivity).simulationLaunched = true;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isKeaCourse) {
                                    if (PersistenceManager.getLoginDetails("userName") != null) {
                                        initiatingTINCANForProduct(BD);
                                    }
                                }else {
                                    nativeReaderTinCanHandler.initializeAttempt();
                                }
                            }
                        });
                        String localProduct = BD.productLocalPath + "index.html";
                        File f2 = new File(localProduct);
                        localProduct = BD.productLocalPath + "index.htm";
                        File f3 = new File(localProduct);
                        String textSelectedBook = "";
                        // When no index is found at the top level, the path falls back to
                        // <path><bookID>/ without checking that those files exist.
                        if (f2.exists() || f3.exists()) {
                            if (!f3.exists()) {
                                textSelectedBook = "file:///" + BD.productLocalPath + "index.html";
                            } else {
                                textSelectedBook = "file:///" + BD.productLocalPath + "index.htm";
                            }
                        } else {
                            if (f3.exists()) {
                                textSelectedBook = "file:///" + BD.productLocalPath + BD.bookID + "/index.htm";
                            } else {
                                textSelectedBook = "file:///" + BD.productLocalPath + BD.bookID + "/index.html";
                            }
                        }

                        AppConstants.launchPath = textSelectedBook;
                        Intent intent = new Intent(mActivity.getApplicationContext(), ProductLaunchActivity.class);
                        intent.putExtra("IsLandscapeOnly", true);
                        intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                        intent.putExtra("isKeaCourse", isKeaCourse);
                        intent.putExtra("productId", BD.bookID);
                        intent.putExtra("indexHash", indexHash);
                        if (PersistenceManager.getLoginDetails("userName") != null) {
                            loadActivityForResult(intent, flag);
                        } else {
                            loadActivity(intent, flag);
                        }
                        dbHelper.updateDate(BD);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bookType.equalsIgnoreCase("'course'".replace("\'", ""))) {
                String textSelectedBook = "";
                try {
                    if (!AppUtil.getAppUtilInstance(mActivity).simulationLaunched) {
                        AppUtil.getAppUtilInstance(mActivity).simulationLaunched = true;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isKeaCourse) {
                                    if (PersistenceManager.getLoginDetails("userName") != null) {
                                        initiatingTINCANForProduct(BD);
                                    }
                                }else {
                                    nativeReaderTinCanHandler.initializeAttempt();
                                }
                            }
                        });
                        String localProduct = BD.productLocalPath + "index.html";
                        File f2 = new File(localProduct);
                        localProduct = BD.productLocalPath + "index.htm";
                        File f3 = new File(localProduct);

                        // Both branches choose the same way: index.htm when it exists, otherwise
                        // index.html, with no <bookID> subfolder fallback.
                        if (!f2.exists() && !f3.exists()) {
                            if (f3.exists()) {
                                textSelectedBook = "file:///" + BD.productLocalPath + "index.htm";
                            } else {
                                textSelectedBook = "file:///" + BD.productLocalPath + "index.html";
                            }
                        } else {
                            if (f3.exists()) {
                                textSelectedBook = "file:///" + BD.productLocalPath + "index.htm";
                            } else {
                                textSelectedBook = "file:///" + BD.productLocalPath + "index.html";
                            }
                        }

                        AppConstants.launchPath = textSelectedBook;
                        Intent intent = new Intent(mActivity.getApplicationContext(), ProductLaunchActivity.class);
                        intent.putExtra("IsLandscapeOnly", true);
                        intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                        if (PersistenceManager.getLoginDetails("userName") != null) {
                            loadActivityForResult(intent, flag);
                        } else {
                            loadActivity(intent, flag);
                        }
                        dbHelper.updateDate(BD);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("'EXT_RESOURCE'".contains(bookType)) {
                // "'EXT_RESOURCE'".contains(bookType) is a substring test, so any type contained
                // in that quoted text matches, including an empty type.
                WebConstant constant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                if (!AppUtil.isInternetAvailableOnDevice()) {
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString(R.string.alert_check_network), null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the external resource URL with the token and product id through a
                    // browser chooser.
                    intent.setData(Uri.parse(constant.EXT_RESOURCE_LAUNCH_PATH + "?token=" + PersistenceManager.getLoginDetails("token") + "&productid=" + BD.bookID));
                    intent.putExtra("isKeaCourse", isKeaCourse);
                    intent.putExtra("productId", BD.bookID);
                    intent.putExtra("indexHash", indexHash);
                    mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.SELECT_BROWSER)), getBundleAnimation(mActivity, flag));
                }
            } else if (bookType.equalsIgnoreCase("'epub'".replace("\'", ""))) {
                // Only course ePubs open here, with a slash appended to the local path and
                // Object_ID -1; non-course ePubs only get the date update.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                if (isKeaCourse) {
                    Intent intent = new Intent(mActivity, ReaderLaunchActivity.class);
                    intent.putExtra("BookPath", BD.productLocalPath + "/");
                    if (BD.mbProductID != null) {
                        if (BD.mbProductID.equalsIgnoreCase("0") || BD.mbProductID.equalsIgnoreCase("null") || (BD.mbProductID.equalsIgnoreCase(""))) {
                            intent.putExtra("mbProductID", BD.bookID);
                        } else {
                            intent.putExtra("mbProductID", BD.mbProductID);
                        }
                    } else {
                        intent.putExtra("mbProductID", BD.bookID);
                    }
                    intent.putExtra("BookID", BD.bookID);
                    intent.putExtra("EncryptionKey", decryptionKEY);
                    intent.putExtra("Object_ID", -1);
                    intent.putExtra("ReaderThemeID", "" + BD.readerThemeId);
                    intent.putExtra("isKeaCourse", isKeaCourse);
                    intent.putExtra("productId", BD.bookID);
                    intent.putExtra("indexHash", indexHash);
                    intent.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
                    System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);
                    AppConstants.bookDataLaunched = BD;
                    loadActivityForResult(intent, flag);
                    dbHelper.updateDate(BD);
                } else {
                    dbHelper.updateDate(BD);
                }
            } else if (bookType.equalsIgnoreCase("'pdf'".replace("\'", ""))) {

                if (AppUtil.isChromebookEnvironment()) {
                    Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                // Office and PDF files are shared through the app's FileProvider authority,
                // <package>.provider, with read permission granted so an external viewer can open
                // them.
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                String filePath = "";
                if (isKeaCourse) {
                    // Course PDFs use the artifact's own extension; other PDFs are expected at
                    // <productLocalPath><bookID>.pdf.
                    filePath = AppConstants.ProductLocation + BD.bookID + File.separator + BD.bookID + "." + getExtensionForArtifact
                            (AppConstants.ProductLocation + BD.bookID + File.separator);
                } else {
                    filePath = BD.productLocalPath + BD.bookID + ".pdf";
                }
                File file = new File(filePath);
                intent.setDataAndType(FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file), "application/pdf");

                try {
                    loadActivityForPPtDoc(intent, flag);
                    dbHelper.updateDate(BD);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString(R.string.install), null,
                            null, null, null, null,
                            mActivity.getString(R.string.text_ok), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dbHelper.updateDate(BD);
            } else if (bookType.equalsIgnoreCase("ppt") || bookType.equalsIgnoreCase("pptx")) {

                if (AppUtil.isChromebookEnvironment()) {
                    Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
                    return;
                }
                String filePath;

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                if (isKeaCourse) {
                    filePath = AppConstants.ProductLocation + BD.bookID + File.separator + BD.bookID + "." + getExtensionForArtifact
                            (AppConstants.ProductLocation + BD.bookID + File.separator);
                } else {
                    String extension = getExtension(BD);
                    filePath = BD.productLocalPath + BD.bookID + "." + extension;
                }
                File file = new File(filePath);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file), "application/vnd.ms-powerpoint");
                try {
                    loadActivityForPPtDoc(intent, flag);
                    dbHelper.updateDate(BD);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString(R.string.install), null,
                            null, null, null, null,
                            mActivity.getString(R.string.text_ok), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (bookType.equalsIgnoreCase("word") || bookType.equalsIgnoreCase("docx") || bookType.equalsIgnoreCase("doc")) {
                if (AppUtil.isChromebookEnvironment()) {
                    Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                String filePath;
                if (isKeaCourse) {
                    filePath = AppConstants.ProductLocation + BD.bookID + File.separator + BD.bookID + "." + getExtensionForArtifact
                            (AppConstants.ProductLocation + BD.bookID + File.separator);
                } else {
                    String extension = getExtension(BD);
                    filePath = BD.productLocalPath + BD.bookID + "." + extension;
                }
                File file = new File(filePath);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file), "application/msword");
                try {
                    loadActivityForPPtDoc(intent, flag);
                    dbHelper.updateDate(BD);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString(R.string.install), null,
                            null, null, null, null,
                            mActivity.getString(R.string.text_ok), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (bookType.equalsIgnoreCase("excel") || bookType.equalsIgnoreCase("xls") || bookType.equalsIgnoreCase("xlsx")) {
                if (AppUtil.isChromebookEnvironment()) {
                    Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                String filePath;
                if (isKeaCourse) {
                    filePath = AppConstants.ProductLocation + BD.bookID + File.separator + BD.bookID + "." + getExtensionForArtifact
                            (AppConstants.ProductLocation + BD.bookID + File.separator);
                } else {
                    String extension = getExtension(BD);
                    filePath = BD.productLocalPath + BD.bookID + "." + extension;
                }
                File file = new File(filePath);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file), "application/vnd.ms-excel");
                try {
                    loadActivityForPPtDoc(intent, flag);
                    dbHelper.updateDate(BD);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString(R.string.install), null,
                            null, null, null, null,
                            mActivity.getString(R.string.text_ok), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (BD.metaData.startsWith("readerseparated")) {
                // For readerseparated metadata the classic reader URL is built into a local
                // variable, while launchPath is set to productLocalPath and no activity is started
                // here.
                String textSelectedBook = "";
                if (PersistenceManager.getLoginDetails("userName") != null) {
                    WebConstant constant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                    try {
                        textSelectedBook = "file:///" + AppConstants.BOOK_SHELF_DATA_PATH + "classicreader/index.html?userName=" + PersistenceManager.getLoginDetails("userName") + "&url=" + constant.URL_ACTIVATE_PRODUCT + "&productType=eBook&tenant=" + PersistenceManager.getLoginDetails("tenantName") + "&productID=" + BD.bookID + "&productTitle=" + BD.bookName + "&isNative=true" + "&deviceName=" + AppUtil.getDeviceName() + "&OsVersion=" + AppUtil.getOSVersion() + "&appVersion=" + AppUtil.getAppVersionCode();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    textSelectedBook = "file:///" + AppConstants.BOOK_SHELF_DATA_PATH + "classicreader/index.html?userName=&tenant=&url=&productType=&productID=&productTitle=";
                }
                AppConstants.launchPath = BD.productLocalPath;
            } else {
                // Default case: the HTML reader page under BOOK_SHELF_DATA_PATH opens in
                // ProductLaunchActivity.
                if (PersistenceManager.getLoginDetails("userName") != null) {
                    WebConstant constant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                    TenantSettingsManager settingsManager = TenantSettingsManager.getInstance();
                    try {
                        // Reader settings, including the decryption key, travel as query
                        // parameters of the local reader page URL. Values other than the user
                        // name are joined without encoding.
                        AppConstants.launchPath = "file:///" + AppConstants.BOOK_SHELF_DATA_PATH + "reader/index.html?isNative=true&userName=" + Uri.encode(PersistenceManager.getLoginDetails("userName")) + "&url=" + constant.URL_ACTIVATE_PRODUCT + "&productID=" + BD.bookID + "&productType=" + BD.productType + "&productTitle=" + BD.bookName + "&tenant=" + PersistenceManager.getLoginDetails("tenantName") + "&id=" + BD.bookID + "&domain=" + constant.getBASE_URL() + "&protocol=normal" + "&isTinCanEnable=" + settingsManager.isTinCanEnable()
                                + "&isMReadOfflineEnable=" + settingsManager.isMReadOfflineEnable() + "&key=" + decryptionKEY + "&deviceName=" + AppUtil.getDeviceName() + "&OsVersion=" + AppUtil.getOSVersion() + "&appVersion=" + AppUtil.getAppVersionCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a login only the id and key are filled in; the other parameters stay
                    // empty.
                    AppConstants.launchPath = "file:///" + AppConstants.BOOK_SHELF_DATA_PATH + "reader/index.html?id=" + BD.bookID + "&isNative=true&userName=&url=&productID=&productType=&productTitle=&tenant=&domain=&protocol=normal&key=" + decryptionKEY;
                }

                Intent intent = new Intent(mActivity, ProductLaunchActivity.class);
                intent.putExtra("IsLandscapeOnly", false);
                intent.putExtra("isbook", true);
                intent.putExtra("bookid", BD.bookID);
                intent.putExtra("isKeaCourse", isKeaCourse);
                intent.putExtra("productId", BD.bookID);
                intent.putExtra("indexHash", indexHash);
                // The book id doubles as the request code, so it must parse as an int; the course
                // screen passes -1.
                if (fragment instanceof LibraryFragment
                        && !CourseTocActivity.activityOpen) {
                    ((LibraryFragment) fragment).startActivityForResult(intent, Integer.parseInt(BD.bookID), getBundleAnimation(mActivity, flag));

                }else if (fragment instanceof ExploreFragment
                        && !CourseTocActivity.activityOpen) {
                    ((ExploreFragment) fragment).startActivityForResult(intent, Integer.parseInt(BD.bookID), getBundleAnimation(mActivity, flag));
                } else if (CourseTocActivity.activityOpen &&
                        (mActivity instanceof CourseTocActivity)) {
                    ((CourseTocActivity) mActivity).startActivityForResult(intent, -1, getBundleAnimation(mActivity, flag));
                }
                dbHelper.updateDate(BD);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the extension of the first entry listed in productLocalPath, so 123.mp4 gives mp4. A
     * name without a dot is returned whole, and the listing order is not defined, so the folder
     * should hold one file.
     */
    public String getExtension(BookData bookData) {
        File f = new File(bookData.productLocalPath);
        String res = f.list()[0];
        String[] extension = res.split("\\.");
        return extension[extension.length - 1];
    }

    /**
     * Loads the tracking HTML page for the product type in a new MagicBoxWebView and records
     * startTime. It returns at once when isTinCanEnable reports true.
     */
    private void initiatingTINCANForProduct(BookData bookData) {
        mActivity = AppUtil.getTopActivity();
        if (TenantManager.getInstance().isTinCanEnable()) {
            return;
        }
        webview = new MagicBoxWebView(mActivity, null);
        // The product type is stored as the view's tag, and updateTimeTakenOnProduct sends it back
        // with the elapsed time.
        webview.setTag(bookData.productType);
        JavaScriptInterface1 jsInterFaceTinCan = new JavaScriptInterface1();
        webview.addJavascriptInterface(jsInterFaceTinCan, "JS_INTERFACE");
        startTime = System.currentTimeMillis();
        String type = (String) webview.getTag();
        String urlToBeLoaded = null;
        System.out.println("-----TINCAN statement-------- type: " + type);
        try {
            // A NameNotFoundException leaves the URL null, and loadUrl is still called with it.
            urlToBeLoaded = AppUtil.getTinCanHTMLURL(type, bookData.bookID, bookData.bookName, AppUtil.wifiIpAddress(mActivity));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        webview.loadUrl(urlToBeLoaded);
    }

    /**
     * Reports the time spent to the tracking page, then drops the page. It returns at once when
     * isTinCanEnable reports true, the same check initiatingTINCANForProduct makes.
     */
    public void updateTimeTakenOnProduct(boolean needTerminate) {

        if (TenantManager.getInstance().isTinCanEnable()) {
            return;
        }

        long endTime = System.currentTimeMillis();
        // Whole seconds since startTime; 7800 ms gives 7, which passes the more-than-4-seconds
        // test below, while 4900 ms gives 4 and is not reported.
        int totalTimeSpentinSecond = (int) ((endTime - startTime) / 1000);

        if (needTerminate == true) {
            if (nativeReaderTinCanHandler != null)
                nativeReaderTinCanHandler.terminateAttempt();
        }

        try {
            // A null webview throws here into the catch, and the method still clears the field
            // afterwards.
            if (totalTimeSpentinSecond > 4 && webview.getTag() != null) {
                Object type = webview.getTag();
                System.out.println("-----TINCAN statement-------- type: " + type + ", start time :" + startTime);
                // The seconds and the type are quoted into a JavaScript call run on the page.
                webview.loadUrl("javascript:AnalyticsManager.setProductTimeSpentData('" + totalTimeSpentinSecond + "'" + ", '" + type + "')");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        webview = null;
    }

    /**
     * Showing loading dialog
     */
    public void showProgress() {
        mActivity = AppUtil.getTopActivity();
        // isObjectEmpty guards against stacking a second loader on top of one already showing.
        if (AppUtil.isObjectEmpty(dialog)) {
            dialog = new LoaderAnimation(mActivity, "");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Hiding loading dialog
     */
    public void hideProgress() {
        // Must follow showProgress; with no dialog, dismiss is called on null and throws.
        dialog.dismiss();
        dialog = null;
    }

    /**
     * Shows the loading dialog for the requests that need it
     */
    @Override
    public void onServiceBegin(int requestCode) {
        // Only request codes 4 and 58 show the loader.
        switch (requestCode) {
            case 4:
            case 58:
                showProgress();
                break;
        }
    }

    @Override
    public void onServiceError(String message, int requestCode, int errorCode) {
        this.mActivity = AppUtil.getTopActivity();
        if (requestCode == 4) {
            hideProgress();
        }
        // Metadata errors (13) stay silent while the course screen is open. Every other error
        // shows the 503 message over the top activity.
        if (requestCode == 13 && CourseTocActivity.activityOpen) {
            return;
        }
        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), AppUtil.getErrorMessage(503),
                null, null, null, null, null,
                mActivity.getString(R.string.text_ok), false);
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int requestCode) {
        // Dispatches by request code; codes not listed, such as 26, are ignored.
        if (requestCode == 13) {
            parseProductMetaDataUpdateResponse((ProductCatalogueResponse) response);
        } else if (requestCode == 46) {
            parseExploreProductMetaDataUpdateResponse((LibrarySearchProductResponse) response);
        } else if (requestCode == 21) {
            parseGetUserProviderInfoResponse((GetUserProviderInfoResponse) response);
        } else if (requestCode == 4) {
            validateValidateTokenResponse((ValidateTokenResponse) response);
            hideProgress();
        } else if (requestCode == 12) {
            validateAssessmentHotspotDownloadResponse((AssessmentHotspotDownloadResponse) response);
        } else if (requestCode == 50) {
            validateAssessmentHotspotDownloadQuestionResponse((AssessmentHotspotDownloadResponse) response);
        }
    }

    @Override
    public void onValidationError(ValidationError[] errors, int requestCode) {
    }

    /**
     * For each product in the reply, stamps the current time as downloadedTimeStamp on matching
     * dictionary entries, then updates the row and its metadata on two separate threads.
     */
    public void parseProductMetaDataUpdateResponse(ProductCatalogueResponse response) {
        mActivity = AppUtil.getTopActivity();
        for (int i = 0; i < response.productDetail.size(); i++) {
            final BookData obj = HomePresenter.getBookDataFromResponse(response, i);
            if (!AppUtil.isObjectEmpty(obj)) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            obj.downloadedTimeStamp = String.valueOf(System.currentTimeMillis());
                            if (AppConstants.bookDataDictionary.containsKey(obj.bookID)) {
                                AppConstants.bookDataDictionary.get(obj.bookID).downloadedTimeStamp = obj.downloadedTimeStamp;
                            }
                            if (AppConstants.exploreSearchDataDictionary.containsKey(obj.bookID)) {
                                AppConstants.exploreSearchDataDictionary.get(obj.bookID).downloadedTimeStamp = obj.downloadedTimeStamp;
                            }
                            DBConstants.dbHelper.updateProduct(obj, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                new Thread() {
                    @Override
                    public void run() {
                        SqliteHandler.getInstance(mActivity).updateProductMetaData(obj);
                    }
                }.start();
            }
        }
    }

    public void parseExploreProductMetaDataUpdateResponse(LibrarySearchProductResponse response) {
        mActivity = AppUtil.getTopActivity();
        for (int i = 0; i < response.productDetail.size(); i++) {
            // Each product is saved on two separate threads, with no download timestamp.
            final BookData obj = HomePresenter.getLibrarySearchDataFromResponse(response, i);
            if (!AppUtil.isObjectEmpty(obj)) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            DBConstants.dbHelper.updateProduct(obj, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                new Thread() {
                    @Override
                    public void run() {
                        SqliteHandler.getInstance(mActivity).updateProductMetaData(obj);
                    }
                }.start();
            }
        }
    }

    /**
     * A 200 reply opens PSSXActivity for PSSX tools or for tools with a provider user name. An
     * empty provider user name opens the external resource URL in a browser instead. Other codes
     * show the mapped error message.
     */
    public void parseGetUserProviderInfoResponse(GetUserProviderInfoResponse response) {
        mActivity = AppUtil.getTopActivity();
        if (!AppUtil.isObjectEmpty(response)) {
            if (response.externalToolValueServiceRes.code == 200) {
                // PSSX is checked first, so a PSSX tool opens the activity even without a provider
                // user name.
                if (response.externalToolValueServiceRes.thirdPartyUserInfoVO.toolType.equals("PSSX")) {
                    Intent intent = new Intent(mActivity, PSSXActivity.class);
                    intent.putExtra("bookID", getUserProviderInfoRequest.bookID);
                    intent.putExtra("providerUserName", response.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserName);
                    intent.putExtra("providerUserPassword", response.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserPassword);
                    intent.putExtra("toolId", getUserProviderInfoRequest.toolID);
                    intent.putExtra("toolType", response.externalToolValueServiceRes.thirdPartyUserInfoVO.toolType);
                    intent.putExtra("toolName", response.externalToolValueServiceRes.thirdPartyUserInfoVO.toolName);
                    mActivity.startActivity(intent);
                } else if (response.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserName.equals("")) {
                    // Offline, the network alert is shown and the external resource is not opened.
                    WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                    if (!AppUtil.isInternetAvailableOnDevice()) {
                        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString(R.string.alert_check_network),
                                null, null, null, null, null,
                                mActivity.getString(R.string.text_ok), false);
                        return;
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(webConstant.EXT_RESOURCE_LAUNCH_PATH + "?token=" + PersistenceManager.getLoginDetails("token") + "&productid=" + getUserProviderInfoRequest.bookID));
                        mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.SELECT_BROWSER)));
                    }
                } else {
                    Intent intent = new Intent(mActivity, PSSXActivity.class);
                    intent.putExtra("bookID", getUserProviderInfoRequest.bookID);
                    intent.putExtra("providerUserName", response.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserName);
                    intent.putExtra("providerUserPassword", response.externalToolValueServiceRes.thirdPartyUserInfoVO.providerUserPassword);
                    intent.putExtra("toolId", getUserProviderInfoRequest.toolID);
                    intent.putExtra("toolType", response.externalToolValueServiceRes.thirdPartyUserInfoVO.toolType);
                    intent.putExtra("toolName", response.externalToolValueServiceRes.thirdPartyUserInfoVO.toolName);
                    mActivity.startActivity(intent);
                }
            } else {
                // 304 and 503 get their own messages; any other code is passed to getErrorMessage
                // as it stands.
                if (response.externalToolValueServiceRes.code == 304) {
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), AppUtil.getErrorMessage(304),
                            null, null, null, null, null,
                            mActivity.getString(R.string.text_ok), false);
                } else if (response.externalToolValueServiceRes.code == 503) {
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), AppUtil.getErrorMessage(503),
                            null, null, null, null, null,
                            mActivity.getString(R.string.text_ok), false);
                } else {
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), AppUtil.getErrorMessage(response.externalToolValueServiceRes.code),
                            null, null, null, null, null,
                            mActivity.getString(R.string.text_ok), false);
                }
            }
        }
    }

    /**
     * Same rule as getExtension, applied to a folder path passed in: the extension of the first
     * listed file.
     */
    public String getExtensionForArtifact(String productLocalPath) {
        File f = new File(productLocalPath);
        String res = f.list()[0];
        String[] extension = res.split("\\.");
        return extension[extension.length - 1];
    }

    /**
     * Provide Bundle animation when switching from first to second screen and vice versa.
     *
     * @param context, movement
     * @return Bundle
     */
    public Bundle getBundleAnimation(Activity context, String movement) {
        // Returns null for any movement other than forward or backward, including an empty string,
        // so the launch uses the default animation. A null movement throws and also returns null.
        Bundle animationBundle = null;
        try {
            if (movement.equalsIgnoreCase(AppConstants.MOVING_FORWARD)) {
                animationBundle = ActivityOptions.makeCustomAnimation(context, R.anim.slideinleft, R.anim.slideoutright).toBundle();
            } else if (movement.equalsIgnoreCase(AppConstants.MOVING_BACKWARD)) {
                animationBundle = ActivityOptions.makeCustomAnimation(context, R.anim.slideinright, R.anim.slideoutleft).toBundle();
            }
            return animationBundle;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showProductLaunchingMask() {
    }

    private void hideProductLaunchingMask() {
    }
}
