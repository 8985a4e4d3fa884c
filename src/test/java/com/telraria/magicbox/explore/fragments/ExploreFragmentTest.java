package com.telraria.magicbox.explore.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.telraria.magicbox.library.fragments.LibraryFragmentTest.chooseCategory;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.filters.activities.FilterListActivity;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Explore tab pages through the server's catalogue search with search text,
 * filters and sort; a product downloads, opens and archives from its cell; a refused or failed
 * search does not stop the next one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class ExploreFragmentTest {

    /** sam.student's Explore tab, its first page shown. */
    public static AppDriver explore() {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        app.click(R.id.nav_explore);
        app.waitUntil(() -> ExploreFragment.recyclerView.getAdapter() != null && ExploreFragment.recyclerView.getAdapter().getItemCount() > 0,
                AppDriver.TIMEOUT_MS, "the explore grid");
        return app;
    }

    /** The titles of the explore grid's rows, in order. */
    public static List<String> titles() {
        List<String> out = new ArrayList<>();
        for (String id : AppConstants.exploreViewIds) {
            out.add(AppConstants.exploreSearchDataDictionary.get(id).bookName);
        }
        return out;
    }

    /** Rivers and Rain (1013, an ePub not assigned to sam: only in explore), as the explore list holds it now. */
    public static BookData rivers() {
        return AppConstants.exploreSearchDataDictionary.get("1013");
    }

    /** The explore grid's cell of this product, scrolled into view. */
    public static LibraryRecyclerViewHolders cell(AppDriver app, String id) {
        int at = AppConstants.exploreViewIds.indexOf(id);
        ExploreFragment.recyclerView.scrollToPosition(at);
        app.idle(300);
        return (LibraryRecyclerViewHolders) ExploreFragment.recyclerView.findViewHolderForAdapterPosition(at);
    }

    /** Types the text into the home screen's search view and submits it (an empty text clears the search). */
    static void search(AppDriver app, String text) {
        HomeActivity.searchView.setQuery(text, true);
        app.idle(200);
    }

    @Test
    public void searchTextSortAndPagingComeFromTheServer() {
        AppDriver app = explore();
        RecyclerView grid = ExploreFragment.recyclerView;
        List<String> byTitle = titles();
        assertEquals(15, byTitle.size());
        assertTrue(byTitle.toString(), byTitle.contains("Rivers and Rain") && !byTitle.contains("Unit 1: Plants"));

        // "Order" asks the server again for the product order, which is the catalogue's own order.
        app.tap(ExploreFragment.mThemeButton);
        app.waitUntil(() -> titles().size() == 15 && !titles().equals(byTitle), AppDriver.TIMEOUT_MS, "the list in catalogue order");
        assertTrue(ExploreFragment.fragment.toJSon(), ExploreFragment.fragment.toJSon().contains("\"orderBy\":\"theme\""));
        assertEquals("The Garden Path", titles().get(0));
        app.tap(ExploreFragment.mTitleButton);
        app.waitUntil(() -> titles().equals(byTitle), AppDriver.TIMEOUT_MS, "the list by title again");

        // Pages of 4: scrolling to the end of the grid asks for the next page.
        ExploreFragment.fragment.limit = 4;
        app.tap(ExploreFragment.mTitleButton);
        app.waitUntil(() -> titles().size() == 4, AppDriver.TIMEOUT_MS, "the first page");
        for (int loaded : new int[]{8, 12, 15}) {
            grid.scrollBy(0, 100000);
            app.waitUntil(() -> titles().size() == loaded, AppDriver.TIMEOUT_MS, loaded + " products");
        }
        assertEquals(byTitle, titles());

        // The search text goes to the server, which looks in titles, authors and descriptions.
        search(app, "rain");
        app.waitUntil(() -> titles().size() == 2, AppDriver.TIMEOUT_MS, "the search for rain");
        assertEquals(List.of("Rivers and Rain", "The Water Cycle"), titles());
    }

    @Test
    public void aFilterChosenOnTheFilterScreenNarrowsTheSearch() {
        AppDriver app = explore();
        app.tap(ExploreFragment.mFilterButton);
        app.waitFor(FilterListActivity.class);
        chooseCategory(app, "Subject");
        app.click("Reading");
        app.click(R.id.buttonApplyFilter);
        app.waitFor(HomeActivity.class);
        app.waitUntil(() -> titles().size() == 4, AppDriver.TIMEOUT_MS, "the Reading products");
        assertEquals(List.of("Morning Song", "Phonics Studio", "Teacher Guide: The Garden Path",
                "The Garden Path (protected edition)"), titles());
        // The search carried the filter, and the server keeps it as the user's filter.
        assertEquals("[{\"categoryid\":\"subject\",\"range\":[\"12\"]}]", AppDriver.server().savedFilters("sam.student"));

        // Clear all searches the whole catalogue again, and the server keeps no filter.
        app.tap(ExploreFragment.mFilterButton);
        app.waitFor(FilterListActivity.class);
        app.click(R.id.buttonClearAll);
        app.waitFor(HomeActivity.class);
        app.waitUntil(() -> titles().size() == 15, AppDriver.TIMEOUT_MS, "the whole catalogue");
        assertEquals("[]", AppDriver.server().savedFilters("sam.student"));
    }

    @Test
    public void aProductDownloadsOpensAndArchivesFromItsCell() {
        ShadowStatFs.registerStats(AppConstants.basePackagePath, 100000, 50000, 50000);
        AppDriver app = explore();
        app.tap(cell(app, "1013").bookDownloadImageView);
        app.waitUntil(() -> rivers().productLocalPath != null && rivers().isProductExtracted()
                && !AppConstants.bookIDGridItemDisable.contains("1013"), 60000, "Rivers and Rain on the device");
        File book = new File(rivers().productLocalPath);
        assertTrue(book + " holds the book", new File(book, "OPS").isDirectory());

        app.tap(cell(app, "1013").rootLayout);
        app.waitFor(ReaderLaunchActivity.class);
        assertTrue(app.texts().toString(), app.texts().contains("Rivers and Rain"));
        app.current().onBackPressed();
        app.waitFor(HomeActivity.class);

        // The cell's button of a product on the device archives it, after a question.
        app.tap(cell(app, "1013").bookDownloadImageView);
        app.clickDialogButton(app.current().getString(R.string.text_yes));
        app.waitUntil(() -> rivers().productLocalPath == null, AppDriver.TIMEOUT_MS, "the archive");
        assertFalse(book.exists());
        assertEquals(-1, rivers().progress);
    }

    @Test
    public void aRefusedOrFailedSearchLeavesTheNextOneRunning() {
        AppDriver app = explore();
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences config = context.getSharedPreferences(context.getString(R.string.sp_login_tenant_config), Context.MODE_PRIVATE);
        for (String[] broken : new String[][]{{"apiAccessToken", "not-the-school-token"}, {"apiHostName", "127.0.0.1:9"}}) {
            String kept = config.getString(broken[0], "");
            config.edit().putString(broken[0], broken[1]).commit();
            search(app, "rain");
            app.idle(2000);
            assertEquals(broken[0], List.of(), titles());
            config.edit().putString(broken[0], kept).commit();
            search(app, "rain");
            app.waitUntil(() -> titles().contains("Rivers and Rain"), AppDriver.TIMEOUT_MS, "the search after " + broken[0]);
            search(app, "");
            app.waitUntil(() -> titles().size() == 15, AppDriver.TIMEOUT_MS, "the whole catalogue");
        }
    }
}
