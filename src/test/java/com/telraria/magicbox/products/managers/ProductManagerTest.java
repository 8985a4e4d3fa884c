package com.telraria.magicbox.products.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.telraria.magicbox.reader.ReaderDriver.row;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * On the library screen, a product's download (progress on its cell and on the details
 * screen, unzip, row marked downloaded), pause, resume and offline, the free-space alert, and the
 * ePub opening in the reader; the update check (forced and optional); the encrypted edition. Each
 * test uses its own products: the library database and the content folder stay from one test to
 * the next in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductManagerTest {

    @After
    public void network() {
        AppDriver.server().holdDownloads(false);
        AppDriver.server().refuseDownloads(false);
        home();
    }

    @Test
    public void aDownloadShowsItsProgressUnzipsIntoTheBookFolderAndTheEpubOpensInTheReader() {
        AppDriver app = library(100000);
        AppDriver.server().holdDownloads(true);
        app.tap(row(app, "The Garden Path").findViewById(R.id.imageView_book_download));
        app.waitUntil(() -> partway(progressOf(app, "The Garden Path")), AppDriver.TIMEOUT_MS, "progress on the cell");

        app.tap(row(app, "The Garden Path").findViewById(R.id.imageView_book_information));
        app.waitFor(ProductDescriptionActivity.class);
        String downloaded = app.current().getString(R.string.text_downloaded_on_book);
        app.waitUntil(() -> app.texts().stream().anyMatch(t -> t.matches("[1-9][0-9]?% " + downloaded)),
                AppDriver.TIMEOUT_MS, "progress on the details screen");

        AppDriver.server().holdDownloads(false);
        app.waitUntil(() -> extracted("1001"), AppDriver.TIMEOUT_MS, "the book unzipped");
        File book = new File(AppConstants.ProductLocation, "1001");
        assertTrue(new File(book, "META-INF/container.xml").isFile());
        assertTrue(new File(book, "OPS/page1.xhtml").isFile());
        assertFalse("the zip goes once unzipped", new File(AppConstants.ProductLocation, "1001.zip").exists());
        assertEquals(book.getPath() + "/", DBConstants.dbHelper.getBookData("1001").productLocalPath);
        assertEquals(List.of("START", AppConstants.DOWNLOAD_COMPLETED), statuses("1001"));

        String start = app.current().getString(R.string.text_start_reading_on_book);
        app.waitForText(start).click(start);
        ReaderLaunchActivity reader = app.waitFor(ReaderLaunchActivity.class);
        assertEquals("1001", reader.getIntent().getStringExtra("BookID"));
        assertTrue(ReaderDriver.show(app).contains("Mia found a small brown seed"));
        reader.finish();
        app.waitFor(ProductDescriptionActivity.class).finish();
        app.idle(500);
        assertEquals(app.current().getString(R.string.ACCESSIBILITY_PRODUCT_ARCHIVE_LABEL),
                row(app, "The Garden Path").findViewById(R.id.imageView_book_download).getContentDescription());
    }

    @Test
    public void aDownloadStopsWithoutSpacePausesResumesWhereItStoppedAndPausesWithTheNetworkAlertOffline() {
        // Too little free space: the alert, and nothing is written.
        AppDriver app = library(0);
        app.tap(row(app, "Seed to Sprout").findViewById(R.id.imageView_book_download));
        app.waitForText(app.current().getString(R.string.alert_limited_memory));
        app.clickDialogButton(app.current().getString(R.string.text_ok));
        File zip = new File(AppConstants.ProductLocation, "1005.zip");
        assertFalse(zip.exists() || AppConstants.productDownloads.contains("1005"));

        ShadowStatFs.registerStats(AppConstants.basePackagePath, 200000, 100000, 100000);
        AppDriver.server().holdDownloads(true);
        app.idle(1000).tap(row(app, "Seed to Sprout").findViewById(R.id.imageView_book_download));
        app.waitUntil(() -> partway(progressOf(app, "Seed to Sprout")), AppDriver.TIMEOUT_MS, "progress on the cell");

        // Pause: the download stops, its bytes and its percentage stay.
        app.idle(1000).tap(row(app, "Seed to Sprout").findViewById(R.id.imageView_book_download));
        app.waitUntil(() -> !AppConstants.productDownloads.contains("1005"), AppDriver.TIMEOUT_MS, "the pause");
        long kept = zip.length();
        String percent = progressOf(app, "Seed to Sprout");
        assertTrue(percent, partway(percent) && kept > 0);

        // Offline: resuming gets no answer; the network alert shows and the download stays paused.
        AppDriver.server().refuseDownloads(true);
        app.idle(1000).tap(row(app, "Seed to Sprout").findViewById(R.id.imageView_book_download));
        app.waitForText(app.current().getString(R.string.alert_check_network));
        app.clickDialogButton(app.current().getString(R.string.text_ok));
        assertFalse(AppConstants.productDownloads.contains("1005"));
        assertEquals(kept, zip.length());
        assertEquals(percent, progressOf(app, "Seed to Sprout"));

        // Back online: the download resumes from the kept bytes and finishes.
        AppDriver.server().refuseDownloads(false);
        AppDriver.server().holdDownloads(false);
        app.idle(1000).tap(row(app, "Seed to Sprout").findViewById(R.id.imageView_book_download));
        app.waitUntil(() -> extracted("1005"), AppDriver.TIMEOUT_MS, "the video unzipped");
        assertTrue(new File(AppConstants.ProductLocation, "1005").isDirectory());
        assertEquals(List.of("START", "START", "INPROGRESS", AppConstants.DOWNLOAD_COMPLETED), statuses("1005"));
        assertEquals("bytes=" + kept + "-", fetches("1005").get(2).get("range").getAsString());
    }

    @Test
    public void aNewerVersionAsksForItsUpdateForcedOrOptionalAndIsDownloadedAgain() {
        AppDriver app = library(100000);
        download(app, "Morning Song", "1004");
        String update = app.current().getString(R.string.text_update);
        String notNow = app.current().getString(R.string.text_not_now);

        // Forced: "Not now" keeps the old copy closed; "Update" downloads the new version.
        publish(app, "1004", "2.0", true);
        app.tap(row(app, "Morning Song").findViewById(R.id.relativeLayout_grid_item));
        app.waitForText(app.current().getString(R.string.alert_force_update)).clickDialogButton(notNow);
        app.idle(1000);
        assertTrue(app.current() instanceof HomeActivity);
        app.tap(row(app, "Morning Song").findViewById(R.id.relativeLayout_grid_item));
        app.waitForText(app.current().getString(R.string.alert_force_update));
        pressButton(app, update);
        app.waitUntil(() -> statuses("1004").size() == 4 && extracted("1004")
                && "2.0".equals(DBConstants.dbHelper.getBookData("1004").newContentVersion), AppDriver.TIMEOUT_MS, "version 2.0 downloaded");
        assertEquals(List.of("START", AppConstants.DOWNLOAD_COMPLETED, "START", AppConstants.DOWNLOAD_COMPLETED), statuses("1004"));

        // Optional: "Not now" opens the copy on the device.
        publish(app, "1004", "3.0", false);
        app.idle(1000).tap(row(app, "Morning Song").findViewById(R.id.relativeLayout_grid_item));
        app.waitForText(app.current().getString(R.string.alert_optional_update)).clickDialogButton(notNow);
        app.waitFor(ProductVideoActivity.class);
        assertEquals(4, statuses("1004").size());
    }

    /** Presses the dialog's button with this text (its title may read the same). */
    static void pressButton(AppDriver app, String text) {
        List<View> found = new ArrayList<>();
        buttons(app.dialog().getWindow().getDecorView(), text, found);
        app.tap(found.get(0));
    }

    private static void buttons(View v, String text, List<View> found) {
        if (v instanceof android.widget.Button && text.equalsIgnoreCase(((TextView) v).getText().toString())) {
            found.add(v);
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            buttons(((android.view.ViewGroup) v).getChildAt(i), text, found);
        }
    }

    /** The school publishes a new version; the app learns of it through the sync button. */
    static void publish(AppDriver app, String productId, String version, boolean forced) {
        AppDriver.server().publishVersion(productId, version, forced);
        app.click(R.id.home_sync_button);
        app.waitUntil(() -> version.equals(AppConstants.bookDataDictionary.get(productId).contentVersion),
                AppDriver.TIMEOUT_MS, "version " + version + " in the library");
        app.idle(2000);
    }

    @Test
    public void theProtectedEditionIsDecryptedWithTheSchoolsKeyAndANewSchoolKeyAsksForASyncInstead() {
        AppDriver app = library(100000);
        String title = "The Garden Path (protected edition)";
        download(app, title, "1008");
        // The pages were read decrypted when the book was indexed: page 1's size is its viewport's.
        ContentInfo page1 = NativeReaderDatabaseHandler.getInstance(app.current()).getContentInfoData("1008").get("page1");
        assertEquals(600, page1.getPageWidth(), 0);
        assertEquals(800, page1.getPageHeight(), 0);
        ReaderLaunchActivity reader = startReading(app, title);
        assertEquals("3a9f1c5e7b2d4086a1c3e5f7092b4d6f", reader.getIntent().getStringExtra("EncryptionKey"));
        assertTrue("the first page decrypted", ReaderDriver.show(app).contains("Mia found a small brown seed"));
        reader.finish();
        app.waitFor(ProductDescriptionActivity.class).finish();
        app.waitFor(HomeActivity.class);

        // The school changes its key (service 8): the book's key, now wrapped with it, does not unwrap
        // with the key on the device; the app offers a sync instead of opening the reader.
        String key = AppDriver.server().changeContentKey("demo", "demo-db-key-rotated");
        try {
            String wrapped = DBConstants.dbHelper.getBookData("1008").contentAesKey;
            app.click(R.id.home_sync_button);
            app.waitUntil(() -> !wrapped.equals(DBConstants.dbHelper.getBookData("1008").contentAesKey),
                    AppDriver.TIMEOUT_MS, "the book's new key");
            app.tap(row(app, title).findViewById(R.id.imageView_book_information));
            app.waitFor(ProductDescriptionActivity.class);
            app.click(R.id.product_action_button);
            app.waitForText(app.current().getString(R.string.alert_product_reqire_update_pie_changes));
            assertFalse(app.opened().get(app.opened().size() - 1) instanceof ReaderLaunchActivity);
        } finally {
            AppDriver.server().changeContentKey("demo", key);
        }
    }

    /** Opens the downloaded book from its details screen ("Start reading"). */
    static ReaderLaunchActivity startReading(AppDriver app, String title) {
        app.tap(row(app, title).findViewById(R.id.imageView_book_information));
        app.waitFor(ProductDescriptionActivity.class);
        app.click(R.id.product_action_button);
        return app.waitFor(ReaderLaunchActivity.class);
    }

    /** Downloads the product from its cell and waits until it is unzipped. */
    public static void download(AppDriver app, String title, String productId) {
        app.tap(row(app, title).findViewById(R.id.imageView_book_download));
        app.waitUntil(() -> extracted(productId), AppDriver.TIMEOUT_MS, title + " unzipped");
        app.idle(1000);
    }

    /**
     * Leaves the screens above the home screen, so that what they keep in statics while open
     * (ProductDescriptionActivity.activityOpen, CourseTocActivity.activityOpen) does not reach the
     * next test in this JVM.
     */
    public static void home() {
        AppDriver app = current;
        while (app != null && app.current() != null && !(app.current() instanceof HomeActivity)) {
            app.current().finish();
            app.idle(300);
        }
        current = null;
    }

    private static AppDriver current;

    /** Logs sam in and waits for his library; the device has this many free 4 KiB blocks. */
    public static AppDriver library(int freeBlocks) {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        current = app;
        String loading = app.current().getString(R.string.text_library_populate);
        app.waitUntil(() -> app.view(R.id.recycler_view_library).isShown() && !app.texts().contains(loading),
                AppDriver.TIMEOUT_MS, "the library");
        ShadowStatFs.registerStats(AppConstants.basePackagePath, 200000, freeBlocks, freeBlocks);
        return app;
    }

    /** The percentage the cell shows ("" when none). */
    static String progressOf(AppDriver app, String title) {
        TextView progress = row(app, title).findViewById(R.id.textViewProgress);
        return progress.isShown() ? progress.getText().toString() : "";
    }

    static boolean partway(String percent) {
        return percent.matches("[1-9][0-9]?%");
    }

    public static boolean extracted(String productId) {
        BookData stored = DBConstants.dbHelper.getBookData(productId);
        return stored != null && stored.isProductExtracted();
    }

    /** The fetches of the product's zip the server answered, in order. */
    static List<JsonObject> fetches(String productId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : AppDriver.server().downloads()) {
            if (d.get("productId").getAsString().equals(productId) && d.has("range")) {
                out.add(d);
            }
        }
        return out;
    }

    /** downloadStatus of each fetch and report of the product on the server, in order. */
    public static List<String> statuses(String productId) {
        List<String> out = new ArrayList<>();
        for (JsonObject d : AppDriver.server().downloads()) {
            if (d.get("productId").getAsString().equals(productId)) {
                out.add(d.get("downloadStatus").getAsString());
            }
        }
        return out;
    }
}
