package com.telraria.magicbox.common.constants;

import android.os.Environment;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.explore.adapters.ExploreRecyclerViewAdapter;
import com.telraria.magicbox.explore.adapters.MyFavoritesRecyclerViewAdapter;
import com.telraria.magicbox.library.adapters.LibraryFolderRecyclerViewAdapter;
import com.telraria.magicbox.library.adapters.LibraryRecyclerViewAdapter;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;
import com.telraria.magicbox.products.downloader.FolderProductDownloadThread;
import com.telraria.magicbox.products.downloader.ProductDownloadThread;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * App-wide settings and shared state: storage paths, formats, server tags and the in-memory
 * library lists. The paths hang off the app's external Downloads folder, so the class must first
 * be touched after MagicBoxApp.onCreate has set MagicBoxApp.appContext.
 */
public class AppConstants {

    // ------------------------------------------------------------------ storage
    /** Root of all downloaded content and databases, without a trailing "/". */
    public static String basePackagePath = MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder";
    /** Folder of the databases and the bundled readers; the same value as DBConstants.BOOK_SHELF_DATA_PATH. */
    public static String BOOK_SHELF_DATA_PATH = basePackagePath + "/";
    /** Unzip target of the products: ProductLocation + productId + "/OPS/...". */
    public static String ProductLocation = basePackagePath + "/content/en/";
    public static String productThumbnailLibraryFolder = basePackagePath + "/product_thumbnails_library";
    public static String productThumbnailLibraryPath = productThumbnailLibraryFolder + "/";
    public static String productThumbnailAssignmentPath = basePackagePath + "/product_thumbnails_assignment/";
    public static String pngExtension = ".png";
    public static String teacherImagePath = basePackagePath + "/teacher_images/";
    /** Reader themes live in themeZipPath + id; a download goes to the sibling folder id + "_temp". */
    public static String themeZipPath = basePackagePath + "/themes/";
    public static String themeDownloadFolderPath = themeZipPath;
    /** The player unzips to ASSESSMENT_PLAYER_UNZIP_FILE_PATH + "/ARS/index.html". */
    public static String ASSESSMENT_PLAYER_UNZIP_FILE_PATH = basePackagePath + "/assessment_player";
    public static String ASSESSMENT_PLAYER_TEMP_PATH = basePackagePath + "/assessment_player_temp";
    /** Name of the bundled asset and of the downloaded zip alike. */
    public static String ASSESSMENT_PLAYER_TEMP_FILE_NAME = "assessment_player.zip";
    public static String ASSESSMENT_PLAYER_FILE_NAME = "ARS";
    /** Version of the bundled assessment_player.zip, compared as an int with the server's. */
    public static String ASSESSMENT_VERSION = "1";
    /** File that keeps the last filter reply (FilterResponse as JSON). */
    public static String PRODUCT_FILTER_DATA_PATH = basePackagePath + "/product_filter_data.json";

    // ------------------------------------------------------------------ formats and tags
    /** Login and sync times. */
    public static String DATE_FORMAT_1 = "yyyy-MM-dd HH:mm:ss";
    /** creationDate and modifyDate of annotations. */
    public static String DATE_FORMAT_2 = "yyyy-MM-dd HH:mm:ss";
    /** Subscription dates of products (SYSDate, SUBStartDate, SUBExpiryDate). */
    public static String DATE_FORMAT_9 = "MM/dd/yyyy HH:mm:ss";
    public static long millisecondsInADay = 24L * 60 * 60 * 1000;
    public static String DOWNLOAD_COMPLETED = "COMPLETED";
    public static String ACTION_FAVORITE = "FAVORITE";
    public static String MOVING_FORWARD = "forward";
    public static String MOVING_BACKWARD = "backward";
    public static String EMAIL_LOGIN = "EMAIL_LOGIN";
    public static String CLEVER_LOGIN = "CLEVER_LOGIN";
    public static String CLASSLINK_LOGIN = "CLASSLINK_LOGIN";
    public static String GOOGLE_CLASSLINK_LOGIN = "GOOGLE_CLASSLINK_LOGIN";
    public static String GOOGLE_SDK_CLASSLINK_LOGIN = "GOOGLE_SDK_CLASSLINK_LOGIN";
    public static String PEARSON_EASY_BRIDGE_LOGIN = "PEARSON_EASY_BRIDGE_LOGIN";
    public static String SAML_LOGIN = "SAML_LOGIN";
    public static String PEARSON_LOGOUT_URL = "https://login.example/easybridge/logout";
    public static String CAMPION_SSO_KEY = "CAMPION_SSO_KEY";
    /** Replaces "&lt;customerName&gt;" in the help pages. */
    public static String CUSTOMER_NAME = "MagicBox";
    /** Password-setup text of a PSS / PSSX tool; "toolName" is replaced by the tool's name. */
    public static String pss = "<html><body><p>Enter the password you use for toolName. It is saved for this tool only.</p></body></html>";
    public static String pssx = "<html><body><p>Enter the user name and password you use for toolName. They are saved for this tool only.</p></body></html>";
    public static String deviceLanguageCode = Locale.getDefault().getLanguage();
    /** Longest audio answer of an assignment, in seconds. */
    public static String defaultMaxAudioLimit = "120";
    /** A local path that is not there, for updateProgressInModel. */
    public static String stringNull = null;
    /** Progress of a product that is not downloaded. */
    public static int progressNull = -1;

