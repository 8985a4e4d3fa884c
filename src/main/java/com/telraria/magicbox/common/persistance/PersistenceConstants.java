/*
 * Holds named string values for the app in one interface, plus a Context and two
 * device-description strings. Fields in an interface are implicitly public static final, so
 * classes can read them as PersistenceConstants.NAME or, by implementing the interface,
 * unqualified. Most values are literals, so the compiler inlines them into each class that uses
 * them. Changing one therefore needs those classes rebuilt. Several names share one value, so
 * lookups by value cannot tell them apart.
 */
package com.telraria.magicbox.common.persistance;

import android.content.Context;
import android.os.Build;

import com.telraria.magicbox.application.MagicBoxApp;

public interface PersistenceConstants {

    /**
     * Read once, when the interface is first initialized. Using the inlined literal fields does
     * not trigger that; only the first access to context, OS_VERSION or DEVICE_NAME does. If
     * MagicBoxApp.appContext is still null at that moment, this field stays null for the life of
     * the process.
     */
    Context context = MagicBoxApp.appContext;

    /**
     * A release string R yields "Android " followed by R, with one space between them. It is
     * computed at runtime, so it is not inlined.
     */
    String OS_VERSION = "Android " + Build.VERSION.RELEASE;
    /**
     * The model string as the device reports it.
     */
    String DEVICE_NAME = Build.MODEL;

    /**
     * Differs from KEY_DEVICE_TYPE_PHONE in both case and suffix; the two are not interchangeable.
     */
    String KEY_DEVICE_TYPE = "android";
    String KEY_DEVICE_TYPE_PHONE = "Android-phone";

    String SKIP = "skip";

    String KEY_USER_FILTER_PRODUCT_RESPONSE = "userProductFilterResponse";

    String KEY_LICENSINGSRVRES = "licensingSrvRes";
    String KEY_PATH = "path";
    String KEY_VERSION_NAME = "versionName";
    String KEY_SUBJECT = "subject";
    String KEY_NOTIFICATION_ID = "notificationId";
    String KEY_SUBJECT2 = "subject2";
    String KEY_SYSDATE = "sysDate";
    String KEY_AGE_FROM = "ageFrom";
    String KEY_AGE_TO = "ageTo";
    String KEY_READING_LEVEL = "readingLevel";
    String KEY_PRICE = "price";
    String KEY_GRADE_FROM = "gradeFrom";
    String KEY_GRADE_TO = "gradeTo";
    /**
     * The value ends in capital "ID", unlike most values here, which use camelCase.
     */
    String KEY_BOOK_ID = "bookID";
    String KEY_PRODUCT_TYPE = "productType";
    String KEY_FILTER_APPLIED_COUNT = "filterAppliedCount";
    /**
     * Same value "title" as KEY_NOTIFICATION_TITLE and KEY_TITLE.
     */
    String KEY_PRODUCT_TITLE = "title";
    String KEY_LIST_TAG_NAME = "listTagName";
    String KEY_FILTER_NAME = "filter_key_item";
    String KEY_FILTER_LIST = "filterList";
    String KEY_TYPE_ID = "type_id";
    String KEY_AUTHOR = "author";
    String KEY_JSON_NOTIFICATION = "notificationList";
    String KEY_NOTIFICATION_CREATOR_USER_NAME = "creatorUserName";
    String KEY_NOTIFICATION_CREATED_ON = "createdOn";
    String KEY_NOTIFICATION_TYPE = "notificationType";
    String KEY_NOTIFICATION_MESSAGE = "message";
    String KEY_NOTIFICATION_TITLE = "title";
    String KEY_NOTIFICATION_IS_READ = "isread";
    String KEY_NOTIFICATION_LEARNER_USER_NAME = "learnerUserName";
    String KEY_NOTIFICATION_IMAGE_URL = "imgURL";
    /**
     * These five login values use upper-case underscore form, unlike the camelCase values around
     * them.
     */
    String KEY_FOR_SSO = "SSO_LOGIN_KEY";
    String KEY_FOR_CLEVER = "CLEVER_LOGIN_KEY";
    String KEY_FOR_CLASS_LINK = "CLASS_LOGIN_KEY";
    String KEY_FOR_SAML = "SAML_LOGIN_KEY";
    String KEY_FOR_SALESFORCE = "SALESFORCE_LOGIN_KEY";
    String KEY_DIRTY = "dirty";


