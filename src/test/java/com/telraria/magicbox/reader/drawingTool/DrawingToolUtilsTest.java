package com.telraria.magicbox.reader.drawingTool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipDescription;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telraria.magicbox.R;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class DrawingToolUtilsTest {

    private static final String STROKE = "[{\"type\":\"path\",\"stroke\":\"red\",\"path\":[[\"M\",10,10],[\"L\",90,40]]}]";

    private static String lastScript(ReaderFragment page) {
        return shadowOf(page.readerWebView).getLastLoadedUrl();
    }

    /**
     * Sam draws a red stroke on page 1 of The Garden Path with the drawing tool and saves it; the drawing
     * shows again, read-only, when the book is reopened; erased and saved, it is gone after the next reopening, and
     * erasing an empty page only says so. The toolbar can be dragged about the page.
     */
    @Test
    public void drawEraseAndTheDrawingStaysWithThePage() {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");
        ReaderDriver.show(app);
        ReaderFragment page = ReaderDriver.page(app);

        app.clickMenu(R.id.action_reader_drawing_tool);
        View tool = app.view(R.id.drawing_tool);
        assertTrue(tool.isShown());
        // The toolbar is dragged by a finger: it hides while dragged, moves to where it is dropped
        // (kept on the page: on this 320dp wide screen the 400dp toolbar goes to the left edge), and shows
        // again when the drag ends.
        long t = SystemClock.uptimeMillis();
        tool.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 1, 0));
        assertEquals(View.INVISIBLE, tool.getVisibility());
        ClipDescription label = new ClipDescription("drawingtool", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
        page.onDrag(page.view, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_LOCATION)
                .setX(30).setY(40).setClipDescription(label).build());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) tool.getLayoutParams()).leftMargin);
        assertEquals(40, ((ViewGroup.MarginLayoutParams) tool.getLayoutParams()).topMargin);
        page.onDrag(page.readerWebView, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED)
                .setClipDescription(label).build());
        app.idle(100);
        assertTrue(tool.isShown());

        app.tap(page.editTool);
        assertTrue(lastScript(page), lastScript(page).startsWith("javascript:freeHandPenDrawing("));
        app.clickMenu(R.id.action_reader_drawing_tool);
        app.clickDialogButton("Yes");
        assertTrue(lastScript(page), lastScript(page).startsWith("javascript:saveDrawing("));
        ReaderWebInterface js = ReaderDriver.bridge(page);
        js.getDrawingData(STROKE, "0", "600", "800");
        app.idle(200);
        assertEquals(STROKE, page.leftPageDrawObj.optString("data"));

        reader.onBackPressed();
        app.waitUntil(reader::isFinishing, AppDriver.TIMEOUT_MS, "the reader to close");
        ReaderDriver.read(app, "The Garden Path");
        ReaderDriver.show(app);
        ReaderFragment reopened = ReaderDriver.page(app);
        page = reopened;
        assertEquals(STROKE, page.leftPageDrawObj.optString("data"));
        app.waitUntil(() -> lastScript(reopened).startsWith("javascript:loadDrawing('page1','iframe1',{"), AppDriver.TIMEOUT_MS,
                "the stored drawing sent to the page");
        assertTrue(page.isViewMode);
        assertTrue(app.view(R.id.drawing_tool).isShown());

        // Edit, eraser, erase all: the page's script finds the drawing; Yes clears the canvas.
        app.tap(page.editTool);
        app.tap(page.erasorBtn);
        assertTrue(app.view(R.id.erasor_selector).isShown());
        app.tap(page.eraseAll);
        assertTrue(lastScript(page), lastScript(page).startsWith("javascript:checkPageHasDrawing('page1','iframe1'"));
        js = ReaderDriver.bridge(page);
        js.CallBackIsPageHasDrawing(true);
        app.idle(100);
        app.clickDialogButton("Yes");
        assertTrue(lastScript(page), lastScript(page).startsWith("javascript:freeHandPenDrawing("));
        app.clickMenu(R.id.action_reader_drawing_tool);
        app.clickDialogButton("Yes");
        js.getDrawingData("null", "0", "600", "800");
        app.idle(200);

        reader = (ReaderLaunchActivity) app.current();
        reader.onBackPressed();
        app.waitUntil(reader::isFinishing, AppDriver.TIMEOUT_MS, "the reader to close");
        ReaderDriver.read(app, "The Garden Path");
        ReaderDriver.show(app);
        page = ReaderDriver.page(app);
        assertNull(page.leftPageDrawObj);
        assertFalse(app.view(R.id.drawing_tool).isShown());

        // Erase all on a page without a drawing only says so.
        app.clickMenu(R.id.action_reader_drawing_tool);
        app.tap(page.editTool);
        app.tap(page.erasorBtn);
        app.tap(page.eraseAll);
        ReaderDriver.bridge(page).CallBackIsPageHasDrawing(false);
        app.idle(100);
        assertTrue(app.texts().contains("There is no drawing on this page."));
    }
}
