/*
 * Turns a product catalogue reply into BookData records and keeps those with an http download path
 * or an external-resource type in a map keyed by book ID. It then syncs them with the local
 * database and the shared AppConstants dictionary. On success of service code 9 the steps run in a
 * fixed order: parse, then checkProductExpiryDate, then startThumbnailDownload. The expiry step
 * counts assigned products, resets the dictionary and index, and starts a background cleanup. The
 * walk fetches thumbnails through Picasso, and each saved image posts thumbnailDownloadedDoNext to
 * the main thread, which stores the product and resumes the walk.
 */
package com.telraria.magicbox.library.presenter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.contract.LibraryFolderContract;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LibraryFolderPresenter implements LibraryFolderContract.Presenter,
        WebServiceListener {
    /**
     * Static, so every instance shares one view: each constructor call replaces it, and callbacks
     * from any presenter reach the most recently passed view.
     */
    public static LibraryFolderContract.View view;
    /**
     * Position in the assigned product ID list reached by startThumbnailDownload; reset to zero in
     * checkProductExpiryDate and advanced once per product, so later calls resume instead of
     * restarting.
     */
    private int thumbnailDownloadIndex = 0;
    /**
     * Count of assigned product IDs, read in checkProductExpiryDate; startThumbnailDownload loops
     * up to it, so it must be set before the walk starts.
     */
    private int numOfProductsAssigned;
    /**
     * Products parsed from the latest catalogue, keyed by book ID; a later product with the same
     * ID replaces an earlier one.
     */
    private Map<String, BookData> tempBookData = new HashMap<>();
    /**
     * Holds each Picasso target strongly until its load succeeds or fails, because Picasso keeps
     * only a weak reference to a Target and an unreferenced one could be collected before its
     * callback runs.
     */
    private final Set<Target> pendingTargets = new HashSet<Target>();

    public LibraryFolderPresenter(LibraryFolderContract.View viewArg) {
        view = viewArg;
    }

    @Override
    public void onServiceBegin(int serviceCode) {
        view.showProgress();
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int serviceCode) {
        // Only the product catalogue code is handled; the call order matters because
        // checkProductExpiryDate sets the product count and resets the index that
        // startThumbnailDownload depends on.
        switch (serviceCode) {
            // product catalogue request
            case 9:
                view.hideProgress();
                parseProductCatalogueResponse(((ProductCatalogueResponse) response));
                checkProductExpiryDate();
                startThumbnailDownload();
                break;
        }
    }

    @Override
    public void onServiceError(String error, int serviceCode, int httpErrorCode) {
        view.showError(error);
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors,
                                  int serviceCode) {

    }

    @Override
    public void callProductDownloadWebService() {
    }



    public void parseProductCatalogueResponse(ProductCatalogueResponse resp) {
        BookData bData;
        AppLogs.e("called once");
        for (int i = 0; i < resp.productDetail.size(); i++) {
            bData = getBookDataFromResponse(resp, i);
            boolean isExternalResourceProd = AppUtil.isExternalResourceProduct(bData);
            // A product is kept only if it can be fetched over http or is an external resource;
            // because getBookDataFromResponse appends a query string, a null downloadPath becomes
            // "null?productid=...", which fails the http test.
            if ((bData.zipDownloadPath != null && bData.zipDownloadPath.startsWith("http")) || isExternalResourceProd) {
                tempBookData.put(bData.bookID, bData);    //KeyBookId and value - BookData Object
            }
        }
    }

    /**
     * Copies one catalogue entry into a new BookData and derives the fields that need device,
     * tenant or fallback values.
     */
    public static BookData getBookDataFromResponse(ProductCatalogueResponse resp,
                                                   int index) {
        BookData bData = new BookData();
        TenantManager tenant = TenantManager.getInstance();
        // Devices whose resources force portrait report themselves as Android-phone in the
        // download URL; all others as android.
        String deviceType = MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) ? "Android-phone" : "android";
        //BookDefaultValues
        bData.bookID = resp.productDetail.get(index).productId;
        bData.courseID = resp.productDetail.get(index).getCourseId();
        bData.productType = resp.productDetail.get(index).productType;
        // Evaluated once bookID, courseID and productType are filled in; fields assigned later are
        // not yet set when the check runs.
        boolean isExternalResourceProd = AppUtil.isExternalResourceProduct(bData);
        bData.metaData = resp.productDetail.get(index).renderMetadata;
        bData.bookName = resp.productDetail.get(index).title;
        bData.contentAesKey = resp.productDetail.get(index).contentAesKey;
        bData.isbn10 = resp.productDetail.get(index).isbn10;
        bData.isbn13 = resp.productDetail.get(index).isbn13;
        bData.readingLevel = resp.productDetail.get(index).readingLevel;
        bData.gridThumbnailPath = resp.productDetail.get(index).thumbnailImage
                .replaceAll("\\/", "/");

        bData.listThumbnailPath = resp.productDetail.get(index).cartImage
                .replaceAll("\\/", "/");
        bData.authorName = resp.productDetail.get(index).author;

        bData.contentVersion = resp.productDetail.get(index).contentVersion;
        bData.totalContent = resp.productDetail.get(index).totalContent;
        bData.SYSDate = resp.productDetail.get(index).sysDate;
        bData.ThumbnailVersion = resp.productDetail.get(index).thumbnailVersion;
        bData.SUBStartDate = resp.productDetail.get(index).subStartDate;
        bData.SUBExpiryDate = resp.productDetail.get(index).subExpiryDate;

        bData.UDID = AppUtil.getDeviceUUID();
        // An order of 0 means unset and becomes Integer.MAX_VALUE, so orders 3, 0 and 1 are stored
        // as 3, MAX_VALUE and 1.
        bData.productOrder = resp.productDetail.get(index).productOrder == 0 ? Integer.MAX_VALUE
                : resp.productDetail.get(index).productOrder;
        AppLogs.e("@@@ App ID :"
                + (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext)
                .get("appId") != null ?
                PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext)
                        .get("appId") : tenant.getAppID()));
        // The download URL is the catalogue path plus query parameters for product, device type,
        // device UUID, tenant name, app ID and a fixed version; the app ID comes from the stored
        // tenant config when present, otherwise from TenantManager.
        bData.zipDownloadPath = resp.productDetail.get(index).downloadPath
                + "?productid="
                + bData.bookID + "&devicetype="
                + deviceType + "&uuid="
                + AppUtil.getDeviceUUID()
                + "&tenant="
                + PersistenceManager
                .getUserLoginDetails("tenantName")
                + "&appid="
                + (PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext)
                .get("appId") != null ?
                PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext)
                        .get("appId") : tenant.getAppID())
                + "&version=1.1";

        bData.description = resp.productDetail.get(index).description;
        bData.abc = resp.productDetail.get(index).listTagName;
        bData.filterArray = resp.productDetail.get(index).filterList;
        // The version 2 theme ID and theme version win when greater than zero; otherwise the older
        // fields are used.
        bData.readerThemeId = resp.productDetail.get(index).readerThemeIdV2 > 0 ? resp.productDetail.get(index).readerThemeIdV2 : resp.productDetail.get(index).readerThemeId;
        bData.readerThemeVersion = resp.productDetail.get(index).readerThemeV2Version > 0 ? resp.productDetail.get(index).readerThemeV2Version : resp.productDetail.get(index).readerThemeVersion;
        bData.launchToolId = resp.productDetail.get(index).launchToolId;
        bData.launchToolType = resp.productDetail.get(index).launchToolType;

        bData.theme = resp.productDetail.get(index).theme;
        // A blank or whitespace-only content version is stored as no_version.
        if (bData.contentVersion.trim().equals("")) {
            bData.contentVersion = "no_version";
        } else {
            bData.contentVersion = resp.productDetail.get(index).contentVersion;
        }
        bData.isAvlToTeachers = resp.productDetail.get(index).isAvlToTeachers ? 1 : 0;
        bData.forceUpdate = Boolean.toString(resp.productDetail.get(index).forceUpdate);

        // External resources get the EXT_RESOURCE local path and are marked downloaded and
        // extracted, so they need no zip download.
        if (isExternalResourceProd) {
            bData.productLocalPath = "'EXT_RESOURCE'".replace("'", "");
            bData.isBookDownload = true;
            bData.setProductExtracted("TRUE");
        }
        return bData;
    }

    /**
     * Takes the server date from the first assigned product present in tempBookData with a
     * non-null SYSDate, then purges expired products on a worker thread.
     */
    public void checkProductExpiryDate() {
        numOfProductsAssigned = MagicBoxApp.loginDetails.getAssignedBookIds()
                .size();
        // Resetting the shared dictionary, view ID list and index here means the following
        // thumbnail walk treats every assigned product as not yet listed and starts from the first
        // ID.
        AppConstants.bookDataDictionary = new HashMap<>(1);
        AppConstants.viewIds = new ArrayList<>();
        thumbnailDownloadIndex = 0;
        String serverDate = null;
        int i = 0;
        try {
            while (serverDate == null && i < numOfProductsAssigned) {
                try {
                    // i is advanced before the lookup, so when an ID is missing from tempBookData
                    // the NullPointerException is caught and the loop moves on; for IDs A and B
                    // with only B present, the date comes from B.
                    serverDate = tempBookData
                            .get(
                                    MagicBoxApp.loginDetails
                                            .getAssignedProductId(i++)).SYSDate;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // The cleanup runs even if no date was found, in which case it receives null.
            final String serverDate2 = serverDate;
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                removeExpiredProducts(serverDate2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

        }

    }

    /**
     * Each DB value for a non-assigned product is a comma-separated pair of expiry date and file
     * path; expired products lose their row, both thumbnail files and the file at that path.
     */
    protected void removeExpiredProducts(String serverDate2) {
        Map<String, String> allNonAssignedProductsFromDB = DBConstants.dbHelper
                .getAllNonAssignedProductsFromDB();

        for (String productId : allNonAssignedProductsFromDB.keySet()) {

            final String datesAndPath = allNonAssignedProductsFromDB
                    .get(productId);
            String dates[] = datesAndPath.split(",");

            if (AppUtil.isProductExpired(serverDate2, dates[0])) {

                // Delete Record
                DBConstants.dbHelper
                        .deleteProductFromProductsTable(productId);

                // Delete Pic from SD Card

                AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath
                        + productId + AppConstants.pngExtension);
                AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath
                        + productId + AppConstants.pngExtension);
                // The path part may be the literal text null, as in "<expiry>,null", in which case
                // only the row and thumbnails are removed.
                if (!dates[1].equalsIgnoreCase("null")) {
                    AppUtil.deleteFile(dates[1]);
                }
            }
        }
    }

    /**
     * Walks assigned product IDs from thumbnailDownloadIndex without waiting for downloads:
     * products not yet in the dictionary get a thumbnail request, and products already present are
     * merged with the new catalogue data. New IDs absent from tempBookData get no request.
     */
    public void startThumbnailDownload() {

        while (thumbnailDownloadIndex < numOfProductsAssigned) {

            String assignedProd = MagicBoxApp.loginDetails
                    .getAssignedProductId(thumbnailDownloadIndex);
            if (!AppConstants.bookDataDictionary.containsKey(assignedProd)) {
                final BookData bd = tempBookData.get(assignedProd);
                if (bd != null) {
                    final ProductThumbnailDownloadRequest tempThumbnailRequest = new ProductThumbnailDownloadRequest();
                    tempThumbnailRequest.bookID = bd.bookID;
                    tempThumbnailRequest.gridThumbnailPath = bd.gridThumbnailPath;
                    tempThumbnailRequest.localUrl = AppConstants.productThumbnailLibraryPath + bd.bookID + AppConstants.pngExtension;

                    // The product is added to the dictionary and database only after this image is
                    // saved, in thumbnailDownloadedDoNext.
                    Picasso.with(MagicBoxApp.appContext)
                            .load(tempThumbnailRequest.gridThumbnailPath)
                            .into(getTarget(tempThumbnailRequest));
                }
            } else {
                BookData bdLatest = tempBookData.get(assignedProd);
                final BookData bdold = AppConstants.bookDataDictionary.get(assignedProd);

                // Extraction state, local path (only when extracted), progress and last-modified
                // time are kept from the stored record so the refreshed catalogue entry does not
                // reset local download state.
                bdLatest.setProductExtracted(bdold.isProductExtracted()
                        + "");
                if (bdold.isProductExtracted()) {
                    bdLatest.productLocalPath = bdold.productLocalPath;
                }

                bdLatest.progress = bdold.progress;
                bdLatest.lastModified = bdold.lastModified;
                // The database update runs on a worker thread while the in-memory record below is
                // patched with catalogue fields on the calling thread.
                Thread dbUpdate = new Thread() {
                    @Override
                    public void run() {
                        DBConstants.dbHelper.updateProduct(bdLatest, true);
                    }
                };
                dbUpdate.start();
                bdold.productType = bdLatest.productType;
                bdold.metaData = bdLatest.metaData;
                bdold.bookName = bdLatest.bookName;
                bdold.isbn10 = bdLatest.isbn10;
                bdold.isbn13 = bdLatest.isbn13;
                bdold.readingLevel = bdLatest.readingLevel;
                bdold.zipDownloadPath = bdLatest.zipDownloadPath;
                bdold.authorName = bdLatest.authorName;
                bdold.UDID = bdLatest.UDID;
                bdold.supportedOrientations = bdLatest.supportedOrientations;
                bdold.tracker = bdLatest.tracker;
                bdold.SYSDate = bdLatest.SYSDate;
                bdold.SUBStartDate = bdLatest.SUBStartDate;
                bdold.SUBExpiryDate = bdLatest.SUBExpiryDate;
                bdold.productOrder = bdLatest.productOrder;
                // A changed thumbnail version deletes both cached images and downloads the grid
                // image again; since the ID is already in the dictionary,
                // thumbnailDownloadedDoNext will not insert it again and only resumes the walk.
                if (!bdLatest.ThumbnailVersion
                        .equals(bdold.ThumbnailVersion)) {

                    // Delete
                    AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath
                            + bdold.bookID + AppConstants.pngExtension);
                    AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath
                            + bdold.bookID + AppConstants.pngExtension);

                    final ProductThumbnailDownloadRequest tempThumbnailRequest = new ProductThumbnailDownloadRequest();
                    tempThumbnailRequest.bookID = bdLatest.bookID;
                    tempThumbnailRequest.gridThumbnailPath = bdLatest.gridThumbnailPath;
                    tempThumbnailRequest.localUrl = AppConstants.productThumbnailLibraryPath + bdLatest.bookID + AppConstants.pngExtension;

                    Picasso.with(MagicBoxApp.appContext)
                            .load(tempThumbnailRequest.gridThumbnailPath)
                            .into(getTarget(tempThumbnailRequest));
                }
                bdold.ThumbnailVersion = bdLatest.ThumbnailVersion;

            }
            thumbnailDownloadIndex++;
        }
    }

    /**
     * Runs on the main thread after a thumbnail is written: a product not yet in the dictionary is
     * inserted into the database with its date, added to the dictionary and view ID list, and
     * shown; then the walk resumes from the current index.
     */
    public void thumbnailDownloadedDoNext(
            final ProductThumbnailDownloadRequest productThumbnailDownloadRequest) {
        final BookData bdLatest = tempBookData
                .get(productThumbnailDownloadRequest.bookID);

        AppLogs.e("result" + bdLatest.bookID);

        if (AppConstants.bookDataDictionary != null
                && !AppConstants.bookDataDictionary
                .containsKey(bdLatest.bookID)) {

            DBConstants.dbHelper.insertProduct(bdLatest);
            DBConstants.dbHelper.updateDate(bdLatest);

            AppConstants.bookDataDictionary.put(bdLatest.bookID,
                    bdLatest);
            // With library optimization off, new IDs go to the front of the list, so products
            // saved in order A then B appear as B, A; with it on they are appended.
            if (!(TenantSettingsManager.getInstance().isLibraryOptimizationEnable())) {
                AppConstants.viewIds.add(0, bdLatest.bookID);
            } else {
                AppConstants.viewIds.add(bdLatest.bookID);
            }
            view.refreshAdapter();
        }

        startThumbnailDownload();

    }

    /**
     * Builds a Picasso target for one request and registers it in pendingTargets; the target
     * removes itself on success or failure.
     */
    private Target getTarget(final ProductThumbnailDownloadRequest productThumbnailDownloadRequest) {
        Target target = new Target() {
            // A failed load ends here, so the product is not added by thumbnailDownloadedDoNext in
            // this pass.
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // ignore it
                pendingTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // ignore it
            }

            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                pendingTargets.remove(this);

                // Writing the file happens off the calling thread, and thumbnailDownloadedDoNext
                // is then posted to the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File sdIconStorageDir = new File(MagicBoxApp.appContext
                                .getExternalFilesDir(
                                        Environment.DIRECTORY_DOWNLOADS)
                                .getPath()
                                + "/.MagicFolder"
                                + "/product_thumbnails_library");
                        // create the storage directory, if it doesn't exist
                        try {
                            // mkdir creates only the last directory level and returns false when
                            // it already exists, which is only logged.
                            boolean success = sdIconStorageDir.mkdir();
                            if (success) {
                                System.out.println("Directory created");
                            } else {
                                System.out
                                        .println("Directory is not created");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        File localFile = new File(productThumbnailDownloadRequest.localUrl);

                        try {
                            localFile.createNewFile();
                            FileOutputStream ostream = new FileOutputStream(localFile);
                            try {
                                // The bitmap is written to localUrl as JPEG at quality 80,
                                // overwriting any existing file.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, ostream);

                                ostream.flush();
                            } finally {
                                ostream.close();
                            }

                            // Posting to the main looper keeps the dictionary, view ID list and
                            // adapter refresh on the main thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    thumbnailDownloadedDoNext(productThumbnailDownloadRequest);
                                }
                            });

                        } catch (IOException e) {
                            // On a write error the next step is never posted, so the product stays
                            // out of the dictionary.
                            Log.e("IOException",
                                    e.getLocalizedMessage());
                        }
                        AppLogs.e(": size "
                                + AppConstants.bookDataDictionary
                                .size());

                    }
                }).start();

            }
        };
        pendingTargets.add(target);
        return target;
    }
}