    // ------------------------------------------------------------------ session state
    public static String AES_ENCRYPTION_DECRYPTION_KEY = null;
    public static int LICENSE_KEYCODE = 0;
    public static String LOGIN_PASSWORD = "";
    public static String TEXT_SUB_TAB_EXPLORE = "all";
    public static String launchPath = "";
    public static String pageIndex = "";
    public static String readerSearchString = "";
    public static String searchText = "";
    /** 0 class resources, 1 teacher resources, 2 my resources; matches BookData.isAvlToTeachers. */
    public static int RESOURCE = 0;
    /** 1 title, 2 lexile, 3 recent, 4 theme / product order, 5 author. */
    public static int SORTING = 1;
    public static int appliedFilters = 0;
    public static long totalDownloadingContentDataSize = 0;
    public static boolean defaultTitle = true;
    public static boolean showTitle = defaultTitle;
    public static boolean IS_FILTER_SYNC = false;
    public static boolean SwitchStateDisable = false;
    public static boolean iSLoginWithCompanyName = false;
    public static boolean isAppUpgrade = false;
    public static boolean isAppInForeGround = true;
    public static boolean isUserExit = false;
    public static boolean isCampionSSOUser = false;
    public static boolean isInteractivityLink = false;
    public static boolean isLaunchCleverWithDeepLinking = false;
    public static boolean isLaunchClassLinkWithDeepLinking = false;
    public static boolean isLaunchSamlWithDeepLinking = false;
    public static boolean isLoginDetailsPresent = false;
    public static boolean isNotificationAvailable = false;
    public static boolean isProductLinking = false;
    public static boolean isResetClicked = false;
    public static boolean isSelectionMode = false;
    public static boolean isShowDialogAfterHideProgressBar = false;
    public static boolean isUriConsumed = false;
    public static boolean resourcesTab = false;
    public static Object mCredential;

    public static BookData bookDataLaunched;
    public static ProductLaunchActivity productLaunchActivity;
    public static ExploreRecyclerViewAdapter exploreRecyclerViewAdapter;
    public static MyFavoritesRecyclerViewAdapter myFavoritesRecyclerViewAdapter;
    public static LibraryRecyclerViewAdapter libraryRecyclerViewAdapter;
    public static LibraryFolderRecyclerViewAdapter libraryFolderRecyclerViewAdapter;

    /** The userFilters sent with the catalogue searches: [{"categoryid":..,"range":[ids]}]. */
    public static JSONArray appliedFilterObject = new JSONArray();
    public static JSONArray appliedFilterObjectLibraryOptimization = new JSONArray();

    // ------------------------------------------------------------------ library lists
    public static HashMap<String, BookData> bookDataDictionary = new HashMap<String, BookData>();
    public static ArrayList<String> viewIds = new ArrayList<String>();
    public static HashMap<String, BookData> exploreSearchDataDictionary = new HashMap<String, BookData>();
    public static ArrayList<String> exploreViewIds = new ArrayList<String>();
    public static HashMap<String, BookData> tocDataDictionary = new HashMap<String, BookData>();
    public static HashMap<String, String> tocLevelDictionary = new HashMap<String, String>();
    public static ArrayList<String> productDownloads = new ArrayList<String>();
    public static ArrayList<String> bookIDGridItemDisable = new ArrayList<String>();
    public static LinkedHashSet<String> selectionLinkedHashSet = new LinkedHashSet<String>();
    public static ArrayList<String> archiveBooks = new ArrayList<String>();
    public static HashMap<String, ProductDownloadThread> connectionPool = new HashMap<String, ProductDownloadThread>();
    public static HashMap<String, FolderProductDownloadThread> folderConnectionPool = new HashMap<String, FolderProductDownloadThread>();
    /** Display flags of the filter screen: 0 downloaded, 1 not downloaded, 2 show titles. */
    public static HashMap<Integer, Boolean> displayMainDataMap = new HashMap<Integer, Boolean>();
    public static HashMap<Integer, HashMap<Integer, Boolean>> selectedFiltersList = new HashMap<Integer, HashMap<Integer, Boolean>>();
    public static HashMap<Integer, HashMap<Integer, Boolean>> selectedFilters = new HashMap<Integer, HashMap<Integer, Boolean>>();

    static {
        displayMainDataMap.put(0, false);
        displayMainDataMap.put(1, false);
        displayMainDataMap.put(2, showTitle);
    }
}
