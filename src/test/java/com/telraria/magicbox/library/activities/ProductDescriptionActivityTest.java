/*
 * Seeds the server with reading time from another device, then opens the details of "The Garden
 * Path" from its information icon. The test checks the title, author and description, the zero
 * bookmark, highlight and note counts, and that the completion and annotation endpoints were
 * called. More time is then posted and the action button downloads the book, after which the time
 * shown must be the sum of both amounts. Finally the archive button must delete the book's folder
 * and clear its extracted state.
 */
package com.telraria.magicbox.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** A book's details screen (services 15 and 16) and its download, read and archive buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductDescriptionActivityTest {

    @Test
    public void theDetailsShowTheBookAndItsProgressAndTheButtonsWork() throws Exception {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        // Registers disk stats for the base path (100000 blocks, 50000 free and 50000 available)
        // so that the download finds space there.
        ShadowStatFs.registerStats(AppConstants.basePackagePath, 100000, 50000, 50000);
        // Sam read The Garden Path for 12 minutes and 34 seconds on another device.
        post("/services/secure/tincanreceiver/insertstatement.json?token=" + PersistenceManager.getLoginDetails("token"),
                "{\"id\":\"other-device-1\",\"verb\":{\"id\":\"http://adlnet.gov/expapi/verbs/attempted\"},"
                        + "\"object\":{\"id\":\"1001\",\"definition\":{\"extensions\":{\"http://www.telraria.com/mAnalytics/timeSpent\":\"754\"}}}}");
        // Requests before this index belong to the login, so only the details screen's own
        // requests are checked later.
        int before = AppDriver.server().requests().size();

        app.tap(LibraryGrid.card(app, "The Garden Path").findViewById(R.id.imageView_book_information));
        app.waitFor(ProductDescriptionActivity.class);
        // 754 seconds is 0 hours and 12 minutes, which the screen shows as "00:12".
        app.waitForText("00:12");
        // The note count shows the N/A text until the counts arrive, so waiting for it to change
        // waits for the counts.
        app.waitUntil(() -> !text(app, R.id.textView_notes).equals(app.current().getString(R.string.text_na)), AppDriver.TIMEOUT_MS, "the counts");
        assertEquals("The Garden Path", text(app, R.id.product_title));
        assertEquals("By Ivy Marsh", text(app, R.id.product_author_name));
        assertEquals("A short picture book about how a seed becomes a garden.", text(app, R.id.textview_book_details));
        assertEquals(List.of("0", "0", "0"), List.of(text(app, R.id.textView_bookMark), text(app, R.id.textView_highLights), text(app, R.id.textView_notes)));
        List<String> requests = AppDriver.server().requests().subList(before, AppDriver.server().requests().size());
        assertTrue(requests.toString(), requests.contains("GET /services/analytic/v1.0/book-completion/user/sam.student.json")
                && requests.contains("GET /services/analytic/v1.0/annotation/user/sam.student.json"));

        // And 1 hour 50 minutes 30 seconds more: 7384 seconds in all, shown again once the download has ended.
        post("/services/secure/tincanreceiver/insertstatement.json?token=" + PersistenceManager.getLoginDetails("token"),
                "{\"id\":\"other-device-2\",\"verb\":{\"id\":\"http://adlnet.gov/expapi/verbs/attempted\"},"
                        + "\"object\":{\"id\":\"1001\",\"definition\":{\"extensions\":{\"http://www.telraria.com/mAnalytics/timeSpent\":\"6630\"}}}}");
        app.click(R.id.product_action_button);
        // Waits for both the stored row and an empty set of disabled grid items, because the
        // download is not over until the grid re-enables the book.
        app.waitUntil(() -> DBConstants.dbHelper.getBookData("1001").isProductExtracted() && AppConstants.bookIDGridItemDisable.isEmpty(),
                AppDriver.TIMEOUT_MS, "the download");
        app.waitForText(app.current().getString(R.string.text_start_reading_on_book));
        // 754 + 6630 = 7384 seconds, which is 2 hours, 3 minutes and 4 seconds, shown as "02:03".
        app.waitForText("02:03");
        assertEquals(app.current().getString(R.string.time_spent_text) + "\n2 Hours 3 Minutes 4 Seconds",
                app.view(R.id.textView_time_spent).getContentDescription().toString());
        // The extracted book is a folder, and the archive below must delete it.
        String book = DBConstants.dbHelper.getBookData("1001").productLocalPath;
        assertTrue(book, new File(book).isDirectory());

        app.click(R.id.button_archive);
        app.clickDialogButton(app.current().getString(R.string.text_yes));
        // The action button returns to its download text once the archive is done.
        app.waitForText(app.current().getString(R.string.text_download_on_book));
        app.waitUntil(() -> !new File(book).exists() && !DBConstants.dbHelper.getBookData("1001").isProductExtracted(),
                AppDriver.TIMEOUT_MS, "the book's files and download state to go");
    }

    private static String text(AppDriver app, int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** Posts JSON to the school server as the user's other device would. */
    private static void post(String path, String json) throws Exception {
        // The host is the server name that AppDriver runs against. getResponseCode sends the
        // request only after the try block has closed the body stream, and any status but 200
        // fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppDriver.companyName() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
