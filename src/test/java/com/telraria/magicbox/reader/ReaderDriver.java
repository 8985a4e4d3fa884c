package com.telraria.magicbox.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.start.AppDriver;

import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens a book from the library in the reader and plays, on the reader's Java bridge (ReaderWebInterface), the calls
 * the page-side script (assets Support/FixedLayoutSupport.js) makes once the web view has the page:
 * a WebView under Robolectric runs no JavaScript.
 */
public final class ReaderDriver {

    private ReaderDriver() {
    }

    /**
     * From the library on screen: downloads the book with this title (its pages unpacked into
     * folder id, its reader theme into themeId), opens its details and starts reading.
     */
    public static ReaderLaunchActivity open(AppDriver app, String title, String id, String themeId) {
        String loading = app.current().getString(R.string.text_library_populate);
        app.waitUntil(() -> app.view(R.id.recycler_view_library).isShown() && !app.texts().contains(loading),
                AppDriver.TIMEOUT_MS, "the library");
        // Room on the device for the download.
        ShadowStatFs.registerStats(AppConstants.basePackagePath, 100000, 50000, 50000);
        app.tap(row(app, title).findViewById(R.id.imageView_book_download));
        File book = new File(AppConstants.ProductLocation + id + "/OPS/content.opf");
        File theme = new File(AppConstants.themeZipPath + themeId + "/readertheme.json");
        app.waitUntil(() -> book.exists() && theme.exists(), AppDriver.TIMEOUT_MS, "the book and its theme on the device");
        app.idle(1000);
        return read(app, title);
    }

    /** Opens a downloaded book from its details ("Start reading"), from the library if need be. */
    public static ReaderLaunchActivity read(AppDriver app, String title) {
        app.waitUntil(() -> app.current() instanceof HomeActivity || app.current() instanceof ProductDescriptionActivity,
                AppDriver.TIMEOUT_MS, "the library or the book's details");
        if (app.current() instanceof HomeActivity) {
            app.tap(row(app, title).findViewById(R.id.imageView_book_information));
            app.waitFor(ProductDescriptionActivity.class);
        }
        app.click(R.id.product_action_button);
        return app.waitFor(ReaderLaunchActivity.class);
    }

    /** Opens a downloaded book as {@link #read} does, once the reader has fetched the user's annotations (service 23). */
    public static ReaderLaunchActivity readFetched(AppDriver app, String title) {
        int before = fetches();
        ReaderLaunchActivity reader = read(app, title);
        app.waitUntil(() -> fetches() > before, AppDriver.TIMEOUT_MS, "the annotations from the server");
        app.idle(500);
        return reader;
    }

    private static int fetches() {
        int n = 0;
        for (String r : AppDriver.server().requests()) {
            if (r.endsWith("/services/secure/annotation/getannotation")) {
                n++;
            }
        }
        return n;
    }

    /** The library cell showing this title (scrolled to). */
    public static View row(AppDriver app, String title) {
        RecyclerView grid = (RecyclerView) app.view(R.id.recycler_view_library);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            app.idle(50);
            for (int c = 0; c < grid.getChildCount(); c++) {
                View v = grid.getChildAt(c);
                if (title.equals(((TextView) v.findViewById(R.id.textView_grid_item_bookTitle)).getText().toString())) {
                    return v;
                }
            }
        }
        throw new AssertionError("no book " + title + " in the library");
    }

    /** Swipes the pages with a finger: towards the next page when forward, else the previous one. */
    public static void swipe(AppDriver app, boolean forward) {
        ReaderLaunchActivity reader = (ReaderLaunchActivity) app.current();
        View pager = reader.pager;
        float y = pager.getHeight() / 2f;
        float from = pager.getWidth() * (forward ? 0.9f : 0.1f);
        float to = pager.getWidth() * (forward ? 0.1f : 0.9f);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, to, y, 0));
        app.idle(500);
    }

    /** The last intent the app sent to another app to view something. */
    public static Intent lastView(AppDriver app) {
        List<Intent> sent = app.outside();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (Intent.ACTION_VIEW.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("nothing was sent to view: " + sent);
    }

    /** The fragment of the page on screen, once the pager has built it. */
    public static ReaderFragment page(AppDriver app) {
        ReaderLaunchActivity reader = (ReaderLaunchActivity) app.current();
        app.waitUntil(() -> reader.getCurrentFragment() != null, AppDriver.TIMEOUT_MS, "the page on screen");
        return reader.getCurrentFragment();
    }

    /**
     * Text selected on the page on screen: the selection's menu opens and its item with this id
     * (the reader adds 100 Highlight, 200 Notes) is chosen.
     */
    public static void chooseForSelection(AppDriver app, int itemId) {
        ActionMode mode = page(app).readerWebView.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode m, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode m) { }
        });
        mode.getMenu().performIdentifierAction(itemId, 0);
        app.idle(300);
    }

    /** The bridge the page's script calls. */
    public static ReaderWebInterface bridge(ReaderFragment page) {
        return (ReaderWebInterface) shadowOf(page.readerWebView).getJavascriptInterface("JAVA_INTERFACE");
    }

    /**
     * Waits until the page on screen has been given its outer page, then answers as its script:
     * each iframe asks for its page's HTML, then pageLoaded(), then, once the reader has called
     * displayPageView, pageLoadedSuccessfully(). Returns the HTML of the pages, concatenated.
     */
    public static String show(AppDriver app) {
        ReaderFragment page = page(app);
        ShadowWebView web = shadowOf(page.readerWebView);
        app.waitUntil(() -> web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data.contains("<iframe"),
                AppDriver.TIMEOUT_MS, "the outer page of page " + (page.pageIndex + 1));
        ReaderWebInterface js = bridge(page);
        StringBuilder html = new StringBuilder();
        Matcher m = Pattern.compile("loadPage([12])\\((-?\\d+)\\)").matcher(web.getLastLoadDataWithBaseURL().data);
        while (m.find()) {
            html.append(m.group(1).equals("1") ? js.getPage1HTML(m.group(2)) : js.getPage2HTML(m.group(2)));
        }
        js.pageLoaded();
        app.idle(100);
        String display = web.getLastLoadedUrl();
        if (display == null || !display.startsWith("javascript:displayPageView(")) {
            throw new AssertionError("the reader did not ask to display the page: " + display);
        }
        js.pageLoadedSuccessfully(String.valueOf(page.pageIndex + 1));
        // The reader finishes the page 0.9 s later on a timer, then a second after that shows or closes the drawing tool.
        app.waitUntil(() -> String.valueOf(web.getLastLoadedUrl()).startsWith("javascript:addFabricJS("),
                AppDriver.TIMEOUT_MS, "the page finished");
        app.idle(1500);
        return html.toString();
    }
}
