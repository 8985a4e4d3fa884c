/*
 * Runs login as a chain of web service calls: each step starts a service with
 * WebManager.getService(id, this), and onServiceSuccess routes the answer by id to a handler that
 * checks it, persists data and starts the next step. Password login goes 2, 3, 4, then 5 if the
 * token check fails; a valid token leads to activation (6) or user product filters (44 then 43),
 * then notifications (7), with reader config (25) leading to school config (33) and
 * view.onLoginSuccess. Google Classroom, SSO and LTI logins start at 35, 28 and 51 and re-enter
 * login(). Steps share fields and static AppConstants and PersistenceManager state.
 */
package com.telraria.magicbox.authentication.presenter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.authentication.contract.LoginContract;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.ActivateLibraryProductRequest;
import com.telraria.magicbox.authentication.model.ActivateLibraryProductResponse;
import com.telraria.magicbox.authentication.model.ActivateProductRequest;
import com.telraria.magicbox.authentication.model.ActivateProductResponse;
import com.telraria.magicbox.authentication.model.GetAESKeyResponse;
import com.telraria.magicbox.authentication.model.GetDRMPersistenceFilterResponse;
import com.telraria.magicbox.authentication.model.GetMobyReadResponse;
import com.telraria.magicbox.authentication.model.GetTokenRequest;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.model.GetUserProductFilterRequest;
import com.telraria.magicbox.authentication.model.GetUserProductFilterResponse;
import com.telraria.magicbox.authentication.model.GoogleClassroomLoginRequest;
import com.telraria.magicbox.authentication.model.LTILoginRequest;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.authentication.model.SSOLoginRequest;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.authentication.utils.EncryptPassword;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.filters.model.FilterRequest;
import com.telraria.magicbox.library.filters.model.FilterResponse;
import com.telraria.magicbox.library.model.SchoolConfigResponse;
import com.telraria.magicbox.notification.model.NotificationCountResponse;
import com.telraria.magicbox.notification.model.NotificationRequest;
import com.telraria.magicbox.notification.model.NotificationResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang.ArrayUtils;

public class LoginPresenter implements LoginContract.Presenter, WebServiceListener{

    /**
     * Log tag passed to AppLogs.d in the filter handlers.
     */
    private static String TAG = "MAGICBOX_LOGINPRESENTER";
    /**
     * Receives progress, dialog and result calls; the SSO, LTI and error-code paths cast it to
     * LoginActivity, so those paths need the view to be that activity.
     */
    private LoginContract.View view;
    /**
     * Read once from TenantManager in the constructor, so a later tenant change is not seen by
     * this instance; the Google Classroom, SSO and LTI encryptCredentials overloads write it into
     * their requests.
     */
    private String tenant = "";
    /**
     * Built by doLogin and kept across calls: validateValidateTokenResponse encrypts and sends it
     * as service 5 when the token check fails, and setLoginInfo copies its password field. It is
     * null until login() runs with a network connection.
     */
    private GetTokenRequest getTokenRequest;
    /**
     * Public flag that this class only sets, to false, in the 781 case of
     * validateActivateProductResponse.
     */
    public boolean Show781ErrorAtHomePage=false;
    /**
     * Set by startLoginWithLTI; together with a non-null LtiBookIds it makes a 200 activation
     * answer keep only the product ids both lists share.
     */
    public boolean isLoginFromLTI=false;
    /**
     * Book ids for LTI login, loaded from persistence and extended by startLoginWithLTI, then
     * trimmed to licensed ids and persisted again by validateActivateProductResponse.
     */
    public ArrayList<String> LtiBookIds;
    public String LtiBookID = "0";
    /**
     * Product ids assigned to the user; each activation handler resets it to an empty list before
     * filling it, and parseMyResourcesCatalogueResponse stores whatever the last activation left
     * here.
     */
    ArrayList<String> assignedArray;

    /**
     * Keeps the view for all later callbacks; this presenter is also the WebServiceListener for
     * every WebManager service it starts.
     */
    public LoginPresenter(final LoginContract.View view) {
        this.view = view;
        this.tenant = TenantManager.getInstance().getTenant();
    }

    /**
     * With no connection only dialog (1, 0) is shown and nothing is sent. Otherwise the raw
     * password goes into the static AppConstants.LOGIN_PASSWORD, which validateGetTokenResponse
     * later passes to setUserLoginDetails.
     */
    @Override
    public void login(String emailID, String password) {
        if(AppUtil.isInternetAvailableOnDevice()) {
            AppConstants.LOGIN_PASSWORD = password;
            doLogin(emailID, password);
        }else{
            view.showDialogMessage(1,0);
        }
    }

    /**
     * Fills a Google Classroom request, with isAccessToken sent as the string "true", encrypts
     * user name and password, and sends it as service 35, whose answer goes to
     * validateGetTokenResponseForGoogleSSO. No connection check is made here.
     */
    @Override
    public void googleClassroomLogin(String emailId, String password,String accessToken) {
        GoogleClassroomLoginRequest googleClassroomLoginRequest = new GoogleClassroomLoginRequest();
        googleClassroomLoginRequest.object.userName = emailId;
        googleClassroomLoginRequest.object.password = password;
        googleClassroomLoginRequest.object.tenant = tenant;
        googleClassroomLoginRequest.object.googleClassroomSO.accessToken = accessToken;
        googleClassroomLoginRequest.object.googleClassroomSO.isAccessToken = "true";
        googleClassroomLoginRequest = encryptCredentials(googleClassroomLoginRequest);
        WebManager.getService(35, LoginPresenter.this).getData(googleClassroomLoginRequest);
    }

    /**
     * Only prepares getTokenRequest; service 2 is started without it, and the request is sent
     * later, as service 5, only if the token check of service 4 fails. When the web constant
     * instance is null nothing starts.
     */
    private void doLogin(String emailID, String password) {
        getTokenRequest = new GetTokenRequest();
        getTokenRequest.object.email = emailID;

        getTokenRequest.object.password = password;

        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        if (webConstant != null) {
            WebManager.getService(2, LoginPresenter.this).getData();
        }
    }

