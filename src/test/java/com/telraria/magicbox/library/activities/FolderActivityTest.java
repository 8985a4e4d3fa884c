/*
 * Logs in, switches the library to the teacher resources and opens the "Unit 1: Plants" folder,
 * then checks the folder's title, the order of its two products and the expiry label on each card.
 * It then downloads "Bird Song Walk" from its card's download icon and waits until the in-memory
 * book entry reports the product extracted. Opening the product must lead to the video screen with
 * a path to an audio file that exists inside the product's own folder.
 */
package com.telraria.magicbox.library.activities;

import static com.telraria.magicbox.library.LibraryGrid.card;
import static com.telraria.magicbox.library.LibraryGrid.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

/** A folder of the user's resources (service 27): its contents, their expiry and their download. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderActivityTest {

    /**
     * The folder's products are looked up in the view that has the library grid's id.
     */
    private static final int GRID = R.id.recycler_view_library;

    @Test
    public void aFolderShowsItsProductsWhichDownloadAndOpen() {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        ShadowStatFs.registerStats(AppConstants.basePackagePath, 100000, 50000, 50000);
        app.click(R.id.button_teacher).idle(200);
        app.tap(card(app, "Unit 1: Plants").findViewById(R.id.relativeLayout_grid_item));
        app.waitFor(FolderActivity.class);
        assertEquals("Unit 1: Plants", ((TextView) app.view(R.id.textViewTitle)).getText().toString());
        assertEquals(List.of("Leaf Shapes", "Bird Song Walk"), titles(app, GRID));
        // The server's dates: Leaf Shapes expired two days ago, Bird Song Walk expires in 30 days.
        assertEquals("License expired", expiry(app, "Leaf Shapes"));
        assertEquals("Expires in 30 Day(s)", expiry(app, "Bird Song Walk"));

        // Waits over a second before each tap, since the grid ignores a tap that comes within a
        // second of the previous one.
        app.idle(1100).tap(card(app, GRID, "Bird Song Walk").findViewById(R.id.imageView_book_download));
        app.waitUntil(() -> AppConstants.bookDataDictionary.get("1016").isProductExtracted(), AppDriver.TIMEOUT_MS, "the download");
        app.idle(1100).tap(card(app, GRID, "Bird Song Walk").findViewById(R.id.relativeLayout_grid_item));
        String path = app.waitFor(ProductVideoActivity.class).getIntent().getStringExtra("video_path");
        assertTrue(path, path.endsWith("/1016/1016.mp3") && new File(path).isFile());
    }

    /**
     * Returns "" when the expiry label is hidden, so a card with no expiry compares as empty
     * rather than by whatever text the label still holds.
     */
    private static String expiry(AppDriver app, String title) {
        View label = card(app, GRID, title).findViewById(R.id.textView_grid_item_expiryDate);
        return label.isShown() ? ((TextView) label).getText().toString() : "";
    }
}
