/*
 * Gives access to the library database through a single helper instance that is created lazily.
 * Each method opens the readable or writable database itself. Products, ProductFilters and Courses
 * rows are scoped by the login name that userName() reads from PersistenceManager, while the
 * UserExtraData methods take the user name as an argument and match it against the userId column.
 * Products rows are written from BookData by toValues and read back by readProducts, and
 * saveFilters rebuilds the ProductFilters rows whenever a product is inserted or updated.
 * getFilterQueryString turns the saved filter choices into a SQL condition held in filterQuery and
 * filterArgs, and getDisplayProductIds only applies the filters built by its latest call.
 */
package com.telraria.magicbox.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.model.GetUserProductFilterResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.library.filters.model.FilterResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The library database launchpad.sqlite (copied from the assets into the folder of
 * AppConstants.BOOK_SHELF_DATA_PATH, which DBConstants shares): the products of each user with
 * their download state (Products, ProductFilters), the user's marks on them (UserExtraData) and
 * the stored course outlines (Courses). Rows belong to the logged-in user.
 */
public class SqliteHandler extends SQLiteOpenHelper {

    /**
     * Used both as the asset name that getInstance copies and as the file name under
     * BOOK_SHELF_DATA_PATH.
     */
    private static final String DB_NAME = "launchpad.sqlite";
    /**
     * When this is higher than the file's version, SQLiteOpenHelper calls onUpgrade, which is
     * empty, so the tables stay as they are.
     */
    private static final int DB_VERSION = 1;
    /** Largest number of ids bound in one IN (...) list. */
    private static final int MAX_BOUND_IDS = 500;
    /** Columns that keep the device's state; a refresh from the server leaves them alone. */
    private static final List<String> LOCAL_STATE_COLUMNS = Arrays.asList(
            "progress", "productLocalPath", "isProductExtracted", "lastModified", "newContentVersion");

    /**
     * Shared with DBConstants.dbHelper. Most public methods are synchronized on this one object,
     * so those database calls run one after another.
     */
    private static SqliteHandler sqliteHandler;

    /** Condition of the user's saved filters, built by getFilterQueryString; "" is no filter. */
    private String filterQuery = "";
    /**
     * The values for the ? marks in filterQuery, in the same order; getFilterQueryString replaces
     * the two fields together so they stay in step.
     */
    private List<String> filterArgs = new ArrayList<>();

    /**
     * Passing a full path as the name opens the file in BOOK_SHELF_DATA_PATH, where getInstance
     * copied the asset, instead of the app's default database folder.
     */
    private SqliteHandler(Context context) {
        super(context, AppConstants.BOOK_SHELF_DATA_PATH + DB_NAME, null, DB_VERSION);
    }

    /**
     * The context only matters on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static synchronized SqliteHandler getInstance(Context context) {
        if (sqliteHandler == null) {
            // The copy comes before the helper opens anything, so the first open finds the asset's
            // tables; onCreate is empty and would otherwise leave a database without tables.
            AppUtil.copyFile(DB_NAME, AppConstants.BOOK_SHELF_DATA_PATH);
            sqliteHandler = new SqliteHandler(context);
        }
        return sqliteHandler;
    }

    /**
     * The tables come with the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty, so raising DB_VERSION changes no schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A missing login name becomes "" because binding a null argument to a query throws; with
     * nobody logged in, queries match only rows whose userName is "".
     */
    private static String userName() {
        String userName = PersistenceManager.getLoginDetails("userName");
        return userName == null ? "" : userName;
    }

    // ------------------------------------------------------------------ products

