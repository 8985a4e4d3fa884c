/*
 * Logs in and checks the home screen's tab switching. The blogs menu item shows BlogFragment and
 * sets HomeActivity.mCurrentSelectedTab to blogs, and the library tab brings back LibraryFragment
 * with library. On a small screen the blogs menu item is hidden. shownTab finds the visible
 * fragment among those held by HomeActivity's fragment manager.
 */
package com.telraria.magicbox.blogs.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.telraria.magicbox.R;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The blog tab shows where the tenant has the collaboration features (NucleiVisibility),
 * on tablets only, as blog notifications tell phone users.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlogFragmentTest {

    /**
     * Takes the first visible fragment, and get fails the test if none is visible.
     */
    private static Fragment shownTab(AppDriver app) {
        return ((HomeActivity) app.current()).getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).findFirst().get();
    }

    @Test
    public void theBlogTabOpensFromTheMenuAndTheLibraryTabReturns() {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        app.clickMenu(R.id.menu_blogs);
        assertTrue(shownTab(app) instanceof BlogFragment);
        // The selected tab is a static field, so it is read from the class and not from an
        // instance.
        assertEquals("blogs", HomeActivity.mCurrentSelectedTab);

        // The library tab is found by its label text.
        app.click(app.current().getString(R.string.home_tab_library));
        assertTrue(shownTab(app) instanceof LibraryFragment);
        assertEquals("library", HomeActivity.mCurrentSelectedTab);
    }

    @Test
    @Config(qualifiers = "small")
    public void phonesHaveNoBlogTab() {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        // A short idle lets the toolbar menu be built before its items are read.
        app.idle(200);
        assertFalse(((Toolbar) app.current().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_blogs).isVisible());
    }
}
