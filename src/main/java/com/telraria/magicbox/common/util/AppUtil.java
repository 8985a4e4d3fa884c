package com.telraria.magicbox.common.util;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.filters.model.FilterResponse;
import com.telraria.magicbox.library.sort.SortingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Helpers used across the app: resources, device facts, files, dates, library lists. The static
 * members work on MagicBoxApp.appContext; the one instance, from getAppUtilInstance, works on the
 * Activity last given to it.
 */
public class AppUtil {

    /** Products read from the database per step when the library loads offline. */
    private static final int LIBRARY_CHUNK_SIZE = 50;
    private static AppUtil appUtil;
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);
    private static Application trackedApplication;

    /** Set while a simulation (PSS/PSSX or LTI page) is open, so a second tap does not open another. */
    public boolean simulationLaunched = false;
    private Activity activity;

    static {
        trackActivities();
    }

    private AppUtil() {
    }

    public static AppUtil getAppUtilInstance(Activity activity) {
        if (appUtil == null) {
            appUtil = new AppUtil();
        }
        appUtil.activity = activity;
        return appUtil;
    }

    /**
     * Offers the Play Store when no app on the device opens a document.
     *
     * @param isPdf true looks for a PDF reader, false for an office app
     */
    public void askToDownloadApp(final Activity activity, final boolean isPdf) {
        UIUtil.showAlertDialog(activity, -1, getStringResourceByName(R.string.app_name),
                getStringResourceByName(isPdf ? R.string.alert_no_pdf_app : R.string.alert_no_document_app),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://search?q=" + (isPdf ? "pdf reader" : "office documents"))));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }, getStringResourceByName(R.string.text_yes),
                null, getStringResourceByName(R.string.text_no), null, null, true);
    }

    public ProgressDialog showProgressDialog(String title, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    // ------------------------------------------------------------------ resources

    public static String getStringResourceByName(int resId) {
        return MagicBoxApp.appContext.getResources().getString(resId);
    }

    /**
     * The text of string resource ID_ERROR_CODE_&lt;code&gt;_MSG, or the generic error text when
     * there is none for that code.
     */
    public static String getErrorMessage(int code) {
        Context context = MagicBoxApp.appContext;
        int resId = context.getResources().getIdentifier("ID_ERROR_CODE_" + code + "_MSG", "string", context.getPackageName());
        return context.getString(resId != 0 ? resId : R.string.error_tech);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(MagicBoxApp.appContext, colorRes);
    }

    public static Bitmap getBitmapFromDrawable(int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(MagicBoxApp.appContext, drawableRes);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    // ------------------------------------------------------------------ values

    public static boolean isObjectEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return ((CharSequence) object).toString().trim().isEmpty();
        }
        return false;
    }

    public static boolean isStringEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEqual(int first, int second) {
        return first == second;
    }

    public static boolean isEqual(String first, String second) {
        return first != null && first.equals(second);
    }

    /**
     * Text from the server for display: HTML entities such as "&amp;amp;" become their characters.
     */
    public static String printAllCharacters(String text) {
        if (text == null) {
            return "";
        }
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    public static String getXMLEscapedString(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    public static String getDBOptimizedString(String text) {
        return DBUtils.getDBOptimizedString(text);
    }

    /**
     * A new id for an annotation of the user with this guid.
     */
    public static String getTransactionId(String guid) {
        return guid + "_" + UUID.randomUUID().toString();
    }

    public static String getQueryParamter(String url, String key) {
        return Uri.parse(url).getQueryParameter(key);
    }

    /**
     * A product that opens a link outside the app and has nothing to download.
     */
    public static boolean isExternalResourceProduct(BookData bookData) {
        return "EXT_RESOURCE".equalsIgnoreCase(bookData.productType);
    }

    // ------------------------------------------------------------------ dates

    /** 5400 seconds give "01:30". */
    public static String fromSecsToHHmm(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 3600, (seconds % 3600) / 60);
    }

    /**
     * True when the product's expiry date (DATE_FORMAT_9) is before the server's date; a date that
     * does not parse never expires a product.
     */
    public static boolean isProductExpired(String serverDate, String expiryDate) {
        SimpleDateFormat format = new SimpleDateFormat(AppConstants.DATE_FORMAT_9, Locale.US);
        try {
            return format.parse(expiryDate).before(format.parse(serverDate));
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    /**
     * The "last opened" date of a product that was never opened, so it sorts after opened ones.
     */
    public static Date setBackwardDate() {
        return new Date(0);
    }

    /** An annotation date (DATE_FORMAT_2) as dd-MMM-yyyy; text that does not parse comes back as it is. */
    public static String getPresentableDateForReaderAnno(String date) {
        try {
            Date parsed = new SimpleDateFormat(AppConstants.DATE_FORMAT_2, Locale.US).parse(date);
            return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /** A shared note's time (milliseconds, or ISO yyyy-MM-dd'T'HH:mm:ss) as dd-MMM-yyyy. */
    public static String getPresentableDateForNuclei(String date) {
        try {
            Date parsed = date.matches("\\d+") ? new Date(Long.parseLong(date))
                    : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(date);
            return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }

    /** 1536 bytes give "1.5 KB". */
    public static String formatKbMbGb(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    // ------------------------------------------------------------------ device

    public static boolean isInternetAvailableOnDevice() {
        ConnectivityManager manager = (ConnectivityManager) MagicBoxApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getAppVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getAppVersionName() {
        return getPackageInfo().versionName;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return MagicBoxApp.appContext.getPackageManager().getPackageInfo(MagicBoxApp.appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The id this device sends to the server: ANDROID_ID, or else a random id kept in the
     * preferences.
     */
    public static String getDeviceUUID() {
        Context context = MagicBoxApp.appContext;
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!isStringEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        id = prefs.getString("deviceUUID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceUUID", id).apply();
        }
        return id;
    }

    /**
     * The screen density as a number: 1 ldpi, 2 mdpi, 3 hdpi, 4 xhdpi, 5 xxhdpi, 6 xxxhdpi.
     */
    public static String getDeviceDensityId() {
        int dpi = MagicBoxApp.appContext.getResources().getDisplayMetrics().densityDpi;
        int id;
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            id = 1;
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            id = 2;
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            id = 3;
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            id = 4;
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            id = 5;
        } else {
            id = 6;
        }
        return String.valueOf(id);
    }

    public static String wifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    public static boolean isChromebookEnvironment() {
        return MagicBoxApp.appContext.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")
                || (Build.DEVICE != null && Build.DEVICE.matches(".+_cheets"));
    }

    /**
     * True when the storage of the content has more than this many bytes free.
     */
    public static boolean checkFreeMemoryAvailabilityOnDevice(long bytes) {
        File folder = new File(AppConstants.basePackagePath);
        folder.mkdirs();
        return new StatFs(folder.getPath()).getAvailableBytes() > bytes;
    }

    /**
     * The Activity on screen, or null when none is.
     */
    public static Activity getTopActivity() {
        trackActivities();
        return topActivity.get();
    }

    private static synchronized void trackActivities() {
        Application application = MagicBoxApp.magicBoxApp;
        if (application == null || application == trackedApplication) {
            return;
        }
        trackedApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (topActivity.get() == activity) {
                    topActivity = new WeakReference<>(null);
                }
            }
        });
    }

    /**
     * Opens a document of the book in another app, or offers to get one.
     */
    public static void openDocWithIntentFilters(Activity activity, Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            getAppUtilInstance(activity).askToDownloadApp(activity, "application/pdf".equals(mimeType));
        }
    }

    /**
     * The page that sends the product's TinCan statements (JS AnalyticsManager, bridge
     * JS_INTERFACE).
     */
    public static String getTinCanHTMLURL(String type, String productId, String productName, String ip) throws PackageManager.NameNotFoundException {
        Context context = MagicBoxApp.appContext;
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        return "file:///android_asset/tincan/index.html"
                + "?type=" + Uri.encode(type)
                + "&productId=" + Uri.encode(productId)
                + "&productName=" + Uri.encode(productName)
                + "&ip=" + Uri.encode(ip)
                + "&userName=" + Uri.encode(PersistenceManager.getLoginDetails("userName"))
                + "&tenant=" + Uri.encode(PersistenceManager.getLoginDetails("tenantName"))
                + "&appVersion=" + Uri.encode(versionName);
    }

    // ------------------------------------------------------------------ files

    /**
     * Copies a bundled asset into the folder (path ends with "/"), unless a file of that name is
     * there already: the databases keep their data across logins.
     */
    public static void copyFile(String assetName, String destinationFolder) {
        File target = new File(destinationFolder + assetName);
        if (target.exists()) {
            return;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = MagicBoxApp.appContext.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (IOException e) {
            AppLogs.e("AppUtil", "cannot copy asset " + assetName + ": " + e);
            target.delete();
        }
    }

    public static void copyFromDirectory(File source, File destination) throws IOException {
        if (source.isDirectory()) {
            destination.mkdirs();
            String[] children = source.list();
            if (children != null) {
                for (String child : children) {
                    copyFromDirectory(new File(source, child), new File(destination, child));
                }
            }
        } else {
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
                copy(in, out);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFile(String path) {
        if (path != null) {
            deleteDirectory(new File(path));
        }
    }

    public static void deleteDirectory(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        file.delete();
    }

    public static boolean fileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static void createAndSaveFile(String path, String content) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            AppLogs.e("AppUtil", "cannot write " + path + ": " + e);
        }
    }

    /**
     * The file's bytes, or null when it cannot be read.
     */
    public static byte[] getBytesFromSDCard(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
                offset += read;
            }
            return data;
        } catch (IOException e) {
            AppLogs.e("AppUtil", "cannot read " + path + ": " + e);
            return null;
        }
    }

    /**
     * The file's text (UTF-8), or "" when it cannot be read.
     */
    public static String getStringFromSDCard(String path) {
        byte[] data = getBytesFromSDCard(path);
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    public static String readFileData(String path) {
        return getStringFromSDCard(path);
    }

    public static String getBase64FromPath(String path) {
        byte[] data = getBytesFromSDCard(path);
        return data == null ? "" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    // ------------------------------------------------------------------ images

    public static void loadBitmapAsynchronously(ImageView imageView, Button button, String path) {
        UIUtil.loadBitmapAsynchronously(imageView, button, path);
    }

    public static void loadBitmapLayoutAsynchronously(LinearLayout layout, String path) {
        new BitmapWorkerTask(null, null, layout).execute(path);
    }

    // ------------------------------------------------------------------ library and filters

    /**
     * Loads every product of the logged-in user into bookDataDictionary, then rebuilds viewIds and
     * sorts them the default way.
     */
    public static void getAllBooks() {
        ArrayList<BookData> allProducts = DBConstants.dbHelper.getAllProductsForLoginedUser();
        for (BookData book : allProducts) {
            AppConstants.bookDataDictionary.put(book.bookID, book);
        }
        AppConstants.viewIds = DBConstants.dbHelper.getDisplayProductIds();
        SortingUtils.sortBooks(SortingUtils.getDefaultSortFilter());
    }

    /**
     * The ids to show, in steps of LIBRARY_CHUNK_SIZE for getAllProductsForLoginedUserOptimized.
     */
    public static List<List<String>> getAllBooksOptimized() {
        ArrayList<String> ids = DBConstants.dbHelper.getDisplayProductIds();
        List<List<String>> chunks = new ArrayList<>();
        for (int i = 0; i < ids.size(); i += LIBRARY_CHUNK_SIZE) {
            chunks.add(new ArrayList<>(ids.subList(i, Math.min(ids.size(), i + LIBRARY_CHUNK_SIZE))));
        }
        return chunks;
    }

    /**
     * The last filter reply saved in PRODUCT_FILTER_DATA_PATH, or null when there is none.
     */
    public static FilterResponse getDataFromJSON() {
        if (!fileExist(AppConstants.PRODUCT_FILTER_DATA_PATH)) {
            return null;
        }
        return new Gson().fromJson(getStringFromSDCard(AppConstants.PRODUCT_FILTER_DATA_PATH), FilterResponse.class);
    }

    /**
     * The resource tab a user starts on: a teacher whose tenant shows teacher resources but not
     * class resources starts on the teacher tab (2), everyone else on class resources (0).
     */
    public static int getDefaultResourcesOption() {
        TenantSettingsManager settings = TenantSettingsManager.getInstance();
        boolean teacher = LoginDetailsManager.isTeacher() || LoginDetailsManager.isIndividualTeacher();
        if (teacher && settings.isTeacherResourcesVisible() && !settings.isClassResourcesVisible()) {
            return 2;
        }
        return 0;
    }

    /**
     * Once a teacher's filters (with their "Resource Type") have arrived, the resource type starts
     * at the teacher's default.
     */
    public static void setFiltersData() {
        AppConstants.RESOURCE = getDefaultResourcesOption();
    }

    /**
     * Without filters from the server no resource type can be chosen: back to class resources.
     */
    public static void setResourceFilterInAPIFailureCase() {
        AppConstants.RESOURCE = 0;
        AppConstants.resourcesTab = false;
    }
}
