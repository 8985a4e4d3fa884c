/*
 * Logs in, taps the "Map Explorer" card, waits for the LTI screen and reads the URL its web view
 * last loaded. That URL is loaded through WebPages into a jsoup document. The launch form in that
 * document must post to the tool with the resource link id, the learner role and the user's full
 * name.
 */
package com.telraria.magicbox.library.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.homework.activities.WebPages;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.start.AppDriver;

import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** An LTI tool's card checks the token (service 4) and opens the tool's launch in LTIActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LTIActivityTest {

    @Test
    public void theToolCardOpensTheLaunchOfTheTool() throws Exception {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        app.tap(LibraryGrid.card(app, "Map Explorer").findViewById(R.id.relativeLayout_grid_item));
        app.waitFor(LTIActivity.class);
        app.waitForText("Map Explorer");
        // Robolectric's web view renders nothing, so the shadow's last loaded URL is the record of
        // what the screen opened.
        String launch = shadowOf((WebView) app.view(R.id.webView_lti_tool)).getLastLoadedUrl();

        Document form = WebPages.load(launch, null);
        assertEquals("https://maps.example/lti/launch", form.select("form").attr("action"));
        assertEquals("1011", form.select("input[name=resource_link_id]").val());
        assertEquals("Learner", form.select("input[name=roles]").val());
        assertEquals("Sam Rivera", form.select("input[name=lis_person_name_full]").val());
    }
}
