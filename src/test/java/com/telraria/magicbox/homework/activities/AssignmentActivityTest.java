package com.telraria.magicbox.homework.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.reader.interfaces.AssessmentWebInterface;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** A course's assessment row opens AssignmentActivity on the assessment player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp")
public class AssignmentActivityTest {

    static AssignmentFragment fragment(Activity activity) {
        return (AssignmentFragment) ((AssignmentActivity) activity).getSupportFragmentManager().findFragmentById(com.telraria.magicbox.R.id.fragment_container);
    }

    /** The player page the fragment's web view was given, once it has one. */
    static Uri player(AppDriver app) {
        app.waitUntil(() -> fragment(app.current()) != null && fragment(app.current()).assignmentWebView != null
                        && String.valueOf(shadowOf(fragment(app.current()).assignmentWebView).getLastLoadedUrl()).startsWith("file://"),
                AppDriver.TIMEOUT_MS, "the player");
        return Uri.parse(shadowOf(fragment(app.current()).assignmentWebView).getLastLoadedUrl());
    }

    @Test
    public void theCourseAssessmentOpensInThePlayer_survivesRecreation_andClosesBackToTheCourse() {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        app.tap(LibraryGrid.card(app, com.telraria.magicbox.R.id.recycler_view_library, "Growing Things"));
        app.waitFor(CourseTocActivity.class);
        app.waitForText("Plants quiz").click("Plants quiz");
        app.waitFor(AssignmentActivity.class);

        // The bundled player (asset assessment_player.zip, version 1 as the server's service 29 says) was unpacked at login.
        Uri page = player(app);
        assertEquals(new File(AppConstants.ASSESSMENT_PLAYER_UNZIP_FILE_PATH + "/ARS/index.html").getPath(), page.getPath());
        assertEquals("601", page.getQueryParameter("assignmentID"));
        assertEquals("9101", page.getQueryParameter("questionId"));
        assertEquals("sam.student", page.getQueryParameter("username"));
        assertTrue(AppDriver.server().requests().contains("GET /services/secure/authenticate/validateToken.json"));
        assertTrue(app.texts().contains("Plants quiz"));

        // Recreated by the system, the fragment comes back (it needs its no-argument constructor) and so does the player.
        List<ActivityController<?>> stack = ReflectionHelpers.getField(app, "stack");
        stack.get(stack.size() - 1).recreate();
        app.idle(200);
        assertEquals("601", player(app).getQueryParameter("assignmentID"));

        // The player's close command ends the screen.
        AssessmentWebInterface bridge = (AssessmentWebInterface) shadowOf(fragment(app.current()).assignmentWebView).getJavascriptInterface("ASSESSMENT_INTERFACE");
        bridge.executeCommand("close");
        app.waitFor(CourseTocActivity.class);
    }
}