    /**
     * Adds the product for the logged-in user. A product that is there already is refreshed as by
     * updateProduct(bookData, true), so its download state stays.
     */
    public synchronized void insertProduct(BookData bookData) {
        // toValues fills every product column; only the two key columns are added here.
        ContentValues values = toValues(bookData);
        values.put("userName", userName());
        values.put("productId", bookData.bookID);
        // -1 means the row was not inserted, for example because this user already has the
        // product. The row is then refreshed with fromServer true, so its progress, local path and
        // other local columns keep their stored values.
        if (getWritableDatabase().insertWithOnConflict("Products", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
            updateProduct(bookData, true);
        } else {
            // Only the new-row branch saves filters here, because updateProduct saves them itself;
            // each branch therefore saves them once.
            saveFilters(bookData);
        }
    }

    /**
     * Writes the product's row.
     *
     * @param fromServer true when bookData comes from a server reply: the device's state (progress,
     *                   local path, extraction, last opened, downloaded version) and the values the
     *                   reply left null keep what is stored
     * The downloaded version (newContentVersion) is written by updateProductMetaData alone.
     */
    public synchronized void updateProduct(BookData bookData, boolean fromServer) {
        // newContentVersion is removed in both modes, so this method never changes the stored
        // downloaded version.
        ContentValues values = toValues(bookData);
        values.remove("newContentVersion");
        // When fromServer is false, null fields are written as NULL and the local columns are
        // overwritten too.
        if (fromServer) {
            // Iterates over a copy, because removing from the live key set while looping over it
            // would throw ConcurrentModificationException. For example, a reply with a null
            // description leaves the stored description unchanged, and its progress never replaces
            // the stored download progress.
            for (String column : new ArrayList<>(values.keySet())) {
                if (LOCAL_STATE_COLUMNS.contains(column) || values.get(column) == null) {
                    values.remove(column);
                }
            }
        }
        // If the user has no such row, nothing changes; this method never inserts one.
        getWritableDatabase().update("Products", values, "userName = ? AND productId = ?", new String[]{userName(), bookData.bookID});
        saveFilters(bookData);
    }

    /**
     * Records which version of the content is on the device: the given newContentVersion, or the
     * server's contentVersion when a download of it starts.
     */
    public synchronized void updateProductMetaData(BookData bookData) {
        ContentValues values = new ContentValues();
        // Example: newContentVersion null and contentVersion "5" stores "5"; newContentVersion "4"
        // stores "4" whatever contentVersion is.
        values.put("newContentVersion", bookData.newContentVersion != null ? bookData.newContentVersion : bookData.contentVersion);
        getWritableDatabase().update("Products", values, "userName = ? AND productId = ?", new String[]{userName(), bookData.bookID});
    }

    public synchronized void updateThumbnailVersion(BookData bookData) {
        ContentValues values = new ContentValues();
        values.put("thumbnailVersion", bookData.ThumbnailVersion);
        getWritableDatabase().update("Products", values, "userName = ? AND productId = ?", new String[]{userName(), bookData.bookID});
    }

    /**
     * Stores bookData.lastModified, the date the "recent" sort uses.
     */
    public void updateDate(BookData bookData) {
        // A null lastModified stores NULL, which readProducts turns back into a null date.
        saveLastModified(bookData.bookID, bookData.lastModified);
    }

    /**
     * The product was just used (clickedViewName names the control); stores and returns now.
     */
    public Date updateDate(BookData bookData, String clickedViewName) {
        // The same Date is written and returned, so the caller can put it in its model without
        // reading the row again.
        Date now = new Date();
        AppLogs.d("SqliteHandler", "used " + bookData.bookID + " through " + clickedViewName);
        saveLastModified(bookData.bookID, now);
        return now;
    }

    private synchronized void saveLastModified(String productId, Date date) {
        ContentValues values = new ContentValues();
        // Stored as epoch milliseconds, which readProducts turns back into a Date.
        values.put("lastModified", date == null ? null : date.getTime());
        getWritableDatabase().update("Products", values, "userName = ? AND productId = ?", new String[]{userName(), productId});
    }

    /**
     * The stored product, or null when the user has no such product.
     */
    public synchronized BookData getBookData(String productId) {
        ArrayList<BookData> products = readProducts("userName = ? AND productId = ?", new String[]{userName(), productId});
        // If several rows match, only the first one returned is used.
        return products.isEmpty() ? null : products.get(0);
    }

    public synchronized ArrayList<BookData> getAllProductsForLoginedUser() {
        return readProducts("userName = ?", new String[]{userName()});
    }

    public synchronized ArrayList<BookData> getAllProductsForLoginedUserOptimized(List<String> productIds) {
        ArrayList<BookData> products = new ArrayList<>();
        // Works in chunks of MAX_BOUND_IDS ids. For example, 1200 ids give three queries covering
        // indexes 0–499, 500–999 and 1000–1199. An empty list runs no query and returns an empty
        // list. Results follow each chunk's database order, not the order of productIds, and ids
        // that are not stored are simply absent.
        for (int i = 0; i < productIds.size(); i += MAX_BOUND_IDS) {
            List<String> ids = productIds.subList(i, Math.min(productIds.size(), i + MAX_BOUND_IDS));
            List<String> args = new ArrayList<>();
            // The user name comes first so that it binds to the first ? in the condition below;
            // each chunk binds up to 501 values.
            args.add(userName());
            args.addAll(ids);
            products.addAll(readProducts("userName = ? AND productId IN (" + placeholders(ids.size()) + ")", args.toArray(new String[0])));
        }
        return products;
    }

    /**
     * The products inside a folder of the user's own resources.
     */
    public synchronized ArrayList<BookData> getMyResourcesNestedProducts(String parentId) {
        return readProducts("userName = ? AND parent = ?", new String[]{userName(), parentId});
    }

    /**
     * The ids of the library grid: the user's top-level products of the chosen resource type
     * (AppConstants.RESOURCE, for students and teachers), passing the saved filters and the
     * display choices "downloaded" (displayMainDataMap 0) and "not downloaded" (1).
     */
    public synchronized ArrayList<String> getDisplayProductIds() {
        // Top-level means no parent: NULL, "" or "0".
        StringBuilder where = new StringBuilder("userName = ? AND (parent IS NULL OR parent IN ('', '0'))");
        List<String> args = new ArrayList<>();
        args.add(userName());
        // Users who are neither students nor teachers see every resource type.
        if (LoginDetailsManager.isStudent() || LoginDetailsManager.isTeacher()) {
            where.append(" AND isAvlToTeachers = ?");
            // For example, RESOURCE 1 keeps only rows whose isAvlToTeachers is 1.
            args.add(String.valueOf(AppConstants.RESOURCE));
        }
        // The condition comes from the latest getFilterQueryString call; its arguments are added
        // after the user name and RESOURCE so they match the order of its ? marks.
        if (!filterQuery.isEmpty()) {
            where.append(" AND ").append(filterQuery);
            args.addAll(filterArgs);
        }
        // A missing key counts as false.
        boolean downloaded = Boolean.TRUE.equals(AppConstants.displayMainDataMap.get(0));
        boolean notDownloaded = Boolean.TRUE.equals(AppConstants.displayMainDataMap.get(1));
        // Only one of the two choices narrows the list. With both set or both unset, products of
        // every download state are returned. For example, 0 true and 1 false keeps only rows where
        // isProductExtracted is 'true'.
        if (downloaded != notDownloaded) {
            where.append(downloaded ? " AND isProductExtracted = 'true'" : " AND (isProductExtracted IS NULL OR isProductExtracted != 'true')");
        }
        return readIds("SELECT productId FROM Products WHERE " + where, args.toArray(new String[0]));
    }

    /**
     * Rebuilds the user's saved filters (PersistenceManager's user product filter, read against the
     * filter list of AppUtil.getDataFromJSON()): the condition getDisplayProductIds applies, and
     * AppConstants.appliedFilterObject(LibraryOptimization), the userFilters sent to the server.
     * Within a category any chosen option matches; every category must match.
     *
     * @return the condition, "" when no filter is chosen
     */
    public synchronized String getFilterQueryString() {
        StringBuilder query = new StringBuilder();
        List<String> args = new ArrayList<>();
        JSONArray userFilters = new JSONArray();
        List<GetUserProductFilterResponse.DataClass> saved = null;
        try {
            // Missing or malformed saved data throws here, including when Gson returns null and
            // the field access fails. The error is logged, saved stays null, and the fields below
            // are still reset.
            saved = new Gson().fromJson(PersistenceManager.getUserProductFilterDataFromPreferences(), GetUserProductFilterResponse.class).dataClass;
        } catch (Exception e) {
            AppLogs.d("SqliteHandler", "no saved filters: " + e);
        }
        FilterResponse filters = AppUtil.getDataFromJSON();
        // If any part is missing, the condition ends up "" and both applied filter arrays end up
        // empty.
        if (saved != null && filters != null && filters.innerObjects != null && filters.innerObjects.contentFilterList != null) {
            for (GetUserProductFilterResponse.DataClass chosen : saved) {
                if (chosen.range == null || chosen.range.isEmpty()) {
                    continue;
                }
                for (FilterResponse.InnerObjects.ContentFilterList category : filters.innerObjects.contentFilterList) {
                    // Categories are matched by id with case ignored.
                    if (category.id == null || !category.id.equalsIgnoreCase(chosen.categoryid) || category.filterLists == null) {
                        continue;
                    }
                    List<String> ranges = new ArrayList<>();
                    for (FilterResponse.InnerObjects.ContentFilterList.FilterList option : category.filterLists) {
                        // Option ids are compared as text because chosen.range holds strings. For
                        // example, a range of ["3","7"] collects the range values of the options
                        // with ids 3 and 7.
                        if (chosen.range.contains(String.valueOf(option.id))) {
                            ranges.add(option.range);
                        }
                    }
                    // Chosen ids that match no option in this category add no condition and are
                    // not sent to the server.
                    if (ranges.isEmpty()) {
                        continue;
                    }
                    // Categories are joined with AND, while the options inside one category form
                    // an IN list, so any one of them matches.
                    if (query.length() > 0) {
                        query.append(" AND ");
                    }
                    // The category title is matched against the filterName that saveFilters
                    // stored. For example, title "Grade" with ranges "K" and "1" gives "…
                    // filterName = ? AND filterRange IN (?,?))" bound to [user, "Grade", "K",
                    // "1"].
                    query.append("productId IN (SELECT productId FROM ProductFilters WHERE userName = ? AND filterName = ? AND filterRange IN (")
                            .append(placeholders(ranges.size())).append("))");
                    args.add(userName());
                    args.add(category.title);
                    args.addAll(ranges);
                    try {
                        // One entry is added for each matching category, carrying the saved ids as
                        // they were chosen.
                        userFilters.put(new JSONObject().put("categoryid", chosen.categoryid).put("range", new JSONArray(chosen.range)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The condition and its arguments are replaced together. Both AppConstants fields then
        // point to the same JSONArray, so changing one changes the other.
        filterQuery = query.toString();
        filterArgs = args;
        AppConstants.appliedFilterObject = userFilters;
        AppConstants.appliedFilterObjectLibraryOptimization = userFilters;
        return filterQuery;
    }

    /**
     * The user's products that are not assigned, as productId to "expiryDate,localPath" (an empty
     * expiry when there is none, "null" for no local copy).
     */
    public synchronized Map<String, String> getAllNonAssignedProductsFromDB() {
        // A LinkedHashMap keeps the order of the database rows.
        Map<String, String> products = new LinkedHashMap<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT productId, subExpiryDate, productLocalPath FROM Products WHERE userName = ? AND (isAssigned IS NULL OR isAssigned != 'true')",
                new String[]{userName()})) {
            while (cursor.moveToNext()) {
                // Example: no expiry and path "/x/content/en/42" give ",/x/content/en/42"; expiry
                // E with a NULL or empty path gives "E,null".
                String expiry = cursor.isNull(1) ? "" : cursor.getString(1);
                String path = cursor.isNull(2) || cursor.getString(2).isEmpty() ? "null" : cursor.getString(2);
                products.put(cursor.getString(0), expiry + "," + path);
            }
        }
        return products;
    }

    /**
     * Ids of the user's products whose download has started or finished.
     */
    public synchronized ArrayList<String> getAllDownloads() {
        // A progress of -1 (AppConstants.progressNull) means the download never started; extracted
        // products count even without a progress value.
        return readIds("SELECT productId FROM Products WHERE userName = ? AND (progress >= 0 OR isProductExtracted = 'true')", new String[]{userName()});
    }

    /**
     * After the content moved to the app's own storage, points every stored local path into
     * AppConstants.basePackagePath; paths there already stay.
     */
    public synchronized void getAllDownloadedProductsAndUpdateLocalPath() {
        SQLiteDatabase db = getWritableDatabase();
        // This pass covers every user's rows, not only the logged-in user's.
        try (Cursor cursor = db.rawQuery("SELECT userName, productId, productLocalPath FROM Products WHERE productLocalPath LIKE '%/content/en/%'", null)) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(2);
                // Paths already under .MagicFolder are skipped, so running this again changes
                // nothing.
                if (path.contains(".MagicFolder")) {
                    continue;
                }
                ContentValues values = new ContentValues();
                // The split keeps everything after the first "/content/en/". For example,
                // "/old/root/content/en/123/OPS" becomes basePackagePath + "/content/en/123/OPS".
                values.put("productLocalPath", AppConstants.basePackagePath + "/content/en/" + path.split("/content/en/", 2)[1]);
                // Each row is updated under its own user, as read from the cursor.
                db.update("Products", values, "userName = ? AND productId = ?", new String[]{cursor.getString(0), cursor.getString(1)});
            }
        }
    }

    public synchronized void deleteProduct(BookData bookData) {
        deleteProductFromProductsTable(bookData.bookID);
    }

    public synchronized void deleteProductFromProductsTable(String productId) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = new String[]{userName(), productId};
        // The filter rows go too, so the product cannot match filters afterwards; UserExtraData
        // rows are left as they are.
        db.delete("Products", "userName = ? AND productId = ?", args);
        db.delete("ProductFilters", "userName = ? AND productId = ?", args);
    }

    /** The product's content key as stored (still encrypted), "" when it has none. */
    public synchronized String getAESKey(String productId) {
        // readColumn returns "" both for a missing row and for a NULL value, so callers cannot
        // tell the two apart.
        return readColumn("contentAesKey", productId);
    }

    public synchronized String getlaunchToolId(String productId) {
        return readColumn("launchToolId", productId);
    }

    public synchronized String getLaunchToolType(String productId) {
        return readColumn("launchToolType", productId);
    }

    /**
     * The offline-use limit of a download: "offlineDays" ("0" is no limit) and
     * "downloadedTimestamp" (milliseconds, "" before a download).
     */
    public synchronized HashMap<String, String> getConcurrencyData(String productId) {
        HashMap<String, String> data = new HashMap<>();
        String days = readColumn("offlineDays", productId);
        // An unset value becomes "0"; a stored value such as "7" is passed on as "7".
        data.put("offlineDays", days.isEmpty() ? "0" : days);
        // The column is spelled downloadedTimeStamp while the map key is downloadedTimestamp.
        data.put("downloadedTimestamp", readColumn("downloadedTimeStamp", productId));
        return data;
    }

    // ------------------------------------------------------------------ user marks

    /**
     * Records whether the user has the product on the device ("true" / "false"), with the
     * product's assigned and favourite marks.
     */
    public synchronized void insertProductUserExtraData(BookData bookData, String userName, String isDownloaded) {
        ContentValues values = new ContentValues();
        values.put("isDownloaded", isDownloaded);
        // Null marks are stored as "false", so the flag columns hold only text values.
        values.put("isAssigned", orFalse(bookData.isAssigned));
        values.put("isFavorite", orFalse(bookData.isFavorite));
        saveUserExtraData(userName, bookData.bookID, values);
    }

    /**
     * Records the user's favourite mark and queues it for FavoriteTimeTask.
     */
    public synchronized void insertFavorites(BookData bookData, String userName) {
        ContentValues values = new ContentValues();
        values.put("isFavorite", orFalse(bookData.isFavorite));
        values.put("favoriteModifiedTime", bookData.favoriteModifiedTime);
        // 'false' puts the row in the queue that getFavoritesToSync reads; a later change sets it
        // to 'false' again.
        values.put("isSynced", "false");
        saveUserExtraData(userName, bookData.bookID, values);
    }

    private void saveUserExtraData(String userName, String productId, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        String[] key = new String[]{userName, productId};
        // Updates first and inserts only when no row changed. The key columns are added only on
        // insert, because the update's condition already fixes them. Flags not given default to
        // "false"; for example, insertFavorites on a new row stores isAssigned and isDownloaded as
        // "false". The userId column holds the user name passed in.
        if (db.update("UserExtraData", values, "userId = ? AND productId = ?", key) == 0) {
            values.put("userId", userName);
            values.put("productId", productId);
            for (String flag : new String[]{"isAssigned", "isFavorite", "isDownloaded"}) {
                if (!values.containsKey(flag)) {
                    values.put(flag, "false");
                }
            }
            db.insert("UserExtraData", null, values);
        }
    }

    private static String orFalse(String flag) {
        return flag == null ? "false" : flag;
    }

    /**
     * The user's row for the product (an empty list when there is none).
     */
    public synchronized List<UserExtraData> getProductUserExtraData(BookData bookData, String userName) {
        return readUserExtraData("userId = ? AND productId = ?", new String[]{userName, bookData.bookID});
    }

    public synchronized ArrayList<UserExtraData> getAssignedIdsUserExtraData(String userName) {
        return readUserExtraData("userId = ? AND isAssigned = 'true'", new String[]{userName});
    }

    public synchronized ArrayList<String> getDownloadedProductIDFromUserExtraData(String userName) {
        return readIds("SELECT productId FROM UserExtraData WHERE userId = ? AND isDownloaded = 'true'", new String[]{userName});
    }

    /**
     * Favourite marks not yet sent to the server.
     */
    public synchronized ArrayList<UserExtraData> getFavoritesToSync(String userName) {
        return readUserExtraData("userId = ? AND isSynced = 'false'", new String[]{userName});
    }

    /**
     * The server has this favourite mark; a mark changed since then stays queued.
     */
    public synchronized void setSyncedUserExtraData(UserExtraData userExtraData, String userName) {
        ContentValues values = new ContentValues();
        values.put("isSynced", "true");
        // Both sides treat a null time as "". If the mark changed after the sync started, the
        // stored time no longer matches, so the row stays 'false' and is sent again.
        getWritableDatabase().update("UserExtraData", values,
                "userId = ? AND productId = ? AND isSynced = 'false' AND IFNULL(favoriteModifiedTime, '') = ?",
                new String[]{userName, userExtraData.productId, userExtraData.favoriteModifiedTime == null ? "" : userExtraData.favoriteModifiedTime});
    }

    /**
     * Takes the favourite marks the server has out of the queue.
     */
    public synchronized void deleteFavoritesAfterSync(String userName) {
        ContentValues values = new ContentValues();
        // NULL is neither 'false' nor 'true', so later sync passes skip the row until
        // insertFavorites queues it again.
        values.putNull("isSynced");
        getWritableDatabase().update("UserExtraData", values, "userId = ? AND isSynced = 'true'", new String[]{userName});
    }

    // ------------------------------------------------------------------ courses

    public synchronized void insertCourse(String courseId, String courseJson) {
        ContentValues values = new ContentValues();
        values.put("userName", userName());
        values.put("courseId", courseId);
        values.put("courseData", courseJson);
        // On a conflict the old row is replaced, so storing a course again keeps only the newest
        // outline.
        getWritableDatabase().insertWithOnConflict("Courses", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The stored course outline (JSON), or null when the course was never stored.
     */
    public synchronized String getCourseData(String courseId) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT courseData FROM Courses WHERE userName = ? AND courseId = ?",
                new String[]{userName(), courseId})) {
            // If several rows matched, only the first would be returned.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    // ------------------------------------------------------------------ rows

    private ContentValues toValues(BookData bd) {
        // Every Products column except userName and productId comes from this one mapping;
        // readProducts must read the same column names back.
        ContentValues values = new ContentValues();
        values.put("courseId", bd.courseID);
        values.put("downloadId", bd.downloadID);
        values.put("productType", bd.productType);
        values.put("bookName", bd.bookName);
        values.put("isbn10", bd.isbn10);
        values.put("isbn13", bd.isbn13);
        values.put("gridThumbnailPath", bd.gridThumbnailPath);
        values.put("readingLevel", bd.readingLevel);
        values.put("listThumbnailPath", bd.listThumbnailPath);
        values.put("zipDownloadPath", bd.zipDownloadPath);
        values.put("productLocalPath", bd.productLocalPath);
        values.put("description", bd.description);
        values.put("listTagName", bd.listTagName);
        values.put("authorName", bd.authorName);
        values.put("UDID", bd.UDID);
        values.put("forceUpdate", bd.forceUpdate);
        values.put("supportedOrientations", bd.supportedOrientations);
        values.put("contentAesKey", bd.contentAesKey);
        values.put("thumbnailVersion", bd.ThumbnailVersion);
        values.put("contentVersion", bd.contentVersion);
        values.put("newContentVersion", bd.newContentVersion);
        values.put("launchToolId", bd.launchToolId);
        values.put("launchToolType", bd.launchToolType);
        values.put("folder", bd.folder);
        values.put("parent", bd.parent);
        values.put("isFavorite", bd.isFavorite);
        values.put("isAssigned", bd.isAssigned);
        values.put("favoriteModifiedTime", bd.favoriteModifiedTime);
        values.put("downloadedTimeStamp", bd.downloadedTimeStamp);
        values.put("offlineDays", bd.offlineDays);
        // Stored as the text "true" or "false", which the queries compare with 'true'.
        values.put("isProductExtracted", String.valueOf(bd.isProductExtracted()));
        values.put("progress", bd.progress);
        values.put("totalSize", bd.totalSize);
        values.put("totalContent", bd.totalContent);
        values.put("tracker", bd.tracker);
        values.put("productOrder", bd.productOrder);
        values.put("readerThemeId", bd.readerThemeId);
        values.put("readerThemeVersion", bd.readerThemeVersion);
        values.put("readerThemeNewVersion", bd.readerThemeNewVersion);
        values.put("isAvlToTeachers", bd.isAvlToTeachers);
        values.put("theme", bd.theme);
        values.put("ageFrom", bd.ageFrom);
        values.put("ageTo", bd.ageTo);
        values.put("bookType", bd.bookType);
        values.put("publisherTitle", bd.publisherTitle);
        values.put("contentGroupName", bd.contentGroupName);
        values.put("draLevelDisplayName", bd.draLevelDisplayName);
        values.put("gradeFromName", bd.gradeFromName);
        values.put("gradeToName", bd.gradeToName);
        values.put("guidedReadingLevelTitle", bd.guidedReadingLevelTitle);
        values.put("readingLevelColor", bd.readingLevelColor);
        values.put("languageTitle", bd.languageTitle);
        values.put("earlyInterventionLevelTitle", bd.earlyInterventionLevelTitle);
        values.put("themeDisplayName", bd.themeDisplayName);
        values.put("genreNames", bd.genreNames);
        values.put("subject", bd.subject);
        values.put("subject2", bd.subject2);
        values.put("assignmentModifiedDate", bd.assignmentModifiedDate);
        values.put("sysDate", bd.SYSDate);
        values.put("subStartDate", bd.SUBStartDate);
        values.put("subExpiryDate", bd.SUBExpiryDate);
        values.put("metaData", bd.metaData);
        // Epoch milliseconds, the same form that saveLastModified writes.
        values.put("lastModified", bd.lastModified == null ? null : bd.lastModified.getTime());
        values.put("mbProductID", bd.mbProductID);
        return values;
    }

    private ArrayList<BookData> readProducts(String where, String[] args) {
        ArrayList<BookData> products = new ArrayList<>();
        // The condition is joined in as text. Callers pass fixed SQL with ? marks and supply every
        // value through args.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM Products WHERE " + where, args)) {
            while (c.moveToNext()) {
                BookData bd = new BookData();
                bd.bookID = text(c, "productId");
                bd.courseID = text(c, "courseId");
                bd.downloadID = text(c, "downloadId");
                bd.productType = text(c, "productType");
                bd.bookName = text(c, "bookName");
                bd.isbn10 = text(c, "isbn10");
                bd.isbn13 = text(c, "isbn13");
                bd.gridThumbnailPath = text(c, "gridThumbnailPath");
                bd.readingLevel = text(c, "readingLevel");
                bd.listThumbnailPath = text(c, "listThumbnailPath");
                bd.zipDownloadPath = text(c, "zipDownloadPath");
                bd.productLocalPath = text(c, "productLocalPath");
                bd.description = text(c, "description");
                bd.listTagName = text(c, "listTagName");
                bd.authorName = text(c, "authorName");
                bd.UDID = text(c, "UDID");
                bd.forceUpdate = text(c, "forceUpdate");
                bd.supportedOrientations = text(c, "supportedOrientations");
                bd.contentAesKey = text(c, "contentAesKey");
                bd.ThumbnailVersion = text(c, "thumbnailVersion");
                bd.contentVersion = text(c, "contentVersion");
                bd.newContentVersion = text(c, "newContentVersion");
                bd.launchToolId = text(c, "launchToolId");
                bd.launchToolType = text(c, "launchToolType");
                bd.folder = text(c, "folder");
                bd.parent = text(c, "parent");
                bd.isFavorite = text(c, "isFavorite");
                bd.isAssigned = text(c, "isAssigned");
                bd.favoriteModifiedTime = text(c, "favoriteModifiedTime");
                bd.downloadedTimeStamp = text(c, "downloadedTimeStamp");
                bd.offlineDays = text(c, "offlineDays");
                // String.valueOf(null) yields "null", so a NULL column reaches setProductExtracted
                // as the text "null".
                bd.setProductExtracted(String.valueOf(text(c, "isProductExtracted")));
                // A NULL progress becomes -1, the same value as AppConstants.progressNull.
                bd.progress = number(c, "progress", -1);
                bd.totalSize = number(c, "totalSize", 0);
                bd.totalContent = number(c, "totalContent", 0);
                bd.tracker = number(c, "tracker", 0);
                bd.productOrder = number(c, "productOrder", 0);
                bd.readerThemeId = number(c, "readerThemeId", 0);
                bd.readerThemeVersion = number(c, "readerThemeVersion", 0);
                bd.readerThemeNewVersion = number(c, "readerThemeNewVersion", 0);
                bd.isAvlToTeachers = number(c, "isAvlToTeachers", 0);
                bd.theme = number(c, "theme", 0);
                bd.ageFrom = text(c, "ageFrom");
                bd.ageTo = text(c, "ageTo");
                bd.bookType = text(c, "bookType");
                bd.publisherTitle = text(c, "publisherTitle");
                bd.contentGroupName = text(c, "contentGroupName");
                bd.draLevelDisplayName = text(c, "draLevelDisplayName");
                bd.gradeFromName = text(c, "gradeFromName");
                bd.gradeToName = text(c, "gradeToName");
                bd.guidedReadingLevelTitle = text(c, "guidedReadingLevelTitle");
                bd.readingLevelColor = text(c, "readingLevelColor");
                bd.languageTitle = text(c, "languageTitle");
                bd.earlyInterventionLevelTitle = text(c, "earlyInterventionLevelTitle");
                bd.themeDisplayName = text(c, "themeDisplayName");
                bd.genreNames = text(c, "genreNames");
                bd.subject = text(c, "subject");
                bd.subject2 = text(c, "subject2");
                bd.assignmentModifiedDate = text(c, "assignmentModifiedDate");
                bd.SYSDate = text(c, "sysDate");
                bd.SUBStartDate = text(c, "subStartDate");
                bd.SUBExpiryDate = text(c, "subExpiryDate");
                bd.metaData = text(c, "metaData");
                // getColumnIndexOrThrow throws if the asset's table lacks the column.
                int lastModified = c.getColumnIndexOrThrow("lastModified");
                bd.lastModified = c.isNull(lastModified) ? null : new Date(c.getLong(lastModified));
                bd.mbProductID = text(c, "mbProductID");
                products.add(bd);
            }
        }
        return products;
    }

    private static String text(Cursor cursor, String column) {
        // A NULL column gives null.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static int number(Cursor cursor, String column, int whenNull) {
        int index = cursor.getColumnIndexOrThrow(column);
        // NULL gives the caller's default instead of the 0 that getInt would give.
        return cursor.isNull(index) ? whenNull : cursor.getInt(index);
    }

    private String readColumn(String column, String productId) {
        // The column name is joined in as text; callers pass only fixed names.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT " + column + " FROM Products WHERE userName = ? AND productId = ?",
                new String[]{userName(), productId})) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        }
    }

    private ArrayList<String> readIds(String query, String[] args) {
        ArrayList<String> ids = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(query, args)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        }
        return ids;
    }

    private ArrayList<UserExtraData> readUserExtraData(String where, String[] args) {
        ArrayList<UserExtraData> rows = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM UserExtraData WHERE " + where, args)) {
            while (c.moveToNext()) {
                UserExtraData row = new UserExtraData();
                row.userId = text(c, "userId");
                row.productId = text(c, "productId");
                row.isAssigned = text(c, "isAssigned");
                row.isFavorite = text(c, "isFavorite");
                row.isDownloaded = text(c, "isDownloaded");
                row.isSynced = text(c, "isSynced");
                row.favoriteModifiedTime = text(c, "favoriteModifiedTime");
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Keeps the product's filter values (name, range) from whichever reply the product came from.
     */
    private void saveFilters(BookData bd) {
        JsonArray filterList = new JsonArray();
        Gson gson = new Gson();
        // Filters from all five lists of the product are stored together; a null list is skipped.
        for (List<?> list : Arrays.<List<?>>asList(bd.filterArray, bd.filterLibraryArray, bd.filterArrayMyResources,
                bd.filterExploreArray, bd.filterLibraryOptimizationArray)) {
            if (list != null) {
                filterList.addAll(gson.toJsonTree(list).getAsJsonArray());
            }
        }
        // With no filters at all, the stored filter rows stay as they were instead of being
        // cleared.
        if (filterList.size() == 0) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        String[] key = new String[]{userName(), bd.bookID};
        // Old rows are deleted first, so a product whose filters changed keeps only the new set.
        db.delete("ProductFilters", "userName = ? AND productId = ?", key);
        for (JsonElement element : filterList) {
            JsonObject filter = element.getAsJsonObject();
            ContentValues values = new ContentValues();
            values.put("userName", key[0]);
            values.put("productId", key[1]);
            // A missing or JSON-null name or range is stored as NULL; such rows never match a
            // condition from getFilterQueryString.
            values.put("filterName", filter.has("name") && !filter.get("name").isJsonNull() ? filter.get("name").getAsString() : null);
            values.put("filterRange", filter.has("range") && !filter.get("range").isJsonNull() ? filter.get("range").getAsString() : null);
            db.insert("ProductFilters", null, values);
        }
    }

    private static String placeholders(int count) {
        StringBuilder marks = new StringBuilder();
        // For example, a count of 3 gives "?,?,?". A count of 0 would give "" and an empty IN (),
        // but both callers pass at least 1.
        for (int i = 0; i < count; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return marks.toString();
    }
}