    /**
     * Shows progress for each WebManager service start; hiding is left to the handlers that end a
     * path and to onServiceError.
     */
    @Override
    public void onServiceBegin(int serviceId) {
        view.showProgress();
    }

    /**
     * Routes each answer by service id to its handler, casting the MasterResponse to that
     * service's type; ids not listed here, such as 37, 38 and 59, get no further handling.
     * Services 28 and 51 share the SSO token handler, and 44 and 54 share the user product filter
     * handler.
     */
    @Override
    public void onServiceSuccess(MasterResponse response, int serviceId) {
        if(serviceId == 2){
            hitNextWebService(response, serviceId);
        }else if(serviceId == 3){
            hitNextWebService(response, serviceId);
            // Runs after service 4 has been started, so the default resources option is set while
            // the token check is under way.
            AppConstants.RESOURCE = AppUtil.getDefaultResourcesOption();
        }else if(serviceId == 4){
            validateValidateTokenResponse((ValidateTokenResponse) response);
        }else if(serviceId == 5){
            validateGetTokenResponse((GetTokenResponse) response);
        }else if (serviceId == 8){
            validateAESKeyResponse((GetAESKeyResponse) response);
        }else if (serviceId == 6){
            validateActivateProductResponse((ActivateProductResponse) response);
        }else if (serviceId == 43){
            validateActivateLibraryProductResponse((ActivateLibraryProductResponse) response);
        }else if (serviceId == 7){
            validateNotificationResponse((NotificationResponse) response);
        }else if (serviceId == 17){
            validateNotificationCountDetailsResponse((NotificationCountResponse) response);
        }else if (serviceId == 11){
            validateFilterResponse((FilterResponse) response);
        }else if (serviceId == 25){
            // The reader config answer itself is not read; it only triggers the school config call
            // that ends the login.
            callSchoolConfigService();
        }else if(serviceId == 27){
            parseMyResourcesCatalogueResponse((MyResourcesCatalogueResponse) response);
        }else if (serviceId == 33){
            validateSchoolConfigResponse((SchoolConfigResponse) response);
        }else if(serviceId == 35){
            validateGetTokenResponseForGoogleSSO((GetTokenResponse) response);
        }else if (serviceId == 44){
            validateGetUserProductFilterResponse((GetUserProductFilterResponse) response);
        }else if(serviceId == 28){
            validateGetTokenResponseForSSOLogin((GetTokenResponse) response);
        }else if (serviceId == 51){
            validateGetTokenResponseForSSOLogin((GetTokenResponse) response);
        } else if (serviceId == 54){
            validateGetUserProductFilterResponse((GetUserProductFilterResponse) response);
        }else if (serviceId == 60){
            validateGetMobyReadResponse((GetMobyReadResponse) response);
        }
    }

    /**
     * Validation error.
     * @param errorValidationErrors
     * {@link ValidationError}
     * @param serviceId         {@link Integer} Service id which identifies which validation error has occured.
     */
    @Override
    public void onValidationError(ValidationError[] errorValidationErrors, int serviceId) {

    }

    /**
     * Every failure hides progress; failures of service 59, the call made by
     * callScormLaunchDataKeaService, are not shown to the user.
     */
    @Override
    public void onServiceError(String errorMessage, int serviceId, int responseCode) {
        view.hideProgress();
        if (serviceId != 59){
            view.showError(errorMessage);
        }
    }

    /**
     * Chains the first steps by id alone, without reading the response: 2 starts 3 and 3 starts 4;
     * any other id does nothing.
     */
    public void hitNextWebService(MasterResponse response, int serviceId){
        if(serviceId == 2){
            WebManager.getService(3, LoginPresenter.this).getData();
        }else if(serviceId == 3){
            WebManager.getService(4, LoginPresenter.this).getData();
        }
    }

    /**
     * On code 200 the key is held in AppConstants for use now and persisted for later sessions;
     * any other answer leaves the current key as it was.
     */
    private void validateAESKeyResponse(GetAESKeyResponse getAESKeyResponse){
        if(!AppUtil.isObjectEmpty(getAESKeyResponse)){
            if (AppUtil.isEqual(getAESKeyResponse.innerObjects.code, 200)){
                AppConstants.AES_ENCRYPTION_DECRYPTION_KEY = getAESKeyResponse.innerObjects.publicKey;
                PersistenceManager.setAESEncryptionKey(getAESKeyResponse.innerObjects.publicKey);
            }
        }
    }

    /**
     * Persists the launch URL only on code 200.
     */
    private void validateGetMobyReadResponse(GetMobyReadResponse getMobyReadResponse){
        if (!AppUtil.isObjectEmpty(getMobyReadResponse)){
            if (AppUtil.isEqual(getMobyReadResponse.mobyRead.code, 200)){
                PersistenceManager.setMobyReadLaunchUrl(getMobyReadResponse.mobyRead.mobyReadLaunchURL);
            }
        }
    }

    /**
     * On code 200 the whole response is written as JSON to the product filter file, teacher roles
     * also get AppUtil.setFiltersData, and HomeActivity's filter lists are rebuilt; child filters
     * and the filter query string are built only when DRM is off. An empty or non-200 answer falls
     * back to AppUtil.setResourceFilterInAPIFailureCase.
     */
    private void validateFilterResponse(FilterResponse filterResponse){
        if(!AppUtil.isObjectEmpty(filterResponse)){
            if (AppUtil.isEqual(filterResponse.innerObjects.code, 200)){
                AppLogs.d(TAG, "-------------Validate Filter Response.------------");
                String fileSavedDataString = new Gson().toJson(filterResponse);
                AppUtil.createAndSaveFile(AppConstants.PRODUCT_FILTER_DATA_PATH,fileSavedDataString);
                if(LoginDetailsManager.isIndividualTeacher() || LoginDetailsManager.isTeacher())
                    AppUtil.setFiltersData();

                HomeActivity.initializeFilterListData();
                if (!TenantSettingsManager.getInstance().isDRMEnable()){
                    HomeActivity.initializeChildFilterListData();
                    DBConstants.dbHelper.getFilterQueryString();
                }
            }else{
                AppUtil.setResourceFilterInAPIFailureCase();
            }
        }else{
            AppUtil.setResourceFilterInAPIFailureCase();
        }

    }

