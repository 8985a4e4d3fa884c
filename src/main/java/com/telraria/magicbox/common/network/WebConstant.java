/*
 * Builds the full set of server endpoint strings for one tenant host when an instance is
 * constructed, and exposes them as public fields plus a few getters and setters. The constructor
 * first fixes PROTOCOL from the persisted HTTPS flag, then derives BASE_URL and KEA_URL from it,
 * then concatenates every endpoint from those values, so all URLs of one instance share the scheme
 * chosen at construction. Several values are read from PersistenceManager and TenantManager only
 * at that moment, so after those settings change a caller needs a new instance from getInstance.
 * Many strings end in an open query parameter such as token= whose value is not filled in here.
 */
package com.telraria.magicbox.common.network;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.common.persistance.PersistenceManager;

public class WebConstant implements StaticWebConstants {

    static WebConstant webConstant;

    /**
     * Not set by the constructor; it stays null until setURL_ASSIGNMENT is called.
     */
    public String URL_ASSIGNMENT;
    /**
     * Starts as "http" and is replaced in the constructor by "https" or "http" according to the
     * persisted flag.
     */
    public String PROTOCOL = "http";
    public String BASE_URL;
    public String URL_LOGIN;
    public String URL_FORGOT_PASSWORD;
    public String URL_TENANT_CONFIGURATION;
    public String URL_COMPANY_NAME_CONFIGURATION;
    public String URL_TENANT_MODULE_CONFIGURATION;
    public String URL_VALIDATE_TOKEN;
    public String URL_GET_TOKEN;
    public String URL_ACTIVATE_PRODUCT;
    public String URL_AES_KEY;
    public String URL_PUBLISHER_VIEW;
    public String URL_PRODUCT_CATALOGUE;
    public String URL_GET_NOTIFICATION;
    public String URL_GET_NOTIFICATION_COUNT;
    public String URL_GET_NOTIFICATION_READ_UNREAD;
    public String URL_GET_FILTER;
    public String URL_ASSESSMENT_HOTSPOT_DOWNLOAD;
    public String URL_ASSESSMENT;
    public String URL_READER_THEME_DOWNLOAD;
    public String URL_MY_RESOURCES;
    public String URL_ANALYSE_BOOK_COMPLETION;
    public String URL_ANALYSE_ANNOTATION;
    public String URL_TIN_CAN_WEB_SERVICE;
    public String URL_PROFILE_IMAGE_UPLOAD_PATH;
    public String URL_GET_PROFILE_IMAGE_DOWNLOAD_PATH;
    public String URL_ADMIN;
    public String EXT_RESOURCE_LAUNCH_PATH;
    public String URL_POWERED_BY;
    public String URL_GOTO_ADMIN;
    public String URL_GET_USER_PROVIDER_INFO;
    public String URL_SAVE_USER_PROVIDER_INFO;
    public String URL_GET_ANNOTATIONS;
    public String URL_SYNC_ANNOTATIONS;
    public String URL_READER_CONFIG;
    public String URL_BOOK_DOWNLOAD_STATUS;
    public String URL_LTI_TOOL_LAUNCH;
    public String URL_ASSESSMENT_DOWNLOAD;
    public String URL_COLLABORATION_RELEASE_CHECK;
    public String URL_ASSIGNMENT_LAUNCH;
    public String URL_ASSESSMENT_IMAGE_UPLOAD_PATH;
    public String URL_GET_NUCLEI_LISTING;
    public String URL_SSO_VALIDATE_USER;
    public String URL_CAMPION_ASSESSMENT_LAUNCH;
    public String URL_DELETE_AUDIO_FILE;
    public String URL_UPLOAD_AUDIO_FILE;
    public String URL_DOWNLOAD_AUDIO_FILE;
    public String URL_DOWNLOAD_AUDIO_FILE_TEACHER;
    public String URL_SCHOOL_CONFIG;
    public String URL_SELECT_ALL_NOTIFICATION_READ;
    public String URL_SCORM_LAUNCH_DATA;
    public String URL_EXTERNAL_LINKS;
    public String URL_DELETE_FAVORITE;
    public String URL_ADD_FAVORITE;
    public String URL_EXPLORE_SEARCH_PRODUCTS;
    public String URL_FAVORITE_OR_ASSIGNED_PRODUCTS;
    public String URL_GET_USER_FILTER;
    public String URL_ASSESSMENT_HOTSPOT_DOWNLOAD_QUESTIONS;
    public String URL_ARCHIVE_BOOK_RELEASE_CONCURRENCY;
    public String URL_REDEEM_ACCESS_CODE;
    public String URL_DRM_GET_PERSISTENT_FILTER;
    public String URL_DRM_SAVE_PERSISTENT_FILTER;
    public String URL_NON_DRM_SAVE_PERSISTENT_FILTER;
    public String URL_GET_MOBY_READ;
    public String URL_GET_HEART_BEAT;
    public String URL_LIBRARY_OPTIMIZATION;