    String KEY_PRODUCT_ORDER = "productOrder";

    String KEY_TOTAL_CONTENT = "totalContent";

    String KEY_READER_THEME_ID = "readerThemeId";
    String KEY_READER_THEME_VERSION = "readerThemeVersion";
    String KEY_CONFIG_READER_JSON = "configReaderJson";
    String KEY_CONFIG_DEVICE_JSON = "configDeviceJson";

    String KEY_DISPLAY_METADATA = "metadata";
    String KEY_DISPLAY_METADATA_NAME = "metadata_name";

    String KEY_KEA_REFRESH_TOKEN = "kea_deviceViewName";

    String KEY_KEA_ACCESS_TOKEN = "kea_accessToken";
    String KEY_KEA_MESSAGE = "kea_message";

    String KEY_KEA_STATUS = "kea_status";
    String KEY_KEA_LRS_ACTIVITY_ID = "kea_lrs_activity_id";
    String KEY_KEA_LRS_STATUS = "kea_lrs_status";
    String KEY_KEA_TENANT_URL = "kea_tenant_url";
    String KEY_KEA_TENANT_ID = "kea_tenant_id";
    String KEY_KEA_TENANT_NAME = "kea_tenant_name";
    String KEY_KEA_LRS_HEADER_INFO = "kea_lrs_header_info";
    String KEY_KEA_LRS_AUTH_TOKEN = "kea_lrs_auth_token";
    String KEY_KEA_LRS_END_POINT = "kea_lrs_end_point";
    String KEY_KEA_LRS_LRS_END_POINT = "kea_lrs_lrs_end_point";
    String KEY_KEA_LRS_LEAP_URL = "kea_lrs_leap_url";
    String KEY_KEA_LRS_PASSWORD = "kea_lrs_password";
    String KEY_KEA_LRS_USER = "kea_lrs_user";

    String KEY_KEA_APP_VERSION = "kea_app_version";

    String KEY_CONSUMER_KEY = "consumerKey";
    String KEY_API_ACCESS_TOKEN = "apiAccessToken";
    String KEY_API_HOST_NAME = "apiHostName";
    String KEY_DOWNLOAD_PATH = "downloadPath";
    String KEY_NUCLEI_DOMAIN = "nucleiDomain";
    String KEY_NUCLEI_BUCKET_DATA = "nucleiBucketData";
    String KEY_CONCURRENCY_ARCHIVE_BOOK_DATA = "concurrencyArchiveBookData";
    String KEY_CONTENT_AES_KEY = "contentAesKey";
    String KEY_LAUNCH_TOOL_TYPE = "launchToolType";
    String KEY_LAUNCH_TOOL_ID = "launchToolId";

