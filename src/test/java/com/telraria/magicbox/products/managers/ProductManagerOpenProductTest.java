/*
 * Checks that each kind of downloaded product opens in its own screen. The product is downloaded
 * through the library, its details screen is opened, and the action button is pressed. The test
 * then checks what the landing screen loads: the HTML entry page, the zoomable image, the playing
 * media file, the SCORM module with its launch data, and a browser intent for a web link. A second
 * test does the same for a course's link row and downloaded template row, which both load in the
 * template screen's web view. The open and back helpers start and end each step on HomeActivity,
 * and the @After returns there before the next test.
 */
package com.telraria.magicbox.products.managers;

import static com.telraria.magicbox.download.DownloadAllJobIntentServiceTest.runJobs;
import static com.telraria.magicbox.products.managers.ProductManagerTest.download;
import static com.telraria.magicbox.products.managers.ProductManagerTest.library;
import static com.telraria.magicbox.reader.ReaderDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;


import com.github.chrisbanes.photoview.PhotoView;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.download.DownloadAllJobIntentService;
import com.telraria.magicbox.download.DownloadAllJobIntentServiceTest.JobSchedulerWithWork;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.products.activities.ProductImageActivity;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;
import com.telraria.magicbox.products.activities.ProductTemplateActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.reader.activities.ScormLaunchDataActivity;
import com.telraria.magicbox.start.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Each kind of downloaded product opens in its own screen, as
 * ProductManager.openProduct routes it (from the details screen's "Start reading").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JobSchedulerWithWork.class)
public class ProductManagerOpenProductTest {

    @After
    public void leave() {
        ProductManagerTest.home();
    }

    @Test
    public void eachKindOpensInItsScreen() {
        // 100000 free blocks leaves enough room for every download in this test.
        AppDriver app = library(100000);

        // HTML (simulation): the product's index.html in the launch web view, "Opening the book"
        // until the page has loaded.
        ProductLaunchActivity html = open(app, "Fractions Lab", "1002", ProductLaunchActivity.class);
        WebView page = html.findViewById(R.id.blogview);
        // The launch web view is given AppConstants.launchPath, a file URL.
        assertEquals(AppConstants.launchPath, shadowOf(page).getLastLoadedUrl());
        File entry = new File(AppConstants.launchPath.replaceFirst("^file:/+", "/"));
        assertTrue(AppConstants.launchPath, entry.isFile() && entry.getParentFile().equals(new File(AppConstants.ProductLocation, "1002")));
        String opening = html.getString(R.string.ID_OPENING_BOOK);
        app.waitForText(opening);
        // Robolectric does not load pages, so the test calls the client's onPageFinished itself;
        // that call is what must remove the opening message.
        shadowOf(page).getWebViewClient().onPageFinished(page, AppConstants.launchPath);
        app.idle(200);
        assertTrue(app.texts().stream().noneMatch(t -> t.contains(opening)));
        back(app, html);

        // Image: the picture in the zoomable view.
        ProductImageActivity image = open(app, "Solar System Poster", "1003", ProductImageActivity.class);
        // A non-null drawable shows that the picture was decoded into the zoomable view.
        assertNotNull(((PhotoView) image.findViewById(R.id.photo_view)).getDrawable());
        back(app, image);

        // Audio and video: the player screen, playing the downloaded file.
        for (String[] media : new String[][]{{"Morning Song", "1004", "mp3"}, {"Seed to Sprout", "1005", "mp4"}}) {
            ProductVideoActivity player = open(app, media[0], media[1], ProductVideoActivity.class);
            String path = player.getIntent().getStringExtra("video_path");
            assertEquals(AppConstants.ProductLocation + media[1] + "/" + media[1] + "." + media[2], path);
            assertTrue(new File(path).isFile());
            assertTrue(app.texts().contains(media[0]));
            // The play/pause button is the video container's first child. Its icon changing to the
            // system pause drawable signals that playback started.
            ImageButton playPause = (ImageButton) ((ViewGroup) player.findViewById(R.id.video_view)).getChildAt(0);
            app.waitUntil(() -> shadowOf(playPause.getDrawable()).getCreatedFromResId() == android.R.drawable.ic_media_pause,
                    AppDriver.TIMEOUT_MS, "the player playing");
            back(app, player);
        }

        // SCORM: the module's indexmb.html with the launch data stored at sign-in (service 37).
        String launchData = PersistenceManager.getScormLaunchData();
        // The module page embeds the launch data verbatim, so it must be the stored successful
        // response.
        assertTrue(launchData, launchData.contains("\"code\":200"));
        ScormLaunchDataActivity scorm = open(app, "The Water Cycle", "1007", ScormLaunchDataActivity.class);
        // The SCORM screen loads its module through loadDataWithBaseURL, so the page text is
        // checked for the inlined window.scormData assignment and the course title.
        String module = shadowOf((WebView) scorm.helpWebView).getLastLoadDataWithBaseURL().data;
        assertTrue(module, module.contains("window.scormData =" + launchData) && module.contains("The Water Cycle"));
        // A window the course opens shows over the course, and back closes it, not the course.
        Message newWindow = Message.obtain(new Handler(Looper.getMainLooper()));
        newWindow.obj = scorm.helpWebView.new WebViewTransport();
        shadowOf(scorm.helpWebView).getWebChromeClient().onCreateWindow(scorm.helpWebView, false, true, newWindow);
        WebView window = ((WebView.WebViewTransport) newWindow.obj).getWebView();
        assertTrue(window.isShown());
        // Back while the extra window is open must remove that window and leave the activity
        // running.
        scorm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(window.isAttachedToWindow() || scorm.isFinishing());
        back(app, scorm);

        // A web link from the library opens in the browser.
        app.tap(row(app, "Weather Today").findViewById(R.id.relativeLayout_grid_item));
        Intent browser = app.outside().get(app.outside().size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("http"));
        // No component means an implicit intent, left for whatever app handles the address.
        assertNull(browser.getComponent());
    }

    @Test
    public void aCourseLinkAndACourseTemplateOpenInTheTemplateScreen() {
        AppDriver app = library(100000);
        app.tap(row(app, "Growing Things").findViewById(R.id.relativeLayout_grid_item));
        app.waitFor(CourseTocActivity.class);

        // A link row: its address in the template screen's web view.
        app.waitForText("Lesson 3: Water").click("Lesson 3: Water");
        app.waitForText("Weather station").click("Weather station");
        ProductTemplateActivity link = app.waitFor(ProductTemplateActivity.class);
        assertEquals("https://weather.greenfield.example/today",
                shadowOf((WebView) link.findViewById(R.id.webView_contentNotes_link)).getLastLoadedUrl());
        link.finish();
        app.waitFor(CourseTocActivity.class);

        // A template row, once downloaded: its index_template.html.
        app.click("Lesson 2: Roots and leaves");
        // Tapping the row's download icon queues its download. The test creates
        // DownloadAllJobIntentService and passes it to runJobs to carry out the queued work.
        app.waitForText("Leaf hunt").tap(courseRow(app, "Leaf hunt").findViewById(R.id.item_view_course_toc_iv_download));
        runJobs(app, Robolectric.buildService(DownloadAllJobIntentService.class).create());
        app.click("Leaf hunt");
        ProductTemplateActivity template = app.waitFor(ProductTemplateActivity.class);
        String page = shadowOf((WebView) template.findViewById(R.id.webView_contentNotes_link)).getLastLoadedUrl();
        // The downloaded template loads from the "a-2002" folder under ProductLocation as a file
        // URL with three slashes.
        assertEquals("file:///" + AppConstants.ProductLocation + "a-2002/index_template.html", page);
        assertTrue(new File(AppConstants.ProductLocation, "a-2002/index_template.html").isFile());
    }

    /** The shown row of the course's table of contents (lessons hold their rows) with this title. */
    private static View courseRow(AppDriver app, String title) {
        // Searches under the course's recycler view and fails with the missing title instead of
        // returning null.
        View row = find(app.view(R.id.course_toc_rv), title);
        if (row == null) {
            throw new AssertionError("no row " + title + " in the course");
        }
        return row;
    }

    /**
     * A match is a view with id parent whose parent-text child equals the title exactly.
     * findViewById also looks inside nested rows, but the id test keeps only the row itself, and
     * the first match in depth-first order wins.
     */
    private static View find(View v, String title) {
        TextView name = v.findViewById(R.id.item_view_course_toc_tv_parentText);
        if (v.getId() == R.id.parent && name != null && title.equals(name.getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View row = find(((ViewGroup) v).getChildAt(i), title);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** Downloads the product from its cell, then opens it from its details screen. */
    private static <T extends Activity> T open(AppDriver app, String title, String productId, Class<T> screen) {
        // download waits until the product is unzipped, so the details screen can open it.
        download(app, title, productId);
        app.tap(row(app, title).findViewById(R.id.imageView_book_information));
        app.waitFor(ProductDescriptionActivity.class);
        app.click(R.id.product_action_button);
        return app.waitFor(screen);
    }

    /** Leaves the product's screen and its details screen. */
    private static void back(AppDriver app, Activity screen) {
        // Back from the product returns to its details screen, which is finished explicitly so the
        // next step starts on HomeActivity.
        screen.onBackPressed();
        app.waitFor(ProductDescriptionActivity.class).finish();
        app.waitFor(HomeActivity.class);
    }
}
