package com.telraria.magicbox.reader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.start.AppDriver;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderWorkerTimerTest {

    /** The annotations of this kind (type_id) that sam.student has on the server for 1001. */
    private static int onServer(String typeId) {
        int n = 0;
        for (JsonObject a : AppDriver.server().annotations("sam.student", "1001")) {
            if (typeId.equals(a.get("type_id").getAsString())) {
                n++;
            }
        }
        return n;
    }

    private static void close(AppDriver app) {
        ReaderLaunchActivity reader = (ReaderLaunchActivity) app.current();
        reader.onBackPressed();
        app.waitUntil(reader::isFinishing, AppDriver.TIMEOUT_MS, "the reader to close");
        app.idle(1000);
    }

    /**
     * With no network, sam.student highlights text and bookmarks page 1 of The Garden Path (1001)
     * and closes the book: nothing reaches the server. Online again, opening the book sends them
     * (service 24) and closing it sends them again, yet the server and the device keep one of
     * each. On a device without them (its annotation rows gone), opening the book brings both
     * back from the server (service 23).
     */
    @Test
    public void offlineAnnotationsGoToTheServerOnceAndComeBack() throws Exception {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        ReaderDriver.chooseForSelection(app, 100);
        app.click(R.id.rbyellowdot);
        ReaderDriver.bridge(ReaderDriver.page(app)).saveHighlight("4,28,/4/2/2,/4/2/2,1", "found a small brown seed", "");
        app.tap(ReaderDriver.page(app).rightPageBookmark);
        close(app);
        assertEquals(0, onServer("2") + onServer("1"));

        shadowOf(cm).setActiveNetworkInfo(network);
        ReaderDriver.readFetched(app, "The Garden Path");
        ReaderDriver.show(app);
        app.waitUntil(() -> onServer("2") == 1 && onServer("1") == 1, AppDriver.TIMEOUT_MS, "the highlight and the bookmark on the server");
        close(app);
        assertEquals(1, onServer("2"));
        assertEquals(1, onServer("1"));
        ReaderLaunchActivity reader = ReaderDriver.readFetched(app, "The Garden Path");
        ReaderDriver.show(app);
        assertEquals(1, reader.mreadOfflineDBHandler.getHighlightsDataForProduct("1001", "sam.student", 2).length());
        assertEquals(1, reader.bookmarksDict.size());
        close(app);

        // Another device: no annotation rows of its own.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(AppConstants.BOOK_SHELF_DATA_PATH + "annotations.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM ProductInformation");
        db.close();
        reader = ReaderDriver.readFetched(app, "The Garden Path");
        ReaderDriver.show(app);
        assertTrue(reader.bookmarksDict.containsKey(1));
        // The page on screen was built before they came: its script gets them.
        JSONArray shown = new JSONArray(ReaderDriver.bridge(ReaderDriver.page(app)).getAnnotations());
        assertEquals(1, shown.length());
        assertEquals("found a small brown seed", shown.getJSONObject(0).getString("data"));
    }
}