    /**
     * Values are matched character for character, so the string here, not the constant's name, is
     * what any entry written under it uses.
     */
    String KEY_THUMBNAIL_IMAGE = "thumnailImage";
    String KEY_THUMBNAIL_VERSION = "thumbnailVersion";
    String KEY_THUMBNAIL_IMAGE_WIDTH = "thumbnailImgWdt";
    String KEY_THUMBNAIL_IMAGE_HEIGHT = "thumbnailImgHgt";
    String KEY_CONTENT_VERSION = "contentVersion";
    String KEY_CONTENT_ID = "content_id";
    String KEY_ANNOTATIONS = "annotations";
    String KEY_DEVICE = "device";
    String KEY_RENDER_METADATA = "renderMetadata";
    String KEY_HTTPS_ENABLED = "httpsEnabled";
    String KEY_TYPE = "type";
    String KEY_TITLE = "title";
    String KEY_LISTPRODUCTID = "listProductId";
    String KEY_TENANTID = "tenantId";
    String KEY_USERNAME = "userName";
    String KEY_TOKEN = "token";
    String KEY_PRODUCTSIDS = "productsIds";
    String KEY_DESCRIPTION = "description";
    String KEY_GUID = "guid";
    String KEY_ISBN10 = "isbn10";
    String KEY_ISBN13 = "isbn13";
    String KEY_CART_IMAGE = "cartImage";
    String KEY_TRANSACTIONID = "transactionId";
    String KEY_HOMEWORK_S3_PATH = "homeWorkS3Path";
    String KEY_ACTION = "action";
    String KEY_APP_ID = "appId";
    String KEY_FIRSTNAME = "firstName";
    /**
     * Same value "code" as CLEVER_CODE, CLASS_LINK_CODE and SAML_CODE.
     */
    String KEY_CODE = "code";
    String KEY_LASTNAME = "lastName";
    /**
     * Differs from KEY_PASSWORD_FINAL only in letter case ("password" vs "passWord"), so the two
     * are distinct strings.
     */
    String KEY_PASSWORD = "password";
    String KEY_PASSWORD_FINAL = "passWord";
    String KEY_CREATIONDATE = "creationDate";
    String KEY_MODIFYDATE = "modifyDate";
    String KEY_USERDETAIL = "userdetail";
    String KEY_TOOL_ID = "toolId";
    String KEY_TOOL_TYPE = "toolType";
    String KEY_TOOL_NAME = "toolName";
    String KEY_STUDENT_PORTAL_V2_ENABLE = "studentPortalV2Enabled";

    String KEY_TENANT = "tenant";

    /**
     * This value and the next begin with a capital letter, and KEY_RESOURCES contains a space;
     * both must be used exactly as written.
     */
    String KEY_DISPLAY = "Display";
    String KEY_RESOURCES = "Resource Type";

    String KEY_SUB_EXPIRY_DATE = "subExpiryDate";
    String KEY_SUB_START_DATE = "subStartDate";

    String KEY_OBJECT_ID = "object_id";
    /**
     * The same text appears inside KEY_KEA_REFRESH_TOKEN's value, but with a "kea_" prefix, so the
     * two strings differ.
     */
    String KEY_VIEW_TYPE = "deviceViewName";
    String KEY_USERSTATUS = "userStatus";

    String KEY_TENANT_NAME = "tenantName";
    String KEY_TENANT_PRIMARY_DOMAIN = "tenantPrimaryDomain";

    String KEY_CLEVERSO = "cleverSo";

    String KEY_LOGIN_TYPE = "login_type";
    String KEY_PROVIDER_USERNAME = "providerUserName";
    String KEY_PROVIDER_USER_PASSWORD = "providerUserPassword";


    String KEY_OBJECT = "object";
    String KEY_PRODUCT_ID = "productId";
    String KEY_NUCLEI_PASSWORD = "nucleiPass";
    String KEY_NUCLEI_REALM = "nucleiRealm";
    String KEY_SHOW_EXPIRY_NOTIFICATION = "showExpiryNotification";


