/*
 * Checks that reading time and favourites marked offline are stored on the device and later reach
 * the stub server, and that the time then shows on the book's details. The test drives the app
 * through AppDriver, LibraryGrid and ReaderDriver. It reaches into ProductManager's static webview
 * and startTime to read the time page and shorten the wait. It then stands in for the page's
 * script by calling the web view's JavaScript bridge itself.
 */
package com.telraria.magicbox.tincan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.products.managers.ProductManager;
import com.telraria.magicbox.reader.ReaderDriver;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The time spent in a book and the favourite marks are kept on the device and reach the
 * server, which gives the time back on the book's details.
 */
@RunWith(RobolectricTestRunner.class)
public class TinCanTimeTaskTest {

    @Test
    public void timeInABookAndOfflineFavouritesReachTheServer_theTimeShowsOnTheDetails() throws Exception {
        // The book is opened once through ReaderDriver and left through its details screen, back
        // to a loaded home library, before the timed visit starts from the grid.
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        ReaderLaunchActivity reader = ReaderDriver.open(app, "The Garden Path", "1001", "7");
        reader.onBackPressed();
        app.waitFor(ProductDescriptionActivity.class).onBackPressed();
        app.waitFor(HomeActivity.class);
        LibraryGrid.waitForLoad(app);

        // Opened from the library, the book starts the time page; the user reads for 90 seconds.
        app.tap(LibraryGrid.card(app, R.id.recycler_view_library, "The Garden Path").findViewById(R.id.relativeLayout_grid_item));
        reader = app.waitFor(ReaderLaunchActivity.class);
        // The time page is the static web view ProductManager holds, not a view in the activity.
        WebView timePage = ProductManager.webview;
        String pageUrl = shadowOf(timePage).getLastLoadedUrl();
        assertTrue(pageUrl, pageUrl.startsWith("file:///android_asset/tincan/index.html?type=ePub&productId=1001&"));
        // open throws if the page's asset is missing, so this fails the test when the app would
        // load a nonexistent file.
        RuntimeEnvironment.getApplication().getAssets().open("tincan/index.html").close();
        // Moving the start back by 90 000 ms makes the reader count 90 seconds without waiting for
        // them.
        ProductManager.startTime -= 90_000;
        reader.onBackPressed();
        app.waitFor(HomeActivity.class);
        // Gives the back handling time to load its javascript: URL into the web view.
        app.idle(200);

        // The page's script: the app's call carries the seconds; the statement goes to the app's bridge and its database.
        Matcher call = Pattern.compile("^javascript:AnalyticsManager\\.setProductTimeSpentData\\('(\\d+)', ?'(\\w+)'\\)$")
                .matcher(shadowOf(timePage).getLastLoadedUrl());
        assertTrue(shadowOf(timePage).getLastLoadedUrl(), call.find());
        int seconds = Integer.parseInt(call.group(1));
        // The lower bound is the 90 faked seconds. The upper bound leaves up to 29 seconds of real
        // test time on top.
        assertTrue(call.group(1), seconds >= 90 && seconds < 120);
        // The statement below is built as the page's script would build it. The product id and
        // user name come from the query of the URL the page was opened with.
        Uri page = Uri.parse(pageUrl);
        JsonObject definition = new JsonObject();
        definition.addProperty("type", call.group(2));
        JsonObject extensions = new JsonObject();
        extensions.addProperty("http://www.telraria.com/mAnalytics/timeSpent", call.group(1));
        definition.add("extensions", extensions);
        JsonObject object = new JsonObject();
        object.addProperty("id", page.getQueryParameter("productId"));
        object.addProperty("objectType", "Activity");
        object.add("definition", definition);
        JsonObject actor = new JsonObject();
        actor.addProperty("name", page.getQueryParameter("userName"));
        actor.addProperty("objectType", "Agent");
        JsonObject verb = new JsonObject();
        verb.addProperty("id", "http://adlnet.gov/expapi/verbs/experienced");
        JsonObject statement = new JsonObject();
        statement.addProperty("id", UUID.randomUUID().toString());
        statement.addProperty("version", "1.0.0");
        statement.add("actor", actor);
        statement.add("verb", verb);
        statement.add("object", object);
        Object bridge = shadowOf(timePage).getJavascriptInterface("JS_INTERFACE");
        Method insert = bridge.getClass().getMethod("insertTinCanStatement", String.class);
        // setAccessible lets reflection invoke the method even if the bridge's class is not
        // public.
        insert.setAccessible(true);
        // The bridge takes the statement URL-encoded, so the JSON is encoded as UTF-8 form text
        // first.
        insert.invoke(bridge, URLEncoder.encode(statement.toString(), StandardCharsets.UTF_8.name()));

        // A favourite marked offline is kept; the next one marked online sends both.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network info, the app sees itself as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        app.tap(LibraryGrid.card(app, R.id.recycler_view_library, "Morning Song").findViewById(R.id.imageView_book_like));
        app.idle(1100);
        // After 1.1 seconds the server still holds only the favourite it had before, so the
        // offline mark was not sent.
        assertEquals(Set.of("1001"), AppDriver.server().favourites("sam.student"));
        shadowOf(network).setActiveNetworkInfo(online);
        app.tap(LibraryGrid.card(app, R.id.recycler_view_library, "Seed to Sprout").findViewById(R.id.imageView_book_like));
        // The set must contain the earlier favourite, the one stored offline, and the new one.
        app.waitUntil(() -> AppDriver.server().favourites("sam.student").equals(Set.of("1001", "1004", "1005")),
                AppDriver.TIMEOUT_MS, "both favourites on the server");

        // Logging out starts Splash's 120-second timer; its first run has no session to send with.
        app.clickMenu(R.id.menu_logout);
        app.waitFor(LoginActivity.class);
        app.type(R.id.activity_login_editText_UserName, "sam.student").type(R.id.activity_login_editText_Password, "Acorn!2024");
        app.click(R.id.activity_login_button_login).waitFor(HomeActivity.class);
        LibraryGrid.waitForLoad(app);
        // The stored statements did not reach the server with the login itself.
        assertTrue(AppDriver.server().statements("sam.student").isEmpty());

        // The timer's next run, played here rather than awaited, sends the stored statements.
        new Thread(new TinCanTimeTask(app.current())).start();
        // Each stored statement goes in its own request: the time and the logout both arrive.
        app.waitUntil(() -> AppDriver.server().secondsSpent("sam.student", "1001") == seconds
                && AppDriver.server().statements("sam.student").stream().anyMatch(s -> s.toString().contains("logged-out")),
                AppDriver.TIMEOUT_MS, "the time and the logout on the server");

        app.tap(LibraryGrid.card(app, R.id.recycler_view_library, "The Garden Path").findViewById(R.id.imageView_book_information));
        app.waitFor(ProductDescriptionActivity.class);
        // For 90 to 119 seconds the details show "00:01".
        app.waitUntil(() -> app.texts().contains("00:01"), AppDriver.TIMEOUT_MS, "the time spent");
    }
}
