/*
 * Drives the home screen's library load as a chain of web service calls, where each stage is
 * started from the callback of the one before. A load begins in callProductCatalogueWebService.
 * onServiceSuccess parses the product list into tempBookData and starts a thumbnail walk over the
 * assigned product ids. The walk stops at each new product to download its image and is resumed by
 * thumbnailDownloadedDoNext or thumbnailDownloadedDoNext1. Known products are written to the
 * database on side threads that register their ids in the static pendingProductUpdates, and a
 * Handler poll waits for that count to settle before refreshing the library list. Depending on
 * tenant settings, portrait_only and the user's role, the chain then moves to the my-resources
 * catalogue, an assessment refresh followed by an assessment player version check, or a
 * collaboration module check, or it ends by hiding progress.
 */
package com.telraria.magicbox.home.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.assessment.utils.AssessmentVO;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.AssessmentHotspotDownloadResponse;
import com.telraria.magicbox.authentication.model.ExploreSearchProductRequest;
import com.telraria.magicbox.authentication.model.LibrarySearchProductResponse;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.authentication.services.ProductCatalogueLibraryNewService;
import com.telraria.magicbox.authentication.services.ProductCatalogueService;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.ImageCache;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.explore.contract.ExploreContract;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.contract.HomeContract;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.model.AssessmentHotspotDownloadRequest;
import com.telraria.magicbox.library.model.CollaborationReleaseResponse;
import com.telraria.magicbox.library.model.ProductThumbnailDownloadRequest;
import com.telraria.magicbox.library.model.SchoolConfigResponse;
import com.telraria.magicbox.library.parsers.AssessmentJsonParser;
import com.telraria.magicbox.library.presenter.LibraryPresenter;
import com.telraria.magicbox.library.sort.SortingUtils;
import com.telraria.magicbox.products.downloader.AssessmentPlayerDownloadThread;
import com.telraria.magicbox.products.downloader.ImageDownloadThread;
import com.telraria.magicbox.products.downloader.MyResourceImageDownloadThread;
import com.telraria.magicbox.products.downloader.NucleiPlayerDownloadThread;
import com.telraria.magicbox.products.managers.ProductManager;
import com.telraria.magicbox.products.model.AssessmentDownloadResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePresenter implements HomeContract.Presenter , ExploreContract.Presenter ,WebServiceListener {
    /**
     * The screen this presenter drives. Several paths cast it to HomeActivity or to Context: the
     * collaboration preference files, both player download threads and the offline assessment
     * database. Those paths therefore need view to be a HomeActivity, or the cast throws
     * ClassCastException.
     */
    private HomeContract.View view;
    private ExploreContract.View exploreView;
    /**
     * Static set of product ids whose database update has started. Each id is both key and value,
     * so a repeated id adds nothing. Its size is what the poll after a thumbnail walk watches. It
     * is cleared together with lastPendingUpdateCount whenever the load moves on.
     */
    public static HashMap<String, String> pendingProductUpdates = new HashMap<String, String>();
    /**
     * Static map from product id to the assignmentModifiedDate of the last catalogue or search
     * parse. It is filled for every product, including those the parse leaves out of tempBookData.
     * The constructor replaces it with a new map, so a new presenter drops earlier dates for all
     * instances. UpdateAssessmentsFromDownloadedBooks compares each downloaded book's stored date
     * with the value kept here.
     */
    public static HashMap<String, String> LatestAssessmentModifiedTime;
    /**
     * Upper bound of the catalogue thumbnail walk. It is the size of the assigned id list in login
     * details, taken after a search reply, in checkProductExpiryDate and at the end of
     * parseMyResourcesCatalogueResponse. It must be set before startThumbnailDownload runs,
     * because the walk reads positions 0 to numOfProductsAssigned - 1.
     */
    private int numOfProductsAssigned;
    /**
     * Cursor of the catalogue walk, 1-based after its post-increment: a value of k means position
     * k - 1 was the last one read. The my-resources stage reuses it as the offset of its first id.
     * Catalogue, search and my-resources errors and the finished polls set it back to 0, so the
     * next load walks from the first id.
     */
    private int thumbnailDownloadIndex = 0 ;
    /**
     * Set back to 0 by the my-resources poll once that walk has read all of its positions.
     */
    private int myResourcesThumbnailIndex = 0;
    public ProductManager prodAccess;
    /**
     * pendingProductUpdates size seen at the previous poll. 0 means no baseline has been taken yet.
     */
    private int lastPendingUpdateCount =0;

    private String assessmentPlayerServerVersion;

    /**
     * Latest server data for the current stage, keyed by product id. Each parse clears it first,
     * so after the my-resources reply it holds only resources and the catalogue entries are gone.
     * The two walks, the two download callbacks and checkProductExpiryDate all read from it.
     */
    private Map<String, BookData> tempBookData = new HashMap<String, BookData>();
    private HashMap<String, BookData> tempExploreSearchData = new HashMap<String, BookData>();

    /**
     * Preference files named nucleiclient, native and ncWidgets. They are opened on a service 30
     * reply just before parseCollaborationReleaseResponse, which reads the installed module
     * version from each under a key equal to the file name.
     */
    private SharedPreferences nucleiClientPreferences, nucleiNativePreferences, nucleiWidgetsPreferences;

    /**
     * Collaboration modules whose server version differs from the installed one, keyed by module
     * name and holding the module JSON. It is cleared at the start of each collaboration parse.
     */
    private HashMap<String,JSONObject> nucleiHashMap = new HashMap<>();

    /**
     * Player version packed with the app. It is copied from AppConstants.ASSESSMENT_VERSION on
     * each player check and must parse as an int.
     */
    public String bundledAssessmentPlayerVersion;
    /**
     * Gets one entry per handled question reply (service 50). Only its size is read, compared with
     * BookIdToUpdateAssessment.size() to decide when the player check starts.
     */
    ArrayList<Boolean> countForAssessmentUpdated;
    /**
     * Ids of downloaded products for the logged-in user, reloaded from the database on each
     * assessment refresh.
     */
    ArrayList<String> downloadedProductID;
    /**
     * Downloaded eBook and ePub ids whose assessment date changed. Their count is how many
     * question replies the refresh waits for before the player check.
     */
    ArrayList<String> BookIdToUpdateAssessment;


    /**
     * Constructor to initialise the view.
     * @param view
     */
    public HomePresenter(HomeContract.View view){
        this.view = view;
        countForAssessmentUpdated = new ArrayList<>();
        downloadedProductID = new ArrayList<>();
        // LatestAssessmentModifiedTime is static, so this assignment replaces the map seen by
        // every presenter, not just this one.
        LatestAssessmentModifiedTime = new HashMap<>();
        BookIdToUpdateAssessment = new ArrayList<String>();

    }

    /**
     * Starts loading the library: product catalogue, resources, assessments or collaboration,
     * depending on the tenant settings.
     */
    @Override
    public void callProductCatalogueWebService(){
        // With isDRMEnable false and a license code of 200, the search-based product list (service
        // 45) is loaded when the user has assigned ids. With any other license code, the chain
        // goes on only to the my-resources catalogue if that is visible, and otherwise nothing
        // more is started.
        if(!TenantSettingsManager.getInstance().isDRMEnable()){
            if(AppConstants.LICENSE_KEYCODE == 200){
                // The service 45 reply is parsed by parseExploreSearchProductResponse in
                // onServiceSuccess, which then starts the catalogue thumbnail walk and the two
                // config requests.
                if(PersistenceManager.getAssignedBookIds().size()>0){
                    WebManager.getService(45, this).getData();
                }
                else{
                    AppLogs.e("Robin","1");
                    if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                        boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                        // The stored isResourcesServiceComplete flag is read and written back
                        // inverted, so it alternates each time a load reaches this step. Example:
                        // false becomes true, and the next such pass makes it false again. The
                        // same block, guarded by library optimization, appears at every point
                        // where a load ends.
                        isResourcesServiceComplete = !isResourcesServiceComplete;
                        SharedPreferences.Editor e = sp.edit();
                        e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                        AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                        e.commit();
                    }
                    // No assigned products: the load ends here, without any my-resources,
                    // assessment or collaboration stage.
                    view.hideProgress();
                }
            }
            else {
                // A license code other than 200 skips the product list and goes straight to the
                // my-resources catalogue when it is visible.
                if(TenantSettingsManager.getInstance().isMyResourcesVisible()){
                    callMyResourcesCatalogueWebService();
                    // Clearing pendingProductUpdates together with lastPendingUpdateCount resets the poll state used
                    // after the thumbnail walks. Every branch that hands over to the next stage
                    // does this.
                    pendingProductUpdates.clear();
                    lastPendingUpdateCount =0;
                    return;
                }
            }
        }else{
            // isGetAllBooks requests the full product catalogue (service 9) whatever the license
            // code. callMyResourcesCatalogueWebService and UpdateAssessments clear the flag and
            // end the load when they are reached, so such a load stops at the first of those two
            // stages.
            if(LibraryFragment.isGetAllBooks){
                WebManager.getService(9, this).getData();
            }else{
                if (AppConstants.LICENSE_KEYCODE == 200){
                    // With library optimization on, no product list is requested here. Only the
                    // reader and school config requests go out, and the chain jumps straight to
                    // the my-resources, assessment or collaboration stage. Without library
                    // optimization, service 9 loads the full catalogue and its reply drives the
                    // later stages.
                    if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                        callReaderConfigService();
                        callSchoolConfigService();

                        if(TenantSettingsManager.getInstance().isMyResourcesVisible()){
                            callMyResourcesCatalogueWebService();
                            pendingProductUpdates.clear();
                            lastPendingUpdateCount =0;
                            return;
                        }
                        // On portrait_only devices, both assessment settings off ends the load and
                        // both on starts the assessment refresh. With exactly one of them on,
                        // neither return fires, and the two checks below need a non-portrait
                        // device, so the load ends in the final block.
                        if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                            if(!TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty() && !TenantSettingsManager.getInstance().isAssessmentVisible()){
                                AppLogs.e("Robin","19");
                                if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                                    boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                                    isResourcesServiceComplete = !isResourcesServiceComplete;
                                    SharedPreferences.Editor e = sp.edit();
                                    e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                                    AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                                    e.commit();
                                }
                                view.hideProgress();
                                pendingProductUpdates.clear();
                                lastPendingUpdateCount =0;
                                return;
                            }else {
                                if(TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty() && TenantSettingsManager.getInstance().isAssessmentVisible()){
                                    UpdateAssessments();
                                    pendingProductUpdates.clear();
                                    lastPendingUpdateCount =0;
                                    return;
                                }
                            }
                        }
                        // On tablets, isAssessmentVisible alone starts the assessment refresh.
                        // isAssessmentOnPhoneVisibilty is not consulted.
                        if(TenantSettingsManager.getInstance().isAssessmentVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                            AppLogs.d("MagicBox","------------ For Tablet | Call Assessment webService ------------");
                            UpdateAssessments();
                            pendingProductUpdates.clear();
                            lastPendingUpdateCount =0;
                            return;
                        }
                        // Collaboration is checked only on tablets and only for the four roles
                        // listed. Here the flag inversion and hideProgress follow straight after
                        // the request is sent, so the progress indicator is hidden while the
                        // collaboration reply is still pending.
                        if(TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                                && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() ||
                                LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())){
                            AppLogs.d("MagicBox","------------ For Tablet | Call Collaboration webService ------------");
                            callCollaborationWebService();
                            AppLogs.e("Robin","20");
                            if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                                boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                                isResourcesServiceComplete = !isResourcesServiceComplete;
                                SharedPreferences.Editor e = sp.edit();
                                e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                                AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                                e.commit();
                            }
                            view.hideProgress();
                            pendingProductUpdates.clear();
                            lastPendingUpdateCount =0;
                            return;
                        }
                        // Reached when no stage applies: the load ends here.
                        AppLogs.e("Robin","21");
                        if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                            boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                            isResourcesServiceComplete = !isResourcesServiceComplete;
                            SharedPreferences.Editor e = sp.edit();
                            e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                            AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                            e.commit();
                        }
                        view.hideProgress();
                        pendingProductUpdates.clear();
                        lastPendingUpdateCount =0;
                        AppLogs.d("MagicBox","------------ Collaboration not download For Mobile ------------");
                    }else {
                        // Without library optimization the full product catalogue (service 9) is
                        // requested. Its reply, handled in onServiceSuccess, parses products,
                        // starts the walk and sends the two config requests.
                        WebManager.getService(9, this).getData();
                    }
                }else{
                    // License code other than 200 with DRM on: only the my-resources catalogue can
                    // follow, and when it is hidden nothing more is started.
                    if(TenantSettingsManager.getInstance().isMyResourcesVisible()){
                        callMyResourcesCatalogueWebService();
                        pendingProductUpdates.clear();
                        lastPendingUpdateCount =0;
                        return;
                    }
                }
            }

        }
    }

    /**
     * Requests the my-resources catalogue (service 27), whose reply onServiceSuccess parses before
     * the my-resources thumbnail walk. When isGetAllBooks is set, the flag is cleared and progress
     * hidden instead, so a full-catalogue load stops at this stage and the next load starts
     * without the flag.
     */
    @Override
    public void callMyResourcesCatalogueWebService(){
        if(LibraryFragment.isGetAllBooks){
            LibraryFragment.isGetAllBooks = false;
            view.hideProgress();
        }else{
            WebManager.getService(27, this).getData();
        }
    }

    /**
     * Entry to the assessment stage. As in callMyResourcesCatalogueWebService, a set isGetAllBooks
     * clears the flag and ends the load here. Otherwise the progress text changes and
     * UpdateAssessmentsFromDownloadedBooks either queues hotspot and question requests for changed
     * books or goes straight to the player check.
     */
    public void UpdateAssessments(){
        if(LibraryFragment.isGetAllBooks){
            LibraryFragment.isGetAllBooks = false;
            view.hideProgress();
        }else{
            String text = AppUtil.getStringResourceByName(R.string.updating_assessments);
            view.updateProgress(text);
            UpdateAssessmentsFromDownloadedBooks();
        }
    }

    /**
     * Player version check: requests service 29, whose reply parseAssessmentDownloadResponse
     * compares with the bundled and saved player versions. When getWebConstantInstance() is null,
     * no request is sent and nothing else in this method moves the load on.
     */
    public void callAssessmentWebService() {
        String progressMessage = AppUtil.getStringResourceByName(R.string.assessment_player_update_check_msg);
        view.updateProgress(progressMessage);

        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(29, this).getData();
        }
    }

    /**
     * Requests service 30, the collaboration release list. On its reply onServiceSuccess opens the
     * three module preference files and then parses the list. As with the player check, nothing is
     * sent when getWebConstantInstance() is null.
     */
    public void callCollaborationWebService() {
        String progressMessage = AppUtil.getStringResourceByName(R.string.nuclei_update_check_msg);
        view.updateProgress(progressMessage);

        if(MagicBoxApp.getAppInstance().getWebConstantInstance()!=null) {
            WebManager.getService(30, this).getData();
        }
    }

    /**
     * Shows the library progress with the populate text for every service except 17, 7, 11, 22, 29
     * and 30. The branch for 27 does exactly what the final else does. For 29 and 30, the text set
     * by callAssessmentWebService and callCollaborationWebService is left as it is.
     */
    @Override
    public void onServiceBegin(int serviceID) {

        // these services run without showing the library progress
        if (serviceID == 17) {

        } else if (serviceID == 7) {

        } else if (serviceID == 11) {

        } else if (serviceID == 22) {

        }  else if (serviceID == 29) {
        }  else if (serviceID == 30) {
        }  else if (serviceID == 27) {
            view.showProgress();
            view.updateProgress(MagicBoxApp.getAppInstance().getResources().getString(R.string.text_library_populate));
        } else {
            view.showProgress();
            view.updateProgress(MagicBoxApp.getAppInstance().getResources().getString(R.string.text_library_populate));
        }
    }

    /**
     * Dispatch on service id. Each branch casts the reply to the type that service returns, so a
     * service id must always come with the matching response class. Ids without a branch, such as
     * 10, 25 and 41, are ignored here.
     */
    @Override
    public void onServiceSuccess(MasterResponse response, int serviceID) {

        if (serviceID == 9) {
            parseProductCatalogueResponse((ProductCatalogueResponse) response);
            // checkProductExpiryDate sets numOfProductsAssigned, which the walk started on the
            // next line uses as its bound, so these two calls must stay in this order. For service
            // 45 the bound is set directly before the walk instead.
            checkProductExpiryDate();
            startThumbnailDownload();
            // The reader and school config requests go out after the walk has started and run
            // alongside it. The service 33 reply is stored by validateSchoolConfigResponse.
            callReaderConfigService();
            callSchoolConfigService();
        } else if (serviceID == 45) {
            parseExploreSearchProductResponse((LibrarySearchProductResponse) response);
            numOfProductsAssigned = MagicBoxApp.loginDetails.getAssignedBookIds().size();
            AppLogs.e(" numOfProductsAssigned ",numOfProductsAssigned +"");
            startThumbnailDownload();
            callReaderConfigService();
            callSchoolConfigService();
        } else if (serviceID == 27) {
            parseMyResourcesCatalogueResponse((MyResourcesCatalogueResponse) response);
            // The walk offset is the assigned count minus the resources just parsed. It replaces
            // the clamped value left by parseMyResourcesCatalogueResponse. Example: 8 assigned ids
            // and 3 resources give 5, so the walk reads positions 5, 6 and 7.
            thumbnailDownloadIndex = numOfProductsAssigned - tempBookData.size();
            startMyResourcesThumbnailDownload();
        } else if (serviceID == 10) {
        } else if (serviceID == 22) {
            // A service 22 reply only shows the ALERT_UPDATED dialog.
            view.showDialogMessage(StaticAppConstants.ALERT_UPDATED, 0, false);
        } else if (serviceID == 29) {
            parseAssessmentDownloadResponse((AssessmentDownloadResponse) response);
        } else if (serviceID == 30) {
            // The preference files must be opened before the parse, because
            // parseCollaborationReleaseResponse reads the installed module versions from these
            // fields.
            nucleiClientPreferences = ((HomeActivity)view).getSharedPreferences("nucleiclient", Context.MODE_PRIVATE);
            nucleiNativePreferences = ((HomeActivity)view).getSharedPreferences("native", Context.MODE_PRIVATE);
            nucleiWidgetsPreferences = ((HomeActivity)view).getSharedPreferences("ncWidgets", Context.MODE_PRIVATE);
            parseCollaborationReleaseResponse((CollaborationReleaseResponse) response);
        } else if (serviceID == 33) {
            validateSchoolConfigResponse((SchoolConfigResponse) response);
        } else if (serviceID == 12) {
            validateAssessmentHotspotDownloadResponse((AssessmentHotspotDownloadResponse) response);
        } else if (serviceID == 50) {
            validateAssessmentHotspotDownloadQuestionResponse((AssessmentHotspotDownloadResponse) response);
        }
    }

    /**
     * Stores the nuclei visibility from a school config reply when the reply is non-empty and its
     * code is 200. Any other reply changes nothing.
     */
    public void validateSchoolConfigResponse(SchoolConfigResponse response){
        if (!AppUtil.isObjectEmpty(response)) {
            if (AppUtil.isEqual(response.getObject().getCode().intValue(), 200)) {
                PersistenceManager.updateTenantModuleConfigurationDetails(response.getObject().getNucleiVisibility().getVisibilty());
            }
        }
    }

    /**
     * A failed catalogue (9), search (45) or my-resources (27) request does not end the load. Each
     * moves on to the next stage the tenant settings allow, in the same order as the success path.
     * A failed player check (29) can still go on to collaboration. Any other failing service, and
     * any case with no next stage, ends the load and shows the error text.
     */
    @Override
    public void onServiceError(String error, int serviceID, int statusCode) {
        if(serviceID == 9){
            // Resetting the cursor lets the next load walk from the first assigned id.
            thumbnailDownloadIndex = 0;
            // A full-catalogue load ends here on failure and clears isGetAllBooks, without showing
            // the error.
            if(LibraryFragment.isGetAllBooks){
                LibraryFragment.isGetAllBooks = false;
                view.hideProgress();
            }
            else{
                if(TenantSettingsManager.getInstance().isMyResourcesVisible()){
                    callMyResourcesCatalogueWebService();
                    pendingProductUpdates.clear();
                    lastPendingUpdateCount =0;
                    return;
                }
                // On phones the assessment stage also needs isAssessmentOnPhoneVisibilty. Without
                // it the error is shown at once and collaboration is not tried, since the
                // collaboration check below needs a non-portrait device anyway.
                if(TenantSettingsManager.getInstance().isAssessmentVisible()){
                    if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                        AppLogs.d("MagicBox","------------ For Tablet | Call Assessment webService ------------");
                        UpdateAssessments();
                        pendingProductUpdates.clear();
                        lastPendingUpdateCount =0;
                        return;
                    }else{
                        if(TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty() && TenantSettingsManager.getInstance().isAssessmentVisible()){
                            AppLogs.d("MagicBox","------------ For Phone | Call Assessment webService ------------");
                            UpdateAssessments();
                            pendingProductUpdates.clear();
                            lastPendingUpdateCount =0;
                            return;
                        }
                        else{
                            view.hideProgress();
                            view.showError(error);
                        }
                    }
                }else{
                    if(TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                            && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() ||
                            LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())){
                        AppLogs.d("MagicBox","------------ For Tablet | Call Collaboration webService ------------");
                        callCollaborationWebService();
                        pendingProductUpdates.clear();
                        lastPendingUpdateCount =0;
                        return;
                    }
                    AppLogs.e("Robin","1");
                    if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                        boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                        isResourcesServiceComplete = !isResourcesServiceComplete;
                        SharedPreferences.Editor e = sp.edit();
                        e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                        AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                        e.commit();
                    }
                    view.hideProgress();
                    view.showError(error);
                }
            }
        }else if(serviceID == 45){
            // A failed search load follows the same order as a failed catalogue load, except that
            // isGetAllBooks is not checked or cleared.
            thumbnailDownloadIndex = 0;
            if(TenantSettingsManager.getInstance().isMyResourcesVisible()){
                callMyResourcesCatalogueWebService();
                pendingProductUpdates.clear();
                lastPendingUpdateCount =0;
                return;
            }

            if(TenantSettingsManager.getInstance().isAssessmentVisible()){
                if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                    AppLogs.d("MagicBox","------------ For Tablet | Call Assessment webService ------------");
                    UpdateAssessments();
                    pendingProductUpdates.clear();
                    lastPendingUpdateCount =0;
                    return;
                }else{
                    if(TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty()){
                        AppLogs.d("MagicBox","------------ For Phone | Call Assessment webService ------------");
                        UpdateAssessments();
                        pendingProductUpdates.clear();
                        lastPendingUpdateCount =0;
                        return;
                    }
                    else{
                        view.hideProgress();
                        view.showError(error);
                    }
                }
            }else{
                if(TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                        && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() ||
                        LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())){
                    AppLogs.d("MagicBox","------------ For Tablet | Call Collaboration webService ------------");
                    callCollaborationWebService();
                    pendingProductUpdates.clear();
                    lastPendingUpdateCount =0;
                    return;
                }
                AppLogs.e("Robin","3");
                if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                    boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                    isResourcesServiceComplete = !isResourcesServiceComplete;
                    SharedPreferences.Editor e = sp.edit();
                    e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                    AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                    e.commit();
                }
                view.hideProgress();
                view.showError(error);
            }
        }else if(serviceID == 27){

            // The my-resources stage was the one that failed, so the chain goes on to assessments,
            // then collaboration, and otherwise ends with the error.
            if(TenantSettingsManager.getInstance().isAssessmentVisible()){
                if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                    AppLogs.d("MagicBox","------------ For Tablet | Call Assessment webService ------------");
                    UpdateAssessments();
                    pendingProductUpdates.clear();
                    lastPendingUpdateCount =0;
                    return;
                }else{
                    if(TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty()){
                        AppLogs.d("MagicBox","------------ For Phone | Call Assessment webService ------------");
                        UpdateAssessments();
                        pendingProductUpdates.clear();
                        lastPendingUpdateCount =0;
                        return;
                    }
                    else{
                        AppLogs.e("%%% solved");
                        view.hideProgress();
                        view.showError(error);
                    }
                }
            }else{
                if(TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                        && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() ||
                        LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())){
                    AppLogs.d("MagicBox","------------ For Tablet | Call Collaboration webService ------------");
                    callCollaborationWebService();
                    pendingProductUpdates.clear();
                    lastPendingUpdateCount =0;
                    return;
                }
                AppLogs.e("Robin","4");
                if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                    boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                    isResourcesServiceComplete = !isResourcesServiceComplete;
                    SharedPreferences.Editor e = sp.edit();
                    e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                    AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                    e.commit();
                }
                view.hideProgress();
                view.showError(error);
            }
        } else if(serviceID == 29){
            // A failed player check skips the player download but can still go on to collaboration
            // on tablets for the four roles.
            if(TenantSettingsManager.getInstance().isCollaborationVisible() &&
                    !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                    && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() ||
                    LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())){
                AppLogs.d("MagicBox","------------ For Tablet | Call Collaboration webService ------------");
                callCollaborationWebService();
                pendingProductUpdates.clear();
                lastPendingUpdateCount =0;
                return;
            }
            AppLogs.e("Robin","5");
            if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                isResourcesServiceComplete = !isResourcesServiceComplete;
                SharedPreferences.Editor e = sp.edit();
                e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                e.commit();
            }
            view.hideProgress();
            view.showError(error);
        }
        else{
            // Covers every other id, including the config requests (25, 33) and the per-book
            // assessment requests (12, 50). A failure there ends the load with the error even if a
            // walk is still running. A failed 50 is never added to countForAssessmentUpdated.
            AppLogs.e("Robin","6");
            if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                isResourcesServiceComplete = !isResourcesServiceComplete;
                SharedPreferences.Editor e = sp.edit();
                e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                e.commit();
            }
            view.hideProgress();
            view.showError(error);
        }
    }

    /**
     * A validation error ends the load for any service. The flag is inverted when library
     * optimization is on and progress is hidden, but no error text is shown and no later stage
     * starts.
     */
    @Override
    public void onValidationError(ValidationError[] errorArray, int serviceID) {
        AppLogs.e("Robin","7");
        if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
            boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
            isResourcesServiceComplete = !isResourcesServiceComplete;
            SharedPreferences.Editor e = sp.edit();
            e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
            AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
            e.commit();
        }
        view.hideProgress();
    }


    /**
     * Sends service 25 only when the web constant instance exists. It is called from the optimized
     * DRM branch of callProductCatalogueWebService and after catalogue and search replies, so one
     * load can send it more than once.
     */
    private void callReaderConfigService() {
        if(MagicBoxApp.getAppInstance().getWebConstantInstance()!=null) {
            WebManager.getService(25, this).getData();
        }
    }

    /**
     * Sends service 33 under the same condition; its reply updates the nuclei visibility through
     * validateSchoolConfigResponse.
     */
    private void callSchoolConfigService() {
        if(MagicBoxApp.getAppInstance().getWebConstantInstance()!=null) {
            WebManager.getService(33, this).getData();
        }
    }

    /*************************************************EXPLORE PRODUCT METHODS******************************/

    public void callExploreSearchProductService(){

        // Requests the first page of explore search results as service 41: 10 products starting at
        // offset 0.
        ExploreSearchProductRequest limitOffsetModel = new ExploreSearchProductRequest();
        limitOffsetModel.limit = 10;
        limitOffsetModel.offset = 0;

        WebManager.getService(41, this).getData(limitOffsetModel);
    }

    /**
     * Rebuilds tempBookData from the product list held in
     * ProductCatalogueLibraryNewService.totalResponses. A product is kept when its download path
     * starts with http or it is an external resource. Unlike the catalogue parse, assessment
     * products are kept too. Every product's assignmentModifiedDate goes into
     * LatestAssessmentModifiedTime, kept or not.
     */
    public void parseExploreSearchProductResponse(LibrarySearchProductResponse response) {
        tempBookData.clear();
        AppLogs.e("ProductCatalogueLibraryNewService size "+ ProductCatalogueLibraryNewService.totalResponses.productDetail.size());
        for (int i = 0; i < ProductCatalogueLibraryNewService.totalResponses.productDetail.size(); i++) {
            BookData bdModel = getLibrarySearchDataFromResponse(ProductCatalogueLibraryNewService.totalResponses,i);
            boolean isExternalResourceProduct = AppUtil.isExternalResourceProduct(bdModel);
            if ((bdModel.zipDownloadPath != null && bdModel.zipDownloadPath.startsWith("http")) || isExternalResourceProduct) {
                tempBookData.put(bdModel.bookID, bdModel);
            }
            LatestAssessmentModifiedTime.put(bdModel.bookID, bdModel.assignmentModifiedDate);
        }

        // Sets the assessment-available flag to true at the first product of type assessment and
        // stops. Each earlier product writes false first, so the flag ends true only if some
        // product is an assessment. An empty list leaves the flag as it was. Each product is built
        // a second time in this loop.
        for (int i = 0; i < ProductCatalogueLibraryNewService.totalResponses.productDetail.size(); i++) {
            BookData bdModel = getLibrarySearchDataFromResponse(ProductCatalogueLibraryNewService.totalResponses,i);
            if(bdModel.productType.equalsIgnoreCase("assessment")) {
                PersistenceManager.setAssessmentTypeProductAvailable(true);
                break;
            } else {
                PersistenceManager.setAssessmentTypeProductAvailable(false);
            }
        }
        // The UI refresh happens before the caller starts the thumbnail walk, so the list can show
        // stale thumbnails until the walk has run.
        view.refreshUIElements();
    }

    /**************************************************END*************************************************/

    public void parseProductCatalogueResponse(ProductCatalogueResponse response) {
        // Rebuilds tempBookData from the product list held in
        // ProductCatalogueService.totalResponses, recording every product's assignment date along
        // the way.
        tempBookData.clear();
        AppLogs.e("parseProductCatalogueResponse size "+ ProductCatalogueService.totalResponses.productDetail.size());
        for (int i = 0; i < ProductCatalogueService.totalResponses.productDetail.size(); i++) {
            BookData bdModel = getBookDataFromResponse(ProductCatalogueService.totalResponses,i);
            boolean isExternalResourceProduct = AppUtil.isExternalResourceProduct(bdModel);
            // && binds before ||, so the test reads: (http download path, or external resource)
            // and not an assessment. Example: an assessment with an http path is left out, while
            // an eBook with an http path is kept.
            if ((bdModel.zipDownloadPath != null && bdModel.zipDownloadPath.startsWith("http")
                    || isExternalResourceProduct) && !bdModel.productType.equalsIgnoreCase("assessment")) {
                tempBookData.put(bdModel.bookID, bdModel);
            }
            // course products are always kept
            if(bdModel.productType.equalsIgnoreCase("kea_course")) {
                tempBookData.put(bdModel.bookID, bdModel);
            }
            // Dates are recorded for every product, including assessments and others left out of
            // tempBookData.
            LatestAssessmentModifiedTime.put(bdModel.bookID, bdModel.assignmentModifiedDate);
        }

        // The same flag rule as in the search parse: it ends true only when some product is an
        // assessment.
        for (int i = 0; i < ProductCatalogueService.totalResponses.productDetail.size(); i++) {
            BookData bdModel = getBookDataFromResponse(ProductCatalogueService.totalResponses,i);
            if(bdModel.productType.equalsIgnoreCase("assessment")) {
                PersistenceManager.setAssessmentTypeProductAvailable(true);
                break;
            } else {
                PersistenceManager.setAssessmentTypeProductAvailable(false);
            }
        }

        view.refreshUIElements();
    }

    /**
     * Replaces tempBookData with the my-resources products, so the catalogue entries from the
     * earlier stage are dropped. Their ids are added to the assigned ids in login details and
     * stored through PersistenceManager. Then numOfProductsAssigned is recomputed, and
     * onServiceSuccess derives the walk offset from it. A null products list leaves tempBookData
     * empty and the ids untouched.
     */
    public void parseMyResourcesCatalogueResponse(MyResourcesCatalogueResponse response) {
        tempBookData.clear();
        BookData bdModel;
        ArrayList<String> assignedBookIds = new ArrayList<>();
        try {

            if(response.innerObjects.products !=null){
                for (int i = 0; i < response.innerObjects.products.size(); i++) {
                    bdModel = getMyResourcesDataFromResponse(response,i);
                    // Every resource gets isAvlToTeachers 2, replacing the 1 or 0 the builder
                    // derived from the server flag.
                    bdModel.isAvlToTeachers = 2;
                    tempBookData.put(bdModel.bookID,bdModel);
                    assignedBookIds.add(bdModel.bookID);
                    AppLogs.e(bdModel.toString());
                }
                MagicBoxApp.loginDetails.addAssignedBookIds(assignedBookIds);
                PersistenceManager.setAssignedBookIds(assignedBookIds);
                // With library optimization on, the ids are also stored as assigned-stored ids.
                // Without it, getAllBooks reloads the in-memory library from the database instead.
                if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable())PersistenceManager.setAssignedBookIdsStored(assignedBookIds);
                if(!TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                    getAllBooks();
                }
            }
        } catch (Exception e) {
            // A failure in the loop is only printed. Products added before it stay in
            // tempBookData, and the assigned ids are then not updated.
            e.printStackTrace();
        }
        thumbnailDownloadIndex--;
        if(thumbnailDownloadIndex<0) thumbnailDownloadIndex = 0;
        // numOfProductsAssigned now reflects the assigned list after addAssignedBookIds. It is the
        // target the my-resources walk's end check compares against.
        numOfProductsAssigned = MagicBoxApp.loginDetails.getAssignedBookIds().size();
        Log.e("new noOfProductAssigned", numOfProductsAssigned+"");
    }

    /**
     * Loads every product stored for the logged-in user into bookDataDictionary, replacing entries
     * with the same id. It then takes the display order from SqliteHandler and sorts with the
     * default filter. A null list leaves everything unchanged, and exceptions are printed and
     * dropped.
     */
    public void getAllBooks(){
        try {
            ArrayList<BookData> allProducts = DBConstants.dbHelper.getAllProductsForLoginedUser();
            if(allProducts != null) {
                for (BookData book : allProducts) {
                    AppConstants.bookDataDictionary.put(book.bookID, book);
                }
                AppConstants.viewIds = SqliteHandler.getInstance(MagicBoxApp.appContext).getDisplayProductIds();
                SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the my-resources products and reads assigned ids from position thumbnailDownloadIndex
     * onward. myResourcesThumbnailIndex is the 1-based position within this walk. Like the catalogue
     * walk, it stops at the first download and resumes when thumbnailDownloadedDoNext1 calls it
     * again.
     */
    public void startMyResourcesThumbnailDownload(){
        String bookId= "";
        AppLogs.e("All keys are: ", tempBookData.keySet().toString() );
            // The post-increment tests the old value, so the body sees a 1-based position. With 3
            // resources, positions 1, 2 and 3 are read.
            while (myResourcesThumbnailIndex++ < tempBookData.size()) {

                AppLogs.e(thumbnailDownloadIndex);
                // Reads the assigned id at offset plus position minus one. Ids found in
                // bookDataDictionary are merged in place, and others are downloaded one at a time.
                bookId = MagicBoxApp.loginDetails.getAssignedProductId(thumbnailDownloadIndex + myResourcesThumbnailIndex - 1);

                // Known product: local download state moves into the server copy, which goes to
                // the database, and server fields move into the in-memory copy the library shows.
                if (AppConstants.bookDataDictionary.containsKey(bookId)) {

                    final BookData bdLatest = tempBookData.get(bookId);
                    BookData bdCurrent = AppConstants.bookDataDictionary.get(bookId);

                    bdLatest.setProductExtracted(String.valueOf(bdCurrent.isProductExtracted()));
                    if (bdCurrent.isProductExtracted()) {
                        bdLatest.productLocalPath = bdCurrent.productLocalPath;
                    }
                    bdLatest.progress = bdCurrent.progress;
                    bdLatest.lastModified = bdCurrent.lastModified;
                    // The database write runs on a side thread, which registers the id in
                    // pendingProductUpdates before writing so the poll after the walk can see it.
                    // The walk does not wait for the write.
                    new Thread() {
                        @Override
                        public void run(){
                            synchronized (pendingProductUpdates) {
                                pendingProductUpdates.put(bdLatest.bookID, bdLatest.bookID);
                            }
                            // The copy handed to updateProduct carries an empty
                            // assignmentModifiedDate. This is set on the side thread, after the id
                            // is registered.
                            bdLatest.assignmentModifiedDate = "";
                            DBConstants.dbHelper.updateProduct(bdLatest,true);
                        }
                    }.start();

                    // These server fields overwrite the in-memory copy at once, possibly before
                    // the side-thread write has finished. Progress, lastModified and extraction
                    // state stay as they were locally.
                    bdCurrent.productType = bdLatest.productType;
                    bdCurrent.metaData = bdLatest.metaData;
                    bdCurrent.bookName = bdLatest.bookName;
                    bdCurrent.isbn10 = bdLatest.isbn10;
                    bdCurrent.isbn13 = bdLatest.isbn13;
                    bdCurrent.readingLevel = bdLatest.readingLevel;
                    bdCurrent.zipDownloadPath = bdLatest.zipDownloadPath;
                    bdCurrent.authorName = bdLatest.authorName;
                    bdCurrent.UDID = bdLatest.UDID;
                    bdCurrent.supportedOrientations = bdLatest.supportedOrientations;
                    bdCurrent.tracker = bdLatest.tracker;
                    bdCurrent.SYSDate = bdLatest.SYSDate;
                    bdCurrent.SUBStartDate = bdLatest.SUBStartDate;
                    bdCurrent.SUBExpiryDate = bdLatest.SUBExpiryDate;
                    bdCurrent.productOrder = bdLatest.productOrder;
                    bdCurrent.isFavorite = bdLatest.isFavorite;

                    // A changed thumbnail version removes both stored images and the cached one,
                    // then starts a fresh download tagged with the new version. The walk carries
                    // on without waiting, unlike in the new-product branch.
                    if (!bdLatest.ThumbnailVersion
                            .equals(bdCurrent.ThumbnailVersion)) {
                        AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath + bdCurrent.bookID + AppConstants.pngExtension);
                        AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath + bdCurrent.bookID + AppConstants.pngExtension);
                        ImageCache.deleteImage(AppConstants.productThumbnailLibraryPath + bdCurrent.bookID + AppConstants.pngExtension);

                        ProductThumbnailDownloadRequest productThumbnailModel = new ProductThumbnailDownloadRequest();
                        productThumbnailModel.bookID = bdLatest.bookID;
                        productThumbnailModel.gridThumbnailPath = bdLatest.gridThumbnailPath;
                        productThumbnailModel.localUrl = AppConstants.productThumbnailLibraryPath + bdLatest.bookID + AppConstants.pngExtension;

                        MyResourceImageDownloadThread imageDownload = new
                                MyResourceImageDownloadThread(bdLatest.ThumbnailVersion, productThumbnailModel);
                        imageDownload.execute(bdLatest.gridThumbnailPath,
                                productThumbnailModel.localUrl, bdLatest.bookID, "Thumbnails");
                    }

                    // The new version is recorded in memory before the new image has arrived.
                    bdCurrent.ThumbnailVersion = bdLatest.ThumbnailVersion;

                } else {

                    // New product: not yet in the in-memory library, so its thumbnail is fetched
                    // before it is stored.
                    BookData notForAssignmentsBD = tempBookData.get(bookId);

                    // An id not among the parsed resources is skipped, and the loop moves on to
                    // the next position.
                    if (notForAssignmentsBD == null) continue;
                    ProductThumbnailDownloadRequest productThumbnailModel = new ProductThumbnailDownloadRequest();
                    productThumbnailModel.bookID = notForAssignmentsBD.bookID;
                    productThumbnailModel.gridThumbnailPath = notForAssignmentsBD.gridThumbnailPath;
                    productThumbnailModel.localUrl = AppConstants.productThumbnailLibraryPath + notForAssignmentsBD.bookID + AppConstants.pngExtension;
                    AppLogs.e(bookId + " inside");
                    // mkdir creates only the last folder level. An existing folder just prints the
                    // not-created message, which is the usual case after the first download.
                    File dir = new File(AppConstants.productThumbnailLibraryFolder);
                    try {
                        if (dir.mkdir()) {
                            System.out.println("Directory created");
                        } else {
                            System.out.println("Directory is not created");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An empty version string is passed for a first download of this product's
                    // thumbnail.
                    MyResourceImageDownloadThread imageDownload = new MyResourceImageDownloadThread("", productThumbnailModel);
                    imageDownload.execute(notForAssignmentsBD.gridThumbnailPath, productThumbnailModel.localUrl, notForAssignmentsBD.bookID, "Thumbnails");
                    // The loop is left after one download. myResourcesThumbnailIndex already points
                    // past this product.
                    break;
                }
            }
        // After a full walk myResourcesThumbnailIndex is size + 1. Example: an offset of 5 with 3
        // resources gives 5 + 4 - 1 = 8, which matches a numOfProductsAssigned of 8.
        if((thumbnailDownloadIndex + myResourcesThumbnailIndex - 1) == numOfProductsAssigned){
            AppLogs.e(" ye chala "," == mein my resources " + pendingProductUpdates.size());
            // polls until the pending product updates stop changing, then moves on
            final Handler pollHandler = new Handler();
            // Handler() binds to the calling thread's Looper, so this method must run on a thread
            // that has one, and the checks run on that same thread. Unlike the catalogue poll, no
            // branch here asks for the my-resources catalogue again, so the chain cannot come back
            // to this walk.
            pollHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An empty set means nothing is left to wait for. The library is refreshed and
                    // sorted and both cursors are reset before the next stage is chosen.
                    if(pendingProductUpdates.size() <=0 ){
                        LibraryPresenter.view.refreshAdapter();
                        SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
                        LibraryPresenter.view.refreshAdapterAgain();
                        thumbnailDownloadIndex = 0;
                        myResourcesThumbnailIndex = 0;
                        // Phones: assessment visible but not enabled on phones ends the load,
                        // while both settings on start the refresh. Other phone cases fall through
                        // to checks that either need a tablet or end the load.
                        if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                            if(!TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty() && TenantSettingsManager.getInstance().isAssessmentVisible()){
                                AppLogs.e("Robin","8");
                                if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                                    boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                                    isResourcesServiceComplete = !isResourcesServiceComplete;
                                    SharedPreferences.Editor e = sp.edit();
                                    e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                                    AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                                    e.commit();
                                }
                                view.hideProgress();
                                pendingProductUpdates.clear();
                                lastPendingUpdateCount =0;
                                return;
                            }
                            AppLogs.d("MagicBox","------------ For phone | Call Assessment webService ------------");
                            if(TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty() && TenantSettingsManager.getInstance().isAssessmentVisible()){
                                UpdateAssessments();
                                pendingProductUpdates.clear();
                                lastPendingUpdateCount =0;
                                return;
                            }
                        }

                        // The phone branch here repeats a case already handled above. Tablets
                        // start the assessment refresh whenever assessments are visible.
                        if(TenantSettingsManager.getInstance().isAssessmentVisible()){
                            if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                                AppLogs.d("MagicBox","------------ For Tablet | Call Assessment webService ------------");
                                UpdateAssessments();
                                pendingProductUpdates.clear();
                                lastPendingUpdateCount =0;
                                return;
                            }else{
                                if(TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty()){
                                    AppLogs.d("MagicBox","------------ For Phone | Call Assessment webService ------------");
                                    UpdateAssessments();
                                    pendingProductUpdates.clear();
                                    lastPendingUpdateCount =0;
                                    return;
                                }
                            }
                        }else{
                            // Collaboration needs a tablet and one of the four roles. Otherwise
                            // the load ends in the block below.
                            if(TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                                    && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() ||
                                    LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())){
                                AppLogs.d("MagicBox","------------ For Tablet | Call Collaboration webService ------------");
                                callCollaborationWebService();
                                pendingProductUpdates.clear();
                                lastPendingUpdateCount =0;
                                return;
                            }
                            AppLogs.e("Robin","9");
                            if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                                boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                                isResourcesServiceComplete = !isResourcesServiceComplete;
                                SharedPreferences.Editor e = sp.edit();
                                e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                                AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                                e.commit();
                            }
                            view.hideProgress();
                            pendingProductUpdates.clear();
                            lastPendingUpdateCount =0;
                            AppLogs.d("MagicBox","------------ Collaboration not download For Mobile ------------");
                        }

                        AppLogs.e(" arrayList.size() ",pendingProductUpdates.size()+"");
                    }else{
                        // Non-empty but unchanged since the previous check counts as settled.
                        // Example: 2 pending at 4 s are stored; still 2 at 9 s proceeds as below.
                        if (pendingProductUpdates.size()==lastPendingUpdateCount){
                            LibraryPresenter.view.refreshAdapter();
                            SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
                            LibraryPresenter.view.refreshAdapterAgain();
                            thumbnailDownloadIndex = 0;
                            myResourcesThumbnailIndex = 0;
                            if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                                if(!(TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty() && TenantSettingsManager.getInstance().isAssessmentVisible())){
                                    AppLogs.e("Robin","10");
                                    if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                                        boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                                        isResourcesServiceComplete = !isResourcesServiceComplete;
                                        SharedPreferences.Editor e = sp.edit();
                                        e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                                        AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                                        e.commit();
                                    }
                                    view.hideProgress();
                                    pendingProductUpdates.clear();
                                    lastPendingUpdateCount =0;
                                    return;
                                }
                                // On portrait_only devices, only the remaining case, with both
                                // assessment settings on, goes to UpdateAssessments.
                                UpdateAssessments();
                                pendingProductUpdates.clear();
                                lastPendingUpdateCount =0;
                                return;
                            }
                            if(TenantSettingsManager.getInstance().isAssessmentVisible()){
                                if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                                    AppLogs.d("MagicBox","------------ For Tablet | Call Assessment webService ------------");
                                    UpdateAssessments();
                                    pendingProductUpdates.clear();
                                    lastPendingUpdateCount =0;
                                    return;
                                }else{
                                    if(TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty()){
                                        AppLogs.d("MagicBox","------------ For Phone | Call Assessment webService ------------");
                                        UpdateAssessments();
                                        pendingProductUpdates.clear();
                                        lastPendingUpdateCount =0;
                                        return;
                                    }
                                }
                            }else{
                                if(TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                                        && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() ||
                                        LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())){
                                    AppLogs.d("MagicBox","------------ For Tablet | Call Collaboration webService ------------");
                                    callCollaborationWebService();
                                    pendingProductUpdates.clear();
                                    lastPendingUpdateCount =0;
                                    return;
                                }
                                AppLogs.e("Robin","11");
                                if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                                    boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                                    isResourcesServiceComplete = !isResourcesServiceComplete;
                                    SharedPreferences.Editor e = sp.edit();
                                    e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                                    AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                                    e.commit();
                                }
                                view.hideProgress();
                                pendingProductUpdates.clear();
                                lastPendingUpdateCount =0;
                                AppLogs.d("MagicBox","------------ Collaboration not download For Mobile ------------");
                            }
                        }else{
                            // The size seen now becomes the new baseline, and the same runnable is
                            // posted again after 5 s. While the count keeps changing, the poll
                            // keeps repeating.
                            lastPendingUpdateCount = pendingProductUpdates.size();
                            AppLogs.e(" arrayList.size() else ",pendingProductUpdates.size()+"");
                            pollHandler.postDelayed(this, 5000);
                        }
                    }
                }
            }, 4000);
        }
    }
    /**
     * Builds a BookData from product i of a search reply, and i must be within productDetail.
     * Unlike getBookDataFromResponse, it sets no SYSDate, subscription dates, product order,
     * folder or offline days, and isbn10 is always empty.
     */
    public static BookData getLibrarySearchDataFromResponse(LibrarySearchProductResponse response, int i) {
        BookData bdModel = new BookData();
        TenantManager.getInstance();
        String platform;
        // The platform name goes into the download URL as devicetype: Android-phone on
        // portrait_only devices, android otherwise.
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            platform = "Android-phone";
        } else {
            platform = "android";
        }

        // The product id becomes a string by concatenation, and the same string is reused as
        // mbProductID below.
        bdModel.bookID = response.productDetail.get(i).productId + "";
        bdModel.productType = response.productDetail.get(i).productType;
        // The external-resource test runs when only bookID and productType have been filled in.
        boolean isExternalResourceProduct = AppUtil.isExternalResourceProduct(bdModel);
        bdModel.metaData = response.productDetail.get(i).renderMetadata;
        bdModel.bookName = response.productDetail.get(i).title;
        bdModel.contentAesKey = response.productDetail.get(i).contentAesKey;
        bdModel.isbn10 = "";
        bdModel.isbn13 = response.productDetail.get(i).isbn13;
        bdModel.readingLevel = response.productDetail.get(i).readingLevel;
        bdModel.gridThumbnailPath = response.productDetail.get(i).thumbnailImage.replaceAll("\\/", "/");
        bdModel.listThumbnailPath = response.productDetail.get(i).cartImage.replaceAll("\\/", "/");
        if(response.productDetail.get(i).author !=null){
            bdModel.authorName = response.productDetail.get(i).author;
        }else{
            bdModel.authorName = "";
        }
        bdModel.lastModified = AppUtil.setBackwardDate();
        bdModel.contentVersion = response.productDetail.get(i).contentVersion;
        bdModel.totalContent = response.productDetail.get(i).totalContent;
        bdModel.ThumbnailVersion = response.productDetail.get(i).thumbnailVersion+"";
        bdModel.UDID = AppUtil.getDeviceUUID();
        AppLogs.e("@@@ App ID :"+((PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null)? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : TenantManager.getInstance().getAppID()) );
        // LTI_TOOL products get no download URL. Their path is the LTI launch URL plus the product
        // id and the login token, the local path is the fixed marker LTI_TOOL, and they count as
        // downloaded and extracted.
        if(bdModel.productType.equals( "LTI_TOOL")) {
            bdModel.zipDownloadPath =   MagicBoxApp.getAppInstance().getWebConstantInstance().URL_LTI_TOOL_LAUNCH +
                    bdModel.bookID + "&token=" + PersistenceManager.getLoginDetails("token");
            bdModel.productLocalPath = "LTI_TOOL";
            bdModel.isBookDownload = true;
            bdModel.setProductExtracted("TRUE");
        } else {
            // Other products get a URL of the form
            // downloadPath?productid=42&devicetype=android&uuid=U&tenant=T&appid=A&version=1.1,
            // shown here for product 42 on a tablet. appid comes from the tenant config value
            // appId when present, and from TenantManager otherwise.
            bdModel.zipDownloadPath =
                    response.productDetail.get(i).downloadPath + "?productid="+bdModel.bookID + "&devicetype=" + platform + "&uuid="+ AppUtil.getDeviceUUID() + "&tenant=" + PersistenceManager.getUserLoginDetails("tenantName") +
                            "&appid=" + ((PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null)? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : TenantManager.getInstance().getAppID())+ "&version=1.1";
        }

        bdModel.description = response.productDetail.get(i).description;
        bdModel.abc = response.productDetail.get(i).listTagName;
        bdModel.filterLibraryArray = response.productDetail.get(i).filterList;
        // Reader theme id and version take the V2 value when it is above 0. Example: V2 id 0 with
        // id 3 gives 3, and V2 id 5 gives 5.
        bdModel.readerThemeId = (response.productDetail.get(i).readerThemeIdV2 > 0)? response.productDetail.get(i).readerThemeIdV2 : response.productDetail.get(i).readerThemeId;
        bdModel.readerThemeVersion = (response.productDetail.get(i).readerThemeV2Version > 0)? response.productDetail.get(i).readerThemeV2Version : response.productDetail.get(i).readerThemeVersion;
        bdModel.launchToolId = response.productDetail.get(i).launchToolId + "";
        bdModel.launchToolType = response.productDetail.get(i).launchToolType;
        bdModel.theme = response.productDetail.get(i).theme;

        // contentVersion must not be null here. A blank or whitespace-only value becomes
        // no_version, and any other value is set again unchanged.
        if (bdModel.contentVersion.trim().equals("")) {
            bdModel.contentVersion = "no_version";
        } else {
            bdModel.contentVersion = response.productDetail.get(i).contentVersion;
        }
        // The server boolean becomes 1 or 0.
        bdModel.isAvlToTeachers =  (response.productDetail.get(i).isAvlToTeachers)? 1 : 0;
        bdModel.forceUpdate = Boolean.toString(response.productDetail.get(i).forceUpdate);
        bdModel.parent = "";

        bdModel.ageFrom = Integer.toString(response.productDetail.get(i).ageFrom);
        bdModel.ageTo = Integer.toString(response.productDetail.get(i).ageTo);
        bdModel.bookType = response.productDetail.get(i).bookType;
        bdModel.publisherTitle = response.productDetail.get(i).publisherTitle;
        bdModel.contentGroupName = response.productDetail.get(i).contentGroupName;
        bdModel.earlyInterventionLevelTitle = response.productDetail.get(i).earlyInterventionLevelTitle;
        bdModel.draLevelDisplayName = response.productDetail.get(i).draLevelDisplayName;
        bdModel.gradeFromName = response.productDetail.get(i).gradeFromName;
        bdModel.gradeToName = response.productDetail.get(i).gradeToName;
        bdModel.guidedReadingLevelTitle = response.productDetail.get(i).guidedReadingLevelTitle;
        bdModel.readingLevelColor = response.productDetail.get(i).readingLevelColor;
        bdModel.languageTitle = response.productDetail.get(i).languageTitle;
        bdModel.themeDisplayName = response.productDetail.get(i).themeDisplayName;
        bdModel.subject = response.productDetail.get(i).subject;
        bdModel.subject2 = response.productDetail.get(i).subject2;
        // genreNames must be non-null in search replies, since toString() is called on it
        // directly.
        bdModel.genreNames  = response.productDetail.get(i).genreNames.toString();
        bdModel.isFavorite = response.productDetail.get(i).favourite + "";
        bdModel.isAssigned = response.productDetail.get(i).assigned + "";
        bdModel.favoriteModifiedTime = response.productDetail.get(i).favoriteModifiedTime;
        bdModel.assignmentModifiedDate = response.productDetail.get(i).assignmentModifiedDate;
        bdModel.courseID = response.productDetail.get(i).courseId;
        bdModel.mbProductID = bdModel.bookID;

        if(isExternalResourceProduct){
            // The quoted literal with its quotes removed is EXT_RESOURCE, the local path marker
            // for external resources. Those products also count as downloaded and extracted.
            bdModel.productLocalPath = "'EXT_RESOURCE'".replace("'","");
            bdModel.isBookDownload = true;
            bdModel.setProductExtracted("TRUE");
        }

        return bdModel;
    }

    /**
     * Builds a BookData from product i of a catalogue reply, for the catalogue walk and the
     * database update. On top of the fields the search builder sets, it adds subscription dates,
     * product order, folder, offline days and a web_link case.
     */
    public static BookData getBookDataFromResponse(
            ProductCatalogueResponse response, int i) {
        BookData bdModel = new BookData();
        TenantManager.getInstance();
        String platform;
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            platform = "Android-phone";
        } else {
            platform = "android";
        }

        bdModel.bookID = response.productDetail.get(i).productId;
        bdModel.productType = response.productDetail.get(i).productType;
        boolean isExternalResourceProduct = AppUtil.isExternalResourceProduct(bdModel);
        bdModel.metaData = response.productDetail.get(i).renderMetadata;
        bdModel.bookName = response.productDetail.get(i).title;
        bdModel.contentAesKey = response.productDetail.get(i).contentAesKey;
        bdModel.isbn10 = response.productDetail.get(i).isbn10;
        bdModel.isbn13 = response.productDetail.get(i).isbn13;
        bdModel.readingLevel = response.productDetail.get(i).readingLevel;
        bdModel.gridThumbnailPath = response.productDetail.get(i).thumbnailImage.replaceAll("\\/", "/");
        bdModel.listThumbnailPath = response.productDetail.get(i).cartImage.replaceAll("\\/", "/");
        if(response.productDetail.get(i).author !=null){
            bdModel.authorName = response.productDetail.get(i).author;
        }else{
            bdModel.authorName = "";
        }
        bdModel.lastModified = AppUtil.setBackwardDate();
        bdModel.contentVersion = response.productDetail.get(i).contentVersion;
        bdModel.totalContent = response.productDetail.get(i).totalContent;
        bdModel.SYSDate = response.productDetail.get(i).sysDate;
        bdModel.ThumbnailVersion = response.productDetail.get(i).thumbnailVersion;
        bdModel.SUBStartDate = response.productDetail.get(i).subStartDate;
        bdModel.SUBExpiryDate = response.productDetail.get(i).subExpiryDate;
        bdModel.UDID = AppUtil.getDeviceUUID();
        // An order of 0 becomes Integer.MAX_VALUE, so a product without an order compares greater
        // than every real order value.
        bdModel.productOrder = response.productDetail.get(i).productOrder == 0 ? Integer.MAX_VALUE : response.productDetail.get(i).productOrder;
        AppLogs.e("@@@ App ID :"+((PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null)? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : TenantManager.getInstance().getAppID()) );
        if(bdModel.productType.equals( "LTI_TOOL")) {
            bdModel.zipDownloadPath =   MagicBoxApp.getAppInstance().getWebConstantInstance().URL_LTI_TOOL_LAUNCH +
                    bdModel.bookID + "&token=" + PersistenceManager.getLoginDetails("token");
            bdModel.productLocalPath = "LTI_TOOL";
            bdModel.isBookDownload = true;
            bdModel.setProductExtracted("TRUE");
        }else if(bdModel.productType.equalsIgnoreCase("web_link")){
            try{
                bdModel.zipDownloadPath = response.productDetail.get(i).getWebLinkProduct().getWeblinkUrl();
                bdModel.productLocalPath = "web_link";
                bdModel.isBookDownload = true;
                bdModel.setProductExtracted("TRUE");
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            bdModel.zipDownloadPath =
                    response.productDetail.get(i).downloadPath + "?productid="+bdModel.bookID + "&devicetype=" + platform + "&uuid="+ AppUtil.getDeviceUUID() + "&tenant=" + PersistenceManager.getUserLoginDetails("tenantName") +
                            "&appid=" + ((PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null)? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : TenantManager.getInstance().getAppID())+ "&version=1.1";
        }

        bdModel.description = response.productDetail.get(i).description;
        bdModel.abc = response.productDetail.get(i).listTagName;
        bdModel.filterArray = response.productDetail.get(i).filterList;
        bdModel.readerThemeId = (response.productDetail.get(i).readerThemeIdV2 > 0)? response.productDetail.get(i).readerThemeIdV2 : response.productDetail.get(i).readerThemeId;
        bdModel.readerThemeVersion = (response.productDetail.get(i).readerThemeV2Version > 0)? response.productDetail.get(i).readerThemeV2Version : response.productDetail.get(i).readerThemeVersion;
        bdModel.launchToolId = response.productDetail.get(i).launchToolId;
        bdModel.launchToolType = response.productDetail.get(i).launchToolType;
        bdModel.theme = response.productDetail.get(i).theme;

        if (bdModel.contentVersion.trim().equals("")) {
            bdModel.contentVersion = "no_version";
        } else {
            bdModel.contentVersion = response.productDetail.get(i).contentVersion;
        }
        bdModel.isAvlToTeachers = (response.productDetail.get(i).isAvlToTeachers) ? 1 : 0;
        bdModel.forceUpdate = Boolean.toString(response.productDetail.get(i).forceUpdate);
        bdModel.folder = Boolean.toString(response.productDetail.get(i).folder);
        bdModel.parent = "";

        bdModel.ageFrom = Integer.toString(response.productDetail.get(i).ageFrom);
        bdModel.ageTo = Integer.toString(response.productDetail.get(i).ageTo);
        bdModel.bookType = response.productDetail.get(i).bookType;
        bdModel.publisherTitle = response.productDetail.get(i).publisherTitle;
        bdModel.contentGroupName = response.productDetail.get(i).publisherTitle;
        bdModel.earlyInterventionLevelTitle = response.productDetail.get(i).earlyInterventionLevelTitle;
        bdModel.draLevelDisplayName = response.productDetail.get(i).draLevelDisplayName;
        bdModel.gradeFromName = response.productDetail.get(i).gradeFromName;
        bdModel.gradeToName = response.productDetail.get(i).gradeToName;
        bdModel.guidedReadingLevelTitle = response.productDetail.get(i).guidedReadingLevelTitle;
        bdModel.readingLevelColor = response.productDetail.get(i).readingLevelColor;
        bdModel.languageTitle = response.productDetail.get(i).languageTitle;
        bdModel.themeDisplayName = response.productDetail.get(i).themeDisplayName;
        bdModel.subject = response.productDetail.get(i).subject;
        bdModel.subject2 = response.productDetail.get(i).subject2;
        // A null genre list becomes an empty string.
        bdModel.genreNames  = response.productDetail.get(i).genreNames == null ? "" : response.productDetail.get(i).genreNames.toString();
        bdModel.isFavorite = response.productDetail.get(i).isFavorite + "";
        bdModel.isAssigned = response.productDetail.get(i).isAssigned + "";
        bdModel.favoriteModifiedTime = response.productDetail.get(i).favoriteModifiedTime;
        bdModel.offlineDays = response.productDetail.get(i).offlineDays;
        bdModel.assignmentModifiedDate = response.productDetail.get(i).assignmentModifiedDate;
        bdModel.courseID = response.productDetail.get(i).getCourseId();
        bdModel.mbProductID = response.productDetail.get(i).productId;

        if(isExternalResourceProduct){
            bdModel.productLocalPath = "'EXT_RESOURCE'".replace("'","");
            bdModel.isBookDownload = true;
            bdModel.setProductExtracted("TRUE");
        }

        return bdModel;
    }

    /**
     * Builds a BookData from product i of the my-resources reply. Besides the catalogue fields it
     * reads the parent, which the JSON can deliver either as a string or as an object.
     */
    public static BookData getMyResourcesDataFromResponse(MyResourcesCatalogueResponse response, int i) {
        BookData bdModel = new BookData();
        TenantManager.getInstance();
        String platform;
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            platform = "Android-phone";
        } else {
            platform = "android";
        }

        bdModel.bookID = response.innerObjects.products.get(i).productId;
        bdModel.productType = response.innerObjects.products.get(i).productType;
        boolean isExternalResourceProduct = AppUtil.isExternalResourceProduct(bdModel);
        bdModel.metaData = response.innerObjects.products.get(i).renderMetadata;
        bdModel.bookName = response.innerObjects.products.get(i).title;
        bdModel.contentAesKey = response.innerObjects.products.get(i).contentAesKey;
        bdModel.isbn10 = response.innerObjects.products.get(i).isbn10;
        bdModel.isbn13 = response.innerObjects.products.get(i).isbn13;
        bdModel.readingLevel = response.innerObjects.products.get(i).readingLevel;
        bdModel.gridThumbnailPath = response.innerObjects.products.get(i).thumbnailImage.replaceAll("\\/", "/");
        bdModel.listThumbnailPath = response.innerObjects.products.get(i).cartImage.replaceAll("\\/", "/");
        if(response.innerObjects.products.get(i).author !=null){
            bdModel.authorName = response.innerObjects.products.get(i).author;
        }else{
            bdModel.authorName = "";
        }
        bdModel.lastModified = AppUtil.setBackwardDate();
        bdModel.contentVersion = response.innerObjects.products.get(i).contentVersion;
        bdModel.totalContent = response.innerObjects.products.get(i).totalContent;
        bdModel.SYSDate = response.innerObjects.products.get(i).sysDate;
        bdModel.ThumbnailVersion = response.innerObjects.products.get(i).thumbnailVersion;
        bdModel.SUBStartDate = response.innerObjects.products.get(i).subStartDate;
        bdModel.SUBExpiryDate = response.innerObjects.products.get(i).subExpiryDate;
        bdModel.UDID = AppUtil.getDeviceUUID();
        bdModel.productOrder = response.innerObjects.products.get(i).productOrder==0? Integer.MAX_VALUE:response.innerObjects.products.get(i).productOrder;
        AppLogs.e("@@@ App ID :"+((PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null)? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : TenantManager.getInstance().getAppID()) );
        if(bdModel.productType.equals( "LTI_TOOL")) {
            bdModel.zipDownloadPath =   MagicBoxApp.getAppInstance().getWebConstantInstance().URL_LTI_TOOL_LAUNCH +
                    bdModel.bookID + "&token=" + PersistenceManager.getLoginDetails("token");
            bdModel.productLocalPath = "LTI_TOOL";
            bdModel.isBookDownload = true;
            bdModel.setProductExtracted("TRUE");
        } else {
            bdModel.zipDownloadPath =
                    response.innerObjects.products.get(i).downloadPath + "?productid="+bdModel.bookID + "&devicetype=" + platform + "&uuid="+ AppUtil.getDeviceUUID() + "&tenant=" + PersistenceManager.getUserLoginDetails("tenantName") +
                            "&appid=" + ((PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null)? PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : TenantManager.getInstance().getAppID())+ "&version=1.1";
        }

        bdModel.description = response.innerObjects.products.get(i).description;
        bdModel.abc = response.innerObjects.products.get(i).listTagName;
        bdModel.filterArrayMyResources = response.innerObjects.products.get(i).filterList;
        bdModel.readerThemeId = (response.innerObjects.products.get(i).readerThemeIdV2 > 0)? response.innerObjects.products.get(i).readerThemeIdV2 : response.innerObjects.products.get(i).readerThemeId;
        bdModel.readerThemeVersion = (response.innerObjects.products.get(i).readerThemeV2Version > 0)? response.innerObjects.products.get(i).readerThemeV2Version : response.innerObjects.products.get(i).readerThemeVersion;
        bdModel.launchToolId = response.innerObjects.products.get(i).launchToolId;
        bdModel.launchToolType = response.innerObjects.products.get(i).launchToolType;
        bdModel.theme = response.innerObjects.products.get(i).theme;

        if (bdModel.contentVersion.trim().equals("")) {
            bdModel.contentVersion = "no_version";
        } else {
            bdModel.contentVersion = response.innerObjects.products.get(i).contentVersion;
        }
        bdModel.isAvlToTeachers =  (response.innerObjects.products.get(i).isAvlToTeachers)? 1 : 0;
        bdModel.forceUpdate = Boolean.toString(response.innerObjects.products.get(i).forceUpdate);
        bdModel.folder = Boolean.toString(response.innerObjects.products.get(i).folder);
        // A null parent leaves the field at BookData's default, and a string parent becomes empty.
        // A Gson LinkedTreeMap is rendered with toString(), read as JSON, and its parentId becomes
        // the parent. optInt gives 0 when the key is absent, so the parent is then "0". A parse
        // failure makes it empty, and any other type leaves it unchanged.
        if(response.innerObjects.products.get(i).parent !=null){
            Object object = response.innerObjects.products.get(i).parent;
            if (object instanceof String) {
                AppLogs.e("type string: "+ object);
                bdModel.parent = "";
            } else if (object instanceof LinkedTreeMap){
                AppLogs.e("type json object: "+ object);
                try {
                    JSONObject json = new JSONObject(response.innerObjects.products.get(i).parent.toString());
                    String parentId = json.optInt("parentId") +"";
                    bdModel.parent = parentId;
                    AppLogs.e("My App ",""+bdModel.parent);
                } catch (Throwable t) {
                    AppLogs.e("My App", "Could not parse malformed JSON: \"" +  response.innerObjects.products.get(i).parent.toString() + "\"");
                    bdModel.parent = "";
                }
            }
        }
        if(isExternalResourceProduct){
            bdModel.productLocalPath = "'EXT_RESOURCE'".replace("'","");
            bdModel.isBookDownload = true;
            bdModel.setProductExtracted("TRUE");
        }

        return bdModel;
    }



    /**
     * Chooses how to obtain the assessment player by comparing three versions: the server's, the
     * one bundled with the app, and the one saved after the last install. All three are parsed
     * with Integer.parseInt. A non-numeric value throws, the catch at the end only prints it, and
     * no further stage is started.
     */
    public void parseAssessmentDownloadResponse(AssessmentDownloadResponse response){
        AssessmentDownloadResponse.InnerObjects innerObjects = response.innerObjects;
        String assessmentPlayerDownloadLink = innerObjects.playerPath;
        String currentAssessmentPlayerVersion = String.valueOf(innerObjects.playerVersion);
        bundledAssessmentPlayerVersion = AppConstants.ASSESSMENT_VERSION;
        view.updateProgress("");

        try {

            String preferenceSavedVersion = PersistenceManager.getAssessmentPlayerVersion();
            Log.e("preferenceSavedVersion", "preferenceSavedVersion : "+preferenceSavedVersion +" :: currentAssessmentPlayerVersion : "+currentAssessmentPlayerVersion);
            // No saved version means no player has been installed yet. If the bundled player is at
            // least as new as the server's, it is unpacked from the assets. Example: bundled 12
            // and server 10 take this branch, and it is the server version 10 that gets saved once
            // unzipping succeeds.
            if("".equals(preferenceSavedVersion)) {
                Log.e("preferenceSavedVersion", "null");
                if(Integer.parseInt(bundledAssessmentPlayerVersion) >= Integer.parseInt(currentAssessmentPlayerVersion)) {
                    copyAssessmentPlayerToDirectory(currentAssessmentPlayerVersion, "");
                }
                else {
                    // an older player left in the temp or unzip folder is removed before a newer one is fetched
                    try{
                        File checkTempPath = new File(AppConstants.ASSESSMENT_PLAYER_TEMP_PATH);
                        File checkTempARS = new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH);
                        if(checkTempPath.exists()){
                            removeItemFromPath(checkTempPath);
                        }
                        if(checkTempARS.exists()) {
                            Log.e("preferenceSavedVersion", "ARS file exists");
                            removeItemFromPath(checkTempARS);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    Log.e("preferenceSavedVersion", "ARS file does not exists");
                    String assessmentPlayerTempFile = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH + "/" + AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME+"/";
                    File file = new File(assessmentPlayerTempFile);
                    // A leftover temp archive is unzipped straight away. A failed unzip falls back
                    // to a download, and a successful one moves on to collaboration or ends the
                    // load.
                    if (file.exists()){
                        UnZipper unZipper = new UnZipper(assessmentPlayerTempFile, AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH + "/");
                        boolean unzipped = unZipper.unzip();
                        Log.e("unzip", "file exists, try unzip: "+unzipped);
                        if(!unzipped){
                            assessmentPlayerDownloadInit(currentAssessmentPlayerVersion, assessmentPlayerDownloadLink);
                        }
                        else{
                            // This check and the one below reach collaboration through the static
                            // HomeActivity.homePresenter and do not test portrait_only.
                            if(TenantSettingsManager.getInstance().isCollaborationVisible() && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner()
                                            || LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())){
                                HomeActivity.homePresenter.callCollaborationWebService();
                            } else {
                                AppLogs.e("Robin","12");
                                if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                                    boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                                    isResourcesServiceComplete = !isResourcesServiceComplete;
                                    SharedPreferences.Editor e = sp.edit();
                                    e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                                    AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                                    e.commit();
                                }
                                view.hideProgress();
                            }
                        }

                    }
                    else{
                        Log.e("preferenceSavedVersion", " assessmentPlayerTempFile dows not exist, Download please");
                        assessmentPlayerDownloadInit(currentAssessmentPlayerVersion, assessmentPlayerDownloadLink);
                    }

                }
            }
            else{
                Log.e("preferenceSavedVersion", "not null");
                String assessmentPlayerTempFile = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH + "/" + AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME+"/";
                File file = new File(assessmentPlayerTempFile);

                // A saved player older than the server's is replaced by a download. Example: saved
                // 9 and server 10 download, while saved 10 and server 10 go straight on.
                if(Integer.parseInt(currentAssessmentPlayerVersion) > Integer.parseInt(preferenceSavedVersion)) {
                    Log.e("preferenceSavedVersion", "not null if if");

                    assessmentPlayerDownloadInit(currentAssessmentPlayerVersion, assessmentPlayerDownloadLink);
                }
                else{
                    Log.e("preferenceSavedVersion", "not null else");

                    if((TenantSettingsManager.getInstance().isCollaborationVisible() && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner()
                            || LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher()))){
                        HomeActivity.homePresenter.callCollaborationWebService();
                    } else {
                        AppLogs.e("Robin","13");
                        if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                            boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                            isResourcesServiceComplete = !isResourcesServiceComplete;
                            SharedPreferences.Editor e = sp.edit();
                            e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                            AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                            e.commit();
                        }
                        view.hideProgress();
                    }
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Empties the temp folder, deleting and recreating it if present, and hands link, folder and
     * version to AssessmentPlayerDownloadThread, which also receives the view as a HomeActivity.
     */
    public void assessmentPlayerDownloadInit(String currentVersion, String downloadLink) throws Exception {
        Log.e("AP Init", "Players version are different, update for assessment player required");
        String path = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH;
        Log.e("path", path);
        Log.e("AP Init", "Assessment Player downloading Start");
        File file = new File(path);
        if(!file.exists()) {
            file.mkdirs();
            Log.e("AP Init","Creating temp directory for ap download");
        }
        else{
            removeItemFromPath(file);
            file.mkdirs();
        }
        AssessmentPlayerDownloadThread assessmentPlayerDownloadThread = new AssessmentPlayerDownloadThread(((HomeActivity) view), view);
        assessmentPlayerDownloadThread.execute(downloadLink, path, currentVersion);
    }

    /**
     * Uses the bundled player. With no temp folder and an existing unzip folder, the player is
     * taken as already installed and the chain goes on. In every other case the assets are
     * unpacked again.
     */
    public void copyAssessmentPlayerToDirectory(String currentVersion, String downloadLink) {
        String assessmentPlayerTempFile = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH;
        String assessmentPlayerUnzipped = AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH;
        File unzippedPlayerFolder = new File(assessmentPlayerUnzipped);
        File file = new File(assessmentPlayerTempFile);
        if(!file.exists()){
            // the unzipped player may already be present without the temp folder
            if(unzippedPlayerFolder.exists()) {
                Log.e("preferenceSavedVersion", "ARS file exists");
                if (TenantSettingsManager.getInstance().isCollaborationVisible() && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() ||
                        LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())) {
                    callCollaborationWebService();
                } else {
                    AppLogs.e("Robin","14");
                    if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                        boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                        isResourcesServiceComplete = !isResourcesServiceComplete;
                        SharedPreferences.Editor e = sp.edit();
                        e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                        AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                        e.commit();
                    }
                    view.hideProgress();
                }
            }
            else{
                assessmentPlayerUnziping(currentVersion);
            }
        }
        else{
            assessmentPlayerUnziping(currentVersion);
        }
    }

    /**
     * Unpacks the bundled player on a new thread. The view is touched again only through
     * runOnUiThread at the end, apart from the progress text set before the thread starts.
     */
    public void assessmentPlayerUnziping(final String assessmentPlayerVersion){
        final AssetManager assetManager = MagicBoxApp.appContext.getAssets();
        final String assessmentPlayerTempFileName = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH + "/" + AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME;
        String text = AppUtil.getStringResourceByName(R.string.assessment_player_unzip_msg);
        view.updateProgress(text);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both the temp and unzip folders are deleted first, so the unpack starts from
                    // nothing.
                    File destinationFolder = new File(AppConstants.ASSESSMENT_PLAYER_TEMP_PATH);
                    File checkDestinationFolder = new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH);
                    if (destinationFolder.exists()) {
                        removeItemFromPath(destinationFolder);
                    }
                    if (checkDestinationFolder.exists()) {
                        removeItemFromPath(checkDestinationFolder);
                    }

                    // Copies assets/assessment_player.zip in 1024-byte chunks until read returns
                    // -1. The streams close in the finally blocks even when a write fails, and any
                    // exception is dropped.
                    InputStream in = assetManager.open("assessment_player.zip");
                    try {
                        OutputStream out = new FileOutputStream(assessmentPlayerTempFileName);
                        try {
                            byte[] buffer = new byte[1024];
                            int read = in.read(buffer);
                            while(read != -1){
                                out.write(buffer, 0, read);
                                read = in.read(buffer);
                            }
                        } finally {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                } catch(Exception e){
                    e.getMessage();
                }
                String checkPath = AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH + "/";
                File checkFileExist = new File(checkPath);
                // The unzip folder was deleted above, so this block normally runs. If the folder
                // still exists, callNow is never posted and the chain stops here.
                if(!checkFileExist.exists()){
                    Log.i("check", "checkPath does not exist");
                    String path = AppConstants.ASSESSMENT_PLAYER_TEMP_PATH;
                    Log.e("copyAPToDirectory", "Assessment Player copying Start");
                    File file = new File(path);
                    if(!file.exists()) {
                        file.mkdirs();
                        Log.e("copyAPToDirectory","Making a new temp directory for assessment player download");
                    }
                    // AppUtil.copyFile is given the archive name and the recreated temp folder.
                    // The archive at that location is then extracted by UnZipper into the unzip
                    // folder.
                    AppUtil.copyFile(AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME, path+"/");
                    String unZipLocation = path + "/" + AppConstants.ASSESSMENT_PLAYER_TEMP_FILE_NAME ;

                    UnZipper unZipper = new UnZipper(unZipLocation, AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH + "/");
                    boolean unzipped = unZipper.unzip();
                    if(unzipped) {
                        AppLogs.e("AP","Assessment Player unzip successful");
                        try {
                            AppLogs.e("AP","Assessment Player Copy Successful");
                            // The version is saved only after a successful unzip, so a failure
                            // keeps the old saved version and a later check tries again.
                            PersistenceManager.setAssessmentPlayerVersion(assessmentPlayerVersion);
                            AppLogs.e("saving pref in copy", PersistenceManager.getAssessmentPlayerVersion());
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppLogs.e("copyAPToDirectory", "error occured while unzip");
                            removeItemFromPath(new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH));
                        }
                        finally {
                            // The temp folder is deleted whether or not saving the version worked.
                            // callNow is then posted to the UI thread through the static
                            // HomeActivity.homeActivity.
                            AppLogs.e("copyAPToDirectory","Deleting tempfolder");
                            removeItemFromPath(new File(path));
                            AppLogs.e("copyAPToDirectory","Deleting temp successfully");
                            (HomeActivity.homeActivity).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callNow();
                                }
                            });
                        }
                    }
                    else{
                        // A failed unzip still moves the chain on, without saving a version.
                        AppLogs.e("AP","Assessment Player unzip failed");
                        (HomeActivity.homeActivity).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callNow();
                            }
                        });
                    }

                }
            }
        }).start();
    }

    /**
     * Recursively copies a file or folder tree, creating missing folders and throwing IOException
     * when one cannot be made. src must exist and be listable, since its file list is used without
     * a null check.
     */
    public void copyAssessmentDirectory(File src, File dest) throws IOException {

        if(src.isDirectory()){
            //if directory not exists, create it
            if(!dest.exists()){
                if(!dest.mkdirs()) {
                    throw new IOException("Cannot create dir " + dest.getAbsolutePath());
                }
            }

            //list all the directory contents
            String files[] = src.list();

            for (String file : files) {
                //construct the src and dest file structure
                File srcFile = new File(src, file);
                File destFile = new File(dest, file);
                //recursive copy
                copyAssessmentDirectory(srcFile,destFile);
            }

        }else{
            //if file, then copy it
            //Use bytestream to support all file types
            File parentFile = dest.getParentFile();
            if((parentFile != null) && (!parentFile.exists())){
                if(!parentFile.mkdirs()) {
                    throw new IOException("Cannot create dir " + parentFile.getAbsolutePath());
                }
            }

            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];

            int length;
            //copy the file content in bytes
            while ((length = in.read(buffer)) > 0){
                out.write(buffer, 0, length);
            }

            in.close();
            out.close();
        }
    }

    /**
     * Next stage after the player check. It goes to collaboration on tablets for the four roles,
     * through the static HomeActivity.homePresenter, and otherwise ends the load.
     */
    public void callNow(){
        if(TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner()
                || LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())){
            HomeActivity.homePresenter.callCollaborationWebService();
        }else {
            AppLogs.e("Robin","15");
            if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                isResourcesServiceComplete = !isResourcesServiceComplete;
                SharedPreferences.Editor e = sp.edit();
                e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                e.commit();
            }
            view.hideProgress();
        }
    }

    /**
     * Decides which collaboration modules to download. The reply is turned back into JSON with
     * Gson, and each entry of its module array is matched by name, ignoring case, against three
     * known modules. A module is queued when its version differs from the one in the matching
     * preference file. Example: stored empty and server 3 queue it, while stored 3 and server 3
     * skip it. Other names are ignored.
     */
    public void parseCollaborationReleaseResponse(CollaborationReleaseResponse collabComp){
        if (AppUtil.isObjectEmpty(collabComp)) {
            AppLogs.e("Robin","18");
            if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                isResourcesServiceComplete = !isResourcesServiceComplete;
                SharedPreferences.Editor e = sp.edit();
                e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                e.commit();
            }
            view.hideProgress();
        } else {

            // A reply without a module array makes getJSONArray throw, and the catch ends the load
            // just like an empty reply. The preference fields must have been set by the service 30
            // branch of onServiceSuccess, or the lookup throws into the same catch.
            String jsonStr = new Gson().toJson(collabComp);

            try {
                nucleiHashMap.clear();
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray jsonArr= jsonObj.getJSONArray("module");
                for(int i=0; i<jsonArr.length(); i++) {
                    JSONObject module = (JSONObject) jsonArr.get(i);
                    if(module.optString("name").equalsIgnoreCase("nucleiclient")) {
                        if(!(nucleiClientPreferences.getString("nucleiclient", "").equals(module.optString("version")))) {
                            // The map key is the name exactly as the server sent it, so its casing
                            // is kept.
                            nucleiHashMap.put(module.optString("name"), module);
                            Log.e("getNucleiBundleDownload", "nucleiclient version is different, download");
                        }
                        else
                            Log.e("getNucleiBundleDownload", "nucleiclient version is same, no download");
                    }
                    else if(module.optString("name").equalsIgnoreCase("native")) {
                        if(!(nucleiNativePreferences.getString("native", "").equals(module.optString("version")))) {
                            nucleiHashMap.put(module.optString("name"), module);
                            Log.e("getNucleiBundleDownload", "native version is different, download required");
                        }
                        else
                            Log.e("getNucleiBundleDownload", "native version is same, no need to download");
                    }
                    else if(module.optString("name").equalsIgnoreCase("ncWidgets")) {
                        if(!(nucleiWidgetsPreferences.getString("ncWidgets", "").equals(module.optString("version")))) {
                            nucleiHashMap.put(module.optString("name"), module);
                            Log.e("getNucleiBundleDownload", "ncWidgets version is different, download required");
                        }
                        else
                            Log.e("getNucleiBundleDownload", "ncWidgets version is same, no need to download");
                    }
                }
                // With modules queued, the load is not ended here. The progress stays up with the
                // download message while nucleiPlayerDownloadInit starts the downloads.
                if(!(nucleiHashMap.size() == 0)) {
                    String text = AppUtil.getStringResourceByName(R.string.nuclei_download_msg);
                    view.updateProgress(text);
                    nucleiPlayerDownloadInit(nucleiHashMap);
                }
                else {
                    AppLogs.e("Robin","16");
                    if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                        boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                        isResourcesServiceComplete = !isResourcesServiceComplete;
                        SharedPreferences.Editor e = sp.edit();
                        e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                        AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                        e.commit();
                    }
                    view.hideProgress();
                }
            } catch (final Exception e) {
                e.printStackTrace();
                AppLogs.e("Robin","17");
                if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                    boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                    isResourcesServiceComplete = !isResourcesServiceComplete;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                    AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                    editor.commit();
                }
                view.hideProgress();
            }
        }
    }

    /**
     * Starts one NucleiPlayerDownloadThread per queued module, all at once and in HashMap order.
     * Each gets a fresh folder named after the module with _temp, under .MagicFolder in the app's
     * external Downloads folder. Its URL is the tenant nucleiDomain followed by the module path.
     */
    public void nucleiPlayerDownloadInit(HashMap<String, JSONObject> queuedModules) throws Exception {

        for (Map.Entry<String, JSONObject> mapElement : queuedModules.entrySet()) {

            String key = mapElement.getKey();
            JSONObject value = mapElement.getValue();

            // getExternalFilesDir returns null when shared storage is unavailable, so this step
            // needs that storage mounted.
            String nucleipath = MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/"+key+"_temp";
            Log.e("NucleiPlayer Init", "downloading Start");
            File file = new File(nucleipath);

            if(!file.exists()) {
                file.mkdirs();
                Log.e("NucleiPlayer Init","Making a new temp directory");
            }
            else{
                removeItemFromPath(file);
                file.mkdirs();
            }
            NucleiPlayerDownloadThread nucleiPlayerDownloadThread = new NucleiPlayerDownloadThread(((HomeActivity) view), view);
            nucleiPlayerDownloadThread.execute(PersistenceManager.getTenantDetails("nucleiDomain") + value.optString("path"), key, value.optString("version"));

        }
    }

    /**
     * Deletes a file or a whole folder tree depth first, children before their folder. The player
     * unpack thread also calls it, and the method is synchronized on the presenter. Delete
     * failures are not reported, and a child that stays makes its folder's delete fail too.
     */
    public synchronized void removeItemFromPath(File path) {
        if(path.isDirectory()) {
            File[] children = path.listFiles();
            for (File child : children) {
                removeItemFromPath(child);
            }
        }
        path.delete();
    }

    /**
     * Sets numOfProductsAssigned from the assigned ids in login details. The catalogue walk
     * started right after it depends on that value as its bound.
     */
    public void checkProductExpiryDate(){
        numOfProductsAssigned = MagicBoxApp.loginDetails.getAssignedBookIds().size();
        AppLogs.e(" numOfProductsAssigned ",numOfProductsAssigned +"");
        String date1 = null;
        for (int i = 0; date1 == null && i < numOfProductsAssigned; i++) {
            try {
                String bookId =  MagicBoxApp.loginDetails.getAssignedProductId(i);
                date1 = tempBookData.get(bookId).SYSDate;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        new Thread(new Runnable(){
            @Override
            public void run(){
            }
        }).start();
    }
    /**
     * Deletes non-assigned products that AppUtil.isProductExpired reports as expired against
     * sysDate. Each map value is split on commas: the first part is the date checked, the second a
     * file path deleted unless it is the text null. An empty first part skips the product, and an
     * expired value needs a second part, since str[1] is read.
     */
    protected void removeExpiredProducts(String sysDate) {
        AppLogs.e("removing product ");
        Map<String, String> productsMapTemp = DBConstants.dbHelper
                .getAllNonAssignedProductsFromDB();
        for (String bookID : productsMapTemp.keySet()) {
            String empStr = productsMapTemp.get(bookID);
            String str[] = empStr.split(",");


            if (!str[0].equalsIgnoreCase("")) {

                if (AppUtil.isProductExpired(sysDate, str[0])) {
                    AppLogs.e("str[0] "+str[0]);
                    DBConstants.dbHelper.deleteProductFromProductsTable(bookID);
                    AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath + bookID + AppConstants.pngExtension);
                    AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath + bookID + AppConstants.pngExtension);

                    if (!str[1].equalsIgnoreCase("null")) {
                        AppUtil.deleteFile(str[1]);
                    }
                }
            }
        }
    }
    /**
     * The catalogue walk uses this to require an existing library thumbnail before a product
     * counts as known.
     */
    public boolean fileExist(String fileName){
        File file = new File(fileName);
        return file.exists();
    }
    /**
     * Walks the assigned ids from thumbnailDownloadIndex up to numOfProductsAssigned. Ids in
     * tempBookData that are already in the library with a thumbnail file are merged in place. The
     * first other one gets its thumbnail downloaded, and the walk stops there. When the whole list
     * has been read, a poll waits for the database updates and then picks the next stage.
     * Exceptions in the walk are printed and end it.
     */
    public void startThumbnailDownload() {
        String bookId ;
        try {
            while(thumbnailDownloadIndex++<numOfProductsAssigned){
                AppLogs.e(thumbnailDownloadIndex);
                bookId = MagicBoxApp.loginDetails.getAssignedProductId(thumbnailDownloadIndex - 1);
                // Ids without an entry, such as assessment products left out of the catalogue
                // parse, are skipped.
                if (tempBookData.get(bookId) == null) continue;

                // A known product whose thumbnail file is missing takes the download branch, so
                // its update waits for thumbnailDownloadedDoNext rather than a side thread.
                if (AppConstants.bookDataDictionary.containsKey(bookId) &&
                        fileExist(AppConstants.productThumbnailLibraryPath + tempBookData.get(bookId).bookID + AppConstants.pngExtension)) {

                    final BookData bdLatest = tempBookData.get(bookId);
                    BookData bdCurrent = AppConstants.bookDataDictionary.get(bookId);

                    bdLatest.setProductExtracted(String.valueOf(bdCurrent.isProductExtracted()));
                    if (bdCurrent.isProductExtracted()) {
                        bdLatest.productLocalPath = bdCurrent.productLocalPath;
                    }
                    bdLatest.progress = bdCurrent.progress;
                    bdLatest.lastModified = bdCurrent.lastModified;
                    // The database write runs on its own thread. The id is added to the static
                    // pendingProductUpdates inside that thread, and pendingProductUpdates is what the poll after the walk
                    // counts to decide whether updates are still arriving.
                    new Thread() {
                        @Override
                        public void run(){
                            synchronized (pendingProductUpdates) {
                                pendingProductUpdates.put(bdLatest.bookID, bdLatest.bookID);
                            }
                            bdLatest.assignmentModifiedDate = "";
                            DBConstants.dbHelper.updateProduct(bdLatest,true);
                        }
                    }.start();

                    bdCurrent.productType = bdLatest.productType;
                    bdCurrent.metaData = bdLatest.metaData;
                    bdCurrent.bookName = bdLatest.bookName;
                    bdCurrent.isbn10 = bdLatest.isbn10;
                    bdCurrent.isbn13 = bdLatest.isbn13;
                    bdCurrent.readingLevel = bdLatest.readingLevel;
                    bdCurrent.zipDownloadPath = bdLatest.zipDownloadPath;
                    bdCurrent.authorName = bdLatest.authorName;
                    bdCurrent.UDID = bdLatest.UDID;
                    bdCurrent.supportedOrientations = bdLatest.supportedOrientations;
                    bdCurrent.tracker = bdLatest.tracker;
                    bdCurrent.SYSDate =  bdLatest.SYSDate;
                    bdCurrent.SUBStartDate = bdLatest.SUBStartDate;
                    bdCurrent.SUBExpiryDate = bdLatest.SUBExpiryDate;
                    bdCurrent.productOrder = bdLatest.productOrder;
                    // This walk also copies the reader theme fields into the in-memory copy.
                    bdCurrent.readerThemeId = bdLatest.readerThemeId;
                    bdCurrent.readerThemeVersion = bdLatest.readerThemeVersion;
                    if (!bdLatest.ThumbnailVersion
                            .equals(bdCurrent.ThumbnailVersion)) {
                        AppUtil.deleteFile(AppConstants.productThumbnailLibraryPath + bdCurrent.bookID + AppConstants.pngExtension);
                        AppUtil.deleteFile(AppConstants.productThumbnailAssignmentPath + bdCurrent.bookID + AppConstants.pngExtension);
                        ImageCache.deleteImage(AppConstants.productThumbnailLibraryPath + bdCurrent.bookID + AppConstants.pngExtension);

                        ProductThumbnailDownloadRequest productThumbnailModel = new ProductThumbnailDownloadRequest();
                        productThumbnailModel.bookID = bdLatest.bookID;
                        productThumbnailModel.gridThumbnailPath = bdLatest.gridThumbnailPath;
                        productThumbnailModel.localUrl =  AppConstants.productThumbnailLibraryPath + bdLatest.bookID + AppConstants.pngExtension;

                        ImageDownloadThread imageDownload = new
                                ImageDownloadThread(bdLatest.ThumbnailVersion, productThumbnailModel);
                        imageDownload.execute(bdLatest.gridThumbnailPath,
                                productThumbnailModel.localUrl, bdLatest.bookID, "Thumbnails");

                    }

                    bdCurrent.ThumbnailVersion = bdLatest.ThumbnailVersion;
                    // With library optimization on, each merged id is passed to
                    // setAssignedBookIdsStored as a one-item list.
                    if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                        List<String> bookIDs = new ArrayList<>();
                        bookIDs.add(bdLatest.bookID);
                        PersistenceManager.setAssignedBookIdsStored(bookIDs);
                    }

                } else {
                    BookData notForAssignmentsBD = tempBookData.get(bookId);
                    if (notForAssignmentsBD == null) continue;
                    ProductThumbnailDownloadRequest productThumbnailModel = new ProductThumbnailDownloadRequest();
                    productThumbnailModel.bookID = notForAssignmentsBD.bookID;
                    productThumbnailModel.gridThumbnailPath = notForAssignmentsBD.gridThumbnailPath;
                    productThumbnailModel.localUrl = AppConstants.productThumbnailLibraryPath + notForAssignmentsBD.bookID + AppConstants.pngExtension;
                    AppLogs.e(bookId + " inside");
                    File dir = new File(AppConstants.productThumbnailLibraryFolder);
                    try {
                        if (dir.mkdir()) {
                            System.out.println("Directory created");
                        } else {
                            System.out.println("Directory is not created");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ImageDownloadThread imageDownload = new ImageDownloadThread("", productThumbnailModel);
                    imageDownload.execute(notForAssignmentsBD.gridThumbnailPath, productThumbnailModel.localUrl, notForAssignmentsBD.bookID, "Thumbnails");
                    // Leaving after one new-product download keeps the walk paused until
                    // thumbnailDownloadedDoNext calls this method again.
                    break;

                }

            }
            // True only after the loop test fails, which leaves the cursor at
            // numOfProductsAssigned + 1. A break leaves it at numOfProductsAssigned at most, so no
            // poll starts then. Example with 3 ids where the third is new: the break leaves 3; on
            // resume 3 < 3 fails, the cursor becomes 4, and 4 - 1 = 3 starts the poll. With 0
            // assigned ids the poll starts at once.
            if((thumbnailDownloadIndex - 1) == numOfProductsAssigned){
                // polls until the pending product updates stop changing, then moves on
                final Handler pollHandler = new Handler();
                // The first check runs after 4 s. The load goes on when pendingProductUpdates is empty, or
                // when its size equals the size seen at the previous check. Otherwise the size is
                // saved in lastPendingUpdateCount and the check repeats every 5 s. Example: 6 pending at 4 s
                // is stored; 6 again at 9 s lets the load proceed; 7 at 9 s waits until 14 s.
                pollHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // An empty set means no pending update is left: the list is refreshed and
                        // sorted, the cursor reset, and the next stage chosen.
                        if(pendingProductUpdates.size() <=0 ){


                            LibraryPresenter.view.refreshAdapter();
                            SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
                            LibraryPresenter.view.refreshAdapterAgain();
                            thumbnailDownloadIndex = 0;
                            // When the my-resources catalogue is visible it always comes next,
                            // before any assessment or collaboration stage.
                            if(TenantSettingsManager.getInstance().isMyResourcesVisible()){
                                callMyResourcesCatalogueWebService();
                                pendingProductUpdates.clear();
                                lastPendingUpdateCount =0;
                                return;
                            }
                            // Phones: assessment visible but not enabled on phones ends the load,
                            // while both settings on start the refresh. With assessments off, the
                            // later checks need a tablet, so the load ends in the final block.
                            if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                                if(!TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty()){
                                    if(TenantSettingsManager.getInstance().isAssessmentVisible()){
                                        AppLogs.e("Robin","19");
                                        if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                                            boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                                            isResourcesServiceComplete = !isResourcesServiceComplete;
                                            SharedPreferences.Editor e = sp.edit();
                                            e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                                            AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                                            e.commit();
                                        }
                                        view.hideProgress();
                                        pendingProductUpdates.clear();
                                        lastPendingUpdateCount =0;
                                        return;
                                    }

                                }else {

                                    if(TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty() && TenantSettingsManager.getInstance().isAssessmentVisible()){
                                        UpdateAssessments();
                                        pendingProductUpdates.clear();
                                        lastPendingUpdateCount =0;
                                        return;
                                    }
                                }
                            }
                            if(TenantSettingsManager.getInstance().isAssessmentVisible()){
                                if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                                    AppLogs.d("MagicBox","------------ For Tablet | Call Assessment webService ------------");
                                    UpdateAssessments();
                                    pendingProductUpdates.clear();
                                    lastPendingUpdateCount =0;
                                    return;
                                }else{
                                    if(TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty()){
                                        AppLogs.d("MagicBox","------------ For Phone | Call Assessment webService ------------");
                                        UpdateAssessments();
                                        pendingProductUpdates.clear();
                                        lastPendingUpdateCount =0;
                                        return;
                                    }
                                }
                            }else{
                                // The flag inversion and hideProgress follow the collaboration
                                // request at once, as in callProductCatalogueWebService.
                                if(TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                                        && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() ||
                                        LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())){
                                    AppLogs.d("MagicBox","------------ For Tablet | Call Collaboration webService ------------");
                                    callCollaborationWebService();
                                    AppLogs.e("Robin","20");
                                    if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                                        boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                                        isResourcesServiceComplete = !isResourcesServiceComplete;
                                        SharedPreferences.Editor e = sp.edit();
                                        e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                                        AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                                        e.commit();
                                    }
                                    view.hideProgress();
                                    pendingProductUpdates.clear();
                                    lastPendingUpdateCount =0;
                                    return;
                                }
                                AppLogs.e("Robin","21");
                                if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                                    boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                                    isResourcesServiceComplete = !isResourcesServiceComplete;
                                    SharedPreferences.Editor e = sp.edit();
                                    e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                                    AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                                    e.commit();
                                }
                                view.hideProgress();
                                pendingProductUpdates.clear();
                                lastPendingUpdateCount =0;
                                AppLogs.d("MagicBox","------------ Collaboration not download For Mobile ------------");
                            }

                            AppLogs.e(" arrayList.size() ",pendingProductUpdates.size()+"");
                        }else{
                            // lastPendingUpdateCount holds the size from the previous check and starts at 0.
                            // A first check that finds pending ids therefore always waits at least
                            // one more round.
                            if (pendingProductUpdates.size()==lastPendingUpdateCount){

                                LibraryPresenter.view.refreshAdapter();
                                SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
                                LibraryPresenter.view.refreshAdapterAgain();
                                thumbnailDownloadIndex = 0;
                                if(TenantSettingsManager.getInstance().isMyResourcesVisible()){
                                    callMyResourcesCatalogueWebService();
                                    pendingProductUpdates.clear();
                                    lastPendingUpdateCount =0;
                                    return;
                                }
                                // Phones at a settled non-zero count: isAssessmentOnPhoneVisibilty
                                // off ends the load whatever isAssessmentVisible says, and on with
                                // assessments visible starts the refresh.
                                if(MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                                    if(!TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty()){
                                        AppLogs.e("Robin","22");
                                        if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                                            boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                                            isResourcesServiceComplete = !isResourcesServiceComplete;
                                            SharedPreferences.Editor e = sp.edit();
                                            e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                                            AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                                            e.commit();
                                        }
                                        view.hideProgress();
                                        pendingProductUpdates.clear();
                                        lastPendingUpdateCount =0;
                                        return;
                                    }else {
                                        if(TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty() && TenantSettingsManager.getInstance().isAssessmentVisible()){
                                            UpdateAssessments();
                                            pendingProductUpdates.clear();
                                            lastPendingUpdateCount =0;
                                            return;
                                        }
                                    }
                                }
                                if(TenantSettingsManager.getInstance().isAssessmentVisible()){
                                    if(!MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)){
                                        AppLogs.d("MagicBox","------------ For Tablet | Call Assessment webService ------------");
                                        UpdateAssessments();
                                        pendingProductUpdates.clear();
                                        lastPendingUpdateCount =0;
                                        return;
                                    }else{
                                        if(TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty()){
                                            AppLogs.d("MagicBox","------------ For Phone | Call Assessment webService ------------");
                                            UpdateAssessments();
                                            pendingProductUpdates.clear();
                                            lastPendingUpdateCount =0;
                                            return;
                                        }
                                    }
                                }else{
                                    if(TenantSettingsManager.getInstance().isCollaborationVisible() && !MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)
                                            && (LoginDetailsManager.isStudent() || LoginDetailsManager.isIndividualLearner() ||
                                            LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher())){
                                        AppLogs.d("MagicBox","------------ For Tablet | Call Collaboration webService ------------");
                                        callCollaborationWebService();
                                        AppLogs.e("Robin","24");
                                        if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                                            boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                                            isResourcesServiceComplete = !isResourcesServiceComplete;
                                            SharedPreferences.Editor e = sp.edit();
                                            e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                                            AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                                            e.commit();
                                        }
                                        view.hideProgress();
                                        pendingProductUpdates.clear();
                                        lastPendingUpdateCount =0;
                                        return;
                                    }
                                    AppLogs.e("Robin","25");
                                    if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                                        boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                                        isResourcesServiceComplete = !isResourcesServiceComplete;
                                        SharedPreferences.Editor e = sp.edit();
                                        e.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                                        AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                                        e.commit();
                                    }
                                    view.hideProgress();
                                    pendingProductUpdates.clear();
                                    lastPendingUpdateCount =0;
                                    AppLogs.d("MagicBox","------------ Collaboration not download For Mobile ------------");
                                }
                            }else {
                                // The same rule as in the other poll: store the current size and
                                // check again 5 s later.
                                lastPendingUpdateCount = pendingProductUpdates.size();
                                AppLogs.e(" arrayList.size() else ",pendingProductUpdates.size()+"");
                                pollHandler.postDelayed(this, 5000);
                            }
                        }
                    }
                }, 4000);
            }
        } catch (Exception e) {
            // Only the walk itself is covered. An exception inside a poll runnable is thrown later
            // on the Handler's thread, outside this try.
            e.printStackTrace();
        }
    }

    /**
     * Stores a product whose thumbnail the catalogue walk has just fetched, then resumes the walk.
     * An existing database row keeps its local progress, extraction state and path, download path,
     * content key and content versions, and takes the rest from the server copy with
     * assignmentModifiedDate emptied. With no row and no in-memory entry, the product is inserted
     * and placed in viewIds: at the front without library optimization, at the end with it.
     */
    public void  thumbnailDownloadedDoNext(ProductThumbnailDownloadRequest productThumbnailModel){
        try {
            BookData bookData = tempBookData.get(productThumbnailModel.bookID);
            BookData bookDataLocal = DBConstants.dbHelper.getBookData(productThumbnailModel.bookID);
            // No row but an existing in-memory entry: nothing is written, and only the refresh and
            // the resume below run.
            if (bookDataLocal != null) {
                bookData.progress = bookDataLocal.progress;
                bookData.setProductExtracted(String.valueOf(bookDataLocal.isProductExtracted()));
                if (bookDataLocal.isProductExtracted()) {
                    bookData.productLocalPath = bookDataLocal.productLocalPath;
                    bookData.setProductExtracted("true");
                }
                bookData.assignmentModifiedDate = "";
                bookData.zipDownloadPath = bookDataLocal.zipDownloadPath;
                bookData.contentAesKey = bookDataLocal.contentAesKey;
                bookData.contentVersion = bookDataLocal.contentVersion;
                bookData.newContentVersion = bookDataLocal.newContentVersion;
                DBConstants.dbHelper.updateProduct(bookData, false);
            }else if (AppConstants.bookDataDictionary != null
                    && !AppConstants.bookDataDictionary.containsKey(bookData.bookID)) {
                DBConstants.dbHelper.insertProduct(bookData);

                if(!TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                    DBConstants.dbHelper.updateDate(bookData);
                    AppConstants.bookDataDictionary.put(bookData.bookID,
                            bookData);
                    AppConstants.viewIds.add(0, bookData.bookID);
                }else{
                    AppConstants.bookDataDictionary.put(bookData.bookID,
                            bookData);
                    AppConstants.viewIds.add(bookData.bookID);
                    List<String> bookIDs = new ArrayList<>();
                    bookIDs.add(bookData.bookID);
                    PersistenceManager.setAssignedBookIdsStored(bookIDs);
                }
            }
            LibraryPresenter.view.refreshAdapter();
            // Resuming is the last step of the try, so any exception above, such as an id missing
            // from tempBookData, ends the walk with no poll.
            startThumbnailDownload();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Counterpart for the my-resources walk. An existing row is merged the same way, while a new
     * product is always inserted with updateDate and added to bookDataDictionary. viewIds gets it
     * at the front without library optimization and at the end with it. It then resumes
     * startMyResourcesThumbnailDownload.
     */
    public void  thumbnailDownloadedDoNext1(ProductThumbnailDownloadRequest productThumbnailModel){
        try {
            BookData bookData = tempBookData.get(productThumbnailModel.bookID);
            BookData bookDataLocal = DBConstants.dbHelper.getBookData(productThumbnailModel.bookID);
            if (bookDataLocal != null) {
                bookData.progress = bookDataLocal.progress;
                bookData.setProductExtracted(String.valueOf(bookDataLocal.isProductExtracted()));
                if (bookDataLocal.isProductExtracted()) {
                    bookData.productLocalPath = bookDataLocal.productLocalPath;
                    bookData.setProductExtracted("true");
                }
                bookData.assignmentModifiedDate = "";
                bookData.zipDownloadPath = bookDataLocal.zipDownloadPath;
                bookData.contentAesKey = bookDataLocal.contentAesKey;
                bookData.contentVersion = bookDataLocal.contentVersion;
                bookData.newContentVersion = bookDataLocal.newContentVersion;

                DBConstants.dbHelper.updateProduct(bookData, false);
            } else if (AppConstants.bookDataDictionary != null
                    && !AppConstants.bookDataDictionary.containsKey(bookData.bookID)) {
                DBConstants.dbHelper.insertProduct(bookData);
                DBConstants.dbHelper.updateDate(bookData);
                AppConstants.bookDataDictionary.put(bookData.bookID,
                        bookData);
                if(!TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                    AppConstants.viewIds.add(0, bookData.bookID);
                }else{
                    AppConstants.viewIds.add(bookData.bookID);
                }
            }
            LibraryPresenter.view.refreshAdapter();
            startMyResourcesThumbnailDownload();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds downloaded eBooks and ePubs whose assignmentModifiedDate differs from the one recorded
     * in LatestAssessmentModifiedTime, and requests fresh hotspot and question data for each. The
     * player check starts right away when no book qualifies; otherwise the counted question
     * replies start it.
     */
    private void UpdateAssessmentsFromDownloadedBooks() {

        try {

            Log.d("---->Count", DBConstants.dbHelper.getDownloadedProductIDFromUserExtraData(PersistenceManager.getLoginDetails("userName")).toString());
            downloadedProductID = DBConstants.dbHelper.getDownloadedProductIDFromUserExtraData(PersistenceManager.getLoginDetails("userName"));
            // Each load counts its own books and replies.
            BookIdToUpdateAssessment.clear();
            countForAssessmentUpdated.clear();
            try {
                for (int Index = 0; Index < downloadedProductID.size(); Index++) {
                    BookData bd = DBConstants.dbHelper.getBookData(downloadedProductID.get(Index));
                    String category = "";
                    try {
                        // The type comes from productType, or from bookType when productType is
                        // null. The match ignores case and surrounding spaces.
                        if( bd.productType != null){
                            category = bd.productType;
                        }else {
                            category = bd.bookType;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        category = bd.bookType;
                    }
                    if ((category.trim().equalsIgnoreCase("eBook") || category.trim().equalsIgnoreCase("ePub"))) {
                        // Books with no recorded date, such as ones absent from the last parse,
                        // are left alone.
                        if (LatestAssessmentModifiedTime.containsKey(bd.bookID)) {

                            String ModifiedTimeLocal = bd.assignmentModifiedDate;
                            // A missing local date counts as empty and is compared after trimming,
                            // ignoring case. Example: local null against recorded B queues the
                            // book, while A against A with a trailing space does not. A null
                            // recorded value throws, the catch prints it, and the book is skipped.
                            if(ModifiedTimeLocal == null) ModifiedTimeLocal = "";
                            try {
                                if (!ModifiedTimeLocal.trim().equalsIgnoreCase(LatestAssessmentModifiedTime.get(bd.bookID).trim())) {
                                    BookIdToUpdateAssessment.add(bd.bookID);
                                    getAssessmentJsonData(bd);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }catch (Exception e){
                // A failure in the loop ends the load. The check below still runs and, with
                // nothing queued, starts the player check anyway.
                e.printStackTrace();
                AppLogs.e("Robin","26");
                if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                    boolean isResourcesServiceComplete = sp.getBoolean("isResourcesServiceComplete", false);
                    isResourcesServiceComplete = !isResourcesServiceComplete;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                    AppLogs.e("isResourcesServiceComplete", "------------ isResourcesServiceComplete ------------");
                    editor.commit();
                }
                view.hideProgress();
            }
            if(BookIdToUpdateAssessment.size() == 0){
                callAssessmentWebService();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the hotspot request (service 12) and the question request (service 50) for one book,
     * each only when assessments are visible and the web constant instance exists. Only the
     * question reply counts toward the player check.
     */
    private void getAssessmentJsonData(BookData bd) {
        if (TenantSettingsManager.getInstance().isAssessmentVisible()) {
            WebConstant webConstantVal;
            webConstantVal = MagicBoxApp.getAppInstance().getWebConstantInstance();

            AssessmentHotspotDownloadRequest model = new AssessmentHotspotDownloadRequest();
            model.bookID = bd.bookID;

            if (webConstantVal != null) {
                WebManager.getService(12, this).getData(model);
            }

            callAssessmentQuestionsService(bd);
        }
    }

    private void callAssessmentQuestionsService(BookData bd) {
        if (TenantSettingsManager.getInstance().isAssessmentVisible()) {
            WebConstant webConstantVal;
            webConstantVal = MagicBoxApp.getAppInstance().getWebConstantInstance();

            AssessmentHotspotDownloadRequest model = new AssessmentHotspotDownloadRequest();
            model.bookID = bd.bookID;

            if (webConstantVal != null) {
                WebManager.getService(50, this).getData(model);
            }
        }
    }

    /**
     * Handles a hotspot reply. When it is non-empty with code 200, it is serialized with Gson,
     * parsed into AssessmentVO items and inserted into the offline database, which receives the
     * view as its Context. Failures are printed, and the reply never changes the reply count.
     */
    public void validateAssessmentHotspotDownloadResponse(AssessmentHotspotDownloadResponse response) {

        try {
            if (!AppUtil.isObjectEmpty(response)) {
                if (AppUtil.isEqual(response.innerObjects.code, 200)) {

                    String jsonStr = new Gson().toJson(response);
                    AssessmentJsonParser parser = new AssessmentJsonParser();
                    ArrayList<AssessmentVO> assessmentVOs = parser.parseServerResponse(jsonStr);

                    // Insert JSON
                    ReadOfflineDatabaseHandler offlineDatabaseHandler = ReadOfflineDatabaseHandler.getInstance((Context) view);
                    offlineDatabaseHandler.insertAssessmentsHotSpotInfo(assessmentVOs);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a question reply the same way as a hotspot reply, then counts it toward the player
     * check.
     */
    public void validateAssessmentHotspotDownloadQuestionResponse(AssessmentHotspotDownloadResponse response) {

        try {
            if (!AppUtil.isObjectEmpty(response)) {
                if (AppUtil.isEqual(response.innerObjects.code, 200)) {

                    String jsonStr = new Gson().toJson(response);
                    AssessmentJsonParser parser = new AssessmentJsonParser();
                    ArrayList<AssessmentVO> assessmentVOs = parser.parseServerResponse(jsonStr);

                    // Insert JSON
                    ReadOfflineDatabaseHandler offlineDatabaseHandler = ReadOfflineDatabaseHandler.getInstance((Context) view);
                    offlineDatabaseHandler.insertAssessmentsHotSpotInfo(assessmentVOs);
                }
            }
            // The count grows for every reply that reaches this line, including empty or non-200
            // ones, while a reply whose parse or insert throws is not counted. Example: 3 queued
            // books start the player check on the third counted reply.
            countForAssessmentUpdated.add(true);
            if(countForAssessmentUpdated.size()  >= BookIdToUpdateAssessment.size()){
                callAssessmentWebService();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