    /**
     * On code 200 the stored filter data is replaced by this response, read back from preferences
     * and parsed again to count applied filters, which are kept in AppConstants and persisted.
     */
    private void validateGetUserProductFilterResponse(GetUserProductFilterResponse getUserProductFilterResponse){
        if (!AppUtil.isObjectEmpty(getUserProductFilterResponse)){
            if (AppUtil.isEqual(getUserProductFilterResponse.response.responseCode, 200)){
                AppLogs.d(TAG, "-------------Validate User Product Filter Response.------------");
                PersistenceManager.clearUserProductFilterData();
                String getUserProductFilterResponseString = new Gson().toJson(getUserProductFilterResponse);
                AppLogs.e("Response: "+getUserProductFilterResponseString);
                PersistenceManager.persistUserProductFilterData(getUserProductFilterResponseString);
                String userProductFilterString = PersistenceManager.getUserProductFilterDataFromPreferences();
                GetUserProductFilterResponse getUserProductResponse = new Gson().fromJson(userProductFilterString,GetUserProductFilterResponse.class);
                int filtersCount=0;
                // The count is the sum of range sizes over all dataClass entries: two entries with
                // ranges of 3 and 2 give 5, and a null or empty dataClass gives 0.
                if (getUserProductResponse.dataClass != null) {
                    if (getUserProductResponse.dataClass.size()>0){
                        for (int i=0;i<getUserProductResponse.dataClass.size();i++){
                            filtersCount = filtersCount+ getUserProductResponse.dataClass.get(i).range.size();
                        }
                    }
                }
                AppConstants.appliedFilters = filtersCount;
                PersistenceManager.setAppliedFilters(AppConstants.appliedFilters);
            }
        }
        // Runs whatever the answer was: with DRM off this is the step that moves the login on to
        // service 43, even after an empty or failed filter answer.
        if (!TenantSettingsManager.getInstance().isDRMEnable()) {
            callActivateLibraryProductService();
        }
    }

    private void validateGetDRMPersistenceFilterResponse(GetDRMPersistenceFilterResponse getDRMPersistenceFilterResponse){
        if (!AppUtil.isObjectEmpty(getDRMPersistenceFilterResponse)){
            if (getDRMPersistenceFilterResponse.getFiltersData() != null && getDRMPersistenceFilterResponse.getFiltersData().size()>0){
                AppLogs.d(TAG, "-------------Validate User Product Filter Response.------------");
                PersistenceManager.clearUserProductFilterData();
                String getUserProductFilterResponseString = new Gson().toJson(getDRMPersistenceFilterResponse.getFiltersData());
                AppLogs.e("Response: "+getUserProductFilterResponseString);
                PersistenceManager.persistUserProductFilterData(getUserProductFilterResponseString);
                String userProductFilterString = PersistenceManager.getUserProductFilterDataFromPreferences();
                GetUserProductFilterResponse getUserProductResponse = new Gson().fromJson(userProductFilterString,GetUserProductFilterResponse.class);
                int filtersCount=0;
                if (getUserProductResponse.dataClass != null) {
                    if (getUserProductResponse.dataClass.size()>0){
                        for (int i=0;i<getUserProductResponse.dataClass.size();i++){
                            filtersCount = filtersCount+ getUserProductResponse.dataClass.get(i).range.size();
                        }
                    }
                }
                AppConstants.appliedFilters = filtersCount;
                PersistenceManager.setAppliedFilters(AppConstants.appliedFilters);
            }
        }
    }

