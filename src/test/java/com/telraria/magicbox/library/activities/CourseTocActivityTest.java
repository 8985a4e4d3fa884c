package com.telraria.magicbox.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.products.activities.ProductImageActivity;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

/** A course opens its contents from the server, an artefact downloads and opens, and the course opens offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp", shadows = QueuedJobs.class)
public class CourseTocActivityTest {

    /** Opens the course from the library (the grid must show). */
    static CourseTocActivity openCourse(AppDriver app) {
        LibraryGrid.waitForLoad(app);
        app.tap(LibraryGrid.card(app, R.id.recycler_view_library, "Growing Things"));
        CourseTocActivity toc = app.waitFor(CourseTocActivity.class);
        app.waitForText("Lesson 2: Roots and leaves");
        return toc;
    }

    /** The row (an artefact's or a hybrid's) whose title is this. */
    static View row(AppDriver app, String title) {
        View t = find(app.current().getWindow().getDecorView(), title);
        if (t == null) {
            throw new AssertionError("no row \"" + title + "\" in " + app.texts());
        }
        while (t.getId() != R.id.parent) {
            t = (View) t.getParent();
        }
        return t;
    }

    private static View find(View v, String text) {
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Each menu's "downloaded/downloadable" count, in order. */
    static List<String> counts(AppDriver app) {
        return app.texts().stream().filter(t -> t.matches("\\d+/\\d+")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void theCourseOpensOnline_anArtefactDownloadsAndOpens_thenTheCourseOpensOffline() throws Exception {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        ShadowStatFs.registerStats(AppConstants.basePackagePath, 100000, 50000, 50000);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();

        // Offline, a course never opened has nothing stored: its message closes the screen.
        shadowOf(network).setActiveNetworkInfo(null);
        app.tap(LibraryGrid.card(app, R.id.recycler_view_library, "Growing Things"));
        app.waitFor(CourseTocActivity.class);
        app.waitForText(app.current().getString(R.string.ID_ERROR_CODE_3508_MSG));
        app.clickDialogButton(app.current().getString(R.string.text_ok));
        app.waitFor(HomeActivity.class);
        shadowOf(network).setActiveNetworkInfo(online);
        app.idle(1100);

        openCourse(app);
        assertTrue(AppDriver.server().requests().contains("GET /kea/v1/course/users/courses/c-301"));
        app.click("Lesson 1: Seeds").click("Lesson 2: Roots and leaves");
        List<String> shown = app.texts();
        // Menus with their counts, a page, artefacts, a hybrid row (an artefact with a worksheet under it), the assessment.
        assertTrue(shown.toString(), shown.containsAll(List.of("Lesson 1: Seeds", "What is a seed?", "Read: The Garden Path",
                "Watch: Seed to Sprout", "1 Content", "Leaf hunt", "Look: Leaf Shapes", "Lesson 3: Water", "Plants quiz")));
        assertEquals(List.of("0/3", "0/3", "0/1"), counts(app));
        // An artefact row fills the list, its download icon inside it.
        View artefact = row(app, "Look: Leaf Shapes");
        assertEquals(((View) artefact.getParent()).getWidth(), artefact.getWidth());
        assertTrue(artefact.findViewById(R.id.item_view_course_toc_iv_download).getRight() <= artefact.getWidth());
        int titleWidth = artefact.findViewById(R.id.item_view_course_toc_tv_parentText).getWidth();

        // The row's download icon queues the artefact; the course button, while it is queued, pauses it.
        app.tap(row(app, "Look: Leaf Shapes").findViewById(R.id.item_view_course_toc_iv_download));
        app.click(R.id.download_all_content).idle(1100);
        QueuedJobs.runQueued().join();
        app.idle(500);
        assertEquals(List.of("0/3", "0/3", "0/1"), counts(app));
        app.tap(row(app, "Look: Leaf Shapes").findViewById(R.id.item_view_course_toc_iv_download));
        Thread download = QueuedJobs.runQueued();
        app.waitUntil(() -> !download.isAlive() && counts(app).equals(List.of("0/3", "1/3", "0/1")), AppDriver.TIMEOUT_MS, "the download");
        assertTrue(AppDriver.server().requests().contains("GET /kea/v1/course/courseartficates/t-2-3/download"));
        app.idle(1100);
        // The hidden percentage or "Finalizing…" label takes no width from the title.
        assertEquals(titleWidth, row(app, "Look: Leaf Shapes").findViewById(R.id.item_view_course_toc_tv_parentText).getWidth());
        app.click("Look: Leaf Shapes");
        app.waitFor(ProductImageActivity.class);
        app.current().onBackPressed();
        app.waitFor(CourseTocActivity.class);

        // The app starts again offline: the course comes from what was stored, with the artefact downloaded.
        shadowOf(network).setActiveNetworkInfo(null);
        int requests = AppDriver.server().requests().size();
        AppDriver offline = AppDriver.start();
        offline.waitFor(HomeActivity.class);
        openCourse(offline);
        assertEquals(List.of("0/3", "1/3", "0/1"), counts(offline));

        // Archived offline, it stays archived the next time the course opens.
        offline.tap(row(offline, "Look: Leaf Shapes").findViewById(R.id.item_view_course_toc_iv_download));
        offline.clickDialogButton(offline.current().getString(R.string.text_yes));
        offline.waitUntil(() -> counts(offline).equals(List.of("0/3", "0/3", "0/1")), AppDriver.TIMEOUT_MS, "the archive");
        offline.current().onBackPressed();
        offline.waitFor(HomeActivity.class);
        openCourse(offline);
        assertEquals(List.of("0/3", "0/3", "0/1"), counts(offline));
        assertEquals(requests, AppDriver.server().requests().size());
    }
}
