/*
 * Checks that a tapped notification opens its target. A course notification created on the server
 * before sign-in opens that course's contents. An assignment notification switches HomeActivity to
 * the assignments tab with that assignment selected. Both taps must also leave the notifications
 * marked read on the server.
 */
package com.telraria.magicbox.notification.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.telraria.magicbox.R;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A tapped notification opens what it points to (a course, an assignment). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationAdapterTest {

    @Test
    public void aCourseOpensItsContentsAndAnAssignmentItsTab() {
        // notify returns the new notification's id, which the final check looks for among the read
        // ids.
        int course = AppDriver.server().notify("tara.teacher", "CONTENT", "Growing Things is ready for your class.", 1010);
        AppDriver app = LibraryGrid.login("tara.teacher", "Maple!2024");

        app.clickMenu(R.id.menu_notifications).click("Growing Things is ready for your class.");
        app.waitFor(CourseTocActivity.class);
        app.waitForText("Growing Things");
        app.current().onBackPressed();
        app.waitFor(HomeActivity.class);

        app.clickMenu(R.id.menu_notifications).click("Sam Rivera handed in Seed sorting.");
        // The selected tab is kept in a static on HomeActivity, so the wait polls that field
        // rather than a view.
        app.waitUntil(() -> "assignments".equals(HomeActivity.mCurrentSelectedTab), AppDriver.TIMEOUT_MS, "the assignments tab");
        // The first visible fragment is taken as the shown tab; its arguments carry the selected
        // assignment id as a string.
        Fragment tab = ((HomeActivity) app.current()).getSupportFragmentManager().getFragments().stream()
                .filter(Fragment::isVisible).findFirst().get();
        assertEquals("502", tab.getArguments().getString("selectedAssignment"));
        // containsAll only requires these two ids, so other read notifications do not fail the
        // check.
        assertTrue(AppDriver.server().readNotifications("tara.teacher").containsAll(java.util.Set.of(course, 3102)));
    }
}
