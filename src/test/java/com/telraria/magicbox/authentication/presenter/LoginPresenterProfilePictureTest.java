/*
 * Logs in through AppDriver and waits until PersistenceManager holds a non-empty profile image. It
 * then checks that the picture request reached the server. Finally it checks that the kept Base64
 * image decodes to the same width, and the same pixel at (24, 24), as the PNG file the server
 * serves. Decoded bitmaps are compared, not raw bytes.
 */
package com.telraria.magicbox.authentication.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The login chain fetches the user's picture from the server and keeps it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginPresenterProfilePictureTest {

    @Test
    public void theUsersPictureIsFetchedAndKept() throws Exception {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        app.waitUntil(() -> !PersistenceManager.getProfileImage(RuntimeEnvironment.getApplication()).isEmpty(),
                AppDriver.TIMEOUT_MS, "the picture");
        assertTrue(AppDriver.server().requests().contains("GET /upload/getprofileimage.htm"));

        // The picture is kept as Base64 text, so it is decoded back to bytes before BitmapFactory
        // reads it.
        byte[] kept = Base64.decode(PersistenceManager.getProfileImage(RuntimeEnvironment.getApplication()), Base64.DEFAULT);
        Bitmap picture = BitmapFactory.decodeByteArray(kept, 0, kept.length);
        // The served file is read from a path relative to the working directory the tests run in.
        byte[] served = Files.readAllBytes(Paths.get("stubs/server/data/images/profile-default.png"));
        Bitmap school = BitmapFactory.decodeByteArray(served, 0, served.length);
        assertEquals(school.getWidth(), picture.getWidth());
        assertEquals(school.getPixel(24, 24), picture.getPixel(24, 24));
    }
}
