package com.telraria.magicbox.products.managers;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.model.AssessmentHotspotDownloadResponse;
import com.telraria.magicbox.authentication.model.LibrarySearchProductResponse;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.common.util.MagicBoxWebView;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.presenter.HomePresenter;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.activities.PSSXActivity;
import com.telraria.magicbox.library.model.GetUserProviderInfoRequest;
import com.telraria.magicbox.library.model.GetUserProviderInfoResponse;
import com.telraria.magicbox.reader.theme.NativeReaderTinCanHandler;
import java.io.File;

/**
 * This is a Controller class. It act as mediator between Model(Business Logic, Data) and View(UI)
 * for products in the application.
 */

public class ProductManager implements ResponseCodes, WebServiceListener {

    public static WebView webview;
    public static long startTime;
    private LoaderAnimation dialog = null;
    private SqliteHandler dbHelper;
    public NativeReaderTinCanHandler nativeReaderTinCanHandler;

    private Activity mActivity;
    private GetUserProviderInfoRequest getUserProviderInfoRequest;

    public String getExtension(BookData bookData) {
        File f = new File(bookData.productLocalPath);
        // Takes the first name the directory lists, with no guaranteed order, and returns the text
        // after its last dot: "book.epub" gives "epub", "a.tar.gz" gives "gz", and a name with no
        // dot comes back whole. It throws if productLocalPath is not a directory or is empty.
        String res = f.list()[0];
        String[] extension = res.split("\\.");
        return extension[extension.length - 1];
    }

    private void initiatingTINCANForProduct(BookData bookData) {
        mActivity = AppUtil.getTopActivity();
        // Returns without creating the WebView when isTinCanEnable() is true, so the static
        // webview and startTime keep their earlier values.
        if (TenantManager.getInstance().isTinCanEnable()) {
            return;
        }
        webview = new MagicBoxWebView(mActivity, null);
        webview.setTag(bookData.productType);
        JavaScriptInterface1 jsInterFaceTinCan = new JavaScriptInterface1();
        webview.addJavascriptInterface(jsInterFaceTinCan, "JS_INTERFACE");
        // startTime is static and shared by every instance; updateTimeTakenOnProduct measures from
        // the last product set up here.
        startTime = System.currentTimeMillis();
        String type = (String) webview.getTag();
        String urlToBeLoaded = null;
        System.out.println("-----TINCAN statement-------- type: " + type);
        try {
            // If the package lookup fails, urlToBeLoaded stays null and that null is still passed
            // to loadUrl.
            urlToBeLoaded = AppUtil.getTinCanHTMLURL(type, bookData.bookID, bookData.bookName, AppUtil.wifiIpAddress(mActivity));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        webview.loadUrl(urlToBeLoaded);
    }

    public void updateTimeTakenOnProduct(boolean needTerminate) {

        // Uses the same early return as initiatingTINCANForProduct, so time is only reported when
        // a WebView was set up.
        if (TenantManager.getInstance().isTinCanEnable()) {
            return;
        }

        long endTime = System.currentTimeMillis();
        // Integer division drops partial seconds: 4999 ms gives 4. The int cast assumes the span
        // fits in an int.
        int totalTimeSpentinSecond = (int) ((endTime - startTime) / 1000);

        // Terminating the native reader attempt does not depend on the time check below.
        if (needTerminate == true) {
            if (nativeReaderTinCanHandler != null)
                nativeReaderTinCanHandler.terminateAttempt();
        }

        try {
            // Only spans of 5 seconds or more are sent. A null webview throws here and is
            // swallowed by the catch, so the reset below still runs.
            if (totalTimeSpentinSecond > 4 && webview.getTag() != null) {
                Object type = webview.getTag();
                System.out.println("-----TINCAN statement-------- type: " + type + ", start time :" + startTime);
                // The seconds and the type tag go to the page as quoted JavaScript string
                // arguments.
                webview.loadUrl("javascript:AnalyticsManager.setProductTimeSpentData('" + totalTimeSpentinSecond + "'" + ", '" + type + "')");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the static reference means each setup is reported at most once.
        webview = null;
    }

    /**
     * Showing loading dialog
     */
    public void showProgress() {
        mActivity = AppUtil.getTopActivity();
        // Creates a dialog only when none is held, so repeated calls do not stack dialogs.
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
        // The caller must have shown a dialog first. A second call without a showProgress in
        // between finds dialog null.
        dialog.dismiss();
        dialog = null;
    }


    /**
     * Shows the loading dialog for the requests that need it
     */
    @Override
    public void onServiceBegin(int requestCode) {
        switch (requestCode) {
            // Only requests 4 and 58 show the loading dialog.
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
        // Request 13 gives no alert while CourseTocActivity is open.
        if (requestCode == 13 && CourseTocActivity.activityOpen) {
            return;
        }
        // Always shows the 503 message, whatever errorCode holds.
        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), AppUtil.getErrorMessage(503),
                null, null, null, null, null,
                mActivity.getString(R.string.text_ok), false);
    }


    @Override
    public void onServiceSuccess(MasterResponse response, int requestCode) {
        // Each request code casts to its own response type, so a response of another type for that
        // code throws ClassCastException.
        if (requestCode == 13) {
            parseProductMetaDataUpdateResponse((ProductCatalogueResponse) response);
        } else if (requestCode == 46) {
            parseExploreProductMetaDataUpdateResponse((LibrarySearchProductResponse) response);
        } else if (requestCode == 21) {
            parseGetUserProviderInfoResponse((GetUserProviderInfoResponse) response);
        } else if (requestCode == 4) {
            validateValidateTokenResponse((ValidateTokenResponse) response);
            // Hidden after validation, so the dialog stays up while the token response is handled.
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

    public void parseProductMetaDataUpdateResponse(ProductCatalogueResponse response) {
        mActivity = AppUtil.getTopActivity();
        for (int i = 0; i < response.productDetail.size(); i++) {
            final BookData obj = HomePresenter.getBookDataFromResponse(response, i);
            if (!AppUtil.isObjectEmpty(obj)) {
                // The two threads for each product run with no order between them and are not
                // joined.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Millisecond timestamp, copied into any cached entries in both
                            // dictionaries so they match the row written below.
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

    public void parseGetUserProviderInfoResponse(GetUserProviderInfoResponse response) {
        mActivity = AppUtil.getTopActivity();
        // A null or empty response does nothing. bookID and toolID come from
        // getUserProviderInfoRequest, which must be non-null when a 200 response arrives.
        if (!AppUtil.isObjectEmpty(response)) {
            if (response.externalToolValueServiceRes.code == 200) {
                // A "PSSX" tool type opens PSSXActivity even when the provider user name is empty.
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
                    WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                    if (!AppUtil.isInternetAvailableOnDevice()) {
                        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString(R.string.alert_check_network),
                                null, null, null, null, null,
                                mActivity.getString(R.string.text_ok), false);
                        // Without a network, only the alert is shown and no browser is launched.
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
                // Every non-200 code shows an alert with the message for that code.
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
        // Stays null when movement matches neither constant, and the caller gets that null.
        Bundle bndlanimation = null;
        try {
            if (movement.equalsIgnoreCase(AppConstants.MOVING_FORWARD)) {
                bndlanimation = ActivityOptions.makeCustomAnimation(context, R.anim.slideinleft, R.anim.slideoutright).toBundle();
            } else if (movement.equalsIgnoreCase(AppConstants.MOVING_BACKWARD)) {
                bndlanimation = ActivityOptions.makeCustomAnimation(context, R.anim.slideinright, R.anim.slideoutleft).toBundle();
            }
            return bndlanimation;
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
