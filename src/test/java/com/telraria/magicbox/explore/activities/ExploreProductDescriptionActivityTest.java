/*
 * Drives the app through AppDriver against the test server. It downloads product 1013 from the
 * explore grid, opens its details and checks the texts and the analytics counts, then archives it.
 * It then opens the details of favourite 1001, first from the explore grid and then from the
 * favourites tab. Each step waits on app state or on server requests before asserting, because
 * downloads, service calls and screen changes finish asynchronously.
 */
package com.telraria.magicbox.explore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.explore.fragments.ExploreFragmentTest;
import com.telraria.magicbox.explore.fragments.MyFavoritesFragment;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.utils.LibraryRecyclerViewHolders;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

/**
 * A product's details open from explore and from favourites, with the reading
 * analytics of services 15 and 16, and the archive button archives it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class ExploreProductDescriptionActivityTest {

    /**
     * Casts the view AppDriver finds for the id to TextView and returns its text as a String.
     */
    private static String text(AppDriver app, int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    @Test
    public void detailsOpenFromExploreAndFavouritesAndTheArchiveButtonArchives() {
        // Code reading StatFs for the base path then sees 50000 of 100000 blocks free and
        // available.
        ShadowStatFs.registerStats(AppConstants.basePackagePath, 100000, 50000, 50000);
        AppDriver app = ExploreFragmentTest.explore();
        app.tap(ExploreFragmentTest.cell(app, "1013").bookDownloadImageView);
        // Extraction alone is not enough: the test also waits for 1013 to leave
        // bookIDGridItemDisable. The 60-second limit allows for both the download and the unzip.
        app.waitUntil(() -> ExploreFragmentTest.rivers().isProductExtracted() && !AppConstants.bookIDGridItemDisable.contains("1013"),
                60000, "Rivers and Rain on the device");
        // The path is kept now because archiving sets productLocalPath to null, and the test still
        // has to check that the folder is gone.
        File book = new File(ExploreFragmentTest.rivers().productLocalPath);

        app.tap(ExploreFragmentTest.cell(app, "1013").bookInfoImageView);
        app.waitFor(ExploreProductDescriptionActivity.class);
        // Waits until the server has logged the user's annotation request, so the counts checked
        // below come from its reply.
        app.waitUntil(() -> AppDriver.server().requests().contains("GET /services/analytic/v1.0/annotation/user/sam.student.json"),
                AppDriver.TIMEOUT_MS, "the reading analytics");
        app.idle(300);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Rivers and Rain", "By Mei Chen",
                "Where rain goes after it falls: streams, rivers and the sea.", "Mark as favorite", "Archive")));
        // No bookmarks, highlights or notes yet (service 16).
        assertEquals(List.of("0", "0", "0"), List.of(text(app, R.id.textView_bookMark), text(app, R.id.textView_highLights),
                text(app, R.id.textView_notes)));

        app.click(R.id.button_archive);
        app.clickDialogButton(app.current().getString(R.string.text_yes));
        // The archive is confirmed through the yes button of the dialog, then the test waits for
        // the local path to be cleared.
        app.waitUntil(() -> ExploreFragmentTest.rivers().productLocalPath == null, AppDriver.TIMEOUT_MS, "the archive");
        assertFalse(book.exists());
        // Once archived, the details screen offers Download in place of Archive.
        assertTrue(app.texts().toString(), app.texts().contains("Download") && !app.texts().contains("Archive"));
        app.current().onBackPressed();
        app.waitFor(HomeActivity.class);

        // A favourite's details say so.
        app.tap(ExploreFragmentTest.cell(app, "1001").bookInfoImageView);
        app.waitFor(ExploreProductDescriptionActivity.class);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("The Garden Path", "Favorite")));
        app.current().onBackPressed();
        app.waitFor(HomeActivity.class);

        // From the favourites tab.
        app.click(R.id.nav_favorites);
        // favoriteViewIds and recyclerView are static fields of the fragment, read directly once
        // the list holds its one favourite.
        app.waitUntil(() -> MyFavoritesFragment.favoriteViewIds.size() == 1, AppDriver.TIMEOUT_MS, "the favourites");
        RecyclerView favourites = MyFavoritesFragment.recyclerView;
        // Idling lets the RecyclerView lay out its rows; findViewHolderForAdapterPosition returns
        // null for a position that has not been laid out.
        app.idle(300);
        app.tap(((LibraryRecyclerViewHolders) favourites.findViewHolderForAdapterPosition(0)).bookInfoImageView);
        app.waitFor(ExploreProductDescriptionActivity.class);
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("The Garden Path", "By Ivy Marsh", "Favorite")));
    }
}
