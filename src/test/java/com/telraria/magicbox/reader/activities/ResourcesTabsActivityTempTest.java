package com.telraria.magicbox.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.WebViewPopUp;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcesTabsActivityTempTest {

    /**
     * The Resources of The Garden Path (1001): the school's link opens in the browser; the simulation and the enlarged image open in a pop-up
     * that the page's Done (dismissQuiz) closes; the PDF opens in a document viewer.
     */
    @Test
    public void resourcesListAndOpen() {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);

        // A browser on the device.
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "org.example.browser";
        browserApp.activityInfo.name = "org.example.browser.Browser";
        shadowOf(reader.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://greenfield.example/")), browserApp);
        // The Assessment tab lists each of the book's hotspots with its page, two questions of one assessment
        // included (stored in either order); an untitled resource shows its file name.
        openResources(app).click("Assessment");
        List<String> assessments = rows(app);
        Collections.sort(assessments);
        assertEquals(Arrays.asList("Plant parts 2", "Quick check 3", "Seed count 1"), assessments);
        app.click("Audio");
        assertEquals(Arrays.asList("page1.mp3"), rows(app));
        app.current().onBackPressed();
        app.waitFor(ReaderLaunchActivity.class);

        openResources(app).click("Link");
        tapListRow(app, "School website");
        Intent browser = ReaderDriver.lastView(app);
        assertEquals("https://greenfield.example/", browser.getDataString());
        app.current().onBackPressed();
        app.waitFor(ReaderLaunchActivity.class);

        openResources(app).click("Animation");
        app.click("Grow a seed");
        WebViewPopUp popUp = app.waitFor(WebViewPopUp.class);
        assertTrue(shadowOf(popUp.webView).getLastLoadedUrl().endsWith("/1001/OPS/simulation/grow/index.html"));
        ((AssessmentWebInterface) shadowOf(popUp.webView).getJavascriptInterface("ASSESSMENT_INTERFACE")).dismissQuiz("done");
        app.waitFor(ReaderLaunchActivity.class);

        openResources(app).click("Image");
        app.click("Sunflower");
        assertTrue(app.waitFor(WebViewPopUp.class).getIntent().getStringExtra("LoadURL").endsWith("/1001/OPS/images/sunflower.png"));
        app.current().onBackPressed();
        app.waitFor(ReaderLaunchActivity.class);

        openResources(app).click("Document");
        app.click("Planting guide");
        Intent document = ReaderDriver.lastView(app);
        assertEquals("application/pdf", document.getType());
        assertTrue(document.getDataString().endsWith("planting-guide.pdf"));
    }

    /** Opens the reader's Resources screen. */
    public static AppDriver openResources(AppDriver app) {
        app.click(R.id.readerResourcesButton);
        app.waitFor(ResourcesTabsActivityTemp.class);
        return app;
    }

    /** The rows of the resources list: each title, then its page where one shows. */
    private static List<String> rows(AppDriver app) {
        ListView list = (ListView) app.view(R.id.viewpager);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.titleListingItem);
            TextView page = list.getChildAt(i).findViewById(R.id.pageNumber);
            rows.add((title.getText() + " " + (page.isShown() ? page.getText() : "")).trim());
        }
        return rows;
    }

    /** A tap on the row of the resources list that shows this text. */
    private static void tapListRow(AppDriver app, String text) {
        ListView list = (ListView) app.view(R.id.viewpager);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.titleListingItem);
            if (title != null && text.equals(title.getText().toString())) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                app.idle(200);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + app.texts());
    }
}
