/*
 * Runs the notification list as its own activity under the small-screen qualifier. It checks the
 * unread count in the toolbar's menu title against the server's read set. Tapping one notification
 * opens its book and marks it read, and mark-all marks the rest. Each check runs only after
 * HomeActivity is back on screen.
 */
package com.telraria.magicbox.notification.activity;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Set;

/** On a phone (bool/portrait_only true on small screens) the notifications open as NotificationActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "small")
public class NotificationActivityTest {

    /**
     * The title carries the unread count in parentheses, and no count once nothing is unread.
     */
    private static String notificationsTitle(AppDriver app) {
        return ((Toolbar) app.current().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_notifications).getTitle().toString();
    }

    @Test
    public void aTapOpensTheBookAndMarkAllMarksAll_homeShowsTheCountLeft() {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        assertEquals("Notifications (3)", notificationsTitle(app));

        app.clickMenu(R.id.menu_notifications);
        app.waitFor(NotificationActivity.class);
        app.click("A new book is in your library: The Garden Path.");
        app.waitFor(ProductDescriptionActivity.class);
        app.current().onBackPressed();
        app.waitFor(HomeActivity.class);
        // The pause lets HomeActivity refresh the menu title before it is read.
        app.idle(200);
        // Notification 3004 was already read, so the tap adds 3001. Two of the four are read,
        // leaving the 2 unread shown next.
        assertEquals(Set.of(3001, 3004), AppDriver.server().readNotifications("sam.student"));
        assertEquals("Notifications (2)", notificationsTitle(app));

        app.clickMenu(R.id.menu_notifications);
        app.waitFor(NotificationActivity.class);
        app.click(R.id.markAll);
        // Mark-all reaches the server asynchronously, so this polls the read set until all four
        // are in it.
        app.waitUntil(() -> AppDriver.server().readNotifications("sam.student").size() == 4, AppDriver.TIMEOUT_MS, "all read on the server");
        app.click(R.id.back);
        app.waitFor(HomeActivity.class);
        app.idle(200);
        assertEquals("Notifications", notificationsTitle(app));
    }
}
