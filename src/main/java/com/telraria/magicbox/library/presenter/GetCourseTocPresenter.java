/*
 * Loads a course's table of contents from the web service or from the local database, merges each
 * entry with the locally stored download state, and hands the result to the view. A success with
 * request id 56 goes through validateGetCourseDetailsResponse into setGetCourseDetailsData. That
 * method copies the response into a CourseTocModel with a Gson round-trip, merges stored progress,
 * download flags, themes and content versions through the recursive updateCourseModel, and saves
 * the course JSON on a background thread. It then starts InsertArtifactIntoProductsTable, which
 * writes one product row per non-MENU/PAGE entry. The view is cast to CourseTocActivity for its
 * book id and database context.
 */
package com.telraria.magicbox.library.presenter;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.contract.CourseTocContract;
import com.telraria.magicbox.library.model.CourseTocModel;
import com.telraria.magicbox.library.model.GetCourseTocResponse;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;
import com.telraria.magicbox.products.downloader.ImageDownloadThread;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GetCourseTocPresenter implements CourseTocContract.Presenter, WebServiceListener {

    private static String TAG = "LEAP_GetCourseDetailPresenter";

    private CourseTocContract.View view;

    /**
     * Last course id requested; validateGetTokenResponse reuses it to repeat the course request,
     * so getCourseTocData or callGetCourseTocWebService must have set it first.
     */
    public String course_id = "";
    /**
     * Latest insert task, created in setGetCourseDetailsData; it is null until that method has run
     * once, and cancelInsertArtifactIntoProductsTable reads it.
     */
    public InsertArtifactIntoProductsTable insertArtifactIntoProductsTable;
    /**
     * Set true in the insert task's onPreExecute and back to false in onPostExecute or
     * onCancelled; nothing else in this class writes it.
     */
    public boolean isInsertionOperationGoingOn = false;
    /**
     * Title and body of the last course loaded from the network; the body is copied into the open
     * book's description on a background thread.
     */
    public String CourseBody,CourseTitle;

    public GetCourseTocPresenter(CourseTocContract.View view) {
        this.view = view;
    }

    @Override
    public void onServiceBegin(int requestId) {
        // Progress is shown for every request id, not only the course request.
        view.showProgress();
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int requestId) {
        switch (requestId) {
            case 56: {
                validateGetCourseDetailsResponse((GetCourseTocResponse) response);
                break;
            }
        }
    }

    @Override
    public void onServiceError(String error, int requestId, int errorCode) {
        // For code 3 a request with id 57 is sent through the same listener before anything else;
        // for every code, including 3, progress is hidden and the error text is shown.
        switch (errorCode) {
            case 3: {
                // Token expired: request a new one
                WebManager.getService(57, GetCourseTocPresenter.this).getData();
                break;
            }
        }
        view.hideProgress();
        view.showError(error);
    }

    @Override
    public void onValidationError(ValidationError[] validationErrors, int requestId) {

    }


    public void validateGetTokenResponse(GetTokenResponse getTokenResponse) {
        // The error field must hold a number, since Integer.parseInt throws NumberFormatException
        // otherwise; on success the course request is repeated with the stored course_id.
        if (getTokenResponse.error != null) {
            view.showDialogMessage(Integer.parseInt(getTokenResponse.error), getTokenResponse.error_description);
        } else {
            callGetCourseTocWebService(course_id);
        }
    }

    public void validateGetCourseDetailsResponse(GetCourseTocResponse response) {
        // A server error is shown as a dialog with its parsed code; a response without
        // userCourseRender shows the fixed 3508 message; only a response that has it reaches
        // setGetCourseDetailsData.
        if (response.error != null) {
            view.showDialogMessage(Integer.parseInt(response.error), response.error_description);
        } else if (response != null) {
            if (response.userCourseRender != null) {
                setGetCourseDetailsData(response);
            } else {
                view.showDialogMessage(3508, AppUtil.getStringResourceByName(R.string.ID_ERROR_CODE_3508_MSG));
            }
        } else {
            view.showDialogMessage(Integer.parseInt(response.error), response.error_description);
        }
    }

    public void setGetCourseDetailsData(GetCourseTocResponse response) {
        // Order matters: the course description thread, the JSON conversion, the merge with
        // downloads, the save, then the product insert task, and finally the view callback. Any
        // exception on this path, such as a missing course or nested object, shows the 3508
        // message instead. Threads already started are not stopped by that.
        try {
            Gson gson = new Gson();
            CourseTitle= response.getUserCourseRender().getCourse().getTitle();
            CourseBody=response.getUserCourseRender().getCourse().getBody();

            new Thread() {
                @Override
                public void run() {
                    try {

                        // Runs on its own thread and uses the view's current book id through the
                        // CourseTocActivity cast; a missing dictionary entry throws inside the try
                        // and is only printed.
                        BookData bookData= AppConstants.bookDataDictionary.get(((CourseTocActivity) view).bd.bookID);
                        bookData.description=CourseBody;
                        DBConstants.dbHelper.updateProduct(bookData,false);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }.start();

            // Serialising the response and parsing it back as CourseTocModel copies the fields
            // both types share into the model this class works with; fields CourseTocModel lacks
            // are dropped.
            final CourseTocModel courseTocModel = gson.fromJson(gson.toJson(response), CourseTocModel.class);
            final CourseTocModel finalCourseTocModel;
            // A null result means no JSON is saved for this course id yet, so this is its first
            // load; otherwise the saved copy is replaced below.
            String storedCourse = DBConstants.dbHelper.getCourseData(courseTocModel.getUserCourseRender().getCourse().getId());
            if (storedCourse == null) {
                AppLogs.e("storedCourse", "null");

                ArrayList<String> filterDownloadList = DBConstants.dbHelper.getAllDownloads();
                // With no downloads at all the merge is skipped, and entries keep the server's
                // progress value until the text replacement below.
                if (filterDownloadList.size() > 0) {
                    updateCourseModel(courseTocModel.getUserCourseRender().getCourse().getCourseTocs(), filterDownloadList);
                }
                // Items without stored progress are marked as not downloaded
                final String finalJsonInString = gson.toJson(courseTocModel).replaceAll("\"progress\":0", "\"progress\":-1");
                // The replaced JSON is both the string saved below and the model given to the
                // view, so saved and shown data match; Gson writes without spaces, so "progress":0
                // matches its output.
                finalCourseTocModel = gson.fromJson(finalJsonInString, CourseTocModel.class);

                new Thread() {
                    @Override
                    public void run() {
                        // The save runs on a separate thread, and the view callback below does not
                        // wait for it.
                        DBConstants.dbHelper.insertCourse(finalCourseTocModel.getUserCourseRender().getCourse().getId(), finalJsonInString);
                    }
                }.start();

            } else {
                AppLogs.e("storedCourse", "not null");
                // On a reload the merge always runs, even with an empty download list, so every
                // asset entry that is not downloaded gets progress -1, downloaded false and a null
                // local path.
                ArrayList<String> filterDownloadList = DBConstants.dbHelper.getAllDownloads();
                updateCourseModel(courseTocModel.getUserCourseRender().getCourse().getCourseTocs(), filterDownloadList);
                finalCourseTocModel = courseTocModel;
                // Saved without the text replacement; the -1 values here come from
                // updateCourseModel instead.
                final String finalJsonInString = gson.toJson(courseTocModel);

                new Thread() {
                    @Override
                    public void run() {
                        DBConstants.dbHelper.insertCourse(finalCourseTocModel.getUserCourseRender().getCourse().getId(), finalJsonInString);
                    }
                }.start();


            }

            insertArtifactIntoProductsTable = new InsertArtifactIntoProductsTable();
            // The task walks the same list the view receives and is started before the view
            // callback, so product rows are written while the screen shows the tree.
            insertArtifactIntoProductsTable.execute(finalCourseTocModel.getUserCourseRender().getCourse().getCourseTocs());
            view.onGetCourseTocSuccess(finalCourseTocModel, finalCourseTocModel.getUserCourseRender().getCourse().getCourseTocs());
        } catch (Exception ex) {
            view.showDialogMessage(3508, AppUtil.getStringResourceByName(R.string.ID_ERROR_CODE_3508_MSG));
            ex.printStackTrace();
        }
    }

    /**
     * Mutates the tree in place, depth first, and returns the same list it was given. MENU and
     * PAGE nodes only recurse. Any other node with an AssetCourse gets an id: for MB_LIBRARY the
     * product id as text, or "" when it is 0, otherwise the asset's own id. For example,
     * MB_LIBRARY product 42 gives "42"; if "42" is in downloadList, progress, extracted flag and
     * local path come from stored row 42, otherwise they are reset.
     */
    public List<CourseTocModel.CourseToc> updateCourseModel(List<CourseTocModel.CourseToc> courseTocs, ArrayList<String> downloadList) {

        // Reader theme ids already known locally; each recursive call reads them again.
        HashSet<Integer> themes = NativeReaderDatabaseHandler.getInstance((CourseTocActivity) view).getReaderThemeIDs();

        for (int i = 0; i < courseTocs.size(); i++) {
            if (courseTocs.get(i).getType().equalsIgnoreCase("MENU") || courseTocs.get(i).getType().equalsIgnoreCase("PAGE")) {
                updateCourseModel(courseTocs.get(i).getCourseTocs(), downloadList);
            } else {
                String id = null;
                if (courseTocs.get(i).getAssetCourse() != null && courseTocs.get(i).getAssetCourse().size() > 0) {
                    // Only the first AssetCourse of an entry is read or changed, here and in the
                    // insert walk.
                    boolean isMBLibrary = courseTocs.get(i).getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY");

                    if (isMBLibrary) {
                        if (courseTocs.get(i).getAssetCourse().get(0).getProductId() != 0) {
                            id = courseTocs.get(i).getAssetCourse().get(0).getProductId() + "";
                        } else {
                            id = "";
                        }
                    } else {
                        id = courseTocs.get(i).getAssetCourse().get(0).getId();
                    }
                    if (downloadList.contains(id)) {
                        AppLogs.e("contains download id " + id);
                        if (courseTocs.get(i).getAssetCourse().size() > 0) {
                            BookData data = DBConstants.dbHelper.getBookData(id);
                            courseTocs.get(i).getAssetCourse().get(0).setProgress(data.progress);
                            courseTocs.get(i).getAssetCourse().get(0).setDownloaded(data.isProductExtracted());
                            courseTocs.get(i).getAssetCourse().get(0).setLocalPath(data.productLocalPath);

                            // When the server's reader theme differs from the stored row's, the
                            // row's theme id and version are updated in memory. If the new theme
                            // is not yet known locally, the row is also queued through
                            // HomeActivity's static context and a theme download check is run.
                            // Failures are printed and the merge goes on.
                            if (courseTocs.get(i).getAssetCourse().get(0).getReaderThemeId() != data.readerThemeId) {
                                try {
                                    Log.e("student Theme Update", "Theme updating on sync or login");

                                    if (themes.contains(courseTocs.get(i).getAssetCourse().get(0).getReaderThemeId())) {
                                        data.readerThemeId = courseTocs.get(i).getAssetCourse().get(0).getReaderThemeId();
                                        data.readerThemeVersion = courseTocs.get(i).getAssetCourse().get(0).getReaderThemeVersion();
                                    } else {

                                        data.readerThemeId = courseTocs.get(i).getAssetCourse().get(0).getReaderThemeId();
                                        data.readerThemeVersion = courseTocs.get(i).getAssetCourse().get(0).getReaderThemeVersion();

                                        HashMap<String, BookData> toBeProcessedMap = new HashMap<>();
                                        toBeProcessedMap.put(data.bookID, data);
                                        NativeReaderDatabaseHandler.getInstance((HomeActivity) HomeActivity.context).getThemesToUpdateForUser(toBeProcessedMap, (HomeActivity) HomeActivity.context);
                                        ((HomeActivity) HomeActivity.context).checkThemeDownloadTask();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // If the versions differ, the entry keeps the server version and
                            // newContentVersion takes the stored one. For example, stored "3" and
                            // server "4" give contentVersion "4" and newContentVersion "3". If
                            // they are equal, both fields come from the stored row.
                            // TextUtils.equals treats two nulls as equal.
                            if (!TextUtils.equals(data.contentVersion, courseTocs.get(i).getAssetCourse().get(0).contentVersion)) {
                                courseTocs.get(i).getAssetCourse().get(0).setContentVersion(courseTocs.get(i).getAssetCourse().get(0).contentVersion);
                                courseTocs.get(i).getAssetCourse().get(0).setNewContentVersion(data.contentVersion);
                            } else {
                                courseTocs.get(i).getAssetCourse().get(0).setContentVersion(data.contentVersion);
                                courseTocs.get(i).getAssetCourse().get(0).setNewContentVersion(data.newContentVersion);
                            }

                        }
                    } else {
                        // Not downloaded: -1 is the same marker the first-load text replacement
                        // writes.
                        courseTocs.get(i).getAssetCourse().get(0).setProgress(-1);
                        courseTocs.get(i).getAssetCourse().get(0).setDownloaded(false);
                        courseTocs.get(i).getAssetCourse().get(0).setLocalPath(null);
                    }

                }

                try {
                    // Asset entries can have their own children; they are walked after the entry
                    // itself, and a null child list ends in the catch without stopping the loop.
                    if (courseTocs.get(i).getCourseTocs().size() > 0) {
                        updateCourseModel(courseTocs.get(i).getCourseTocs(), downloadList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return courseTocs;
    }

    /**
     * Offline path: the saved JSON goes to the view as it is, without the download merge. A course
     * with no saved JSON shows the 3508 message.
     */
    @Override
    public void getCourseTocData(String course_id) {
        // Kept, as online, so the screen saves the course under its id.
        this.course_id = course_id;
        CourseTocModel providerCourseToc = new CourseTocModel();
        Gson gson = new Gson();
        // Gson returns null for null input, so an unsaved course reaches the else branch instead
        // of throwing.
        String jsonString = DBConstants.dbHelper.getCourseData(course_id);
        CourseTocModel courseTocModel = gson.fromJson(jsonString, CourseTocModel.class);
        if(courseTocModel != null)  {
            view.onGetCourseTocSuccess(courseTocModel, courseTocModel.getUserCourseRender().getCourse().getCourseTocs());
        }
        else {
            view.showDialogMessage(3508, AppUtil.getStringResourceByName(R.string.ID_ERROR_CODE_3508_MSG));
        }
    }

    @Override
    public void callGetCourseTocWebService(String course_id) {
        // The id is saved before the request so a repeated request can reuse it; when the app has
        // no web constants, nothing is sent and no progress is shown.
        this.course_id = course_id;
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(56, GetCourseTocPresenter.this).getData(course_id);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around doInBackground. After cancel,
     * onCancelled runs instead of onPostExecute, so the busy flag is cleared on both paths.
     */
    private class InsertArtifactIntoProductsTable extends AsyncTask<List<CourseTocModel.CourseToc>, Void, Boolean> {

        @Override
        protected Boolean doInBackground(List<CourseTocModel.CourseToc>... params) {
            // Only the first list passed to execute is processed.
            insertArtifactIntoProductsTable(params[0]);
            return null;
        }


        @Override
        protected void onPreExecute() {
            AppLogs.e("LL--->", "InsertArtifactIntoProductsTable Pre");
            isInsertionOperationGoingOn = true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            AppLogs.e("LL--->", "InsertArtifactIntoProductsTable post");
            isInsertionOperationGoingOn = false;

        }

        @Override
        protected void onCancelled() {
            isInsertionOperationGoingOn = false;
        }
    }

    /**
     * Builds one BookData per entry that is not MENU or PAGE, updates the stored row if one exists
     * or inserts a new one, and registers it in tocDataDictionary under its bookID. A failure on
     * one entry is printed, and the loop goes on with that entry's children and its siblings.
     */
    private void insertArtifactIntoProductsTable(List<CourseTocModel.CourseToc> courseTocs) {
        for (int i = 0; i < courseTocs.size(); i++) {
            if (courseTocs.get(i).getType().equalsIgnoreCase("MENU") || courseTocs.get(i).getType().equalsIgnoreCase("PAGE")) {
                insertArtifactIntoProductsTable(courseTocs.get(i).getCourseTocs());
            } else {
                try {
                    BookData data = new BookData();
                    data.downloadID = courseTocs.get(i).getId();
                    data.bookName = courseTocs.get(i).getDisplayTitle();
                    // LINK and ASSESSMENT entries use the entry's own id and type, the link URL as
                    // download path, and zero size.
                    if (courseTocs.get(i).getType().equalsIgnoreCase("LINK") || courseTocs.get(i).getType().equalsIgnoreCase("ASSESSMENT")) {
                        data.bookID = courseTocs.get(i).getId();
                        data.productType = courseTocs.get(i).getType();
                        data.bookType = courseTocs.get(i).getType();
                        data.zipDownloadPath = courseTocs.get(i).getProperties().getLinkURL();
                        data.totalSize = 0;
                        data.description = "";
                    } else {
                        // Other types take their fields from the first AssetCourse; with none,
                        // bookID is not set at this point.
                        if (courseTocs.get(i).getAssetCourse().size() > 0) {

                            if (courseTocs.get(i).getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY")) {
                                // An MB_LIBRARY product id of 0 leaves bookID and mbProductID
                                // unset.
                                if (courseTocs.get(i).getAssetCourse().get(0).getProductId() != 0) {
                                    data.bookID = courseTocs.get(i).getAssetCourse().get(0).getProductId() + "";
                                    data.mbProductID = courseTocs.get(i).getAssetCourse().get(0).getProductId() + "";
                                }
                            } else {
                                data.bookID = courseTocs.get(i).getAssetCourse().get(0).getId();
                                data.mbProductID = courseTocs.get(i).getAssetCourse().get(0).getProductId() + "";
                            }
                            data.productType = courseTocs.get(i).getAssetCourse().get(0).getAssetType();
                            data.bookType = courseTocs.get(i).getAssetCourse().get(0).getAssetType();
                            data.zipDownloadPath = courseTocs.get(i).getAssetCourse().get(0).getPath();
                            data.totalSize = (int) courseTocs.get(i).getAssetCourse().get(0).getSize();
                            data.description = courseTocs.get(i).getAssetCourse().get(0).getDescription();
                            data.contentAesKey = courseTocs.get(i).getAssetCourse().get(0).getContentAesKey();

                            data.ThumbnailVersion = courseTocs.get(i).getAssetCourse().get(0).getThumbnailVersion() + "";
                            AppLogs.e("ThumbnailVersion " + data.ThumbnailVersion + " for " + data.bookName);
                            data.readerThemeId = courseTocs.get(i).getAssetCourse().get(0).getReaderThemeId();
                            data.readerThemeVersion = courseTocs.get(i).getAssetCourse().get(0).getReaderThemeVersion();
                            data.contentVersion = courseTocs.get(i).getAssetCourse().get(0).getContentVersion();
                            data.forceUpdate = courseTocs.get(i).getAssetCourse().get(0).forceUpdate() + "";
                            data.gridThumbnailPath = courseTocs.get(i).getAssetCourse().get(0).getThumbnailImage() + "";

                        }
                    }

                    // Evaluated on the fields set so far, before the defaults below are filled in.
                    boolean isExternalResource = AppUtil.isExternalResourceProduct(data);

                    // The row gets the current time and device id; catalog fields with no source
                    // in a course entry are set to empty strings, zeros or new lists.
                    data.lastModified = Calendar.getInstance().getTime();
                    data.UDID = AppUtil.getDeviceUUID();
                    data.authorName = "";
                    data.metaData = "";
                    data.isbn10 = "";
                    data.isbn13 = "";
                    data.readingLevel = "";
                    data.listThumbnailPath = "";
                    data.totalContent = 0;
                    data.SYSDate = "";
                    data.SUBStartDate = "";
                    data.SUBExpiryDate = "";
                    data.productOrder = 0;
                    data.abc = new ArrayList<>();
                    data.filterArray = new ArrayList<>();
                    data.launchToolId = "";
                    data.launchToolType = "";

                    data.theme = 0;

                    try {
                        // A blank but non-null version such as "  " becomes "no_version"; null
                        // stays null.
                        if (data.contentVersion != null && data.contentVersion.trim().equals("")) {
                            data.contentVersion = "no_version";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    data.isAvlToTeachers = 0;
                    data.folder = "";
                    data.parent = "";
                    data.ageFrom = "";
                    data.ageTo = "";
                    data.publisherTitle = "";
                    data.contentGroupName = "";
                    data.earlyInterventionLevelTitle = "";
                    data.draLevelDisplayName = "";
                    data.gradeFromName = "";
                    data.gradeToName = "";
                    data.guidedReadingLevelTitle = "";
                    data.languageTitle = "";
                    data.themeDisplayName = "";
                    data.subject = "";
                    data.subject2 = "";
                    data.genreNames = "";
                    data.isFavorite = "";
                    data.isAssigned = "";
                    data.favoriteModifiedTime = "";
                    data.offlineDays = "";
                    data.assignmentModifiedDate = "";

                    if (isExternalResource) {
                        // Stripping the quotes leaves EXT_RESOURCE. The entry counts as downloaded
                        // and extracted, but a stored row found below replaces the extracted flag
                        // with its own.
                        data.productLocalPath = "'EXT_RESOURCE'".replace("'", "");
                        data.isBookDownload = true;
                        data.setProductExtracted("TRUE");
                    }

                    if (courseTocs.get(i).getAssetCourse().size() > 0) {
                        // Same id rule as updateCourseModel, so both walks look up the same stored
                        // row.
                        String id = courseTocs.get(i).getAssetCourse().get(0).getLibraryTypeEnum().equalsIgnoreCase("MB_LIBRARY") ? (courseTocs.get(i).getAssetCourse().get(0).getProductId() != 0 ? courseTocs.get(i).getAssetCourse().get(0).getProductId() + "" : "") : (courseTocs.get(i).getAssetCourse().get(0).getId());
                        BookData bookData = DBConstants.dbHelper.getBookData(id);

                        // For an existing row, the stored progress, extracted flag, local path,
                        // download path and name are kept, and the stored thumbnail is used when
                        // the new one is empty. The row is then updated in place.
                        if (bookData != null) {
                            data.progress = bookData.progress;
                            data.setProductExtracted(String.valueOf(bookData.isProductExtracted()));
                            if (bookData.isProductExtracted()) {
                                data.productLocalPath = bookData.productLocalPath;
                            }
                            data.assignmentModifiedDate = "";
                            data.zipDownloadPath = bookData.zipDownloadPath;
                            data.bookName= bookData.bookName;

                            if(data.gridThumbnailPath.equals(""))
                                data.gridThumbnailPath=bookData.gridThumbnailPath;
                            // A changed thumbnail version deletes the old PNG from the library and
                            // assignment folders and from ImageCache, then downloads the new
                            // thumbnail into the library folder under the new bookID.
                            if (!data.ThumbnailVersion.equals(bookData.ThumbnailVersion)) {
                                AppLogs.e("book name for thumbnail " + data.bookName + " previous " + bookData.ThumbnailVersion + " new " + data.ThumbnailVersion);
                                AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath + bookData.bookID + AppConstants.pngExtension);
                                AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath + bookData.bookID + AppConstants.pngExtension);
                                ImageCache.deleteImage(AppConstants.productThumbnailLibraryPath + bookData.bookID + AppConstants.pngExtension);

                                ProductThumbnailDownloadRequest productThumbnailDownloadRequest = new ProductThumbnailDownloadRequest();
                                productThumbnailDownloadRequest.bookID = data.bookID;
                                productThumbnailDownloadRequest.gridThumbnailPath = data.gridThumbnailPath;
                                productThumbnailDownloadRequest.localUrl = AppConstants.productThumbnailLibraryPath + data.bookID + AppConstants.pngExtension;

                                ImageDownloadThread imageDownloadThread = new ImageDownloadThread(data.ThumbnailVersion, productThumbnailDownloadRequest);
                                imageDownloadThread.execute(data.gridThumbnailPath, productThumbnailDownloadRequest.localUrl, data.bookID, "Thumbnails");
                            }
                            bookData.ThumbnailVersion = data.ThumbnailVersion;
                            DBConstants.dbHelper.updateProduct(data, false);
                        } else {
                            DBConstants.dbHelper.insertProduct(data);
                        }
                        // Keyed by bookID, so a later entry with the same id replaces an earlier
                        // one.
                        AppConstants.tocDataDictionary.put(data.bookID, data);
                    } else {
                        // Entries without an AssetCourse, including LINK and ASSESSMENT, are
                        // matched by their toc id. The stored content versions are kept in place
                        // of any new ones.
                        BookData bookData = DBConstants.dbHelper.getBookData(courseTocs.get(i).getId());

                        if (bookData != null) {
                            data.progress = bookData.progress;
                            data.setProductExtracted(String.valueOf(bookData.isProductExtracted()));
                            if (bookData.isProductExtracted()) {
                                data.productLocalPath = bookData.productLocalPath;
                                data.setProductExtracted("true");
                            }
                            data.assignmentModifiedDate = "";
                            data.contentVersion = bookData.contentVersion;
                            data.newContentVersion = bookData.newContentVersion;
                            DBConstants.dbHelper.updateProduct(data, false);
                        } else {
                            DBConstants.dbHelper.insertProduct(data);
                        }
                        AppConstants.tocDataDictionary.put(data.bookID, data);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Children are walked even if building this entry's row failed above.
                    if (courseTocs.get(i).getCourseTocs().size() > 0) {
                        insertArtifactIntoProductsTable(courseTocs.get(i).getCourseTocs());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void cancelInsertArtifactIntoProductsTable() {
        // Cancels only a RUNNING task; pending or finished tasks are left alone. cancel(true) may
        // interrupt the worker, and onCancelled clears the busy flag. A null handle lands in the
        // catch.
        try{
            if (insertArtifactIntoProductsTable.getStatus() == AsyncTask.Status.RUNNING) {
                insertArtifactIntoProductsTable.cancel(true);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
