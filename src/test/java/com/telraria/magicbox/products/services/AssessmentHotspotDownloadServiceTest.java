package com.telraria.magicbox.products.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A downloaded book's assessment hotspots (services 12 and 50) are stored and show on its pages. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentHotspotDownloadServiceTest {

    @Test
    public void theDownloadedBooksHotspotsShowOnTheirPagesAndOpenThePlayer() {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");
        assertTrue(AppDriver.server().requests().contains("GET /services/assessment/offline/getBookAssignment.json"));
        assertTrue(AppDriver.server().requests().contains("GET /services/assessment/delivery/getBookAssignmentQuestion.json"));

        assertTrue(ReaderDriver.show(app).contains("onClick=\"parent.assessmentID('601','9102');\""));
        ReaderDriver.swipe(app, true);
        // The empty second argument means this page's hotspot names assignment 501 with no
        // question.
        assertTrue(ReaderDriver.show(app).contains("onClick=\"parent.assessmentID('501','');\""));
        ReaderDriver.swipe(app, true);
        assertTrue(ReaderDriver.show(app).contains("onClick=\"parent.assessmentID('601','9101');\""));

        // The question's icon opens the assessment player over the page.
        ReaderDriver.bridge(ReaderDriver.page(app)).getAssessmentValue("601", "9101");
        // String.valueOf turns a null URL, before anything has loaded, into "null", so the poll
        // keeps waiting instead of throwing.
        app.waitUntil(() -> String.valueOf(shadowOf((android.webkit.WebView) reader.assessmentWebView).getLastLoadedUrl()).startsWith("file://"),
                AppDriver.TIMEOUT_MS, "the player");
        Uri player = Uri.parse(shadowOf((android.webkit.WebView) reader.assessmentWebView).getLastLoadedUrl());
        assertEquals("601", player.getQueryParameter("assignmentID"));
        assertEquals("9101", player.getQueryParameter("questionId"));
    }
}
