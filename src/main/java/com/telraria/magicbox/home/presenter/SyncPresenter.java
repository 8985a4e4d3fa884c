/*
 * Drives a chain of web-service calls that logs the user in again and refreshes their
 * entitlements, filters, notifications and related data, with each response choosing the next
 * call. sync starts the chain: it records the login time, may upload the locally applied filters,
 * and then requests service 2. Responses for services started with this listener arrive in
 * onServiceSuccess, which casts each one by service ID and passes it to a validate or parse
 * method. That method stores results in PersistenceManager, AppConstants statics and the login
 * details, then starts the next service. The instance keeps the pending token request, the sync
 * flag and the assigned book IDs between callbacks, so the callbacks depend on the call order this
 * chain sets up. Progress and dialogs go through the HomeContract.View passed in, and several
 * ending paths flip a shared-preferences flag before hiding progress.
 */
package com.telraria.magicbox.home.presenter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.authentication.model.ActivateLibraryProductRequest;
import com.telraria.magicbox.authentication.model.ActivateLibraryProductResponse;
import com.telraria.magicbox.authentication.model.ActivateProductRequest;
import com.telraria.magicbox.authentication.model.ActivateProductResponse;
import com.telraria.magicbox.authentication.model.GetAESKeyResponse;
import com.telraria.magicbox.authentication.model.GetMobyReadResponse;
import com.telraria.magicbox.authentication.model.GetTokenRequest;
import com.telraria.magicbox.authentication.model.GetTokenResponse;
import com.telraria.magicbox.authentication.model.GetUserProductFilterRequest;
import com.telraria.magicbox.authentication.model.GetUserProductFilterResponse;
import com.telraria.magicbox.authentication.model.MyResourcesCatalogueResponse;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.authentication.utils.EncryptPassword;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.StaticAppConstants;
import com.telraria.magicbox.common.database.UserExtraData;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.home.contract.HomeContract;
import com.telraria.magicbox.library.filters.model.FilterRequest;
import com.telraria.magicbox.library.filters.model.FilterResponse;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.library.presenter.LibraryPresenter;
import com.telraria.magicbox.library.sort.SortingUtils;
import com.telraria.magicbox.notification.model.NotificationCountResponse;
import com.telraria.magicbox.notification.model.NotificationRequest;
import com.telraria.magicbox.notification.model.NotificationResponse;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.lang.ArrayUtils;
import org.json.JSONObject;

/**
 * Extends HomePresenter for the shared presenter behaviour and passes itself as the listener to
 * every WebManager service it starts, so all results of the chain come back to this one object.
 */
public class SyncPresenter extends HomePresenter implements HomeContract.SyncPresenter, WebServiceListener {
    private static String TAG = "MAGICBOX_LOGINPRESENTER";
    /**
     * Set to true by sync. encryptCredentials encrypts the email and password only when it is
     * true.
     */
    public boolean isSync = false;
    /**
     * Read by validateActivateLibraryProductResponse: when true, the licensed product IDs are
     * narrowed to those also in LtiBookIds. It is public and not assigned within this class.
     */
    public boolean isLoginFromLTI = false;
    /**
     * Book IDs for an LTI login. On a 200 licensing response this list is intersected in place
     * with the licensed IDs and then persisted.
     */
    public ArrayList<String> LtiBookIds;
    /**
     * Book IDs the user is entitled to. Each activate-response handler rebuilds it as a new empty
     * list, fills it, and stores it in the login details and PersistenceManager.
     * parseMyResourcesCatalogueResponse stores whatever the last handler left here.
     */
    ArrayList<String> assignedArray;
    private HomeContract.View view;
    /**
     * Built by doLogin with the plain email and password and held until service 4 returns a
     * non-200 code. encryptCredentials then completes it and it is sent to service 5; setLoginInfo
     * later reads its password.
     */
    private GetTokenRequest getTokenRequest;
    private HomePresenter homePresenter;
    private ArrayList<FilterResponse.InnerObjects.ContentFilterList> contentFiltersList;

    /**
     * Passes the view to HomePresenter and keeps its own reference, which every dialog and
     * progress call in this class uses.
     */
    public SyncPresenter(HomeContract.View view) {
        super(view);
        this.view = view;
        homePresenter = new HomePresenter(view);
    }

    /**
     * Entry point of the chain. The filter upload is tried first, and only while IS_FILTER_SYNC is
     * false; the upload's success callback sets that flag, so once an upload succeeds later syncs
     * skip it. Without network the user gets the check-network alert and no service starts.
     */
    @Override
    public void sync(String emailId, String password) {
        // Set before any request, so encryptCredentials, reached later when service 4 fails,
        // encrypts the credentials.
        isSync = true;
        setLoginTime();
        // The upload reads the web-constant instance and persisted login values. Any exception
        // there is printed, and the login below still runs.
        try {
            if (AppUtil.isInternetAvailableOnDevice() && !AppConstants.IS_FILTER_SYNC)
                PersistFilterOnServer();
            } catch (Exception e){
            e.printStackTrace();
        }
        if (AppUtil.isInternetAvailableOnDevice()) {
            doLogin(emailId, password);
        } else {
            view.showDialogMessage(StaticAppConstants.ALERT_CHECK_NETWORK, 0, false);
        }
    }

