package com.telraria.magicbox.explore.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telraria.magicbox.R;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The heart adds a product to the user's favourites on the server and removes it
 * again; the favourites tab lists them; explore and favourites keep their own lists.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class MyFavoritesFragmentTest {

    @Test
    public void theHeartSavesAFavouriteTheTabListsItAndASecondTapRemovesIt() {
        AppDriver app = ExploreFragmentTest.explore();
        List<String> explore = ExploreFragmentTest.titles();
        assertEquals(Set.of("1001"), AppDriver.server().favourites("sam.student"));

        app.tap(ExploreFragmentTest.cell(app, "1013").bookLikeImageView);
        app.waitUntil(() -> AppDriver.server().favourites("sam.student").equals(Set.of("1001", "1013")),
                AppDriver.TIMEOUT_MS, "Rivers and Rain among the favourites on the server");

        app.click(R.id.nav_favorites);
        app.waitUntil(() -> MyFavoritesFragment.favoriteViewIds.size() == 2, AppDriver.TIMEOUT_MS, "the favourites");
        List<String> favourites = new ArrayList<>();
        for (String id : MyFavoritesFragment.favoriteViewIds) {
            favourites.add(MyFavoritesFragment.tempExploreSearchData.get(id).bookName);
        }
        assertEquals(List.of("Rivers and Rain", "The Garden Path"), favourites);
        assertTrue(app.texts().toString(), app.texts().containsAll(favourites));

        // The explore tab still shows its own list.
        app.click(R.id.nav_explore).idle(300);
        assertEquals(explore, ExploreFragmentTest.titles());
        assertTrue(app.texts().toString(), app.texts().contains("Rivers and Rain"));

        app.tap(ExploreFragmentTest.cell(app, "1013").bookLikeImageView);
        app.waitUntil(() -> AppDriver.server().favourites("sam.student").equals(Set.of("1001")),
                AppDriver.TIMEOUT_MS, "Rivers and Rain no longer a favourite on the server");

        // Shown again, by two quick taps on its tab, the favourites tab no longer lists it and lists the other once.
        app.view(R.id.nav_favorites).performClick();
        app.click(R.id.nav_favorites);
        app.waitUntil(() -> MyFavoritesFragment.favoriteViewIds.equals(List.of("1001")), AppDriver.TIMEOUT_MS, "the favourites again");
        app.idle(1000);
        assertEquals(List.of("1001"), MyFavoritesFragment.favoriteViewIds);
        assertFalse(app.texts().toString(), app.texts().contains("Rivers and Rain"));
    }
}
