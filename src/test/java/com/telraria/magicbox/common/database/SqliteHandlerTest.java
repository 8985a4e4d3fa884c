/*
 * Tests SqliteHandler, the shared handler over the library database, on what the app reads back. A
 * product refresh must keep the download state. The displayed ids must follow the chosen resource,
 * the main-data switch and the saved filters. Favourites must stay queued until marked synced, and
 * lookups must return defaults for missing values. Each test starts as the student user ana, with
 * the product, filter, extra-data and course tables emptied and the static display state in
 * AppConstants reset. After each test the filters are cleared and the filter query rebuilt, so the
 * next test starts unfiltered.
 */
package com.telraria.magicbox.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.LoginDetailsManager;
import com.telraria.magicbox.authentication.model.ProductCatalogueResponse;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The library database launchpad.sqlite, copied from the assets: what the library grid, the
 * favourites sync and the expiry check read back.
 */
@RunWith(RobolectricTestRunner.class)
public class SqliteHandlerTest {

    /**
     * The shared handler; tests empty its tables instead of creating a new database.
     */
    private SqliteHandler db;

    @Before
    public void logIn() {
        // PersistenceManager reads the login through its own context.
        Context context = PersistenceManager.context;
        // ana is stored as the logged-in user name in the auto-login preferences.
        context.getSharedPreferences(context.getString(R.string.sp_auto_login), Context.MODE_PRIVATE)
                .edit().putString("userName", "ana").commit();
        // getInstance returns a shared handler, so rows from earlier tests remain unless they are
        // deleted below.
        db = SqliteHandler.getInstance(MagicBoxApp.appContext);
        SQLiteDatabase sql = db.getWritableDatabase();
        // Deleting with a null where clause empties each table completely.
        for (String table : new String[]{"Products", "ProductFilters", "UserExtraData", "Courses"}) {
            sql.delete(table, null, null);
        }
        // These statics are shared across tests, so each is set to a known value: the student
        // view, resource 0, and both main-data switches off.
        LoginDetailsManager.isStudent = true;
        AppConstants.RESOURCE = 0;
        AppConstants.displayMainDataMap.put(0, false);
        AppConstants.displayMainDataMap.put(1, false);
    }

    @After
    public void clearFilters() {
        // Clears the student flag, the saved filter choice and the filter file, then rebuilds the
        // filter query from that empty state.
        LoginDetailsManager.isStudent = false;
        PersistenceManager.clearUserProductFilterData();
        AppUtil.deleteFile(AppConstants.PRODUCT_FILTER_DATA_PATH);
        db.getFilterQueryString();
    }

    /**
     * Builds a top-level product, since parent is empty. isAvlToTeachers is the value the display
     * query matches against AppConstants.RESOURCE, as the grid test shows.
     */
    private static BookData product(String id, int isAvlToTeachers) {
        BookData bd = new BookData();
        bd.bookID = id;
        bd.bookName = "Book " + id;
        bd.contentVersion = "1";
        bd.isAvlToTeachers = isAvlToTeachers;
        bd.parent = "";
        return bd;
    }

    @Test
    public void aServerRefreshKeepsTheDownloadOnTheDevice() {
        BookData downloaded = product("7", 0);
        downloaded.progress = 100;
        downloaded.productLocalPath = "/content/en/7";
        downloaded.setProductExtracted("true");
        // This first insert is the product after its download finished: progress 100, a local
        // path, and the extracted flag set.
        db.insertProduct(downloaded);

        BookData fromServer = product("7", 0);
        fromServer.bookName = "New title";
        fromServer.contentVersion = "2";
        // A second insert with the same id, carrying a new name and version but no download
        // fields.
        db.insertProduct(fromServer);

        BookData stored = db.getBookData("7");
        assertEquals("New title", stored.bookName);
        assertEquals("2", stored.contentVersion);
        // The stored row took the new name and version but kept the progress, path and extracted
        // flag.
        assertEquals(100, stored.progress);
        assertEquals("/content/en/7", stored.productLocalPath);
        assertTrue(stored.isProductExtracted());
        assertNull(db.getBookData("8"));

        downloaded.progress = -1;
        downloaded.productLocalPath = null;
        // updateProduct does write the cleared path, so the local path reads back as null.
        db.updateProduct(downloaded, false);
        assertNull(db.getBookData("7").productLocalPath);
    }

