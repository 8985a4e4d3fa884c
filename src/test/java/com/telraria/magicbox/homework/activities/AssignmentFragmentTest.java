package com.telraria.magicbox.homework.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.start.AppDriver;

import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** HomeActivity's assignments and assessments tabs (AssignmentFragment) for sam.student. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WebPages.Posting.class)
public class AssignmentFragmentTest {

    static AssignmentFragment shownTab(AppDriver app) {
        for (Fragment f : ((HomeActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof AssignmentFragment && f.isVisible()) {
                return (AssignmentFragment) f;
            }
        }
        throw new AssertionError("no assignment tab shown");
    }

    /** What the web view asks for when the page goes to url. */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    @Test
    public void theAssignmentsListShowsTheTeachersReplyAndTakesAFile_anAssessmentOpensInThePlayer() throws Exception {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        String token = PersistenceManager.getLoginDetails("token");
        app.click("Assignments");
        AssignmentFragment tab = shownTab(app);
        WebPages.Posting web = Shadow.extract(tab.assignmentWebView);
        assertTrue(web.postedUrl, web.postedUrl.endsWith("/security/users/userlogin.htm?usertoken=" + token));
        assertTrue(new String(web.postedData).contains("landingPageParam=isNative=true|tenant=demo#/assignments"));

        // The user's assignments, with the teacher's reply to the one handed in.
        Document list = WebPages.load(web.postedUrl, web.postedData);
        assertTrue(list.text(), list.text().contains("Plant diary") && list.text().contains("Seed sorting")
                && list.text().contains("Teacher: Well sorted, Sam. Which seed grew fastest?"));

        // The hand-in form's file field: the app offers a chooser and hands the picked file to the page, which sends it.
        Uri[][] picked = new Uri[1][];
        tab.assignmentWebView.getWebChromeClient().onShowFileChooser(tab.assignmentWebView, uris -> picked[0] = uris, null);
        app.idle(100);
        Intent chooser = app.outside().get(app.outside().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File drawing = new File(app.current().getCacheDir(), "my-plant.png");
        Files.write(drawing.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        shadowOf(app.current()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(drawing)));
        assertEquals(Uri.fromFile(drawing), picked[0][0]);
        String action = list.select("form.hand-in").first().absUrl("action");
        assertTrue(WebPages.sendFile(action, "my-plant.png", Files.readAllBytes(new File(picked[0][0].getPath()).toPath())).contains("Handed in"));
        assertTrue(WebPages.load(web.postedUrl, web.postedData).text().contains("Handed in my-plant.png"));

        // An attachment link opens in a viewer.
        String sheet = list.select("a[href$=.pdf]").first().absUrl("href");
        assertTrue(tab.assignmentWebView.getWebViewClient().shouldOverrideUrlLoading(tab.assignmentWebView, sheet));
        app.idle(100);
        Intent view = app.outside().get(app.outside().size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(sheet, view.getDataString());

        // An assessment notification opens the assessments tab on that assessment in the player.
        app.clickMenu(R.id.menu_notifications);
        RecyclerView notes = (RecyclerView) app.view(R.id.recycler_listView);
        notes.scrollToPosition(notes.getAdapter().getItemCount() - 1);
        app.idle(100).click("Your Plants quiz has been marked.");
        app.waitUntil(() -> "assessments".equals(HomeActivity.mCurrentSelectedTab), AppDriver.TIMEOUT_MS, "the assessments tab");
        AssignmentFragment assessments = shownTab(app);
        WebPages.Posting player = Shadow.extract(assessments.assignmentWebView);
        app.waitUntil(() -> String.valueOf(player.getLastLoadedUrl()).startsWith("file://"), AppDriver.TIMEOUT_MS, "the player");
        assertEquals("601", Uri.parse(player.getLastLoadedUrl()).getQueryParameter("assignmentID"));

        // The tab's list starts another one: the page's move to the web player opens the app's player instead.
        Document assessmentList = WebPages.load(player.postedUrl, player.postedData);
        List<String> starts = assessmentList.select("a.start").eachAttr("abs:href");
        assertEquals(2, starts.size());
        assessments.assignmentWebView.getWebViewClient().shouldInterceptRequest(assessments.assignmentWebView, request(starts.get(1)));
        app.waitUntil(() -> "602".equals(Uri.parse(player.getLastLoadedUrl()).getQueryParameter("assignmentID")),
                AppDriver.TIMEOUT_MS, "the second assessment in the player");
    }
}
