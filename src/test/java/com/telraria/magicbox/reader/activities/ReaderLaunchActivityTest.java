package com.telraria.magicbox.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ReaderLaunchActivityTest {

    private static String pageNumber(AppDriver app) {
        return ((TextView) app.view(R.id.readerGoPageNumber)).getText().toString();
    }

    /**
     * The Garden Path (1001) downloaded from the library opens on its first page, styled by its
     * reader theme (7) and the school's reader configuration (service 25); swipes turn the pages
     * and the page number follows; closed on page 3, the reading position goes to the server and
     * the book opens there again.
     */
    @Test
    public void readsTheBookAndReopensOnTheLastPageRead() {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");

        assertTrue(ReaderDriver.show(app).contains("Mia found a small brown seed"));
        assertEquals("1", pageNumber(app));
        // Theme 7: the bars take its Header colour. Reader configuration: search and thumbnails on.
        assertEquals(0xFF2E7D32, ((ColorDrawable) reader.bottomBar.getBackground()).getColor());
        assertTrue(reader.toolbar.getMenu().findItem(R.id.action_reader_search).isVisible());
        assertTrue(app.view(R.id.readerAllPagesButton).isShown());

        ReaderDriver.swipe(app, true);
        assertTrue(ReaderDriver.show(app).contains("white roots grew down"));
        assertEquals("2", pageNumber(app));
        ReaderDriver.swipe(app, false);
        assertEquals("1", pageNumber(app));
        ReaderDriver.swipe(app, true);
        ReaderDriver.swipe(app, true);
        String page3 = ReaderDriver.show(app);
        assertTrue(page3.contains("a tall sunflower"));
        assertEquals("3", pageNumber(app));

        // Page 3's quiz icon opens the book's quiz, sized by the quiz page, until the quiz closes itself.
        Matcher quizIcon = Pattern.compile("parent\\.openQuiz\\('([^']+)'\\)").matcher(page3);
        assertTrue(quizIcon.find());
        ReaderDriver.bridge(ReaderDriver.page(app)).launchQuiz(quizIcon.group(1));
        WebViewPopUp quiz = app.waitFor(WebViewPopUp.class);
        assertTrue(shadowOf(quiz.webView).getLastLoadDataWithBaseURL().data.contains("/1001/OPS/quiz/seeds.html\""));
        assertEquals(420, quiz.webView.getLayoutParams().width);
        assertEquals(320, quiz.webView.getLayoutParams().height);
        ((AssessmentWebInterface) shadowOf(quiz.webView).getJavascriptInterface("ASSESSMENT_INTERFACE")).dismissQuiz("done");
        app.waitFor(ReaderLaunchActivity.class);

        // A page asks for a photo: the camera is handed a content address of the app's file provider.
        shadowOf(reader.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // As on a device, the shared Pictures folder lies in external storage (Robolectric keeps the two apart).
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        ReaderDriver.bridge(ReaderDriver.page(app)).attachNuclei("camera");
        app.idle(100);
        Intent camera = app.outside().get(app.outside().size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("com.telraria.magicbox.provider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());

        reader.onBackPressed();
        app.waitUntil(reader::isFinishing, AppDriver.TIMEOUT_MS, "the reader to close");
        app.waitUntil(() -> readingPosition() != null, AppDriver.TIMEOUT_MS, "the reading position on the server");
        assertEquals("3", readingPosition().get("object_id").getAsString());

        ReaderDriver.read(app, "The Garden Path");
        ReaderDriver.show(app);
        assertEquals("3", pageNumber(app));
    }

    private static JsonObject readingPosition() {
        List<JsonObject> annotations = AppDriver.server().annotations("sam.student", "1001");
        for (JsonObject a : annotations) {
            if ("8".equals(a.get("type_id").getAsString())) {
                return a;
            }
        }
        return null;
    }
}
