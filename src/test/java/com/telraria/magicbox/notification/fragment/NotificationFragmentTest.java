/*
 * Opens the notifications as a dialog over HomeActivity on the default screen size. It checks the
 * day headers and their order, the "Read" markers, and the unread count in the toolbar title. A
 * tap opens the book and marks it read, and mark-all marks the remaining ones. Each change is
 * checked first in the server's read set and then in the title once the home screen is back.
 */
package com.telraria.magicbox.notification.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;

/** On a tablet, HomeActivity's menu shows the notifications in NotificationFragment as a dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationFragmentTest {

    private static String notificationsTitle(AppDriver app) {
        return ((Toolbar) app.current().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_notifications).getTitle().toString();
    }

    @Test
    public void theListShowsDayHeadersAndTheUnreadCount_aTapMarksReadAndOpens_markAllMarksAll() {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        assertEquals("Notifications (3)", notificationsTitle(app));

        app.clickMenu(R.id.menu_notifications);
        List<String> shown = app.texts();
        // The oldest notification's header is a date rather than a word: today minus three days of
        // 86400000 ms, formatted as two-digit day, short month name and year.
        String threeDaysAgo = new SimpleDateFormat("dd-MMM-yyyy").format(new Date(System.currentTimeMillis() - 3 * 86400000L));
        List<String> order = List.of("Today", "A new book is in your library: The Garden Path.", "Yesterday",
                "New homework: Plant diary is due on Friday.", threeDaysAgo, "The course Growing Things was added for your class.");
        // Each consecutive pair must appear in this order in the shown texts. Requiring the
        // earlier index to be non-negative makes a missing entry fail instead of comparing against
        // -1.
        for (int i = 1; i < order.size(); i++) {
            assertTrue(order.get(i) + " after " + order.get(i - 1) + " in " + shown,
                    shown.indexOf(order.get(i - 1)) >= 0 && shown.indexOf(order.get(i - 1)) < shown.indexOf(order.get(i)));
        }
        // Only the quiz notification (3004) was read before; its row may be below the fold.
        assertEquals(shown.toString(), shown.contains("Your Plants quiz has been marked.") ? 1 : 0,
                shown.stream().filter("Read"::equals).count());

        // A tap marks the notification read on the server (service 18) and opens its book.
        app.click("A new book is in your library: The Garden Path.");
        app.waitFor(ProductDescriptionActivity.class);
        app.waitForText("The Garden Path");
        // 3004 was read before the test, so the tap adds only 3001.
        assertEquals(Set.of(3001, 3004), AppDriver.server().readNotifications("sam.student"));
        app.current().onBackPressed();
        app.waitFor(HomeActivity.class);
        app.idle(200);
        // Two of four are now read, so the count drops from 3 to 2.
        assertEquals("Notifications (2)", notificationsTitle(app));

        // Mark all (service 36).
        app.clickMenu(R.id.menu_notifications).click(R.id.markAll);
        app.waitUntil(() -> AppDriver.server().readNotifications("sam.student").size() == 4, AppDriver.TIMEOUT_MS, "all read on the server");
        // The exact set confirms all four ids and nothing else.
        assertEquals(Set.of(3001, 3002, 3003, 3004), AppDriver.server().readNotifications("sam.student"));
        List<String> rows = app.texts();
        // Counts rows whose text starts with one of the four notification openings and requires
        // the same number of "Read" labels. This holds however many rows fit on screen.
        assertEquals(rows.toString(), rows.stream().filter(t -> t.startsWith("A new book") || t.startsWith("New homework")
                || t.startsWith("The course") || t.startsWith("Your Plants quiz")).count(), rows.stream().filter("Read"::equals).count());
        // Back on the dialog closes it, and with everything read the title loses its count.
        app.dialog().onBackPressed();
        app.idle(200);
        assertEquals("Notifications", notificationsTitle(app));
    }
}
