package com.telraria.magicbox.home.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The library load (HomePresenter.callProductCatalogueWebService) after login and again from sync. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePresenterTest {

    @Test
    public void theLoadFillsTheLibraryAndASecondLoadWithTheSamePresenterFinishes() {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        // Thumbnails of the grid, the resources of service 27 with their folder, the assessment player (29).
        for (String id : AppConstants.viewIds) {
            assertTrue(id, new File(AppConstants.productThumbnailLibraryPath + id + AppConstants.pngExtension).isFile());
        }
        List<String> inFolder = new ArrayList<>();
        for (BookData book : DBConstants.dbHelper.getMyResourcesNestedProducts("1009")) {
            inFolder.add(book.bookName);
        }
        assertEquals(List.of("Leaf Shapes", "Bird Song Walk"), inFolder);
        assertEquals("1", PersistenceManager.getAssessmentPlayerVersion());
        assertTrue(AppDriver.server().requests().contains("GET /api/Releases/current"));

        // A downloaded book whose assessments changed on the server has them fetched by the next load.
        ShadowStatFs.registerStats(AppConstants.basePackagePath, 100000, 50000, 50000);
        app.tap(LibraryGrid.card(app, "The Garden Path").findViewById(R.id.imageView_book_download));
        app.waitUntil(() -> DBConstants.dbHelper.getBookData("1001").isProductExtracted() && AppConstants.bookIDGridItemDisable.isEmpty(),
                AppDriver.TIMEOUT_MS, "the download");
        List<String> second = sync(app);
        assertTrue(second.toString(), second.contains("GET /services/assessment/delivery/getBookAssignmentQuestion.json")
                && second.contains("GET /api/Releases/current"));

        // Archived, the book is not fetched again, and the third load still ends with the player check.
        app.tap(LibraryGrid.card(app, "The Garden Path").findViewById(R.id.imageView_book_download));
        app.clickDialogButton(app.current().getString(R.string.text_yes));
        app.waitUntil(() -> !AppConstants.viewIds.contains("1001"), AppDriver.TIMEOUT_MS, "the archive");
        List<String> third = sync(app);
        assertFalse(third.toString(), third.contains("GET /services/assessment/delivery/getBookAssignmentQuestion.json"));
        assertTrue(third.toString(), third.contains("GET /services/secure/assessment/rendering/get-player-status.json")
                && third.contains("GET /api/Releases/current"));
    }

    /** Taps sync and waits for its load to end; returns the requests it made. */
    private static List<String> sync(AppDriver app) {
        int before = AppDriver.server().requests().size();
        app.click(R.id.home_sync_button);
        LibraryGrid.waitForLoad(app);
        assertNull("the sync button stops turning", HomeActivity.syncImageButton.getAnimation());
        return AppDriver.server().requests().subList(before, AppDriver.server().requests().size());
    }
}
