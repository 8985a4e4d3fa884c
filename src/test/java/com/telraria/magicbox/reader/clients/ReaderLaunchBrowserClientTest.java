package com.telraria.magicbox.reader.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.reader.activities.DocumentsWebViewActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.WebLinksActivity;
import com.telraria.magicbox.reader.activities.WebViewPopUp;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ReaderLaunchBrowserClientTest {

    /**
     * The links on page 3 of The Garden Path (1001): the simulation opens in the reader's pop-up,
     * whose Done (dismissQuiz) closes it; the PDF on the web opens in the document viewer; the
     * other web document opens in the in-app browser.
     */
    @Test
    public void pageLinksOpenTheirViewers() throws Exception {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);
        EditText goTo = (EditText) app.view(R.id.readerGoPageNumber);
        goTo.setText("3");
        goTo.onEditorAction(EditorInfo.IME_ACTION_DONE);
        app.waitUntil(() -> reader.pager.getCurrentItem() == 2, AppDriver.TIMEOUT_MS, "page 3");
        String page = ReaderDriver.show(app);
        ReaderFragment page3 = reader.getCurrentFragment();

        String simulation = "simulation/grow/index.html?simulation=true";
        assertTrue(page.contains("href=\"" + simulation + "\""));
        tapLink(page3, page3.contentInfo.getBaseURL() + simulation);
        WebViewPopUp popUp = app.waitFor(WebViewPopUp.class);
        assertTrue(shadowOf(popUp.webView).getLastLoadedUrl().endsWith("/1001/OPS/" + simulation));
        ((AssessmentWebInterface) shadowOf(popUp.webView).getJavascriptInterface("ASSESSMENT_INTERFACE")).dismissQuiz("done");
        app.waitFor(ReaderLaunchActivity.class);

        // An activity page outside the spine opens in the pop-up, which gives the print button of
        // the activity's screen page its print action first.
        File screen = new File(page3.contentInfo.getBaseURL().replaceFirst("^file:/+", "/"), "words/activities/vocabulary/screen/screen.html");
        screen.getParentFile().mkdirs();
        Files.write(screen.toPath(), "<button id=\"printbut\">Print</button>".getBytes("UTF-8"));
        String activity = page3.contentInfo.getBaseURL() + "words/activity.html";
        assertTrue(tapLink(page3, activity));
        WebViewPopUp activityPopUp = app.waitFor(WebViewPopUp.class);
        assertEquals(activity, shadowOf(activityPopUp.webView).getLastLoadedUrl());
        assertTrue(new String(Files.readAllBytes(screen.toPath()), "UTF-8").contains("window.open('printScreen')"));
        activityPopUp.onBackPressed();
        app.waitFor(ReaderLaunchActivity.class);

        String guide = "http://www.example.org/garden/planting-guide.pdf";
        assertTrue(page.contains(guide));
        assertTrue(tapLink(page3, guide));
        DocumentsWebViewActivity document = app.waitFor(DocumentsWebViewActivity.class);
        assertEquals("http://docs.google.com/gview?url=" + guide,
                shadowOf((WebView) document.findViewById(R.id.webView_contentNotes_link)).getLastLoadedUrl());
        document.onBackPressed();
        app.waitFor(ReaderLaunchActivity.class);

        String chart = "http://www.example.org/garden/seed-chart.docx";
        assertTrue(page.contains(chart));
        assertTrue(tapLink(page3, chart));
        WebLinksActivity browser = app.waitFor(WebLinksActivity.class);
        assertEquals(chart, shadowOf((WebView) browser.findViewById(R.id.webView_contentNotes_link)).getLastLoadedUrl());
    }

    /**
     * A tap on a link in the page: the page's web view asks its client whether to follow it;
     * true keeps the page, as the link opened elsewhere.
     */
    private static boolean tapLink(ReaderFragment page, String url) {
        WebView web = page.readerWebView;
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }
}
