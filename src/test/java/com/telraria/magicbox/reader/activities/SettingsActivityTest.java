/*
 * Runs on an extra-large portrait screen and drives one book through the reader's Settings and
 * Text settings screens, checking the pages after each change. It then closes and reopens the book
 * to check that the text settings are still set. The drag helper moves the font-size seek bar with
 * a real touch down and up, not by setting its progress.
 */
package com.telraria.magicbox.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-port")
public class SettingsActivityTest {

    /**
     * On a tablet: Settings turns The Garden Path (1001) into two-page spreads (the first page
     * alone on the right); Text settings gives the pages a black background and a larger text
     * size, both kept for the book: opened again, the book's text settings show them.
     */
    @Test
    public void pageViewAndTextSettingsChangeThePagesAndStayForTheBook() {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);

        app.clickMenu(R.id.action_reader_settings);
        app.waitFor(SettingsActivity.class);
        app.tap(app.view(R.id.toggleButton_two_page));
        app.current().onBackPressed();
        app.waitFor(ReaderLaunchActivity.class);
        app.idle(500);
        // Page 1 stands alone in the first spread, so the three pages give two spreads: page 1,
        // then pages 2 and 3.
        assertEquals(2, reader.adapter.getCount());
        ReaderFragment spread = ReaderDriver.page(app);
        assertEquals(null, spread.contentInfo);
        assertTrue(ReaderDriver.show(app).contains("Mia found a small brown seed"));

        app.click(R.id.readerTextSettingsButton);
        app.waitFor(TextSettingsActivity.class);
        app.tap(app.view(R.id.background_black));
        // The background change is sent as a javascript: URL loaded into the spread's web view, so
        // the shadow's last loaded URL shows exactly what ran.
        assertEquals("javascript:document.body.style.backgroundColor='#000000';document.body.style.color='#FFFFFF';",
                shadowOf(spread.readerWebView).getLastLoadedUrl());
        SeekBar fontSize = (SeekBar) app.view(R.id.seekbar_font_size);
        drag(fontSize, 0.8f);
        int size = fontSize.getProgress();
        // Passes only if the drag to 80% moved the bar's progress above 6.
        assertTrue(size > 6);
        app.current().onBackPressed();
        app.waitFor(ReaderLaunchActivity.class);
        // The reader's font size is the bar's progress plus 10, so a progress of 8 gives 18.
        assertEquals(size + 10, reader.chapterFontSize);

        // Closing the reader and opening the book again from the library makes the check below
        // read the saved settings, not the open reader's state.
        reader.onBackPressed();
        app.waitUntil(reader::isFinishing, AppDriver.TIMEOUT_MS, "the reader to close");
        ReaderDriver.read(app, "The Garden Path");
        ReaderDriver.show(app);
        app.click(R.id.readerTextSettingsButton);
        app.waitFor(TextSettingsActivity.class);
        assertTrue(((RadioButton) app.view(R.id.background_black)).isChecked());
        assertEquals(size, ((SeekBar) app.view(R.id.seekbar_font_size)).getProgress());
    }

    /** A finger on the seek bar, let go at this fraction of its width. */
    private static void drag(SeekBar bar, float at) {
        long t = SystemClock.uptimeMillis();
        // Aims at a fraction of the track inside the padding. For example, a width of 200, padding
        // of 10 on each side and 0.8 give 10 + 180 × 0.8 = 154.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * at;
        float y = bar.getHeight() / 2f;
        // The up event comes 50 ms after the down event at the same point, so the bar sees a tap
        // that sets its progress there.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
