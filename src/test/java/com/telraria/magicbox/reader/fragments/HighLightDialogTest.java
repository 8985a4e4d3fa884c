package com.telraria.magicbox.reader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.start.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HighLightDialogTest {

    /**
     * sam.student selects "found a small brown seed" on page 1 of The Garden Path (1001) and
     * highlights it yellow: the page is asked to mark the selection, its script hands the range
     * back and the highlight is stored; after the book is closed and opened again the page gets
     * it among its annotations. Tapping it again changes its colour, then deletes it.
     */
    @Test
    public void highlightIsStoredShownAfterReopeningChangedAndDeleted() throws Exception {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);

        ReaderDriver.chooseForSelection(app, 100);
        app.click(R.id.rbyellowdot);
        ReaderFragment page = ReaderDriver.page(app);
        String asked = shadowOf(page.readerWebView).getLastLoadedUrl();
        assertTrue(asked, asked.startsWith("javascript:createAnnotation(") && asked.contains("\"color\":3"));
        ReaderDriver.bridge(page).saveHighlight("4,28,/4/2/2,/4/2/2,1", "found a small brown seed", "");
        app.idle(300);

        reader.onBackPressed();
        app.waitUntil(reader::isFinishing, AppDriver.TIMEOUT_MS, "the reader to close");
        ReaderDriver.readFetched(app, "The Garden Path");
        ReaderDriver.show(app);
        ReaderWebInterface js = ReaderDriver.bridge(ReaderDriver.page(app));
        JSONArray shown = new JSONArray(js.getAnnotations());
        assertEquals(shown.toString(), 1, shown.length());
        JSONObject highlight = shown.getJSONObject(0);
        assertEquals("found a small brown seed", highlight.getString("data"));
        assertEquals(3, highlight.getInt("color"));
        assertEquals("1", highlight.getString("object_id"));

        // Tapping the highlight on the page opens the dialog on it: green replaces yellow.
        js.showHighlight(highlight.getString("transactionId"));
        app.idle(300);
        app.click(R.id.rbgreendot);
        ReaderDriver.swipe(app, true);
        ReaderDriver.swipe(app, false);
        ReaderDriver.show(app);
        js = ReaderDriver.bridge(ReaderDriver.page(app));
        assertEquals(2, new JSONArray(js.getAnnotations()).getJSONObject(0).getInt("color"));

        js.showHighlight(highlight.getString("transactionId"));
        app.idle(300);
        app.click(R.id.deleteBtn);
        assertEquals("[]", js.getAnnotations());
    }
}
