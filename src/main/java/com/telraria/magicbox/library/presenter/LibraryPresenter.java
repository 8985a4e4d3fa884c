/*
 * Turns a product catalogue response into local library records and thumbnails. Each product
 * becomes a BookData, and those with an http download path, an external-resource flag or the
 * kea_course type are kept in tempBookData, keyed by product id. The user's assigned ids are then
 * walked with a shared index. Ids not yet in AppConstants.bookDataDictionary get their grid
 * thumbnail fetched through Picasso, and a Target writes it to disk on a worker thread and posts
 * back to the main thread, where the product is inserted into the database. Ids already in the
 * dictionary are updated from the server data, while non-assigned products that have expired are
 * purged on a background thread. The applied library filters are also posted to the server through
 * Volley.
 */
package com.telraria.magicbox.library.presenter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.contract.LibraryContract;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LibraryPresenter implements LibraryContract.Presenter, WebServiceListener {
    /**
     * Static, so the view passed to the most recently constructed presenter is the one that every
     * instance and every callback uses.
     */
    public static LibraryContract.View view;
    /**
     * The index is reset on each catalogue response, and the calls to startThumbnailDownload for
     * that response continue from it.
     */
    private int thumbnailDownloadIndex = 0, numOfProductsAssigned;
    /**
     * Filled by parseProductCatalogueResponse, keyed by bookID, so a later product with the same
     * id replaces an earlier one; read by checkProductExpiryDate, startThumbnailDownload and
     * thumbnailDownloadedDoNext.
     */
    private Map<String, BookData> tempBookData = new HashMap<>();
    /**
     * Holds the thumbnail targets until Picasso reports on them, so they are not collected early.
     */
    private final Set<Target> pendingTargets = new HashSet<Target>();

    /**
     * This is the constructor Overloaded 1. It assign the object to the local
     * view object this view object will be implemented by the Activity
     *
     * @param view: LibraryContract.View
     */
    public LibraryPresenter(LibraryContract.View view) {
        this.view = view;
    }

    @Override
    public void callProductDownloadWebService() {
    }

    @Override
    public void onServiceBegin(int requestCode) {
        // Shown for any request code, but hidden again only in the code 9 success branch.
        view.showProgress();
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int requestCode) {
        // Only request code 9 is handled, and it is the only response cast to
        // ProductCatalogueResponse; other codes are ignored.
        switch (requestCode) {

            /**
             * It will get Data of all the product from a server Call on
             * Activity start and onRefresh
             *
             */
            case 9:
                view.hideProgress();
                ProductCatalogueResponse productCatalogueResponse = (ProductCatalogueResponse) response;
                // Order matters: parsing fills tempBookData, checkProductExpiryDate reads SYSDate
                // from it and resets the index, the count and the dictionary, and
                // startThumbnailDownload relies on those reset values.
                parseProductCatalogueResponse(productCatalogueResponse);
                checkProductExpiryDate();
                startThumbnailDownload();
                break;
        }
    }

    @Override
    public void onServiceError(String error, int requestCode, int statusCode) {
        view.showError(error);
    }

    @Override
    public void onValidationError(ValidationError[] errors, int requestCode) {

    }

    /**
     * This method is to parse server Response it store the downloadable product
     * inside tempBookData final object will e stored in database in
     * startThumbnailDownload method
     *
     * @param response : ProductCatalogueResponse
     */

    public void parseProductCatalogueResponse(ProductCatalogueResponse response) {

        AppLogs.e("called once");
        for (int i = 0; i < response.productDetail.size(); i++) {

            BookData bd = getBookDataFromResponse(response, i);

            boolean isExternalResourceProduct = AppUtil.isExternalResourceProduct(bd);
            if ((bd.zipDownloadPath != null && bd.zipDownloadPath.startsWith("http")) || isExternalResourceProduct) {

                tempBookData.put(bd.bookID, bd);
            }
            // kea_course products are kept whatever their download path, and putting the same id
            // twice leaves a single entry.
            if (bd.productType.equalsIgnoreCase("kea_course")) {

                tempBookData.put(bd.bookID, bd);
            }
        }

    }

    /**
     * Static, so it keeps no presenter state; it reads product i from the response plus tenant,
     * login and device values to build one BookData.
     */
    public static BookData getBookDataFromResponse(ProductCatalogueResponse response, int i) {
        BookData bd = new BookData();

        TenantManager tenantManager = TenantManager.getInstance();

        // The platform goes into the download URL as devicetype: "Android-phone" when the
        // portrait_only resource is true, otherwise "android".
        String platform = MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) ? "Android-phone" : "android";
        /**
         *  Here BookData is filled from the product at index i of the response
         *
         */

        bd.bookID = response.productDetail.get(i).productId;
        bd.courseID = response.productDetail.get(i).getCourseId();
        bd.productType = response.productDetail.get(i).productType;
        // Called while only bookID, courseID and productType are set, so AppUtil can only judge
        // from those fields here.
        boolean isExternalResourceProduct = AppUtil.isExternalResourceProduct(bd);
        bd.metaData = response.productDetail.get(i).renderMetadata;
        bd.bookName = response.productDetail.get(i).title;
        bd.contentAesKey = response.productDetail.get(i).contentAesKey;
        bd.isbn10 = response.productDetail.get(i).isbn10;
        bd.isbn13 = response.productDetail.get(i).isbn13;
        bd.readingLevel = response.productDetail.get(i).readingLevel;
        bd.gridThumbnailPath = response.productDetail.get(i).thumbnailImage.replaceAll("\\/", "/");
        bd.listThumbnailPath = response.productDetail.get(i).cartImage.replaceAll("\\/", "/");
        bd.authorName = response.productDetail.get(i).author;

        bd.contentVersion = response.productDetail.get(i).contentVersion;
        bd.totalContent = response.productDetail.get(i).totalContent;
        bd.SYSDate = response.productDetail.get(i).sysDate;
        bd.ThumbnailVersion = response.productDetail.get(i).thumbnailVersion;

        bd.SUBStartDate = response.productDetail.get(i).subStartDate;
        bd.SUBExpiryDate = response.productDetail.get(i).subExpiryDate;
        bd.UDID = AppUtil.getDeviceUUID();

        // An unset order of 0 becomes Integer.MAX_VALUE (2147483647), while 3 stays 3, so any sort
        // by ascending order puts unset products after ordered ones.
        bd.productOrder = (response.productDetail.get(i).productOrder == 0) ?
                Integer.MAX_VALUE : response.productDetail.get(i).productOrder;

        AppLogs.e("@@@ App ID :" + (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null ?
                PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : tenantManager.getAppID()));

        bd.zipDownloadPath = response.productDetail.get(i).downloadPath + "?productid=" + bd.bookID + "&devicetype=" + platform + "&uuid=" + AppUtil.getDeviceUUID() + "&tenant=" + PersistenceManager.getUserLoginDetails("tenantName") + "&appid=" + (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null ?
                PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : tenantManager.getAppID()) + "&version=1.1";
        bd.description = response.productDetail.get(i).description;
        bd.abc = response.productDetail.get(i).listTagName;
        bd.filterArray = response.productDetail.get(i).filterList;

        // The V2 theme id wins only when positive: V2 0 with legacy 5 gives 5, and V2 7 gives 7.
        if (response.productDetail.get(i).readerThemeIdV2 > 0) {
            bd.readerThemeId = response.productDetail.get(i).readerThemeIdV2;
        } else {
            bd.readerThemeId = response.productDetail.get(i).readerThemeId;
        }

        // The version follows the same rule as the theme id, so the V2 value is used only when it
        // is above zero.
        if (response.productDetail.get(i).readerThemeV2Version > 0) {
            bd.readerThemeVersion = response.productDetail.get(i).readerThemeV2Version;
        } else {
            bd.readerThemeVersion = response.productDetail.get(i).readerThemeVersion;
        }

        bd.launchToolId = response.productDetail.get(i).launchToolId;
        bd.launchToolType = response.productDetail.get(i).launchToolType;
        bd.theme = response.productDetail.get(i).theme;

        // A blank or whitespace-only version such as "  " becomes "no_version"; any other value is
        // kept as the server sent it.
        if (bd.contentVersion.trim().equals("")) {
            bd.contentVersion = "no_version";
        } else {
            bd.contentVersion = response.productDetail.get(i).contentVersion;
        }
        /*
         * Flags whether the product is available to teachers
         */
        bd.isAvlToTeachers = response.productDetail.get(i).isAvlToTeachers ? 1 : 0;

        // Stored as the string "true" or "false".
        bd.forceUpdate = Boolean.toString(response.productDetail.get(i).forceUpdate);

        if (isExternalResourceProduct) {
            bd.productLocalPath = "'EXT_RESOURCE'";
            bd.productLocalPath = bd.productLocalPath.replace("'", "");
            bd.isBookDownload = true;
            bd.setProductExtracted("TRUE");
        }
        return bd;
    }

    /**
     * This method will check the all product expiry date
     */
    public void checkProductExpiryDate() {

        // This count bounds the walk in startThumbnailDownload.
        numOfProductsAssigned = MagicBoxApp.loginDetails.getAssignedBookIds().size();
        // Resetting here lets each catalogue response walk the assigned ids again from the first
        // one.
        thumbnailDownloadIndex = 0;
        // A fresh, empty dictionary and viewIds are made for every response; both are static on
        // AppConstants, so other code sees the replacement.
        AppConstants.bookDataDictionary = new HashMap<String, BookData>(1);
        AppConstants.viewIds = new ArrayList<>();


        String serverDate = null;

        // Takes SYSDate from the first assigned id found in tempBookData. Example: ids [A, B] with
        // A absent makes A throw a NullPointerException, which is caught and logged, so B's date
        // is used. If none are found, serverDate stays null and is passed on as null.
        for (int i = 0; serverDate == null && i < numOfProductsAssigned; i++) {
            try {
                serverDate = tempBookData.get(MagicBoxApp.loginDetails.getAssignedProductId(i)).SYSDate;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final String fServerDate = serverDate;

        // Purging does database and file work on its own thread, so it runs alongside the
        // thumbnail walk; its exceptions are only printed.
        new Thread(new Runnable() {
            public void run() {
                try {
                    removeExpiredProducts(fServerDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * This Method is to check which product is expired in the mLibrary
     *
     * @param serverDate : String

     */
    protected void removeExpiredProducts(String serverDate) {

        // Each value is a comma-separated pair "E,P". E is tested as the expiry against the server
        // date, and P is a path that is deleted unless it is the text "null".
        Map<String, String> nonAssignedBooks = DBConstants.dbHelper.getAllNonAssignedProductsFromDB();
        for (String pid : nonAssignedBooks.keySet()) {

            String[] s1 = nonAssignedBooks.get(pid).split(",");
            if (AppUtil.isProductExpired(serverDate, s1[0])) {

                // An expired product loses its database row and both thumbnail files: the library
                // one and the assignment one.
                DBConstants.dbHelper.deleteProductFromProductsTable(pid);
                AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath + pid + AppConstants.pngExtension);
                AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath + pid + AppConstants.pngExtension);
                if (!s1[1].equalsIgnoreCase("null"))
                    AppUtil.deleteFile(s1[1]);

            }
        }
    }

    /**
     * This Method is to download the thumbnail of the product
     * and and to store the product in database
     */
    public void startThumbnailDownload() {

        // One call runs through all remaining assigned ids without waiting, because each Picasso
        // load finishes later. Since the index is a field, a later call carries on where this one
        // stopped, and once the index equals the count, further calls do nothing until
        // checkProductExpiryDate resets it.
        while (thumbnailDownloadIndex < numOfProductsAssigned) {

            String pid = MagicBoxApp.loginDetails.getAssignedProductId(thumbnailDownloadIndex);

            // Whether the id is already in the dictionary decides between inserting a new product
            // after its thumbnail arrives and updating a stored one now.
            if (AppConstants.bookDataDictionary.containsKey(pid) == false) {

                /*
                 *Here new Product is Found For the user which is not in the SQLite for the User
				 *
				 */

                BookData tempBD = tempBookData.get(pid);

                // Assigned ids that parsing did not keep are skipped, so they get no thumbnail and
                // no database row.
                if (tempBD != null) {

                    ProductThumbnailDownloadRequest thumbnailRequest = new ProductThumbnailDownloadRequest();
                    thumbnailRequest.bookID = tempBD.bookID;
                    thumbnailRequest.gridThumbnailPath = tempBD.gridThumbnailPath;
                    thumbnailRequest.localUrl = AppConstants.productThumbnailLibraryPath + tempBD.bookID + AppConstants.pngExtension;
                    // The database insert waits for this load: only a successful write reaches
                    // thumbnailDownloadedDoNext, so a failed load leaves the product out of the
                    // database and the list.
                    Picasso.with(MagicBoxApp.appContext).load(thumbnailRequest.gridThumbnailPath).into(getTarget(thumbnailRequest));

                }

            } else {

                /*
                 * Else Part is about the Existing Product for the user which is in the End user
				 * Database; it is updated in the DB with the latest server data
				 */

                final BookData bdLatest = tempBookData.get(pid);
                BookData bdExisting = AppConstants.bookDataDictionary.get(pid);

                // Local state is carried from the stored record into the server record before
                // saving: the extracted flag as "true" or "false", the local path only when
                // extracted, plus progress and lastModified.
                bdLatest.setProductExtracted(bdExisting.isProductExtracted() + "");
                if (bdExisting.isProductExtracted()) {
                    bdLatest.productLocalPath = bdExisting.productLocalPath;
                }
                bdLatest.progress = bdExisting.progress;
                bdLatest.lastModified = bdExisting.lastModified;

                // The database update runs on its own thread; bdLatest is final so that the thread
                // can capture it.
                new Thread() {
                    public void run() {

                        DBConstants.dbHelper.updateProduct(bdLatest, true);
                    }
                }.start();

                // The object held in the dictionary is updated in place, field by field. Fields
                // not listed, such as description, gridThumbnailPath and contentVersion, keep
                // their old in-memory values.
                bdExisting.productType = bdLatest.productType;
                bdExisting.metaData = bdLatest.metaData;
                bdExisting.bookName = bdLatest.bookName;
                bdExisting.isbn10 = bdLatest.isbn10;
                bdExisting.isbn13 = bdLatest.isbn13;
                bdExisting.readingLevel = bdLatest.readingLevel;
                bdExisting.zipDownloadPath = bdLatest.zipDownloadPath;
                bdExisting.authorName = bdLatest.authorName;
                bdExisting.UDID = bdLatest.UDID;
                bdExisting.supportedOrientations = bdLatest.supportedOrientations;
                bdExisting.tracker = bdLatest.tracker;
                bdExisting.SYSDate = bdLatest.SYSDate;
                bdExisting.SUBStartDate = bdLatest.SUBStartDate;
                bdExisting.SUBExpiryDate = bdLatest.SUBExpiryDate;
                bdExisting.productOrder = bdLatest.productOrder;
                // The thumbnail is fetched again only when the version string differs. Both old
                // files are deleted first, and the callback for the new one skips the insert
                // because the id is already in the dictionary.
                if (!bdLatest.ThumbnailVersion.equals(bdExisting.ThumbnailVersion)) {
                    AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath + bdExisting.bookID + AppConstants.pngExtension);
                    AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath + bdExisting.bookID + AppConstants.pngExtension);
                    ProductThumbnailDownloadRequest thumbnailRequest = new ProductThumbnailDownloadRequest();
                    thumbnailRequest.bookID = bdLatest.bookID;
                    thumbnailRequest.gridThumbnailPath = bdLatest.gridThumbnailPath;
                    thumbnailRequest.localUrl = AppConstants.productThumbnailLibraryPath + bdLatest.bookID + AppConstants.pngExtension;
                    Picasso.with(MagicBoxApp.appContext).load(thumbnailRequest.gridThumbnailPath).into(getTarget(thumbnailRequest));
                }
                // Set after the comparison, so the next response compares against this version.
                bdExisting.ThumbnailVersion = bdLatest.ThumbnailVersion;
            }
            thumbnailDownloadIndex++;
        }
    }

    /**
     * This method is to store the thumnail in a path and insert the updated productData
     * in to Database
     *
     * @param result: ProductThumbnailDownloadRequest
     *                holding current thumnailDownload Detail
     */
    public void thumbnailDownloadedDoNext(ProductThumbnailDownloadRequest result) {

        // This runs on the main thread; the Target posts it there after writing the file.
        BookData bd = tempBookData.get(result.bookID);
        // The record comes from tempBookData by the request's bookID, not from the dictionary.
        AppLogs.e("result" + bd.bookID);
        if (AppConstants.bookDataDictionary != null) {

            // Each id is inserted at most once per dictionary, so callbacks from a thumbnail
            // version refresh only continue the walk.
            if (!AppConstants.bookDataDictionary.containsKey(bd.bookID)) {
                DBConstants.dbHelper.insertProduct(bd);
                DBConstants.dbHelper.updateDate(bd);
                AppConstants.bookDataDictionary.put(bd.bookID, bd);
                // Example with viewIds [A] and B arriving: with optimization off the result is [B,
                // A], newest first; with it on the result is [A, B], in arrival order.
                if (!TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                    AppConstants.viewIds.add(0, bd.bookID);
                } else {
                    AppConstants.viewIds.add(bd.bookID);
                }
                // The list is refreshed once per newly inserted product.
                view.refreshAdapter();
            }
        }

        // This carries on the shared walk from its current index; after a full pass it returns at
        // once.
        startThumbnailDownload();
    }

    /**
     * This will downloading the thumbnail into particular programmed path and
     * storing the downloaded products in local varible until thumbnail
     * downloaded
     * and will do next once thumbnail download Completed
     *
     * @param productThumbnailDownloadRequest : Product Thumbnail Download Request Model
     */
    private Target getTarget(final ProductThumbnailDownloadRequest productThumbnailDownloadRequest) {
        // Picasso keeps Targets only weakly, so pendingTargets holds this one until one of the two
        // result callbacks removes it.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // Removed before the write starts, whatever the write's outcome.
                pendingTargets.remove(this);

                // The bitmap is written on a new thread rather than in Picasso's callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // mkdir creates only the last directory and returns false when it exists
                        // or its parent is missing; the result is only printed, and the write
                        // below goes ahead either way.
                        File file = new File(MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()
                                + "/.MagicFolder" + "/product_thumbnails_library");
                        try {
                            boolean isMKdir = file.mkdir();
                            if (isMKdir) {
                                System.out.println("Directory created");
                            } else {
                                System.out.println("Directory is not created");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The file is written to the request's localUrl, which is built from
                        // productThumbnailLibraryPath, not from the directory made above.
                        File f = new File(productThumbnailDownloadRequest.localUrl);
                        try {
                            f.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(f);
                            try {
                                // Compressed as JPEG at quality 80.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);
                                ostream.flush();
                            } finally {
                                // The finally block closes the stream even if compress or flush
                                // throws.
                                ostream.close();
                            }
                            // Posted to the main looper so that the insert, the list refresh and
                            // the next walk step run on the main thread. It is reached only when
                            // the write succeeded, so an IOException skips it and the product is
                            // not inserted.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    thumbnailDownloadedDoNext(productThumbnailDownloadRequest);
                                }
                            });
                        } catch (IOException e) {
                            Log.e("IOException", e.getLocalizedMessage());
                        }
                        AppLogs.e(": size " + AppConstants.bookDataDictionary.size());
                    }
                }).start();
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed load is not retried; the target is released, and the product stays out
                // of the database for this response.
                pendingTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        pendingTargets.add(target);
        return target;
    }

    /**
     * Builds {"userToken": ..., "userFilters": ...}. The token is added only without DRM, because
     * the DRM URL carries it as a query parameter instead. Returns "" if building fails.
     */
    public String createJsonForFilter() {
        String json = "";
        try {

            JSONObject jsonObjectFilter = new JSONObject();
            if (!TenantSettingsManager.getInstance().isDRMEnable()) {
                jsonObjectFilter.put("userToken", PersistenceManager.getLoginDetails("token"));
            }
            jsonObjectFilter.put("userFilters", AppConstants.appliedFilterObject);
            json = jsonObjectFilter.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public void PersistFilterOnServer() {
        String URL = "";
        String scheme = "";
        // The scheme applies only to the non-DRM URL; the DRM URL is used as WebConstant gives it.
        if (PersistenceManager.getHttpsEnabled("httpsEnabled")) {
            scheme = "https://";
        } else {
            scheme = "http://";
        }
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        if (TenantSettingsManager.getInstance().isDRMEnable()) {
            URL = webConstant.URL_DRM_SAVE_PERSISTENT_FILTER + "?token=" + PersistenceManager.getLoginDetails("token");

        } else {
            URL = scheme + PersistenceManager.getUserLoginDetails("apiHostName") + webConstant.URL_NON_DRM_SAVE_PERSISTENT_FILTER + PersistenceManager.getUserLoginDetails("apiAccessToken");
        }

        // Built once, before the request, so getBody sends the same filters on every attempt.
        final String requestBody = createJsonForFilter();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLogs.e(response);
                        // The sync flag is set only on success; an error is only logged and leaves
                        // the flag as it was.
                        AppConstants.IS_FILTER_SYNC = true;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The JSON body is sent as UTF-8 bytes, matching the charset declared in
                // getBodyContentType.
                return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
            }

        };

        // Queued for async sending, so the method returns before any response arrives.
        NetworkHandler.getInstance(MagicBoxApp.getAppInstance()).addToRequestQueue(stringRequest);
    }

}