    @Test
    public void theGridShowsTheChosenResourcesDisplayAndFilters() throws Exception {
        BookData gradeThree = product("1", 0);
        gradeThree.setProductExtracted("true");
        gradeThree.filterArray = grade("3-5");
        db.insertProduct(gradeThree);
        BookData gradeK = product("2", 0);
        gradeK.filterArray = grade("K-2");
        db.insertProduct(gradeK);
        db.insertProduct(product("3", 2));
        BookData nested = product("4", 0);
        nested.parent = "3";
        db.insertProduct(nested);

        // Resource 0 shows products 1 and 2. Product 3 belongs to resource 2 and product 4 has a
        // parent, so neither is listed. The order is not fixed, hence the sort.
        assertEquals(Arrays.asList("1", "2"), sorted(db.getDisplayProductIds()));
        AppConstants.RESOURCE = 2;
        assertEquals(Arrays.asList("3"), db.getDisplayProductIds());
        AppConstants.RESOURCE = 0;
        // The nested product is found through its parent's id.
        assertEquals(Arrays.asList("4"), idsOf(db.getMyResourcesNestedProducts("3")));

        AppConstants.displayMainDataMap.put(0, true);
        // With main data switched on for resource 0, only the extracted product 1 remains.
        assertEquals(Arrays.asList("1"), db.getDisplayProductIds());
        AppConstants.displayMainDataMap.put(0, false);

        // The filter file defines the Grade category with id 11 for K-2 and id 12 for 3-5, and the
        // saved choice picks 11.
        AppUtil.createAndSaveFile(AppConstants.PRODUCT_FILTER_DATA_PATH, "{\"userAccSrvRes\":{\"code\":200,\"contentFilter\":"
                + "[{\"title\":\"Grade\",\"id\":\"g\",\"filterList\":[{\"id\":11,\"range\":\"K-2\",\"name\":\"K to 2\"},"
                + "{\"id\":12,\"range\":\"3-5\",\"name\":\"3 to 5\"}]}]}}");
        PersistenceManager.persistUserProductFilterData("{\"data\":[{\"categoryid\":\"g\",\"range\":[\"11\"]}]}");
        // The new choice is applied only when getFilterQueryString runs, so it is called before
        // the ids are read again.
        db.getFilterQueryString();
        // Id 11 means K-2, so only product 2, with grade K-2, matches.
        assertEquals(Arrays.asList("2"), db.getDisplayProductIds());
        assertEquals("[{\"categoryid\":\"g\",\"range\":[\"11\"]}]", AppConstants.appliedFilterObject.toString());

        // Clearing the choice and rebuilding leaves an empty applied filter, and both products
        // show again.
        PersistenceManager.clearUserProductFilterData();
        db.getFilterQueryString();
        assertEquals(Arrays.asList("1", "2"), sorted(db.getDisplayProductIds()));
        assertEquals(0, AppConstants.appliedFilterObject.length());
    }

