/*
 * Opens one book and checks the three ways of moving to a page: a chapter in the contents list, a
 * thumbnail in All pages, and a number typed into the page field. Each jump is checked by the
 * shown page's text and by the number the page field shows afterward.
 */
package com.telraria.magicbox.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TOCActivityTest {

    /**
     * In The Garden Path (1001): the contents list the NCX's chapters with their page numbers and
     * a chapter opens its page; All pages shows a thumbnail per page and one opens its page; the
     * page field takes a one-digit page.
     */
    @Test
    public void contentsThumbnailsAndGoToPageJump() {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);

        app.click(R.id.readerTocButton);
        app.waitFor(TOCActivity.class);
        // The contents rows show each chapter's title and its page number as separate texts, so
        // titles and numbers are checked as separate entries.
        assertTrue(app.texts().containsAll(Arrays.asList("A Seed", "1", "Roots and Shoots", "2", "The Garden", "3")));
        app.click("The Garden");
        app.waitFor(ReaderLaunchActivity.class);
        assertTrue(ReaderDriver.show(app).contains("a tall sunflower"));
        assertEquals("3", pageNumber(app).getText().toString());

        app.click(R.id.readerAllPagesButton);
        app.waitFor(AllPagesActivity.class);
        // Clicks the thumbnail whose label is page 2.
        app.click("2");
        app.waitFor(ReaderLaunchActivity.class);
        assertTrue(ReaderDriver.show(app).contains("white roots grew down"));
        assertEquals("2", pageNumber(app).getText().toString());

        // Setting the text alone does not move the reader; the Done editor action below starts the
        // jump.
        pageNumber(app).setText("1");
        pageNumber(app).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Gives the pager time to settle on page 1 before its text and the field are read.
        app.idle(500);
        assertTrue(ReaderDriver.show(app).contains("Mia found a small brown seed"));
        assertEquals("1", pageNumber(app).getText().toString());
    }

    /**
     * Looks the field up again on each call instead of keeping one reference, because other
     * screens open and close between uses.
     */
    private static EditText pageNumber(AppDriver app) {
        return (EditText) app.view(R.id.readerGoPageNumber);
    }
}
