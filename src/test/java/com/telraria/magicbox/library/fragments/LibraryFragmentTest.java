/*
 * Five scenarios each log in afresh and drive the library grid through AppDriver, reading the card
 * titles in grid order. The sort buttons, search and resource toggle must reorder or narrow the
 * titles. A filter must narrow the grid, be saved on the test server and return at the next login.
 * An archive must delete the download and send a seat release, which is held in a pending list
 * while offline and sent after logout. A book past its offline days must be archived when tapped,
 * and a padded list of assigned ids must give one success report.
 */
package com.telraria.magicbox.library.fragments;

import static com.telraria.magicbox.library.LibraryGrid.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.authentication.services.ProductCatalogueLibraryNewService;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.filters.activities.FilterListActivity;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The library grid: sort, search, the class/teacher toggle, filters, the archive and a catalogue load in chunks (sam.student of the demo school). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryFragmentTest {

    /**
     * The eleven class titles in title order. Checks that cannot rely on grid order sort the
     * grid's titles and compare them with this list.
     */
    private static final List<String> BY_TITLE = List.of("Fractions Lab", "Growing Things", "Map Explorer", "Morning Song",
            "Phonics Studio", "Seed to Sprout", "Solar System Poster", "The Garden Path", "The Garden Path (protected edition)",
            "The Water Cycle", "Weather Today");

    /**
     * Runs before each test, because the static field keeps its value from one test to the next
     * while each test logs in again.
     */
    @Before
    public void clickClockOfThePreviousTest() {
        // The grid's one-second tap guard is static: the previous test's clock ran further.
        LibraryFragment.mLastClickTime = 0;
    }

    @Test
    public void sortSearchAndTheResourceToggleChangeTheGrid() {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");

        // Each sort tap is followed by an idle of over a second so that the next tap gets past the
        // tap guard.
        app.click(R.id.lib_bar_sort_author).idle(1100);
        List<String> byAuthor = titles(app);
        assertEquals(byAuthor.toString(), "Weather Today", byAuthor.get(0)); // Greenfield Library
        assertEquals(byAuthor.toString(), "Growing Things", byAuthor.get(byAuthor.size() - 1)); // Tara Mills
        app.click(R.id.lib_bar_sort_title).idle(1100);
        assertEquals(BY_TITLE, titles(app));
        // The product search gives no product order, so products of equal order go by title.
        app.click(R.id.lib_bar_sort_theme).idle(1100);
        assertEquals(BY_TITLE, titles(app));

        // Opening a book's details makes it the most recent.
        app.tap(LibraryGrid.card(app, "Solar System Poster").findViewById(R.id.imageView_book_information));
        app.waitFor(ProductDescriptionActivity.class).onBackPressed();
        app.waitFor(HomeActivity.class);
        // The time sort puts the most recently opened book first.
        app.idle(1100).click(R.id.lib_bar_sort_time).idle(1100);
        assertEquals("Solar System Poster", titles(app).get(0));

        HomeActivity.HomeSearchView search = (HomeActivity.HomeSearchView) app.view(R.id.home_search_view);
        search.setIconified(false);
        // Submitting the query narrows the grid, and "garden" matches the titles whatever their
        // case.
        search.setQuery("garden", true);
        app.idle(200);
        assertEquals(List.of("The Garden Path", "The Garden Path (protected edition)"), sorted(titles(app)));
        // The query matches authors as well, since "Seed to Sprout" has no word of the query in
        // its title.
        search.setQuery("ivy marsh", true);
        app.idle(200);
        assertEquals(List.of("Seed to Sprout", "The Garden Path", "The Garden Path (protected edition)"), sorted(titles(app)));
        // Clearing the query without submitting it still brings back every title; only the set of
        // titles is compared, because the order may change.
        search.setQuery("", false);
        app.idle(200);
        assertEquals(BY_TITLE, sorted(titles(app)));

        // Teacher resources are the resources the school gave the user (service 27).
        app.click(R.id.button_teacher).idle(200);
        assertEquals(List.of("Unit 1: Plants"), titles(app));
        app.click(R.id.button_class).idle(200);
        assertEquals(BY_TITLE, sorted(titles(app)));
    }

    @Test
    public void aFilterNarrowsTheGridIsSavedOnTheServerAndComesBackAtTheNextLogin() {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        app.click(R.id.lib_bar_filter_btn);
        app.waitFor(FilterListActivity.class);
        assertTrue(app.texts().containsAll(List.of("Display", "Subject", "Grade")));
        chooseCategory(app, "Subject");
        app.click("Math").click(R.id.buttonApplyFilter);
        app.waitFor(HomeActivity.class);
        app.idle(500);
        assertEquals(List.of("Fractions Lab"), titles(app));
        assertEquals("[{\"categoryid\":\"subject\",\"range\":[\"13\"]}]", AppDriver.server().savedFilters("sam.student"));

        // Waits past the tap guard before logging out; the second login then goes through the
        // login screen's own fields.
        app.idle(1100).clickMenu(R.id.menu_logout);
        app.waitFor(LoginActivity.class);
        app.type(R.id.activity_login_editText_UserName, "sam.student").type(R.id.activity_login_editText_Password, "Acorn!2024");
        app.click(R.id.activity_login_button_login).waitFor(HomeActivity.class);
        LibraryGrid.waitForLoad(app);
        // No filter is chosen this time, so the single title must come from the filter saved on
        // the server.
        assertEquals(List.of("Fractions Lab"), titles(app));

        // Clear all shows every book again and saves no filter.
        app.click(R.id.lib_bar_filter_btn);
        app.waitFor(FilterListActivity.class);
        app.click(R.id.buttonClearAll);
        app.waitFor(HomeActivity.class);
        app.idle(500);
        assertEquals(BY_TITLE, sorted(titles(app)));
        assertEquals("[]", AppDriver.server().savedFilters("sam.student"));
    }

    @Test
    public void anArchiveRemovesTheDownloadAndReleasesTheSeatAtOnceOrLater() {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        ShadowStatFs.registerStats(AppConstants.basePackagePath, 100000, 50000, 50000);
        // The archive helper taps the same download icon, so the book must be downloaded before it
        // can be archived.
        download(app, "Morning Song", "1004");
        // The school's product search gives no offline days; a DRM catalogue would give these.
        AppConstants.bookDataDictionary.get("1004").offlineDays = "7";
        String book = DBConstants.dbHelper.getBookData("1004").productLocalPath;
        // Seat releases are counted from this index, so requests made earlier are not counted.
        int before = AppDriver.server().requests().size();

        archive(app, "Morning Song");
        app.waitUntil(() -> !new File(book).exists() && !DBConstants.dbHelper.getBookData("1004").isProductExtracted(),
                AppDriver.TIMEOUT_MS, "the book's files and download state to go");
        assertFalse(titles(app).contains("Morning Song"));
        app.waitUntil(() -> releases(before) == 1, AppDriver.TIMEOUT_MS, "the seat release");
        assertTrue("refused, it is not kept", PersistenceManager.getConcurrencyProductDetailsToArchive().isEmpty());

        // Offline the release waits; after the logout the timed task sends it.
        app.click(R.id.button_class).idle(1100);
        download(app, "Morning Song", "1004");
        AppConstants.bookDataDictionary.get("1004").offlineDays = "7";
        network(false);
        archive(app, "Morning Song");
        // The release is kept in the pending list, one entry for the book's id.
        app.waitUntil(() -> PersistenceManager.getConcurrencyProductDetailsToArchive().size() == 1, AppDriver.TIMEOUT_MS, "the kept release");
        assertEquals("1004", PersistenceManager.getConcurrencyProductDetailsToArchive().get(0).bookID);
        network(true);
        app.clickMenu(R.id.menu_logout);
        // Expects two releases since the index, the first archive's and the one sent after logout,
        // and that sending the second one empties the pending list.
        app.waitUntil(() -> releases(before) == 2 && PersistenceManager.getConcurrencyProductDetailsToArchive().isEmpty(),
                AppDriver.TIMEOUT_MS, "the release sent again");
    }

    @Test
    public void aBookPastItsOfflineDaysIsArchivedInsteadOfOpened() {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        ShadowStatFs.registerStats(AppConstants.basePackagePath, 100000, 50000, 50000);
        download(app, "Morning Song", "1004");
        // Downloaded eight days ago with the seven offline days a DRM catalogue gives (the search gives none).
        BookData stored = DBConstants.dbHelper.getBookData("1004");
        stored.offlineDays = "7";
        // Eight days of milliseconds back from now is one day past the seven offline days.
        stored.downloadedTimeStamp = String.valueOf(System.currentTimeMillis() - 8 * AppConstants.millisecondsInADay);
        // The changed row is saved to the database so that the tap sees the old timestamp.
        DBConstants.dbHelper.updateProduct(stored, false);
        String book = stored.productLocalPath;

        app.tap(LibraryGrid.card(app, "Morning Song").findViewById(R.id.relativeLayout_grid_item));
        app.waitForText(app.current().getString(R.string.offline_use_limit_reached));
        app.waitUntil(() -> !new File(book).exists(), AppDriver.TIMEOUT_MS, "the book's files to go");
        assertTrue(app.current() instanceof HomeActivity);
    }

    @Test
    public void assignedIdsOfTwoChunksAreReportedOnceWhenBothRepliesAreIn() {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        // Copies the stored assigned ids so that they can be padded without changing the list that
        // was read.
        List<String> ids = new ArrayList<>(PersistenceManager.getAssignedBookIds());
        int products = ids.size();
        // Prepends ids in the 9000s until the list holds 51. With 11 ids, for example, "9011"
        // through "9050" go first, which is 40 padding ids with the real ids at the end.
        while (ids.size() <= 50) {
            ids.add(0, String.valueOf(9000 + ids.size())); // ids the school does not have
        }
        PersistenceManager.setAssignedBookIds(ids);
        List<Integer> told = new ArrayList<>();
        // Calls service 45 directly. Each success adds the size of
        // ProductCatalogueLibraryNewService's combined product details to told, and each error
        // adds -1.
        WebManager.getService(45, new WebServiceListener() {
            public void onServiceBegin(int code) { }
            public void onServiceSuccess(MasterResponse response, int code) {
                told.add(ProductCatalogueLibraryNewService.totalResponses.productDetail.size());
            }
            public void onServiceError(String message, int code, int type) { told.add(-1); }
            public void onValidationError(ValidationError[] errors, int code) { told.add(-1); }
        }).getData();
        app.waitUntil(() -> !told.isEmpty(), AppDriver.TIMEOUT_MS, "the catalogue");
        // After the first report, waits another second so that a late second report would also
        // land in the list and fail the check.
        app.idle(1000);
        // Expects exactly one report, holding only the real products, since the padding ids add
        // nothing.
        assertEquals(List.of(products), told);
    }

    /**
     * Waits for three signs that the download has ended: the stored row and the in-memory entry
     * are both extracted, and no grid item is still disabled. It then idles past the tap guard.
     */
    private static void download(AppDriver app, String title, String id) {
        app.tap(LibraryGrid.card(app, title).findViewById(R.id.imageView_book_download));
        app.waitUntil(() -> DBConstants.dbHelper.getBookData(id).isProductExtracted() && AppConstants.bookIDGridItemDisable.isEmpty()
                && AppConstants.bookDataDictionary.get(id).isProductExtracted(), AppDriver.TIMEOUT_MS, "the download of " + title);
        app.idle(1100);
    }

    private static void archive(AppDriver app, String title) {
        // On a downloaded book the same icon asks whether to archive, and Yes confirms; the helper
        // does not wait for the result.
        app.tap(LibraryGrid.card(app, title).findViewById(R.id.imageView_book_download));
        app.clickDialogButton(app.current().getString(R.string.text_yes));
    }

    /** Seat releases the server got since the request with this index. */
    private static long releases(int since) {
        // Counts the requests to the release path made after index since, which must not be larger
        // than the number of requests so far.
        List<String> requests = AppDriver.server().requests();
        return requests.subList(since, requests.size()).stream()
                .filter(r -> r.startsWith("POST /api/concurrencymoblie/release-concurrency.json")).count();
    }

    private static void network(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // When on, a connected wifi network becomes the active one; when off, there is no active
        // network at all.
        shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Taps a category of the filter screen's list. */
    public static void chooseCategory(AppDriver app, String title) {
        // Searches only the rows laid out as children of the list, so a category scrolled out of
        // view is not found.
        ListView list = app.current().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(title)) {
                // Clicks the row, passing its position as both the position and the id, then idles
                // so that the next screen can show.
                list.performItemClick(list.getChildAt(i), i, i);
                app.idle(200);
                return;
            }
        }
        throw new AssertionError("no filter category " + title);
    }

    private static List<String> sorted(List<String> titles) {
        // Sorts the given list in place in String order, which is case-sensitive, and returns that
        // same list.
        titles.sort(String::compareTo);
        return titles;
    }
}