    /**
     * Handles service 27, which is started only after an activation answer of 781, 783 or 779 when
     * my resources is visible. A non-empty product list stores assignedArray, which the activation
     * handler left as an empty list in those cases, and continues to notifications; a null or
     * empty list ends the login with dialog 6 and clears saved login data. Any exception, such as
     * null innerObjects, is printed and not passed on.
     */
    public void parseMyResourcesCatalogueResponse(MyResourcesCatalogueResponse response) {

        try {
            if (response.innerObjects.products != null) {
                if (response.innerObjects.products.size()>0){
                    AppLogs.e("assignedArray:----->"+ ArrayUtils.toString(assignedArray));
                    MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                    PersistenceManager.setAssignedBookIds(assignedArray);
                    if(TenantSettingsManager.getInstance().isLibraryOptimizationEnable()){
                        // With library optimization enabled the ids are also stored through
                        // setAssignedBookIdsStored.
                        PersistenceManager.setAssignedBookIdsStored(assignedArray);
                    }
                    callNotificationService();
                }else{
                    view.hideProgress();
                    view.showDialogMessage(6, AppConstants.LICENSE_KEYCODE);
                    clearPreferencesData();
                }
            }else{
                view.hideProgress();
                view.showDialogMessage(6, AppConstants.LICENSE_KEYCODE);
                clearPreferencesData();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    private void validateReaderConfigResponse(FilterResponse filterResponse){
        if(!AppUtil.isObjectEmpty(filterResponse)){
            if (AppUtil.isEqual(filterResponse.innerObjects.code, 200)){
                AppLogs.d(TAG, "-------------Validate Filter Response.------------");

                String fileSavedDataString = new Gson().toJson(filterResponse);
                AppUtil.createAndSaveFile(AppConstants.PRODUCT_FILTER_DATA_PATH,fileSavedDataString);
                if(LoginDetailsManager.isIndividualTeacher() || LoginDetailsManager.isTeacher())
                    AppUtil.setFiltersData();
            }
        }
        view.onLoginSuccess();
        view.hideProgress();
    }

    /**
     * Code 200 sets the notification flag and saves the whole response as JSON, code 2019 clears
     * the flag, and other codes leave it. Whatever the answer, it then starts the follow-up calls
     * in order; their answers return separately through onServiceSuccess, and only the reader
     * config call (25) leads on to school config and login success.
     */
    public void validateNotificationResponse(NotificationResponse notificationResponse) {
        if (!AppUtil.isObjectEmpty(notificationResponse)){
            if (notificationResponse.innerObjects.code == 200){
                AppConstants.isNotificationAvailable = true;
                String notificationsDataToSave = new Gson().toJson(notificationResponse);
                PersistenceManager.saveNotificationsData(notificationsDataToSave,false);
            }else if (notificationResponse.innerObjects.code == 2019){
                AppConstants.isNotificationAvailable = false;
            }
        }
        callNotificationCountService();
        callDownloadProfilePictureService();
        callFilterService();
        callScormLaunchDataService();
        // The extra launch data call (59) is made only when the tenant enables it; its failures
        // are kept silent by onServiceError.
        if (TenantSettingsManager.getInstance().isKeaScormEnable()){
            callScormLaunchDataKeaService();
        }
        callExternalLinksService();
        callReaderConfigService();
    }

    /**
     * Starts the last step of the login chain; with no web constant instance nothing is sent.
     */
    private void callSchoolConfigService() {
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(33, LoginPresenter.this).getData();
        }
    }

    /**
     * Fetches the profile image with Volley directly rather than through WebManager, so
     * onServiceBegin and onServiceSuccess are not called for it. The URL is the download path, the
     * persisted tenant name, fixed size parameters wd=300 and ht=200, and the URI-encoded user
     * name; max width and height of 0 tell Volley not to scale the bitmap down, and errors are
     * ignored.
     */
    private void callDownloadProfilePictureService(){
        final WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        AppLogs.e(webConstant.URL_GET_PROFILE_IMAGE_DOWNLOAD_PATH+PersistenceManager.getLoginDetails("userName"));
        final ImageRequest imgRequest = new ImageRequest(webConstant.URL_GET_PROFILE_IMAGE_DOWNLOAD_PATH+
                PersistenceManager.getUserLoginDetails("tenantName")
                +"&wd=300&ht=200"+"&userName="+Uri.encode(PersistenceManager.getLoginDetails("userName")), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                AppLogs.e(webConstant.URL_GET_PROFILE_IMAGE_DOWNLOAD_PATH+ PersistenceManager.getUserLoginDetails("tenantName")
                        +"&wd=300&ht=200"+"&userName="+PersistenceManager.getLoginDetails("userName"));
                PersistenceManager.getProfileImage(MagicBoxApp.appContext);
                PersistenceManager.saveProfileImage(response);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Adds the request to the shared queue held by NetworkHandler.
        NetworkHandler.getInstance(MagicBoxApp.appContext).addToRequestQueue(imgRequest);
    }

    /**
     * Saves the response as JSON when the count is zero or more; a negative count or an empty
     * answer saves nothing.
     */
    public void validateNotificationCountDetailsResponse(NotificationCountResponse notificationCountResponse) {
        if (!AppUtil.isObjectEmpty(notificationCountResponse)){
            if (notificationCountResponse.innerObjects.notificationcount>=0){
                String notificationCountDetailsDataToSave = new Gson().toJson(notificationCountResponse);
                PersistenceManager.setNotificationCountData(notificationCountDetailsDataToSave);
            }
        }
    }

    /**
     * Ends the login: on code 200 the nuclei visibility setting is stored, and login success is
     * reported and progress hidden in either case.
     */
    public void validateSchoolConfigResponse(SchoolConfigResponse schoolConfigResponse){
        if(!AppUtil.isObjectEmpty(schoolConfigResponse)&& AppUtil.isEqual(schoolConfigResponse.getObject().getCode().intValue(), 200)) {
            PersistenceManager.updateTenantModuleConfigurationDetails(schoolConfigResponse.getObject().getNucleiVisibility().getVisibilty());
        }
        view.onLoginSuccess();
        view.hideProgress();
    }

    /**
     * Handles service 4. Code 200 skips credential exchange: DRM tenants go to activation (6),
     * others to user product filters (44). Any other code encrypts getTokenRequest in place,
     * filling an empty password from stored details, and sends it as service 5; an empty answer
     * starts nothing.
     */
    public void validateValidateTokenResponse(ValidateTokenResponse validateTokenResponse) {
        if(!AppUtil.isObjectEmpty(validateTokenResponse)){
            if(AppUtil.isEqual(validateTokenResponse.innerObjects.code, 200)){
                if (TenantSettingsManager.getInstance().isDRMEnable()){
                    callActivateProductService();
                }else {
                    callGetUserProductFilterService();
                }

            }else{
                // The return value can be dropped because encryptCredentials changes and returns
                // the same object.
                encryptCredentials(getTokenRequest);
                WebManager.getService(5, LoginPresenter.this).getData(getTokenRequest);
            }
        }
    }

    /**
     * FilterRequest is sent with its default fields; like the other call helpers below, nothing is
     * sent when the web constant instance is null.
     */
    private void callFilterService() {
        FilterRequest filterRequest = new FilterRequest();
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null){
            WebManager.getService(11,LoginPresenter.this).getData(filterRequest);
        }
    }
    private void callScormLaunchDataService() {
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null){
            WebManager.getService(37,LoginPresenter.this).getData();
        }
    }
    private void callScormLaunchDataKeaService() {
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null){
            WebManager.getService(59,LoginPresenter.this).getData();
        }
    }
    private void callExternalLinksService() {
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null){
            WebManager.getService(38,LoginPresenter.this).getData();
        }
    }

    private void callReaderConfigService() {
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(25, LoginPresenter.this).getData();
        }
    }

    /**
     * Unlike the helpers above, this starts service 27 without checking the web constant instance.
     */
    private void callMyResourcesCatalogueWebService() {
        WebManager.getService(27, LoginPresenter.this).getData();
    }


    /**
     * Handles services 28 and 51. An empty answer shows dialog 1 when offline or dialog (2, 103)
     * otherwise. Code 200 with view name SCREEN_ONE or SCREEN_TWO persists the login, sets roles
     * and login time, passes stored credentials to the view and restarts the password chain
     * through login(); another view name shows dialog 4. Codes 10000, 11001 and 3001 show an alert
     * with AppUtil.getErrorMessage for that code, and any other code only hides progress.
     */
    public void validateGetTokenResponseForSSOLogin(GetTokenResponse getTokenResponse) {
        if(AppUtil.isObjectEmpty(getTokenResponse)) {
            if (!AppUtil.isInternetAvailableOnDevice()) {
                view.showDialogMessage(1, 0);
            } else
                view.showDialogMessage(2, 103);
            view.hideProgress();
            return;

        }

        switch (getTokenResponse.objectClass.code){
            case 200:
                AppLogs.e("Partner SSO Successfully login. and verified token");
                if (AppUtil.isEqual(getTokenResponse.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_ONE") || AppUtil.isEqual(getTokenResponse.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_TWO"))
                {
                    PersistenceManager.persistLoginDetails(getTokenResponse);
                    AppConstants.LOGIN_PASSWORD = getTokenResponse.objectClass.userDetail.id;
                    PersistenceManager.setUserLoginDetails(getTokenResponse.objectClass.userDetail.userName, "");
                    setLoginInfo(getTokenResponse);
                    setLoginTime();
                    view.setSSOuserName(PersistenceManager.getUserLoginDetails("userName"));
                    view.setSSOPassword(PersistenceManager.getUserLoginDetails("password"));
                    // Because the password is empty, a later service 5 request takes the password
                    // from stored login details in encryptCredentials.
                    login(PersistenceManager.getUserLoginDetails("userName"), "");
                }
                else{
                    view.setSSOuserName(PersistenceManager.getUserLoginDetails("userName"));
                    view.showDialogMessage(4,0);
                    view.hideProgress();
                }
                break;
            case 10000:
                view.hideProgress();
                UIUtil.showAlertDialog((LoginActivity)view, -1 ,((LoginActivity)view).getString(R.string.app_name), AppUtil.getErrorMessage(
                        10000), null, null, null, null, null, ((LoginActivity)view).getString(R.string.text_ok), false);
                break;
            case 11001:
                view.hideProgress();
                UIUtil.showAlertDialog((LoginActivity)view, -1 ,((LoginActivity)view).getString(R.string.app_name), AppUtil.getErrorMessage(
                        11001), null, null, null, null, null, ((LoginActivity)view).getString(R.string.text_ok), false);
                break;
            case 3001:
                view.hideProgress();
                UIUtil.showAlertDialog((LoginActivity)view, -1 ,((LoginActivity)view).getString(R.string.app_name), AppUtil.getErrorMessage(
                        3001), null, null, null, null, null, ((LoginActivity)view).getString(R.string.text_ok), false);
                break;
            default:
                view.hideProgress();
                break;
        }


    }
    /**
     * Handles service 35 like validateGetTokenResponse: a non-200 code shows dialog 3 with that
     * code and clears the password. On 200 it re-enters login() with the stored user name and
     * password instead of going straight to activation, so the password chain 2, 3, 4 runs again.
     */
    public void validateGetTokenResponseForGoogleSSO(GetTokenResponse getTokenResponse){
        if(AppUtil.isObjectEmpty(getTokenResponse)) {
            if (!AppUtil.isInternetAvailableOnDevice()) {
                view.showDialogMessage(1, 0);
            } else
                view.showDialogMessage(2, 103);
            view.clearFields();
            view.hideProgress();
            return;

        }

        if(getTokenResponse.objectClass.code != 200) {
            view.hideProgress();
            view.showDialogMessage(3,getTokenResponse.objectClass.code);
            view.clearPassword();
        }else{
            if (AppUtil.isEqual(getTokenResponse.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_ONE") || AppUtil.isEqual(getTokenResponse.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_TWO"))
            {
                PersistenceManager.persistLoginDetails(getTokenResponse);
                PersistenceManager.setUserLoginDetails(getTokenResponse.objectClass.userDetail.userName,AppConstants.LOGIN_PASSWORD);
                setLoginInfo(getTokenResponse);
                setLoginTime();
                AppLogs.e("before entering");

                login(PersistenceManager.getUserLoginDetails("userName"), PersistenceManager.getUserLoginDetails("password"));

            }else{
                view.showDialogMessage(4,0);
                view.hideProgress();
                view.clearFields();
            }
        }
    }

    /**
     * Handles service 5. An empty answer shows dialog 1 when offline or (2, 103) otherwise and
     * clears the fields; a non-200 code shows dialog 3 with that code and clears only the
     * password. On 200 a view name other than SCREEN_ONE or SCREEN_TWO is refused with dialog 4.
     */
    public void validateGetTokenResponse(GetTokenResponse getTokenResponse) {
        if(AppUtil.isObjectEmpty(getTokenResponse)) {
            if (!AppUtil.isInternetAvailableOnDevice()) {
                view.showDialogMessage(1, 0);
            } else
                view.showDialogMessage(2, 103);
            view.clearFields();
            view.hideProgress();
            return;

        }

        if(getTokenResponse.objectClass.code != 200) {
            view.hideProgress();
            view.showDialogMessage(3,getTokenResponse.objectClass.code);
            view.clearPassword();
        }else{
            if (AppUtil.isEqual(getTokenResponse.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_ONE") || AppUtil.isEqual(getTokenResponse.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_TWO"))
            {
                PersistenceManager.persistLoginDetails(getTokenResponse);
                // Stores the password kept by login() in AppConstants.LOGIN_PASSWORD together with
                // the returned user name.
                PersistenceManager.setUserLoginDetails(getTokenResponse.objectClass.userDetail.userName,AppConstants.LOGIN_PASSWORD);
                setLoginInfo(getTokenResponse);
                setLoginTime();
                AppLogs.e("before entering");
                // Login types 1 and 2 go on to the AES key check and then activation or filters;
                // type 4 opens the publisher view; any other type starts nothing further.
                if (MagicBoxApp.loginDetails.getLoginType() == 2||  MagicBoxApp.loginDetails.getLoginType() == 1) {
                    callAESKeyCheck();
                    AppLogs.e("after entering");
                    if (TenantSettingsManager.getInstance().isDRMEnable()){
                        System.out.println("Robin---->isDRMEnable = true");
                        callActivateProductService();
                    }else {
                        System.out.println("Robin---->isDRMEnable = false");
                        callGetUserProductFilterService();
                    }
                }else if (MagicBoxApp.loginDetails.getLoginType() == 4) {
                    view.hideProgress();
                    view.clearPassword();
                    view.startPublisherView(true);
                }
            }else{
                view.showDialogMessage(4,0);
                view.hideProgress();
                view.clearFields();
            }
        }
    }


    /**
     * Asks for notifications of the persisted user name; the answer is handled by
     * validateNotificationResponse.
     */
    private void callNotificationService() {
        NotificationRequest request = new NotificationRequest();
        request.userName = PersistenceManager.getLoginDetails("userName");
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(7, LoginPresenter.this).getData(request);
        }
    }

    /**
     * Same request shape as the notification call, sent as service 17 for the count.
     */
    private void callNotificationCountService() {
        NotificationRequest request = new NotificationRequest();
        request.userName = PersistenceManager.getLoginDetails("userName");
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null) {
            WebManager.getService(17, LoginPresenter.this).getData(request);
        }
    }

    /**
     * Handles service 6. assignedArray is reset first so ids from an earlier attempt are not
     * reused. For login types 1 and 2 the license code is kept in AppConstants.LICENSE_KEYCODE and
     * chooses the outcome: 781 and 783 show dialog 6 and clear saved login data, 779 shows dialog
     * 7 and clears it, and 3005 shows dialog 5 while login still continues.
     */
    public void validateActivateProductResponse(ActivateProductResponse activateProductResponse) {
        assignedArray = new ArrayList<>();
        if(AppUtil.isObjectEmpty(activateProductResponse)) {
            if (!AppUtil.isInternetAvailableOnDevice()) {
                view.showDialogMessage(1, 0);
            } else
                view.showDialogMessage(2, 103);
            view.clearFields();
            view.hideProgress();
            return;

        }
        if (MagicBoxApp.loginDetails.getLoginType() == 2||  MagicBoxApp.loginDetails.getLoginType() == 1) {
            AppConstants.LICENSE_KEYCODE = activateProductResponse.licensingSrvRes.code;
            switch (activateProductResponse.licensingSrvRes.code) {
                case 200:
                    if (activateProductResponse.licensingSrvRes.productsIds.listProductId != null) {
                        // For LTI logins both lists are cut to their common ids: with ids a, b, c
                        // licensed and LTI ids b, d, both become [b]. assignedArray is the
                        // response's own list, so retainAll changes that list. An empty LTI list
                        // leaves assignedArray empty and is persisted as is.
                        if (isLoginFromLTI && LtiBookIds != null) {
                            if (LtiBookIds.size() > 0) {
                                assignedArray = activateProductResponse.licensingSrvRes.productsIds.listProductId;
                                assignedArray.retainAll(LtiBookIds);
                                LtiBookIds.retainAll(assignedArray);
                            }
                            PersistenceManager.setLtiBookIds(LtiBookIds);
                        }  else {
                            assignedArray = activateProductResponse.licensingSrvRes.productsIds.listProductId;
                        }
                    }
                    break;
                case 781:
                    view.hideProgress();
                    Show781ErrorAtHomePage=false;
                    view.showDialogMessage(6, activateProductResponse.licensingSrvRes.code);
                    clearPreferencesData();
                    break;
                case 783:
                    view.hideProgress();
                    view.showDialogMessage(6,activateProductResponse.licensingSrvRes.code);
                    clearPreferencesData();
                    break;
                case 779:
                    view.hideProgress();
                    view.showDialogMessage(7,activateProductResponse.licensingSrvRes.code);
                    clearPreferencesData();
                    break;
                case 3005:
                    view.showDialogMessage(5,3005);
                    break;
            }
        }
        // Any code other than 781, 783 and 779, including 3005 and codes seen for other login
        // types, stores the assigned ids and moves on to notifications. Those three codes instead
        // end here unless my resources is visible, in which case service 27 decides whether to
        // continue.
        if (activateProductResponse.licensingSrvRes.code!=781 && activateProductResponse.licensingSrvRes.code!=783 && activateProductResponse.licensingSrvRes.code!=779){
            MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
            PersistenceManager.setAssignedBookIds(assignedArray);
            PersistenceManager.setAssignedBookIdsTemp(assignedArray);
            callNotificationService();
        }else{
            AppLogs.e(""+AppUtil.getErrorMessage(activateProductResponse.licensingSrvRes.code));
            boolean isMyResourcesVisible = TenantSettingsManager.getInstance().isMyResourcesVisible();
            if(isMyResourcesVisible){
                callMyResourcesCatalogueWebService();
            }
        }
    }

    /**
     * Handles service 43 for tenants without DRM, following the same outcome pattern as
     * validateActivateProductResponse but with ids taken straight from response.data and no LTI
     * filtering.
     */
    public void validateActivateLibraryProductResponse(ActivateLibraryProductResponse response) {
        assignedArray = new ArrayList<>();
        if(AppUtil.isObjectEmpty(response)) {
            if (!AppUtil.isInternetAvailableOnDevice()) {
                view.showDialogMessage(1, 0);
            } else
                view.showDialogMessage(2, 103);
            view.clearFields();
            view.hideProgress();
            return;

        }
        if (MagicBoxApp.loginDetails.getLoginType() == 2||  MagicBoxApp.loginDetails.getLoginType() == 1) {
            AppConstants.LICENSE_KEYCODE = response.response.code;
            switch (response.response.code) {
                case 200:
                    if (response.data != null) {
                            assignedArray = response.data;
                    }
                    break;
                case 781:
                    view.hideProgress();
                    view.showDialogMessage(6, response.response.code);
                    clearPreferencesData();
                    break;
                case 779:
                    view.hideProgress();
                    view.showDialogMessage(7, response.response.code);
                    clearPreferencesData();
                    break;
                case 3005:
                    view.showDialogMessage(5,3005);
                    break;
            }
        }
        if (response.response.code!=781 && response.response.code!=783 && response.response.code!=779){
            AppLogs.e("new service "+assignedArray);
            MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
            PersistenceManager.setAssignedBookIds(assignedArray);
            PersistenceManager.setAssignedBookIdsTemp(assignedArray);
            callNotificationService();
        }else{
            AppLogs.e(""+AppUtil.getErrorMessage(response.response.code));
            boolean isMyResourcesVisible = TenantSettingsManager.getInstance().isMyResourcesVisible();
            if(isMyResourcesVisible){
                callMyResourcesCatalogueWebService();
            }
        }
    }

    /**
     * Resets the in-memory login flag and license code and removes persisted login details and the
     * AES key, so the next login starts without them.
     */
    private void clearPreferencesData() {
        AppConstants.isLoginDetailsPresent = false;
        AppConstants.LICENSE_KEYCODE=0;
        PersistenceManager.removeLoginDetails(MagicBoxApp.appContext);
        PersistenceManager.resetAESEncryptionKey(MagicBoxApp.appContext);

    }

    /**
     * Asks for product ids only, as a device; the flags are sent as the string "true" and the
     * token comes from persisted login details.
     */
    private void callActivateLibraryProductService(){
        ActivateLibraryProductRequest request = new ActivateLibraryProductRequest();
        AppLogs.e(PersistenceManager.getLoginDetails("token"));
        request.showOnlyProductIds = ""+true;
        request.isDevice = ""+ true;
        request.userToken = PersistenceManager.getLoginDetails("token");
        WebManager.getService(43, LoginPresenter.this).getData(request);
    }

    /**
     * Sends the persisted token as service 44; the answer goes to
     * validateGetUserProductFilterResponse.
     */
    private void callGetUserProductFilterService(){
        GetUserProductFilterRequest getUserProductFilterRequest = new GetUserProductFilterRequest();
        getUserProductFilterRequest.userToken = PersistenceManager.getLoginDetails("token");
        WebManager.getService(44, LoginPresenter.this).getData(getUserProductFilterRequest);
    }

    private void callGetDRMPersistenceFilter(){
        WebManager.getService(54, LoginPresenter.this).getData();
    }

    /**
     * Builds the activation request from persisted login and tenant details plus device data. The
     * device type is "Android-phone" when the portrait_only boolean resource is true and "android"
     * otherwise, the same rule as in encryptCredentials; appVersion and version both carry the app
     * version name.
     */
    private void callActivateProductService() {
        ActivateProductRequest request = new ActivateProductRequest();
        TenantManager.getInstance();
        String type;
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            type = "Android-phone";
        } else{
            type = "android";
        }
        AppLogs.e(PersistenceManager.getLoginDetails("token"));
        request.activation.userName = PersistenceManager.getLoginDetails("userName");
        request.activation.deviceType = type;
        request.activation.uuid = AppUtil.getDeviceUUID();
        request.activation.tenantName = PersistenceManager.getLoginDetails("tenantName");
        request.activation.appId = PersistenceManager.getTenantDetails("appId");
        request.activation.token=PersistenceManager.getLoginDetails("token");
        request.activation.deviceName = AppUtil.getDeviceName();
        request.activation.osVersion = AppUtil.getOSVersion();
        request.activation.appVersion = AppUtil.getAppVersionName() + "";
        request.activation.version = AppUtil.getAppVersionName() + "";
        WebManager.getService(6, LoginPresenter.this).getData(request);
    }



    /**
     * Copies the password field of getTokenRequest when one exists, sets the one role flag
     * matching the user type, and records the view name. The type must not be null, because a
     * switch on a null String throws NullPointerException; an unlisted type sets no role flag.
     */
    public void setLoginInfo(GetTokenResponse response){
        if(getTokenRequest != null) {
            LoginDetailsManager.userPassword = getTokenRequest.object.password;
        }

        String userType = response.objectClass.userDetail.type;

        switch (userType) {
            case "SCHOOL_ADMIN":
                LoginDetailsManager.setSchoolAdmin(true);
                break;
            case "LEARNER":
                LoginDetailsManager.setStudent(true);
                break;
            case "IND_USER":
                LoginDetailsManager.setIndividualUser(true);
                break;
            case "IND_TEACHER":
                LoginDetailsManager.setIndividualTeacher(true);
                break;
            case "TEACHER":
                LoginDetailsManager.setTeacher(true);
                break;
            case "ECOM_USER":
                LoginDetailsManager.setEcomUser(true);
                break;
            case "IND_LEARNER":
                LoginDetailsManager.setIndividualLearner(true);
                break;
            case "DISTRICT_ADMIN":
                LoginDetailsManager.setDistrictAdmin(true);
                break;
        }
        LoginDetailsManager.setViewType(response.objectClass.userDetail.userAttribute.deviceViewName);
    }


    /**
     * Persists the current time formatted with AppConstants.DATE_FORMAT_1, using the device's
     * default time zone and locale.
     */
    public void setLoginTime(){
        Calendar cal = Calendar.getInstance();
        AppLogs.e("Current time => "+cal.getTime());
        String loginTime = new SimpleDateFormat( AppConstants.DATE_FORMAT_1).format(cal.getTime());
        PersistenceManager.setLoginTime(loginTime);
    }

    /**
     * An empty stored key is fetched again with service 8; otherwise the stored key is loaded into
     * AppConstants. A null stored key makes equals throw, and the catch prints it without
     * fetching.
     */
    public void callAESKeyCheck(){
        try{
            String aesKey = PersistenceManager.getAESEncryptionKey();
            if (aesKey.equals("")){
                WebManager.getService(8, LoginPresenter.this).getData();
            }else{
                AppConstants.AES_ENCRYPTION_DECRYPTION_KEY = aesKey;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Changes the request in place and returns it. An empty password is first replaced by the
     * stored one. A new random IV is made for each call, the secret key is derived from that IV
     * with SHA256, email and password are encrypted with the same key and IV, and the IV itself is
     * sent in the key field along with the device type and stored tenant name. On an exception the
     * trace is printed and the request is returned as far as it got.
     */
    private GetTokenRequest encryptCredentials(GetTokenRequest request) {
        if (AppUtil.isStringEmpty(request.object.password)){
            request.object.password = PersistenceManager.getUserLoginDetails("password");
        }
        try {
            EncryptPassword encryptPassword = new EncryptPassword();
            String iv = EncryptPassword.generateRandomIV(32);
            String secretKey = EncryptPassword.SHA256(iv,32);
            request.object.email = encryptPassword.encrypt(request.object.email,secretKey,iv);
            request.object.password = encryptPassword.encrypt(request.object.password,secretKey,iv);
            if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                request.object.deviceType = "Android-phone";
            } else{
                request.object.deviceType = "android";
            }
            request.object.tenantID = PersistenceManager.getUserLoginDetails("tenantName");
            request.object.key = iv;
        }catch (Exception e){
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Same scheme as the GetTokenRequest version, but with no empty-password fallback and no key
     * field: only user name and password are encrypted and the tenant field is set.
     */
    private GoogleClassroomLoginRequest encryptCredentials(GoogleClassroomLoginRequest request) {

        try {
            EncryptPassword encryptPassword = new EncryptPassword();
            String iv = EncryptPassword.generateRandomIV(32);
            String secretKey = EncryptPassword.SHA256(iv,32);
            request.object.userName = encryptPassword.encrypt(request.object.userName,secretKey,iv);
            request.object.password = encryptPassword.encrypt(request.object.password,secretKey,iv);
            request.object.tenant = tenant;
        }catch (Exception e){
            e.printStackTrace();
        }
        return request;
    }


    /**
     * Stores the token as the SSO key and reads it back for both user name and password, so both
     * credentials come from that stored key; the request is marked for deep linking, encrypted and
     * sent as service 28.
     */
    public void startLoginWithSso(String token) {
        PersistenceManager.setSsoKey((LoginActivity) view , token);
        String userName = PersistenceManager.getSsoKey((LoginActivity) view);
        String password = PersistenceManager.getSsoKey((LoginActivity) view);



        SSOLoginRequest request = new SSOLoginRequest();
        request.object.userName = userName;
        request.object.password = password;
        request.object.tenant = tenant;
        request.object.campionSO.accessToken = token;
        request.object.campionSO.isDeepLinking = true;
        request = encryptCredentials(request);
        WebManager.getService(28, LoginPresenter.this).getData(request);
    }

    /**
     * Marks the login as LTI and, when bookID is not empty, adds it to the persisted LTI book ids
     * unless already there: stored [a] with bookID b gives [a, b], and bookID a keeps [a]. An
     * empty bookID leaves LtiBookIds as it was. The token is stored as the SSO key, and the
     * request goes out as service 51 with device "android".
     */
    public void startLoginWithLTI(String token, String userName, String bookID) {
        isLoginFromLTI = true;
        if (!Strings.isNullOrEmpty(bookID)){
            if (PersistenceManager.getLtiBookIds().size() >0){
                LtiBookIds = (ArrayList<String>) PersistenceManager.getLtiBookIds();
            }else {
                LtiBookIds = new ArrayList<>();
            }
            if (!LtiBookIds.contains(bookID)){
                LtiBookIds.add(bookID);
            }
        }
        PersistenceManager.setSsoKey((LoginActivity) view , token);

        LTILoginRequest request = new LTILoginRequest();
        request.object.userName = userName;
        request.object.password = token;
        request.object.tenant = tenant;
        request.object.device = "android";
        request.object.appLinkSO.accessToken = token;
        request = encryptCredentials(request);
        WebManager.getService(51, LoginPresenter.this).getData(request);
    }

    /**
     * Encrypts user name and password with a fresh IV and an IV-derived key, sets the tenant, and
     * sends the IV in the key field.
     */
    private SSOLoginRequest encryptCredentials(SSOLoginRequest request) {
        try {
            EncryptPassword encryptPassword = new EncryptPassword();
            String iv = EncryptPassword.generateRandomIV(32);
            String secretKey = EncryptPassword.SHA256(iv,32);
            request.object.userName = encryptPassword.encrypt(request.object.userName,secretKey,iv);
            request.object.password = encryptPassword.encrypt(request.object.password,secretKey,iv);
            request.object.tenant = tenant;
            request.object.key = iv;
        }catch (Exception e){
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Like the SSO version, except that the password field gets the encrypted access token,
     * replacing whatever password was set before.
     */
    private LTILoginRequest encryptCredentials(LTILoginRequest request) {
        try {
            EncryptPassword encryptPassword = new EncryptPassword();
            String iv = EncryptPassword.generateRandomIV(32);
            String secretKey = EncryptPassword.SHA256(iv,32);
            request.object.userName = encryptPassword.encrypt(request.object.userName,secretKey,iv);
            request.object.password = encryptPassword.encrypt(request.object.appLinkSO.accessToken,secretKey,iv);
            request.object.tenant = tenant;
            request.object.key = iv;
        }catch (Exception e){
            e.printStackTrace();
        }
        return request;
    }
}
