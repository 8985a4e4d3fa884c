/*
 * Adds, edits and deletes a note on page 1 of a downloaded book in two ways. From selected text,
 * the reader asks the page to mark the selection and the bridge's saveNote stores it. From the
 * note icon, a marker image is pinned on the page's web view. After each change the page is shown
 * again and the stored notes, or the marker's JSON tag, are checked. The stored note's
 * transactionId, or a tap on the marker, reopens the editor for the edit and the delete.
 */
package com.telraria.magicbox.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.start.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderAddNoteActivityTest {

    /**
     * Sends a down and, 50 ms later, an up at (5, 5) in the view's own coordinates, so the view's
     * touch handling sees a tap.
     */
    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Expects the note editor to be opening already; it types the text, saves and waits until the
     * reader is back on top.
     */
    private static void write(AppDriver app, String text) {
        app.waitFor(ReaderAddNoteActivity.class);
        app.type(R.id.edittext_note, text).click(R.id.saveButton);
        app.waitFor(ReaderLaunchActivity.class);
    }

    /** The page on screen shown again: away to the next page and back, as a reader would. */
    private static ReaderWebInterface again(AppDriver app) {
        ReaderDriver.swipe(app, true);
        // Forward then back returns to the same page, which show then plays through again, so the
        // checks read the page as newly displayed.
        ReaderDriver.swipe(app, false);
        ReaderDriver.show(app);
        return ReaderDriver.bridge(ReaderDriver.page(app));
    }

    /**
     * sam.student selects text on page 1 of The Garden Path (1001), picks "Notes" and writes a
     * note: the page is asked to mark the selection, its script hands the range back and the note
     * is stored. Tapped on the page it opens with its text, is changed, then deleted.
     */
    @Test
    public void textNoteIsAddedEditedAndDeleted() throws Exception {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);
        ReaderFragment page = ReaderDriver.page(app);
        ReaderDriver.chooseForSelection(app, 200);
        write(app, "Seeds need water");
        String asked = shadowOf(page.readerWebView).getLastLoadedUrl();
        // The reader asks the page script to create the annotation. The call ends with the note
        // text in plus-encoded form, the same form saveNote hands back below.
        assertTrue(asked, asked.startsWith("javascript:createAnnotation(") && asked.endsWith(",3,0,false,\"Seeds+need+water\");"));
        ReaderDriver.bridge(page).saveNote("4,28,/4/2/2,/4/2/2,1", "Seeds+need+water", "");

        ReaderWebInterface js = again(app);
        JSONArray notes = new JSONArray(js.getNotes());
        assertEquals(1, notes.length());
        assertEquals("Seeds need water", notes.getJSONObject(0).getString("body_text"));
        // Kept so that showNote can reopen this same note for the edit and the delete.
        String id = notes.getJSONObject(0).getString("transactionId");

        js.showNote(id);
        app.idle(200);
        assertEquals("Seeds need water", ((android.widget.TextView) app.waitFor(ReaderAddNoteActivity.class).findViewById(R.id.edittext_note)).getText().toString());
        assertTrue(app.view(R.id.textviewDelete).isShown());
        write(app, "Seeds need water and sun");
        js = again(app);
        assertEquals("Seeds need water and sun", new JSONArray(js.getNotes()).getJSONObject(0).getString("body_text"));

        js.showNote(id);
        app.idle(200);
        app.waitFor(ReaderAddNoteActivity.class);
        app.click(R.id.textviewDelete);
        app.waitFor(ReaderLaunchActivity.class);
        // An empty JSON array means no notes remain on the page.
        assertEquals("[]", again(app).getNotes());
    }

    /**
     * A tap on the note icon pins a note on page 1: its marker shows on the page and comes back
     * when the page is shown again; tapped, it opens with its text, is changed, then deleted.
     */
    @Test
    public void pinnedNoteIsAddedEditedAndDeleted() throws Exception {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);
        touch(app.view(R.id.readerAddNoteView));
        app.idle(200);
        write(app, "Ask about roots");

        ImageView marker = marker(app);
        assertEquals("Ask about roots", ((JSONObject) marker.getTag()).getString("body_text"));
        // Besides the marker, exactly one note for this book and the logged-in user must be in the
        // reader's offline database.
        JSONArray stored = ReaderLaunchActivity.readerLaunchActivity.mreadOfflineDBHandler.getNotesDataForOnTapNotes(
                "1001", PersistenceManager.getLoginDetails("userName"), 0, false);
        assertEquals(1, stored.length());

        again(app);
        touch(marker(app));
        app.idle(200);
        write(app, "Ask about roots and stems");
        again(app);
        assertEquals("Ask about roots and stems", ((JSONObject) marker(app).getTag()).getString("body_text"));

        touch(marker(app));
        app.idle(200);
        app.waitFor(ReaderAddNoteActivity.class);
        app.click(R.id.textviewDelete);
        app.waitFor(ReaderLaunchActivity.class);
        again(app);
        // After the delete, no visible marker remains once the page is shown again.
        assertEquals(null, markerOrNull(app));
    }

    private static ImageView marker(AppDriver app) {
        ImageView v = markerOrNull(app);
        if (v == null) {
            throw new AssertionError("no note marker on the page");
        }
        return v;
    }

    /**
     * Returns the first child of the page's web view that is a shown ImageView tagged with a
     * JSONObject holding the note's data. Returns null when there is none.
     */
    private static ImageView markerOrNull(AppDriver app) {
        ViewGroup web = ReaderDriver.page(app).readerWebView;
        for (int i = 0; i < web.getChildCount(); i++) {
            View c = web.getChildAt(i);
            if (c instanceof ImageView && c.getTag() instanceof JSONObject && c.isShown()) {
                return (ImageView) c;
            }
        }
        return null;
    }
}