    @Test
    public void favouritesStayQueuedUntilTheServerHasThem() {
        BookData bd = product("5", 0);
        bd.isFavorite = "true";
        bd.favoriteModifiedTime = "t1";
        // The favourite is queued for sync, and the product's extra data is saved with the
        // downloaded flag true.
        db.insertFavorites(bd, "ana");
        db.insertProductUserExtraData(bd, "ana", "true");
        assertEquals(1, db.getFavoritesToSync("ana").size());
        assertEquals(Arrays.asList("5"), db.getDownloadedProductIDFromUserExtraData("ana"));

        // The row sent to the server holds the t1 state.
        UserExtraData sent = db.getFavoritesToSync("ana").get(0);
        bd.isFavorite = "false";
        bd.favoriteModifiedTime = "t2";
        // A second change, to false at t2, arrives before the first one is marked synced.
        db.insertFavorites(bd, "ana");
        db.setSyncedUserExtraData(sent, "ana");
        // Marking the sent row synced and deleting the synced rows must not drop the newer t2
        // change, so false stays queued.
        db.deleteFavoritesAfterSync("ana");
        assertEquals("false", db.getFavoritesToSync("ana").get(0).isFavorite);

        // Once that row is marked synced too, the queue is empty and the extra data keeps
        // isFavorite false.
        db.setSyncedUserExtraData(db.getFavoritesToSync("ana").get(0), "ana");
        db.deleteFavoritesAfterSync("ana");
        assertEquals(0, db.getFavoritesToSync("ana").size());
        assertEquals("false", ((UserExtraData) db.getProductUserExtraData(bd, "ana").get(0)).isFavorite);
    }

    @Test
    public void expiryOfflineLimitAndCourseLookUpsHaveTheirDefaults() {
        BookData assigned = product("1", 0);
        assigned.isAssigned = "true";
        // Product 1 is assigned, so it is left out of the non-assigned map.
        db.insertProduct(assigned);
        BookData onDevice = product("2", 0);
        onDevice.SUBExpiryDate = "01/31/2020 00:00:00";
        onDevice.productLocalPath = "/content/en/2";
        onDevice.offlineDays = "7";
        onDevice.downloadedTimeStamp = "1000";
        db.insertProduct(onDevice);
        db.insertProduct(product("3", 0));

        Map<String, String> expected = new HashMap<>();
        // Each value is the expiry date and the local path joined by a comma. Product 3 has
        // neither, which gives an empty date and the text null.
        expected.put("2", "01/31/2020 00:00:00,/content/en/2");
        expected.put("3", ",null");
        assertEquals(expected, db.getAllNonAssignedProductsFromDB());
        // A day after the expiry date counts as expired.
        assertTrue(AppUtil.isProductExpired("02/01/2020 00:00:00", "01/31/2020 00:00:00"));

        assertEquals("7", db.getConcurrencyData("2").get("offlineDays"));
        assertEquals("1000", db.getConcurrencyData("2").get("downloadedTimestamp"));
        // With nothing stored, offline days default to 0 and the timestamp to an empty string, and
        // the AES key also reads back empty.
        assertEquals("0", db.getConcurrencyData("3").get("offlineDays"));
        assertEquals("", db.getConcurrencyData("3").get("downloadedTimestamp"));
        assertEquals("", db.getAESKey("3"));

        // A course that has not been inserted returns null.
        assertNull(db.getCourseData("c1"));
        db.insertCourse("c1", "{\"a\":1}");
        // The second insert for c1 is the one read back.
        db.insertCourse("c1", "{\"a\":2}");
        assertEquals("{\"a\":2}", db.getCourseData("c1"));
    }

    /**
     * FilterList is an inner class, so it is built on a ProductCatalogueResponse instance; the one
     * Grade filter is wrapped in the ArrayList that filterArray takes.
     */
    private static java.util.ArrayList<ProductCatalogueResponse.FilterList> grade(String range) {
        ProductCatalogueResponse.FilterList filter = new ProductCatalogueResponse().new FilterList();
        filter.name = "Grade";
        filter.range = range;
        return new java.util.ArrayList<>(Arrays.asList(filter));
    }

    private static java.util.List<String> sorted(java.util.List<String> ids) {
        // Sorts in place and returns the same list, so id comparisons do not depend on query
        // order.
        java.util.Collections.sort(ids);
        return ids;
    }

    private static java.util.List<String> idsOf(java.util.List<BookData> products) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (BookData bd : products) {
            ids.add(bd.bookID);
        }
        return ids;
    }
}