    /**
     * The suffix in this group is spelled "Visibility" in some values and "Visibilty" in others,
     * so refer to each one through its constant rather than retyping it.
     */
    String KEY_VISIBILITY_CLASS_RESOURCES = "ClassResourcesVisibility";
    String KEY_VISIBILITY_HEADER_USER_PROFILE_IMAGE = "HeaderUserProfileImageVisibilty";
    String KEY_VISIBILITY_ASSIGNMENT_VIEW = "AssignmentViewVisibilty";
    String KEY_VISIBILITY_ASSESSMENT = "AssessmentVisibilty";
    String KEY_VISIBILITY_POLL_VIEW = "PollViewVisibilty";
    String KEY_VISIBILITY_LEXILE_SORT = "LexileSortVisibilty";
    String KEY_VISIBILITY_PRODUCT_ORDER_SORT = "ProductOrderSortVisibilty";
    String KEY_VISIBILITY_RECENT_SORT = "RecentSortVisibilty";
    String KEY_VISIBILITY_PRODUCT_EXPIRY_DATE = "ProductExpiryTextVisibility";
    String KEY_VISIBILITY_INK_PAD = "InkPadVisibilty";
    String KEY_VISIBILITY_TEACHER_RESOURCES = "TeacherResourcesVisibility";
    String KEY_VISIBILITY_TENANT_TITLE_SORT = "TitleSortVisibilty";
    String KEY_VISIBILITY_TEACHER_NOTIFICATION = "TeacherNotificationsVisibility";
    String KEY_VISIBILITY_STUDENT_SORT = "StudentSortByVisibility";
    String KEY_VISIBILITY_TEACHER_SORT = "TeacherSortByVisibility";
    String KEY_VISIBILITY_STUDENT_ANALYTICS_OPTION = "StudentAnalyticsOptionVisibility";
    /**
     * Unlike the rest of this group, this value has no visibility suffix at all.
     */
    String KEY_VISIBILITY_MOBI_HELP = "Mobihelp";
    String KEY_VISIBILITY_MULTI_LANGUAGE = "MultiLanguageVisibility";
    String KEY_VISIBILITY_NAME_PROFILE_PIC = "NameAndProfilePicVisibility";
    String KEY_VISIBILITY_CLEVER_LOGIN = "CleverLogInVisibility";
    String KEY_VISIBILITY_NOTIFICATIONS = "NotificationsVisibilty";
    String KEY_VISIBILITY_FILTERS = "FiltersVisibilty";
    String KEY_VISIBILITY_SEARCH = "SearchVisibilty";
    String KEY_VISIBILITY_LEFT_PANEL = "LeftPanelVisibilty";
    String KEY_VISIBILITY_GO_TO_ADMIN = "GotoAdminVisibilty";
    String KEY_VISIBILITY_SETTINGS = "SettingsVisibilty";
    String KEY_VISIBILITY_PRIVACY_POLICY = "PrivacyPolicyVisibilty";
    String KEY_VISIBILITY_NUCLEI = "NucleiVisibility";
    String KEY_VISIBILITY_FORGOT_PASSWORD = "ForgotPasswordVisibilty";
    String KEY_VISIBILITY_SALES_FORCE_SSO_LOGIN = "SalesForceSSOLogInVisibility";


    String LAUNCH_URL_MOBY_READ = "LAUNCH_URL_MOBY_READ";

    // Clever constants
    String CLEVER_TOKEN = "access_token";
    /**
     * Shares its value with SAML_SCOPE, just as CLEVER_TOKEN shares "access_token" with
     * SAML_TOKEN.
     */
    String CLEVER_STATE = "state";
    String CLEVER_SCOPE = "scope";
    String CLEVER_TOKEN_TYPE = "token_type";
    String CLEVER_CODE = "code";

    /**
     * Identical to CLEVER_CODE and SAML_CODE.
     */
    String CLASS_LINK_CODE = "code";

    /**
     * Same value as CLEVER_TOKEN, so the two cannot be told apart by value.
     */
    String SAML_TOKEN = "access_token";
    String SAML_SCOPE = "scope";
    String SAML_CODE = "code";
    String SAML_USER_NAME = "username";

    /**
     * These four values are distinct from each other, so each one names something separate.
     */
    String ASSIGNED_BOOK_IDS = "assigned_book_ids";
    String LTI_BOOK_IDS = "lti_book_ids";
    String ASSIGNED_BOOK_IDS_STORED = "assigned_book_ids_stored";
    String ASSIGNED_BOOK_IDS_TEMP = "assigned_book_ids_temp";

    /**
     * The value does not follow the constant's name ("COMPANY_KEY" rather than "COMPANYNAME"); the
     * value is what gets compared.
     */
    String IS_LOGIN_WITH_COMPANYNAME = "IS_LOGIN_WITH_COMPANY_KEY";
    String LOGIN_DETAILS_PRESENT = "login_details_present";

    String IS_ASSESSMENT_TYPE_PRODUCT_AVAILABLE = "IS_ASSESSMENT_TYPE_PRODUCT_AVAILABLE";
    /**
     * Written in the same upper-case underscore form as IS_LOGIN_WITH_COMPANYNAME.
     */
    String LOGIN_TIME = "LOGIN_TIME_KEY";


}
