/*
 * Two reader tests on My Notes for a downloaded book. One lists collaborations from the nuclei
 * server, opens the first on its page and reads the user details the page bridge returns. The
 * other bookmarks two pages and adds a highlight and a note, then checks each tab's rows and the
 * page-number sort toggle, and opens a bookmark. ReaderDriver.show follows every page change so
 * the page is finished before the next step.
 */
package com.telraria.magicbox.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.start.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyNotesTabsActivityTempTest {

    /**
     * The collaborations (nuclei) of The Garden Path (1001) list from the school's nuclei server
     * and one opens its page (2), where the page's collaboration player gets the user's details.
     */
    @Test
    public void collaborationsListAndOpenTheirPage() throws Exception {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);

        app.click(R.id.readerMyNotesButton);
        app.waitFor(MyNotesTabsActivityTemp.class);
        app.click("Collaboration");
        app.waitForText("Why do leaves turn towards the sun?");
        assertTrue(app.texts().containsAll(Arrays.asList("Shared by: Sam Rivera", "Page 2")));
        assertTrue(AppDriver.server().requests().contains("POST /api/Nucleus/getNucleusWithFilter"));
        ListView list = (ListView) app.view(R.id.viewpager);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Pager items count from zero, so item 1 is page 2. The wait also requires the reader
        // activity itself to be back on top.
        app.waitUntil(() -> app.current() == reader && reader.pager.getCurrentItem() == 1, AppDriver.TIMEOUT_MS, "page 2");
        ReaderDriver.show(app);

        JSONObject info = new JSONObject(ReaderDriver.bridge(reader.getCurrentFragment()).getNucleiUserInfo("2")).getJSONObject("Info");
        assertEquals("sam.student", info.getString("username"));
        // The token must equal the one kept with the login details.
        assertEquals(PersistenceManager.getLoginDetails("token"), info.getString("token"));
        assertEquals("1001", info.getString("productId"));
        assertEquals("2", info.getString("pageRef"));
    }

    /**
     * Builds every row's view from the adapter rather than from the list's on-screen children, so
     * rows the list has not laid out still count. The short idle lets a tab or sort change reach
     * the adapter first.
     */
    private static List<String> rows(AppDriver app) {
        ListView list = (ListView) app.view(R.id.viewpager);
        app.idle(200);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.annoText)).getText().toString());
        }
        return out;
    }

    /**
     * sam.student bookmarks pages 1 and 3 of The Garden Path (1001), highlights text on page 1
     * and writes a note on page 3: My Notes lists the bookmarks (newest first, then by page number
     * one way and the other), the highlight and the note; a bookmark tapped opens its page.
     */
    @Test
    public void bookmarksHighlightsAndNotesListSortAndOpenTheirPage() throws Exception {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);
        app.tap(ReaderDriver.page(app).rightPageBookmark);
        // Menu item 100 is Highlight. Once yellow is picked, saveHighlight plays the reply the
        // page script would send with the selection's range and text.
        ReaderDriver.chooseForSelection(app, 100);
        app.click(R.id.rbyellowdot);
        ReaderDriver.bridge(ReaderDriver.page(app)).saveHighlight("4,28,/4/2/2,/4/2/2,1", "found a small brown seed", "");
        ReaderDriver.swipe(app, true);
        ReaderDriver.swipe(app, true);
        ReaderDriver.show(app);
        app.idle(1000); // a later bookmark time, to the second
        app.tap(ReaderDriver.page(app).rightPageBookmark);
        ReaderDriver.chooseForSelection(app, 200);
        app.waitFor(ReaderAddNoteActivity.class);
        app.type(R.id.edittext_note, "Sunflowers grow tall").click(R.id.saveButton);
        app.waitFor(ReaderLaunchActivity.class);
        ReaderDriver.bridge(ReaderDriver.page(app)).saveNote("2,9,/4/2/2,/4/2/2,3", "Sunflowers+grow+tall", "");

        app.click(R.id.readerMyNotesButton);
        app.waitFor(MyNotesTabsActivityTemp.class);
        // Newest first: page 3 was bookmarked a second after page 1.
        assertEquals(Arrays.asList("Page 3", "Page 1"), rows(app));
        // The first toggle sorts by page number descending, still 3 then 1. The second toggle
        // reverses it to 1 then 3.
        app.click(R.id.toggleButton_pageNumber);
        assertEquals(Arrays.asList("Page 3", "Page 1"), rows(app));
        app.click(R.id.toggleButton_pageNumber);
        assertEquals(Arrays.asList("Page 1", "Page 3"), rows(app));
        app.click("Highlights");
        assertEquals(Arrays.asList("found a small brown seed"), rows(app));
        app.click("Notes");
        assertEquals(Arrays.asList("Sunflowers grow tall"), rows(app));

        app.click("Bookmarks");
        ListView list = (ListView) app.view(R.id.viewpager);
        // Tapping row 0 must bring the reader back at pager item 0, which is page 1.
        list.performItemClick(null, 0, 0);
        app.waitUntil(() -> app.current() == reader && reader.pager.getCurrentItem() == 0, AppDriver.TIMEOUT_MS, "page 1");
    }
}