    /**
     * Base for the three course endpoints at the end of the constructor. It is a host separate
     * from BASE_URL, taken from the kea_url argument, and it is the empty string when that
     * argument could not be read.
     */
    public String KEA_URL;
    public String URL_GET_COURSE_DETAILS;
    public String URL_DOWNLOAD_KEA_ARTIFACT;
    public String URL_SCORM_LAUNCH_DATA_KEA;

    // Always builds a fresh instance so the current HTTPS setting is applied.
    public static synchronized WebConstant getInstance(String companyName, String kea_url) {
        // Every call runs the constructor again, which also re-reads the stored app id, server
        // path and tenant name. Because the method is synchronized, concurrent callers construct
        // one after another.
        return webConstant == null ? new WebConstant(companyName, kea_url) : new WebConstant(companyName, kea_url);
    }

    private WebConstant(String companyName, String kea_Url) {
        BASE_URL = PROTOCOL + "://" + companyName;

        if (PersistenceManager.getHttpsEnabled("httpsEnabled")) {
            BASE_URL = "https://" + companyName;
            PROTOCOL = "https";
        } else {
            BASE_URL = "http://" + companyName;
            PROTOCOL = "http";
        }

        try {
            if (kea_Url.contains("http"))
                KEA_URL = kea_Url;
            else
                KEA_URL = PROTOCOL + "://" + kea_Url;
        } catch (Exception e) {
            KEA_URL = "";
            e.printStackTrace();
        }

        URL_LOGIN = "" + BASE_URL;
        URL_FORGOT_PASSWORD = BASE_URL + "/services/user/account/forgetpassword.json"
                + "?username=";
        // The app id comes from the stored tenant config map under "appId" when present, and
        // otherwise from TenantManager. The map is fetched twice and dereferenced directly, so
        // getAppTenantConfigVal must return a map. The id is fixed into the string here, unlike
        // the many endpoints that end in an open parameter.
        URL_TENANT_CONFIGURATION = BASE_URL + "/services/configuration/getDeviceConfigInfo.json"
                + "?appId="
                + (PersistenceManager
                .getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null ? PersistenceManager
                .getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : TenantManager
                .getInstance().getAppID());
        URL_COMPANY_NAME_CONFIGURATION = BASE_URL + "/services/configuration/getDeviceConfigInfo.json?deviceType=";
        // Uses the same appId fallback as the tenant configuration URL above, so both requests
        // carry the same id.
        URL_TENANT_MODULE_CONFIGURATION = BASE_URL
                + "/services/configuration/getDeviceConfigAppInfo.json"
                + "?appId="
                + (PersistenceManager
                .getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") != null ? PersistenceManager
                .getAppTenantConfigVal(MagicBoxApp.appContext).get("appId") : TenantManager
                .getInstance().getAppID());
        URL_VALIDATE_TOKEN = BASE_URL + "/services/secure/authenticate/validateToken.json" + "?token=";
        URL_GET_TOKEN = BASE_URL + "/services/authenticate/getToken.json" + "?version=1";
        URL_ACTIVATE_PRODUCT = BASE_URL + "/services/secure/licensing/accesscode/activation.json";
        URL_AES_KEY = BASE_URL + "/services/encryption/content/database/activate.json";
        // This URL does not use BASE_URL. Its host is TenantManager's server path, or the stored
        // "tenantPrimaryDomain" when that path is null. The tenant name from the saved login
        // details is appended at construction time, so a later login is only reflected in a new
        // instance.
        URL_PUBLISHER_VIEW = PROTOCOL + "://"
                + (TenantManager.getInstance().getServerPath() == null ? PersistenceManager
                .getAppTenantConfigVal(MagicBoxApp.appContext).get("tenantPrimaryDomain")
                : TenantManager.getInstance().getServerPath())
                + "/login.htm?tenant="
                + PersistenceManager
                .getUserLoginDetails("tenantName");
        URL_PRODUCT_CATALOGUE = BASE_URL + "/services/catalog/productdetaillist.json";
        // Paging is fixed to start 1 with 15 entries per page; only the user name is left open.
        URL_GET_NOTIFICATION = BASE_URL
                + "/services/secure/notification/getusernotifications.json"
                + "?start=1&pageLength=15&userName=";
        URL_GET_NOTIFICATION_COUNT = BASE_URL
                + "/services/secure/notification/getNotificationCountDetails.json" + "?token=";
        URL_GET_NOTIFICATION_READ_UNREAD = BASE_URL
                + "/services/secure/notification/readunreadnotification" + "?token=";
        URL_GET_FILTER = BASE_URL + "/services/common/getFiltersUsingToken.json" + "?token=";
        URL_ASSESSMENT_HOTSPOT_DOWNLOAD = BASE_URL
                + "/services/assessment/offline/getBookAssignment.json" + "?content_id=";
        // Not a full URL: it begins with the bare companyName and carries only query pairs, for
        // example "abc&domainprotocol=https&tenant=". The scheme is passed as a parameter instead
        // of a prefix.
        URL_ASSESSMENT = companyName + "&domainprotocol="
                + PROTOCOL + "&tenant=";
        URL_READER_THEME_DOWNLOAD = BASE_URL
                + "/product/downloadReaderThemejsonAndAssets.htm" + "?readerThemeId=";
        URL_MY_RESOURCES = BASE_URL + "/services/catalog/getMyResources.json";
        // Ends in the path segment "user/" rather than a query parameter; the annotation URL below
        // has the same shape.
        URL_ANALYSE_BOOK_COMPLETION = BASE_URL
                + "/services/analytic/v1.0/book-completion/" + "user/";
        URL_ANALYSE_ANNOTATION = BASE_URL + "/services/analytic/v1.0/annotation/"
                + "user/";
        URL_TIN_CAN_WEB_SERVICE = BASE_URL
                + "/services/secure/tincanreceiver/insertstatement.json";
        URL_PROFILE_IMAGE_UPLOAD_PATH = BASE_URL
                + "/upload/uploadprofileimage.htm" + "?tenant=";
        URL_GET_PROFILE_IMAGE_DOWNLOAD_PATH = BASE_URL
                + "/upload/getprofileimage.htm" + "?tenant=";
        // Like URL_ASSIGNMENT_LAUNCH below, this starts from the bare companyName without a
        // scheme, whereas URL_CAMPION_ASSESSMENT_LAUNCH builds the same path on BASE_URL.
        URL_ADMIN = companyName
                + "/security/users/userlogin.htm?usertoken=";
        EXT_RESOURCE_LAUNCH_PATH = BASE_URL
                + "/product/launchProduct.htm";
        URL_POWERED_BY = "https://www.vendor.example/";
        URL_GOTO_ADMIN = BASE_URL + "/login.htm?tenant=";
        URL_GET_USER_PROVIDER_INFO = BASE_URL
                + "/services/epl/getUserProviderInfo.json";
        URL_SAVE_USER_PROVIDER_INFO = BASE_URL
                + "/services/epl/saveUserProviderInfo.json";
        URL_GET_ANNOTATIONS = BASE_URL
                + "/services/secure/annotation/getannotation";
        URL_SYNC_ANNOTATIONS = BASE_URL
                + "/services/secure/annotation/syncannotation";
        URL_READER_CONFIG = BASE_URL
                + "/services/secure/configuration/reader.json" + "?token=";

        URL_BOOK_DOWNLOAD_STATUS = BASE_URL + "/services/catalog/downloadContentStatus.json";
        URL_LTI_TOOL_LAUNCH = BASE_URL
                + "/ltiConsumerLauncher/ltiLauncher.htm?productid=";
        // The device type is fixed to android; only the token is left open.
        URL_ASSESSMENT_DOWNLOAD = BASE_URL
                + "/services/secure/assessment/rendering/get-player-status.json"
                + "?deviceType=android"
                + "&token=";
        // Holds only a path with no host, so the caller must supply one. The same holds for the
        // search, favourite-or-assigned, user filter, redeem and non-DRM filter paths further
        // down.
        URL_COLLABORATION_RELEASE_CHECK = "/api/Releases/current";
        URL_ASSIGNMENT_LAUNCH = companyName + "/security/users/userlogin.htm?usertoken=";
        URL_ASSESSMENT_IMAGE_UPLOAD_PATH = BASE_URL
                + "/services/assessment/rendering/save-attachment.json" + "?assignmentId=";
        URL_GET_NUCLEI_LISTING = BASE_URL + "/api/Nucleus/getNucleusWithFilter?access_token=";
        URL_SSO_VALIDATE_USER = BASE_URL + "/api/campionsso/security/usercheck.json" + "?username=";
        URL_CAMPION_ASSESSMENT_LAUNCH = BASE_URL + "/security/users/userlogin.htm?usertoken=";
        URL_DELETE_AUDIO_FILE = BASE_URL + "/services/secure/reader/resource/delete-page-audio.json" + "?product_id=";
        URL_UPLOAD_AUDIO_FILE = BASE_URL + "/services/secure/reader/resource/save-page-audio.json" + "?product_id=";
        URL_DOWNLOAD_AUDIO_FILE = BASE_URL + "/services/secure/reader/resource/get-page-audio.json" + "?product_id=";
        URL_DOWNLOAD_AUDIO_FILE_TEACHER = BASE_URL + "/services/secure/reader/resource/get-page-hotspot.json" + "?product_id=";
        URL_SCHOOL_CONFIG = BASE_URL + "/services/configuration/getSchoolConfig.json" + "?userName=";

        URL_SELECT_ALL_NOTIFICATION_READ = BASE_URL + "/services/secure/notification/readAllUnreadNotifications.json" + "?userName=";
        URL_SCORM_LAUNCH_DATA = BASE_URL + "/api/admin/scrom/getLRSDetails.json" + "?userToken=";
        URL_EXTERNAL_LINKS = BASE_URL + "/services/common/getMacDesktopURLUsingToken.json" + "?token=";
        URL_DELETE_FAVORITE = BASE_URL + "/services/secure/favouriteProduct/delete-favourite-product" + "?token=";
        URL_ADD_FAVORITE = BASE_URL + "/services/secure/favouriteProduct/add-update-favourite-product" + "?token=";
        URL_EXPLORE_SEARCH_PRODUCTS = "/services/product/v1.0/es/searchProducts" + "?token=";
        URL_FAVORITE_OR_ASSIGNED_PRODUCTS = "/services/product/v1.0/es/searchFavOrAssignedProducts" + "?token=";
        URL_GET_USER_FILTER = "/services/product/v1.0/es/getUserProductFilter";
        URL_ASSESSMENT_HOTSPOT_DOWNLOAD_QUESTIONS = BASE_URL + "/services/assessment/delivery/getBookAssignmentQuestion.json" + "?content_id=";
        // Ends in a bare "?" so the whole query string is left to the caller.
        URL_ARCHIVE_BOOK_RELEASE_CONCURRENCY = BASE_URL + "/api/concurrencymoblie/release-concurrency.json" + "?";
        URL_REDEEM_ACCESS_CODE = "/services/license/v1.0/assignaccesscode" + "?token=";
        URL_DRM_GET_PERSISTENT_FILTER = BASE_URL + "/api/persistentfilter/managelibraryfilterDevice.json";
        URL_DRM_SAVE_PERSISTENT_FILTER = BASE_URL + "/api/persistentfilter/addUpdatemanagelibraryfilterDevice.json";
        URL_NON_DRM_SAVE_PERSISTENT_FILTER = "/services/product/v1.0/es/addUpdateUserProductFilter" + "?token=";
        URL_GET_MOBY_READ = BASE_URL + "/services/getMobyReadDetails.json" + "?token=";
        URL_GET_HEART_BEAT = BASE_URL + "/services/checkHeartbeat.json" + "?token=";
        // Contains a %s placeholder rather than an open parameter, which suits String.format.
        // Formatting it with "t1" gives BASE_URL +
        // "/services/catalog/filterproductlist?token=t1&version=2.0".
        URL_LIBRARY_OPTIMIZATION = BASE_URL + "/services/catalog/filterproductlist" + "?token=%s&version=2.0";

        // These three are built last because they depend on KEA_URL. When KEA_URL is "" they
        // reduce to bare paths such as "/v1/course/lrsdetails".
        URL_GET_COURSE_DETAILS = KEA_URL + "/v1/course/users/courses/";
        URL_DOWNLOAD_KEA_ARTIFACT = KEA_URL + "/v1/course/courseartficates/";
        URL_SCORM_LAUNCH_DATA_KEA = KEA_URL + "/v1/course/lrsdetails";
    }

    public String getBASE_URL() {
        return BASE_URL;
    }

    public String getKEA_URL() {
        return KEA_URL;
    }

    /**
     * Replaces only BASE_URL. The endpoint strings already built from the old base keep it, so
     * they do not follow this change.
     */
    public void setBASE_URL(String baseUrl) {
        BASE_URL = baseUrl;
    }

    public String getURL_LOGIN() {
        return URL_LOGIN;
    }

    /**
     * Overrides the login endpoint without touching BASE_URL or any other field.
     */
    public void setURL_LOGIN(String urlLogin) {
        URL_LOGIN = urlLogin;
    }

    public String getURL_ASSIGNMENT() {
        return URL_ASSIGNMENT;
    }

    /**
     * The only place URL_ASSIGNMENT receives a value; until this is called the getter above
     * returns null.
     */
    public void setURL_ASSIGNMENT(String urlAssignment) {
        URL_ASSIGNMENT = urlAssignment;
    }

}
