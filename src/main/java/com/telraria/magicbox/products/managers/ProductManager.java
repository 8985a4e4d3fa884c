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

public class ProductManager implements ResponseCodes, WebServiceListener {

    /**
     * One worker thread, so unzip jobs run one at a time in submission order.
     */
    public ThreadPoolExecutor unzipThreadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);

    public ThemeDownloadExecutor downloadExecutor;


    // Key for the book ID.
    public static final String BOOK_ID = "bookid";

    // Key for the isbook flag.
    public static final String IS_BOOK = "isbook";

    public static long startTime;
    public static WebView webview;

    private Activity mActivity;
    private SqliteHandler dbHelper;
    private AppUtil appUtil;
    private GetUserProviderInfoRequest getUserProviderInfoRequest;
    public static Fragment fragment;
    private String productBookId;

    private Handler launchDecryptedProductHandler;
    public Handler unzipAndOpenEbookHandler;

    public Handler unzipFailedHandler;
    public NativeReaderTinCanHandler nativeReaderTinCanHandler;
    private FileDecryptionManager decryptionManager;

    private File encryptedContentInput;
    private File decryptedContentInput;
    private boolean isOPSFolder;
    private EPubExtractor extractor;
    /**
     * Up to 10 tasks run at once here, separate from the single unzip thread.
     */
    private ExecutorService threadPoolExecutor = Executors.newFixedThreadPool(10);
    private String decryptionKEY = "";

    private LoaderAnimation dialog = null;
    private AppConstants appConstants;

    public ProductManager() {
    }

    public ProductManager(Fragment fragment, SqliteHandler dbSqliteHandler, AppUtil util,
                          ReadOfflineDatabaseHandler dbHelper) {

        // fragment is static, so each construction replaces it for every ProductManager instance,
        // and the progress-bar routing below uses whichever was set last.
        this.fragment = fragment;

        // A null fragment throws here and the manager falls back to HomeActivity.homeActivity as
        // its activity.
        try {
            this.mActivity = fragment.getActivity();
        } catch (Exception e) {
            e.printStackTrace();
            this.mActivity = HomeActivity.homeActivity;
        }
        this.dbHelper = dbSqliteHandler;
        this.appUtil = util;

        // A no-argument Handler binds to the Looper of the constructing thread, so this
        // constructor must run on a thread that has one (normally the main thread); messages are
        // then handled there.
        unzipAndOpenEbookHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                String bookID = bundle.getString("bookID");
                boolean isKeaCourse = bundle.getBoolean("isKeaCourse");
                BookData BD = AppConstants.bookDataDictionary.get(bookID);
                // The product opens only while the app is in the foreground; otherwise the message
                // is dropped and nothing opens later.
                if(AppConstants.isAppInForeGround)
                    openProduct(BD,isKeaCourse,null,"");
            }
        };

        unzipFailedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                String bookID = bundle.getString("bookID");

                // An empty bookID is a different signal: the bundle then carries the BookData
                // under "BD" and only the reader theme download is checked, with no cleanup or
                // alert.
                if(bookID.equals("")){
                    BookData BD = (BookData) bundle.getSerializable("BD");
                    checkReaderThemeDownload(BD);
                }
                else{
                    System.out.println("Unzip failed for product ID : "+bookID);
                    ProductDescriptionActivity.isExtractingText = false;

                    if(AppConstants.isAppInForeGround){
                        AppLogs.e("unzip","unzip failed");

                        BookData BD = AppConstants.bookDataDictionary.get(bookID);

                        AppConstants.bookIDGridItemDisable.remove(BD.bookID);

                        // Delete the partially extracted content folder.
                        if(BD.productLocalPath!=null){
                            // Strips ".zip" to get the extracted folder, e.g. "/x/book.zip"
                            // becomes "/x/book"; replace removes every ".zip" occurrence in the
                            // path, not just the suffix.
                            AppUtil.deleteFile(BD.productLocalPath.replace(".zip", ""));
                        }

                        archiveCorruptedContent(BD.bookID);

                        // The top activity is read again because the screen may have changed since
                        // this manager was built; the refresh and the alert go to that screen.
                        mActivity = AppUtil.getTopActivity();
                        if(mActivity instanceof HomeActivity){
                            ((HomeActivity) mActivity).refreshAdapter();
                        }
                        else if(mActivity instanceof CourseTocActivity){
                            CourseTocActivity.courseTocAdapter.refreshPositionForArtifact(AppConstants.tocLevelDictionary.get(BD.bookID), true);
                            CourseTocActivity.courseTocAdapter.refreshPositionForMenuPage(AppConstants.tocLevelDictionary.get(BD.bookID), true);
                        }

                        // Login type 2 gets the student wording; any other type gets the teacher
                        // wording.
                        if(MagicBoxApp.loginDetails.getLoginType() == 2){
                            try {
                                String alertMessage;
                                if(mActivity instanceof CourseTocActivity){
                                    // "***" in the string is replaced with the book name, and only
                                    // the course TOC screen uses the named variant.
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

        nativeReaderTinCanHandler = new NativeReaderTinCanHandler(mActivity);
    }

    /**
     * Available means a local path is recorded; whether the files exist on disk is not checked.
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

        String path;
        if (deleteZipFlag) {

            // Takes the parent folder of the local path and appends ".zip", e.g.
            // "/data/books/123/index.html" gives "/data/books/123.zip".
            path = BD.productLocalPath.substring(0, BD.productLocalPath.lastIndexOf("/")) + ".zip";
            AppUtil.deleteFile(path);
        } else {

            path = BD.productLocalPath.substring(0, BD.productLocalPath.lastIndexOf("/")) + ".zip";
            AppUtil.deleteFile(path);
        }


    }

    /**
     * May be called off the UI thread; the alert is posted with runOnUiThread. The foreground
     * check guards only the grid re-enable and folder delete; archiving, tracking removal and the
     * alert always happen.
     */
    public void deleteContentOnDownloadFailError(final BookData BD, boolean shouldArchive) {
        mActivity = AppUtil.getTopActivity();
        if (AppConstants.isAppInForeGround) {
            AppConstants.bookIDGridItemDisable.remove(BD.bookID);

            // Delete the extracted content folder.
            AppUtil.deleteFile(BD.productLocalPath.replace(".zip", ""));

        }

        // With shouldArchive the book joins AppConstants.archiveBooks, but it is archived right
        // away only when the course TOC is on top.
        if (shouldArchive) {
            AppConstants.archiveBooks.add(BD.bookID);
            if (mActivity instanceof CourseTocActivity) {
                ((CourseTocActivity) mActivity).archiveSelectedBooks(AppConstants.archiveBooks, false);
            }
        } else {
            archiveCorruptedContent(BD.bookID);
        }

        // Removes the book from both download tracking maps so it is no longer treated as
        // downloading.
        AppConstants.productDownloads.remove(BD.bookID);
        AppConstants.connectionPool.remove(BD.bookID);

        if (mActivity instanceof HomeActivity) {
            ((HomeActivity) mActivity).refreshAdapter();
        } else if (mActivity instanceof CourseTocActivity) {
            CourseTocActivity.courseTocAdapter.refreshPositionForArtifact(AppConstants.tocLevelDictionary.get(BD.bookID), true);
            CourseTocActivity.courseTocAdapter.refreshPositionForMenuPage(AppConstants.tocLevelDictionary.get(BD.bookID), true);
        }
        if (MagicBoxApp.loginDetails.getLoginType() == 2) {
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
     * When a description or course TOC screen is open, the progress is shown there; with a
     * description screen open the list fragment is updated too so both stay in step.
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
     * Same routing as showProductDownloadProgressBar; any exception is caught so hiding a bar
     * never reaches the caller.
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

    public void onPssPssxClick(String productBookId) {
        mActivity = AppUtil.getTopActivity();
        SqliteHandler dbHandler = SqliteHandler.getInstance(mActivity);
        String toolID = dbHandler.getlaunchToolId(productBookId);
        // A tool ID that is null, empty or the literal text "null" counts as missing: an alert is
        // shown and no request is sent.
        if (toolID == null || toolID.equals("") || toolID.equals("null")) {
            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.toolIdMissing), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
            return;
        }
        getUserProviderInfoRequest = new GetUserProviderInfoRequest();
        getUserProviderInfoRequest.toolID = toolID;
        getUserProviderInfoRequest.bookID = productBookId;
        if (AppUtil.isInternetAvailableOnDevice())
            WebManager.getService(21, this).getData(getUserProviderInfoRequest);
        else
            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), true);
    }

    public void onLTIClick(String productBookId) {
        mActivity = AppUtil.getTopActivity();
        // Stored before the request because validateValidateTokenResponse reads it to find the
        // book once the token reply arrives.
        this.productBookId = productBookId;
        if (AppUtil.isInternetAvailableOnDevice())
            WebManager.getService(4, this).getData();
        else
            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
    }

    public void onLinkClick(String productName, String url) {
        mActivity = AppUtil.getTopActivity();
        if (AppUtil.isInternetAvailableOnDevice()) {
            // The URL is handed to whatever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mActivity.startActivity(intent);
        } else
            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network), null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
    }

    public void onFolderClick(String BD_Name, String BD_ID) {

        mActivity = AppUtil.getTopActivity();
        // FolderActivity reads the folder name under "title" and its ID under "bookID".
        Intent i = new Intent(mActivity, FolderActivity.class);
        i.putExtra("title", BD_Name);
        i.putExtra("bookID", BD_ID);
        mActivity.startActivity(i);
    }

    /**
     * Only a code of 200 opens the book's zipDownloadPath in an external viewer; an empty response
     * shows nothing, and any exception, such as a missing book, is only logged.
     */
    public void validateValidateTokenResponse(ValidateTokenResponse vtr) {
        try {
            mActivity = AppUtil.getTopActivity();
            if (!AppUtil.isObjectEmpty(vtr)) {
                if (AppUtil.isEqual(vtr.innerObjects.code, 200)) {
                    BookData bd = DBConstants.dbHelper.getBookData(productBookId);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bd.zipDownloadPath));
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
     * Only a non-empty response with code 200 stores hotspot data; anything else is ignored
     * without a message.
     */
    public void validateAssessmentHotspotDownloadResponse(AssessmentHotspotDownloadResponse assessmentHotspotDownloadResponse) {
        mActivity = AppUtil.getTopActivity();
        if (!AppUtil.isObjectEmpty(assessmentHotspotDownloadResponse)) {
            if (AppUtil.isEqual(assessmentHotspotDownloadResponse.innerObjects.code, 200)) {
                // The parsed response is turned back into JSON text because AssessmentJsonParser
                // takes a string.
                String responseString = new Gson().toJson(assessmentHotspotDownloadResponse);
                AssessmentJsonParser parser = new AssessmentJsonParser();
                ArrayList<AssessmentVO> assessmentVOList = parser.parseServerResponse(responseString);
                ReadOfflineDatabaseHandler.getInstance(mActivity).insertAssessmentsHotSpotInfo(assessmentVOList);
            }
        }
    }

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
     * Only a regular file is deleted; a directory or a missing path is left alone.
     */
    private void deleteZipFile(String path) {
        File zipFile = new File(path);
        if (zipFile.isFile()) {
            zipFile.delete();
        }
    }

}
