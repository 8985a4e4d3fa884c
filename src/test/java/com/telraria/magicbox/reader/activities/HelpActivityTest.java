/*
 * Opens a downloaded book, shows its first page, opens the reader's help from the toolbar menu and
 * checks the texts of the Highlight and Note cards. After back returns to the reader, the toolbar
 * of the contents screen must still carry the theme colour.
 */
package com.telraria.magicbox.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /**
     * The reader's help for The Garden Path (1001) shows a card per feature the book and school
     * have; afterwards the reader's other screens still wear the book's theme (7).
     */
    @Test
    public void helpCardsShowAndTheReaderKeepsItsTheme() {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);

        app.clickMenu(R.id.action_reader_help);
        app.waitFor(HelpActivity.class);
        app.idle(500);
        assertTrue(app.texts().containsAll(Arrays.asList("Highlight", "Select text and choose a colour to highlight it.",
                "Note", "Select text and add a note to it.")));
        app.current().onBackPressed();
        app.waitFor(ReaderLaunchActivity.class);

        app.click(R.id.readerTocButton);
        TOCActivity contents = app.waitFor(TOCActivity.class);
        // 0xFF2E7D32 is the opaque colour that the reader's own bars take from theme 7. The casts
        // require the toolbar background to be a plain ColorDrawable.
        assertEquals(0xFF2E7D32, ((ColorDrawable) ((Toolbar) contents.findViewById(R.id.toolbar)).getBackground()).getColor());
    }
}