    /**
     * Only records the credentials in getTokenRequest. Service 2 is requested with no body, and
     * the credentials are sent only if service 4 later returns a non-200 code. Nothing starts when
     * the app has no web-constant instance.
     */
    private void doLogin(String emailId, String password) {
        getTokenRequest = new GetTokenRequest();
        getTokenRequest.object.email = emailId;
        getTokenRequest.object.password = password;
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null)
            WebManager.getService(2, this).getData();
    }

    /**
     * Shows progress with the library-populate text for every service except 17, 7, 11 and 25,
     * which run without touching the progress indicator.
     */
    @Override
    public void onServiceBegin(int serviceID) {
        if (serviceID != 17 && serviceID != 7 && serviceID != 11 && serviceID != 25) {
            view.showProgress();
            view.updateProgress(MagicBoxApp.getAppInstance().getResources().getString(R.string.text_library_populate));
        }
    }

    /**
     * Dispatches by service ID and casts the response to the model type that ID is expected to
     * return. An ID with no branch is ignored, and services 44 and 54 share one handler.
     */
    @Override
    public void onServiceSuccess(MasterResponse response, int serviceID) {
        if (serviceID == 2) {
            hitNextWebService(response, serviceID);
        } else if (serviceID == 3) {
            // For service 3 the next call is requested first. Then the filter list is reset when
            // no filters are applied, and the library fragment's title button is checked and
            // recoloured when that fragment exists. Any exception is printed and swallowed.
            try {
                hitNextWebService(response, serviceID);
                if (AppConstants.appliedFilters == 0)
                    HomeActivity.initializeFilterListData();
                if (LibraryFragment.fragment != null) {
                    LibraryFragment.mTitleButton.setChecked(true);
                    LibraryFragment.mTitleButton.setTextColor(MagicBoxApp.appContext.getResources().getColor(R.color.filter_selected_text_color));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (serviceID == 4) {
            validateValidateTokenResponse((ValidateTokenResponse) response);
        } else if (serviceID == 5) {
            validateGetTokenResponse((GetTokenResponse) response);
        } else if (serviceID == 8) {
            validateAESKeyResponse((GetAESKeyResponse) response);
        } else if (serviceID == 6) {
            validateActivateLibraryProductResponse((ActivateProductResponse) response);
        } else if (serviceID == 43) {
            validateActivateExploreProductResponse((ActivateLibraryProductResponse) response);
        } else if (serviceID == 7) {
            validateNotificationResponse((NotificationResponse) response);
        } else if (serviceID == 17) {
            validateNotificationCountDetailsResponse((NotificationCountResponse) response);
        } else if (serviceID == 11) {
            validateFilterResponse((FilterResponse) response);
        } else if (serviceID == 25) {
            AppLogs.e("Akshat","27");
            // Under library optimization, the stored isResourcesServiceComplete flag is replaced
            // with its negation and committed, so false becomes true and true becomes false. The
            // same block recurs in the error and end-of-chain paths below.
            if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                boolean isResourcesServiceComplete = !(sp.getBoolean("isResourcesServiceComplete", false));
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                AppLogs.e("isResourcesServiceComplete","------------ isResourcesServiceComplete ------------");
                edit.commit();
            }
            view.hideProgress();
        } else if (serviceID == 27) {
            parseMyResourcesCatalogueResponse((MyResourcesCatalogueResponse) response);
        } else if (serviceID == 44) {
            validateGetUserProductFilterResponse((GetUserProductFilterResponse) response);
        } else if (serviceID == 54) {
            validateGetUserProductFilterResponse((GetUserProductFilterResponse) response);
        } else if (serviceID == 60) {
            validateGetMobyReadResponse((GetMobyReadResponse) response);
        }
    }

    @Override
    public void onValidationError(ValidationError[] message, int errorCode) {

    }


    /**
     * Any service error, whatever its ID, flips the resources flag as above and hides progress. No
     * dialog is shown and nothing is retried here.
     */
    @Override
    public void onServiceError(String message, int errorCode, int errorType) {
        AppLogs.e("Akshat","28");

        if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
            boolean isResourcesServiceComplete = !(sp.getBoolean("isResourcesServiceComplete", false));
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
            AppLogs.e("isResourcesServiceComplete","------------ isResourcesServiceComplete ------------");
            edit.commit();
        }
        view.hideProgress();
    }

    /**
     * Advances only the first two steps: after service 2 it requests 3, and after 3 it refreshes
     * the home view and the static library view before requesting 4. Other IDs do nothing, and the
     * response argument is not read.
     */
    public void hitNextWebService(MasterResponse response, int serviceId) {
        switch (serviceId) {
            case 2:
                WebManager.getService(3, this).getData();
                break;
            case 3:
                view.refreshUIElements();
                LibraryPresenter.view.refreshUIElements();
                WebManager.getService(4, this).getData();
                break;
        }
    }

    /**
     * On a 200 code the key is stored in the runtime static and in persistence, so callAESKeyCheck
     * can reuse it without calling service 8. Any other code leaves the current key.
     */
    private void validateAESKeyResponse(GetAESKeyResponse response) {
        if (!AppUtil.isObjectEmpty(response)) {
            if (AppUtil.isEqual(response.innerObjects.code, 200)) {
                AppConstants.AES_ENCRYPTION_DECRYPTION_KEY = response.innerObjects.publicKey;
                PersistenceManager.setAESEncryptionKey(response.innerObjects.publicKey);
            }
        }
    }

    /**
     * Persists the launch URL only on a 200 code; any other code keeps the URL stored before.
     */
    private void validateGetMobyReadResponse(GetMobyReadResponse response) {
        if (!AppUtil.isObjectEmpty(response)) {
            if (AppUtil.isEqual(response.mobyRead.code, 200)) {
                PersistenceManager.setMobyReadLaunchUrl(response.mobyRead.mobyReadLaunchURL);
            }
        }
    }

    /**
     * On a 200 code the whole filter response is serialized back to JSON and written to the
     * product-filter file, after the old file is deleted. AppUtil.setFiltersData is then called
     * for teacher roles. An empty or non-200 response uses AppUtil's failure-case resource filter
     * instead. In every case the product catalogue is then requested through HomeActivity's static
     * presenter, so that call does not depend on this response succeeding.
     */
    private void validateFilterResponse(FilterResponse response) {

        if (!AppUtil.isObjectEmpty(response)) {
            if (AppUtil.isEqual(response.innerObjects.code, 200)) {
                AppLogs.d(TAG, "-------------Validate Filter Response.------------");
                Gson gson = new Gson();
                String jsonInString = gson.toJson(response);
                if (jsonInString != null) {
                    AppUtil.deleteFile(AppConstants.PRODUCT_FILTER_DATA_PATH);
                }
                AppUtil.createAndSaveFile(AppConstants.PRODUCT_FILTER_DATA_PATH, jsonInString);
                if (LoginDetailsManager.isIndividualTeacher() || LoginDetailsManager.isTeacher()) {
                    AppUtil.setFiltersData();
                }
            } else {
                AppUtil.setResourceFilterInAPIFailureCase();
            }
        } else {
            AppUtil.setResourceFilterInAPIFailureCase();
        }
        HomeActivity.homePresenter.callProductCatalogueWebService();
    }

    /**
     * On a 200 code the persisted user filter is replaced with this response. It is read back, and
     * the applied-filter count is the total number of range entries across all data classes; for
     * example, two classes with ranges of size 2 and 3 give 5. The count goes to AppConstants and
     * persistence, the child filter list and filter query are rebuilt, and sorting resets to
     * title.
     */
    private void validateGetUserProductFilterResponse(GetUserProductFilterResponse response) {
        if (!AppUtil.isObjectEmpty(response)) {
            if (AppUtil.isEqual(response.response.responseCode, 200)) {
                AppLogs.d(TAG, "-------------Validate User Product Filter Response.------------");
                PersistenceManager.clearUserProductFilterData();
                Gson gson = new Gson();
                String jsonInString = gson.toJson(response);
                AppLogs.e("Response: " + jsonInString);
                PersistenceManager.persistUserProductFilterData(jsonInString);

                //Applied Filter Count from persist data
                String userProductFilterdata = PersistenceManager.getUserProductFilterDataFromPreferences();
                // Parsing back the stored JSON means the count comes from the same data that later
                // reads of the persisted filter will see.
                GetUserProductFilterResponse userProductFilterResponse = gson.fromJson(userProductFilterdata, GetUserProductFilterResponse.class);
                ArrayList<GetUserProductFilterResponse.DataClass> dataClasses = userProductFilterResponse.dataClass;
                int appliedFilterCount = 0;
                for (int i = 0; i < dataClasses.size(); i++) {
                    appliedFilterCount += dataClasses.get(i).range.size();
                }
                AppConstants.appliedFilters = appliedFilterCount;
                PersistenceManager.setAppliedFilters(AppConstants.appliedFilters);
                HomeActivity.initializeChildFilterListData();
                DBConstants.dbHelper.getFilterQueryString();

                AppConstants.SORTING = SortingUtils.SORT_BY_TITLE;

                // Without DRM the explore search state is cleared. If the explore fragment exists,
                // it is reset to offset 0 and queried again with the new filters, and service 43
                // then refreshes the licensed product IDs. With DRM nothing further is started
                // from here.
                if (!TenantSettingsManager.getInstance().isDRMEnable()) {
                    AppConstants.exploreSearchDataDictionary.clear();
                    AppConstants.exploreViewIds.clear();
                    if (ExploreFragment.fragment != null) {
                        ExploreFragment.tempExploreSearchData.clear();
                        ExploreFragment.recyclerView.removeAllViews();
                        ExploreFragment fragment = ExploreFragment.fragment;
                        fragment.offset = 0;
                        fragment.callExploreSearchProductService();
                    }
                    // Call the Activate Library Product Service
                    callActivateLibraryProductService();
                }

            }
        }
    }


    /**
     * Code 200 marks notifications as available and saves the response JSON, and code 2019 marks
     * them unavailable. Any other code, or an empty response, leaves the flag unchanged. Whatever
     * the outcome, it then requests services 17, 11, 37 and 38, plus 60 and 59 when their tenant
     * settings are on.
     */
    public void validateNotificationResponse(NotificationResponse response) {
        if (!AppUtil.isObjectEmpty(response)) {
            if (response.innerObjects.code == 200) {
                AppConstants.isNotificationAvailable = true;
                PersistenceManager.saveNotificationsData(new Gson().toJson(response), false);
            } else if (response.innerObjects.code == 2019) {
                AppConstants.isNotificationAvailable = false;
            }
        }
        // These requests start one after another without waiting for each other, so their
        // responses can arrive in any order.
        callNotificationCountService();
        callFilterService();
        callScormLaunchDataService();
        if (TenantSettingsManager.getInstance().isMobyReadViewVisible())
            callMobyReadService();
        if (TenantSettingsManager.getInstance().isKeaScormEnable()) {
            callScormLaunchDataKeaService();
        }
        callExternalLinksService();
    }

    /**
     * On a 200 code it does the same file caching as validateFilterResponse. It has no failure
     * fallback and does not request the product catalogue afterwards.
     */
    private void validateReaderConfigResponse(FilterResponse response) {
        if (!AppUtil.isObjectEmpty(response)) {
            if (AppUtil.isEqual(response.innerObjects.code, 200)) {
                AppLogs.d(TAG, "-------------Validate Filter Response.------------");
                Gson gson = new Gson();
                String jsonInString = gson.toJson(response);
                if (jsonInString != null) {
                    AppUtil.deleteFile(AppConstants.PRODUCT_FILTER_DATA_PATH);
                }
                AppUtil.createAndSaveFile(AppConstants.PRODUCT_FILTER_DATA_PATH, jsonInString);
                if (LoginDetailsManager.isIndividualTeacher() || LoginDetailsManager.isTeacher()) {
                    AppUtil.setFiltersData();
                }
            }
        }
    }

    /**
     * In all three cases it stores assignedArray as the previous activate handler left it. A
     * non-empty product list continues the chain with the notification service. A null or empty
     * list ends the chain and sets isShowDialogAfterHideProgressBar; progress is hidden, after the
     * resources flag is flipped under library optimization, only when My Resources is hidden. Any
     * exception is printed and swallowed.
     */
    @Override
    public void parseMyResourcesCatalogueResponse(MyResourcesCatalogueResponse response) {
        try {
            if (response.innerObjects.products == null) {
                MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                PersistenceManager.setAssignedBookIds(assignedArray);
                if (!(TenantSettingsManager.getInstance().isMyResourcesVisible())) {
                    AppLogs.e("Akshat","30");
                    if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                        boolean isResourcesServiceComplete = !(sp.getBoolean("isResourcesServiceComplete", false));
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                        AppLogs.e("isResourcesServiceComplete","------------ isResourcesServiceComplete ------------");
                        edit.commit();
                    }
                    view.hideProgress();
                }
                AppConstants.isShowDialogAfterHideProgressBar = true;
            } else {
                if (response.innerObjects.products.size() > 0) {
                    AppLogs.e("assignedArray:----->" + ArrayUtils.toString(assignedArray));
                    MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                    PersistenceManager.setAssignedBookIds(assignedArray);
                    callNotificationService();
                } else {
                    MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                    PersistenceManager.setAssignedBookIds(assignedArray);
                    if (!(TenantSettingsManager.getInstance().isMyResourcesVisible())) {
                        AppLogs.e("Akshat","29");
                        if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                            boolean isResourcesServiceComplete = !(sp.getBoolean("isResourcesServiceComplete", false));
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                            AppLogs.e("isResourcesServiceComplete","------------ isResourcesServiceComplete ------------");
                            edit.commit();
                        }
                        view.hideProgress();
                    }
                    AppConstants.isShowDialogAfterHideProgressBar = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the count response only when the count is zero or more. A negative count or an empty
     * response leaves the stored count data as it was, and no further call starts.
     */
    public void validateNotificationCountDetailsResponse(NotificationCountResponse response) {
        if (!AppUtil.isObjectEmpty(response)) {
            if (response.innerObjects.notificationcount >= 0) {
                PersistenceManager.setNotificationCountData(new Gson().toJson(response));
            }
        }
    }

    /**
     * Handles service 4. On a 200 code the chain skips service 5 and goes straight to product
     * activation (service 6) with DRM, or to the user filter (service 44) without it. Any other
     * code encrypts the held credentials and sends them to service 5. An empty response starts
     * nothing further.
     */
    public void validateValidateTokenResponse(ValidateTokenResponse response) {
        if (!AppUtil.isObjectEmpty(response)) {
            if (AppUtil.isEqual(response.innerObjects.code, 200)) {
                if (TenantSettingsManager.getInstance().isDRMEnable()) {
                    callActivateProductService();
                } else {
                    callGetUserProductFilterService();
                }
            } else {
                encryptCredentials(getTokenRequest, isSync);
                WebManager.getService(5, this).getData(getTokenRequest);
            }
        }
    }

    private void callGetDRMPersistenceFilter() {
        WebManager.getService(54, this).getData();
    }

    /**
     * Handles service 5. An editor holding the negated isResourcesServiceComplete flag is prepared
     * up front. It is committed only under library optimization and only in branches that also
     * hide progress. Codes 3001 and unknown codes hide progress and show the server-response
     * alert, with 3001 passing true as the last dialog argument. Codes 3004 and 3005 show the
     * code-3005 alert.
     */
    public void validateGetTokenResponse(GetTokenResponse response) {
        if (!AppUtil.isObjectEmpty(response)) {

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
            boolean isResourcesServiceComplete = !(sp.getBoolean("isResourcesServiceComplete", false));
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
            AppLogs.e("isResourcesServiceComplete","------------ isResourcesServiceComplete ------------");

            switch (response.objectClass.code) {
                case 200: {
                    if (AppUtil.isEqual(response.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_ONE")
                            || AppUtil.isEqual(response.objectClass.userDetail.userAttribute.deviceViewName, "SCREEN_TWO")) {
                        // Login details are persisted and role flags set before branching, because
                        // later services read the token and user name from PersistenceManager.
                        // Login types 1 and 2 continue to the AES key check and then activation or
                        // the filter service. Type 4 stops and hides progress, and any other type
                        // does neither.
                        PersistenceManager.persistLoginDetails(response);
                        setLoginInfo(response);
                        if (MagicBoxApp.loginDetails.getLoginType() == 1 || MagicBoxApp.loginDetails.getLoginType() == 2) {
                            callAESKeyCheck();
                            if (TenantSettingsManager.getInstance().isDRMEnable()) {
                                callActivateProductService();
                            } else {
                                callGetUserProductFilterService();
                            }
                        } else if (MagicBoxApp.loginDetails.getLoginType() == 4) {
                            AppLogs.e("Akshat","33");
                            if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                                edit.commit();
                            }
                            view.hideProgress();
                        }
                    } else {
                        // A view name other than SCREEN_ONE or SCREEN_TWO gets the login-browser
                        // alert, and the chain stops with progress hidden.
                        view.showDialogMessage(StaticAppConstants.ALERT_LOGIN_BROWSER, 0, false);
                        AppLogs.e("Akshat","32");
                        if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                            edit.commit();
                        }
                        view.hideProgress();
                    }
                }
                break;
                case 3001:
                    AppLogs.e("Akshat","32");
                    if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                        edit.commit();
                    }
                    view.hideProgress();
                    view.showDialogMessage(StaticAppConstants.ALERT_SERVER_RESPONSE, response.objectClass.code, true);
                    break;
                case 3004:
                case 3005:
                    view.showDialogMessage(StaticAppConstants.ALERT_CODE_3005, response.objectClass.code, true);
                    break;
                default:
                    AppLogs.e("Akshat","34");
                    if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                        edit.commit();
                    }
                    view.hideProgress();
                    view.showDialogMessage(StaticAppConstants.ALERT_SERVER_RESPONSE, response.objectClass.code, false);
                    break;
            }
        } else {
            // An empty response shows the network alert when offline and the code-103 alert
            // otherwise. It then flips the flag under library optimization and hides progress.
            if (!AppUtil.isInternetAvailableOnDevice()) {
                view.showDialogMessage(StaticAppConstants.ALERT_CHECK_NETWORK, 0, false);
            } else {
                view.showDialogMessage(StaticAppConstants.ALERT_CODE_103, 103, false);
            }
            AppLogs.e("Akshat","31");
            if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                boolean isResourcesServiceComplete = !(sp.getBoolean("isResourcesServiceComplete", false));
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                AppLogs.e("isResourcesServiceComplete","------------ isResourcesServiceComplete ------------");
                edit.commit();
            }
            view.hideProgress();
        }
    }

    /**
     * Handles service 6 and copies the licensing code into AppConstants.LICENSE_KEYCODE.
     * assignedArray starts empty, so codes 503, 3005, 10000, 778 to 780 and 784 store an empty
     * assignment. Only login types 1 and 2 inspect the code; other types go straight to the
     * notification call at the end.
     */
    public void validateActivateLibraryProductResponse(ActivateProductResponse response) {
        assignedArray = new ArrayList<>();
        if (!AppUtil.isObjectEmpty(response)) {
            if (MagicBoxApp.loginDetails.getLoginType() == 2 ||
                    MagicBoxApp.loginDetails.getLoginType() == 1) {
                AppConstants.LICENSE_KEYCODE = response.licensingSrvRes.code;

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                boolean isResourcesServiceComplete = !(sp.getBoolean("isResourcesServiceComplete", false));
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                AppLogs.e("isResourcesServiceComplete","------------ isResourcesServiceComplete ------------");
                switch (response.licensingSrvRes.code) {
                    case 200:
                        // On 200 the response's product list becomes assignedArray. For an LTI
                        // login with a non-empty LtiBookIds, both lists are cut to their common
                        // IDs in place: licensed [A, B, C] with LTI [B, C, D] leaves both as [B,
                        // C]. If the response list is null, only the persisted copy is updated,
                        // with the empty list.
                        if (response.licensingSrvRes.productsIds.listProductId != null) {
                            if (isLoginFromLTI == true) {
                                if (LtiBookIds.size() > 0) {
                                    ArrayList<String> arrayApiRespone = LtiBookIds;
                                    assignedArray = response.licensingSrvRes.productsIds.listProductId;
                                    assignedArray.retainAll(arrayApiRespone);
                                    LtiBookIds.retainAll(assignedArray);
                                }
                                PersistenceManager.setLtiBookIds(LtiBookIds);
                            } else {
                                assignedArray = response.licensingSrvRes.productsIds.listProductId;
                            }
                            MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                        }
                        PersistenceManager.setAssignedBookIds(assignedArray);
                        break;
                    // Stores the empty list, hides progress and shows dialog type 3 with the code.
                    // After the break, execution still reaches the notification call at the end.
                    case 503: {
                        MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                        PersistenceManager.setAssignedBookIds(assignedArray);
                        AppLogs.e("Akshat","37");
                        if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                            edit.commit();
                        }
                        view.hideProgress();
                        view.showDialogMessage(3, response.licensingSrvRes.code, false);
                    }
                    break;
                    // Hides progress with no dialog here and sets
                    // isShowDialogAfterHideProgressBar. The notification service still follows
                    // after the switch.
                    case 3005:
                        MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                        PersistenceManager.setAssignedBookIds(assignedArray);
                        if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                            edit.commit();
                        }
                        view.hideProgress();
                        AppConstants.isShowDialogAfterHideProgressBar = true;
                        break;
                    // Stores the empty assignment and sets isShowDialogAfterHideProgressBar.
                    // Progress is hidden only when My Resources is not visible, and the
                    // notification call after the switch still runs.
                    case 10000:
                    case 778:
                    case 779:
                    case 780:
                    case 784:
                        MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                        PersistenceManager.setAssignedBookIds(assignedArray);
                        if (!(TenantSettingsManager.getInstance().isMyResourcesVisible())) {
                            AppLogs.e("Akshat","38");
                            if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                                edit.commit();
                            }
                            view.hideProgress();
                        }
                        AppConstants.isShowDialogAfterHideProgressBar = true;
                        break;
                    // Returns early after starting the notification service. When My Resources is
                    // visible it first requests the catalogue (service 27), whose handler stores
                    // assignedArray again.
                    case 781:
                    case 783:
                        AppLogs.e("Content size : " + AppConstants.viewIds.size());
                        if (TenantSettingsManager.getInstance().isMyResourcesVisible()) {
                            callMyResourcesCatalogueWebService();
                        }
                        callNotificationService();
                        return;
                    // Any other code goes straight to the notification service without storing an
                    // assignment.
                    default:
                        callNotificationService();
                        return;
                }
            }
        } else {
            // A missing response shows dialog 1 when offline, or dialog 2 with 103 otherwise. It
            // then flips the flag under library optimization, hides progress, and returns without
            // the notification call.
            if (!AppUtil.isInternetAvailableOnDevice()) {
                view.showDialogMessage(1, 0, false);
            } else {
                view.showDialogMessage(2, 103, false);
            }
            AppLogs.e("Akshat","35");
            if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                boolean isResourcesServiceComplete = !(sp.getBoolean("isResourcesServiceComplete", false));
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                AppLogs.e("isResourcesServiceComplete","------------ isResourcesServiceComplete ------------");
                edit.commit();
            }
            view.hideProgress();
            return;
        }
        // Reached after codes 200, 503, 3005 and the listed error group, and for login types other
        // than 1 and 2.
        callNotificationService();
    }

    /**
     * Handles service 43 with the same code routing as validateActivateLibraryProductResponse,
     * reading the code from response.response and the IDs from response.data. LTI narrowing is not
     * applied here.
     */
    public void validateActivateExploreProductResponse(ActivateLibraryProductResponse response) {
        assignedArray = new ArrayList<>();


        if (!AppUtil.isObjectEmpty(response)) {
            if (MagicBoxApp.loginDetails.getLoginType() == 2 ||
                    MagicBoxApp.loginDetails.getLoginType() == 1) {
                AppConstants.LICENSE_KEYCODE = response.response.code;

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                boolean isResourcesServiceComplete = !(sp.getBoolean("isResourcesServiceComplete", false));
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                AppLogs.e("isResourcesServiceComplete","------------ isResourcesServiceComplete ------------");
                switch (response.response.code) {
                    case 200:
                        // On 200 with data, the response IDs are stored first. They are then
                        // replaced by the user's locally recorded products marked downloaded or
                        // favourite, each ID once: rows P1 downloaded, P1 favourite and P2 neither
                        // give [P1]. The replacement happens only when the database returns at
                        // least one row; if rows exist but none match, the stored list becomes
                        // empty.
                        if (response.data != null) {
                            assignedArray = response.data;
                            MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                            PersistenceManager.setAssignedBookIds(assignedArray);


                            ArrayList<UserExtraData> elementAssignedBookIds = DBConstants.dbHelper.getAssignedIdsUserExtraData(PersistenceManager.getLoginDetails(("userName")));
                            AppLogs.e("still setting a size " + elementAssignedBookIds.size());
                            ArrayList<String> assignedElementBookIds = new ArrayList<>();
                            if (elementAssignedBookIds.size() > 0) {

                                for (int i = 0; i < elementAssignedBookIds.size(); i++) {
                                    if (!assignedElementBookIds.contains(elementAssignedBookIds.get(i).productId)) {
                                        if (elementAssignedBookIds.get(i).isDownloaded.equalsIgnoreCase("true") || elementAssignedBookIds.get(i).isFavorite.equalsIgnoreCase("true"))
                                            assignedElementBookIds.add(elementAssignedBookIds.get(i).productId);
                                    }
                                }
                                PersistenceManager.setAssignedBookIds(assignedElementBookIds);
                                try {
                                    // Reads the list back from persistence so the login details
                                    // hold what was stored. A failure is printed, and the response
                                    // IDs set above remain in the login details.
                                    ArrayList<String> assignedsBookIds = (ArrayList<String>) PersistenceManager.getAssignedBookIds();
                                    AppLogs.e("ASSIGNEDBOOKIDS SIZE >>>>>>> " + assignedsBookIds.size());
                                    MagicBoxApp.loginDetails.setAssignedBookIds(assignedsBookIds);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case 503: {
                        MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                        PersistenceManager.setAssignedBookIds(assignedArray);
                        AppLogs.e("Akshat","41");
                        if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                            edit.commit();
                        }
                        view.hideProgress();
                        view.showDialogMessage(3, response.response.code, false);
                    }
                    break;
                    case 3005:
                        MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                        PersistenceManager.setAssignedBookIds(assignedArray);
                        AppLogs.e("Akshat","40");
                        if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                            edit.commit();
                        }
                        view.hideProgress();
                        AppConstants.isShowDialogAfterHideProgressBar = true;
                        break;
                    case 10000:
                    case 778:
                    case 779:
                    case 780:
                    case 784:
                        MagicBoxApp.loginDetails.setAssignedBookIds(assignedArray);
                        PersistenceManager.setAssignedBookIds(assignedArray);
                        if (!(TenantSettingsManager.getInstance().isMyResourcesVisible())) {
                            AppLogs.e("Akshat","42");
                            if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                                edit.commit();
                            }
                            view.hideProgress();
                        }
                        AppConstants.isShowDialogAfterHideProgressBar = true;
                        break;
                    case 781:
                    case 783:
                        AppLogs.e("Content size : " + AppConstants.viewIds.size());
                        if (TenantSettingsManager.getInstance().isMyResourcesVisible()) {
                            callMyResourcesCatalogueWebService();
                        }
                        callNotificationService();
                        return;
                    default:
                        callNotificationService();
                        return;
                }
            }
        } else {
            if (!AppUtil.isInternetAvailableOnDevice()) {
                view.showDialogMessage(1, 0, false);
            } else {
                view.showDialogMessage(2, 103, false);
            }
            AppLogs.e("Akshat","39");
            if (TenantSettingsManager.getInstance().isLibraryOptimizationEnable()) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MagicBoxApp.appContext);
                boolean isResourcesServiceComplete = !(sp.getBoolean("isResourcesServiceComplete", false));
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("isResourcesServiceComplete", isResourcesServiceComplete);
                AppLogs.e("isResourcesServiceComplete","------------ isResourcesServiceComplete ------------");
                edit.commit();
            }
            view.hideProgress();
            return;
        }
        callNotificationService();
    }

    /**
     * Requests service 11 with a fresh FilterRequest. Nothing is sent when the web-constant
     * instance is missing.
     */
    private void callFilterService() {
            FilterRequest request = new FilterRequest();
            if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null)
                WebManager.getService(11, this).getData(request);
    }

    /**
     * Requests service 37 with no body. Its response has no branch in onServiceSuccess, so it
     * starts nothing further here.
     */
    private void callScormLaunchDataService() {

        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null)
                WebManager.getService(37, this).getData();

    }
    /**
     * Requests service 60, whose handler persists the returned launch URL on a 200 code.
     */
    private void callMobyReadService() {
            if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null)
                WebManager.getService(60, this).getData();
    }
    /**
     * Requests service 59 with no body. Its response has no branch in onServiceSuccess.
     */
    private void callScormLaunchDataKeaService() {
            if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null)
                WebManager.getService(59, this).getData();
    }

    /**
     * Requests service 38 with no body. Its response has no branch in onServiceSuccess.
     */
    private void callExternalLinksService() {
            if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null)
                WebManager.getService(38, this).getData();

    }

    /**
     * Sends the persisted user name to service 7. Its handler starts the remaining sync services,
     * so the activation paths that continue all meet here.
     */
    private void callNotificationService() {
        NotificationRequest request = new NotificationRequest();
        request.userName = PersistenceManager.getLoginDetails(("userName"));
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null)
            WebManager.getService(7, this).getData(request);
    }

    /**
     * Requests service 27 with no body and no web-constant check.
     * parseMyResourcesCatalogueResponse handles the reply.
     */
    @Override
    public void callMyResourcesCatalogueWebService() {
        WebManager.getService(27, this).getData();
    }

    /**
     * Sends the persisted user name to service 17, for which onServiceBegin shows no progress.
     */
    private void callNotificationCountService() {
        NotificationRequest request = new NotificationRequest();
        request.userName = PersistenceManager.getLoginDetails(("userName"));
        if (MagicBoxApp.getAppInstance().getWebConstantInstance() != null)
            WebManager.getService(17, this).getData(request);
    }

    /**
     * Builds the activation for service 6 from persisted login and tenant details plus device
     * data. When the portrait_only resource is true the device type is "Android-phone", otherwise
     * "android". appVersion and version both carry the version name.
     */
    private void callActivateProductService() {
        ActivateProductRequest request = new ActivateProductRequest();
        request.activation.userName = PersistenceManager.getLoginDetails("userName");
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
            request.activation.deviceType = "Android-phone";
        } else {
            request.activation.deviceType = "android";
        }
        request.activation.uuid = AppUtil.getDeviceUUID();
        request.activation.tenantName = PersistenceManager.getLoginDetails("tenantName");
        request.activation.appId = PersistenceManager.getTenantDetails("appId");
        request.activation.token = PersistenceManager.getLoginDetails("token");
        request.activation.deviceName = AppUtil.getDeviceName();
        request.activation.osVersion = AppUtil.getOSVersion();
        request.activation.appVersion = AppUtil.getAppVersionName() + "";
        request.activation.version = AppUtil.getAppVersionName() + "";

        WebManager.getService(6, this).getData(request);
    }

    /**
     * Asks service 43 for product IDs only, marked as a device request and using the stored token.
     * Both flags are sent as the string "true".
     */
    private void callActivateLibraryProductService() {
        ActivateLibraryProductRequest request = new ActivateLibraryProductRequest();
        request.showOnlyProductIds = "true";
        request.isDevice = "true";
        request.userToken = PersistenceManager.getLoginDetails("token");

        WebManager.getService(43, this).getData(request);
    }

    /**
     * Sends the stored token to service 44, whose reply replaces the persisted user filter.
     */
    private void callGetUserProductFilterService() {
        GetUserProductFilterRequest request = new GetUserProductFilterRequest();
        request.userToken = PersistenceManager.getLoginDetails("token");
        WebManager.getService(44, this).getData(request);
    }

    /**
     * Copies the password from getTokenRequest into LoginDetailsManager; after encryptCredentials
     * has run with isSync set, this is the encrypted form. Each known user type sets one role
     * flag, an unknown type sets none, and no flag is cleared here. The device view name is stored
     * last.
     */
    public void setLoginInfo(GetTokenResponse response) {
        LoginDetailsManager.userPassword = getTokenRequest.object.password;
        switch (response.objectClass.userDetail.type) {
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
     * Formats the current time with AppConstants.DATE_FORMAT_1, using the default locale and time
     * zone, and persists it as the login time. It runs at the start of each sync.
     */
    public void setLoginTime() {
        Calendar c = Calendar.getInstance();
        AppLogs.e("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat(AppConstants.DATE_FORMAT_1);
        String formattedDate = df.format(c.getTime());
        PersistenceManager.setLoginTime(formattedDate);
    }

    /**
     * Reuses a persisted key when one is stored and requests service 8 only when the stored key is
     * the empty string; validateAESKeyResponse then stores the fetched key. Any exception is
     * printed and no request is made.
     */
    private void callAESKeyCheck() {
        try {
            String encryptionKey = PersistenceManager.getAESEncryptionKey();
            if (encryptionKey.equals("")) {
                WebManager.getService(8, this).getData();
            } else {
                AppConstants.AES_ENCRYPTION_DECRYPTION_KEY = encryptionKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares getTokenRequest for service 5 and returns the same object. An empty password is
     * first refilled from the persisted login details. A random IV of length 32 is hashed with
     * SHA256 into the shared key, and only when isSync is true are the email and password
     * encrypted with both. The IV itself is sent as key. If an exception occurs it is printed, and
     * the request goes out with whatever fields were set.
     */
    private GetTokenRequest encryptCredentials(GetTokenRequest request, boolean isSync) {
        if (AppUtil.isStringEmpty(request.object.password))
            request.object.password = PersistenceManager.getUserLoginDetails("password");
        try {
            EncryptPassword encryptPassword = new EncryptPassword();
            String randomIV = EncryptPassword.generateRandomIV(32);
            String sharedKey = EncryptPassword.SHA256(randomIV, 32);
            if (isSync) {
                request.object.email = encryptPassword.encrypt(request.object.email, sharedKey, randomIV);
                request.object.password = encryptPassword.encrypt(request.object.password, sharedKey, randomIV);
            }
            if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only)) {
                request.object.deviceType = "Android-phone";
            } else {
                request.object.deviceType = "android";
            }
            request.object.tenantID = PersistenceManager.getUserLoginDetails("tenantName");
            request.object.key = randomIV;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    /**
     * Builds the upload body with userFilters from AppConstants.appliedFilterObject, plus
     * userToken only without DRM. With DRM the token goes in the URL query built by
     * PersistFilterOnServer instead. Returns an empty string if building fails.
     */
    public String createJsonForFilter() {
        String jsonString = "";
        try {
            JSONObject filterObject = new JSONObject();
            if (!TenantSettingsManager.getInstance().isDRMEnable())
                filterObject.put("userToken", PersistenceManager.getLoginDetails(("token")));
            filterObject.put("userFilters", AppConstants.appliedFilterObject);
            jsonString = filterObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Posts the applied filters through the Volley request queue and returns at once, so sync's
     * login goes ahead without waiting. With DRM the URL is the configured DRM endpoint plus the
     * token as a query parameter. Without DRM it is built from the persisted https choice, API
     * host, filter path and API access token.
     */
    public void PersistFilterOnServer() {
        String httpType = PersistenceManager.getHttpsEnabled("httpsEnabled") ? "https://" : "http://";
        WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();
        final String requestBody = createJsonForFilter();
        String URL = "";
        if (TenantSettingsManager.getInstance().isDRMEnable()) {
            URL = webConstant.URL_DRM_SAVE_PERSISTENT_FILTER + "?token=" + PersistenceManager.getLoginDetails("token");
        } else {
            URL = httpType + PersistenceManager.getUserLoginDetails("apiHostName") + webConstant.URL_NON_DRM_SAVE_PERSISTENT_FILTER + PersistenceManager.getUserLoginDetails("apiAccessToken");

        }
        // StringRequest is subclassed so the POST carries the JSON string as a UTF-8 body with a
        // JSON content type. An error is only logged.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppLogs.e(response);
                        // Setting this flag makes later sync calls skip the upload.
                        AppConstants.IS_FILTER_SYNC=true;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VOLLEY", error.toString());
                    }
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception uee) {
                    return null;
                }
            }

        };
        // The request is queued on the singleton handler's queue, and its callbacks run later,
        // after sync has already moved on.
        NetworkHandler.getInstance(MagicBoxApp.getAppInstance()).addToRequestQueue(stringRequest);
    }

}
