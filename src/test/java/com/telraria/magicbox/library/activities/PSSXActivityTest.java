/*
 * Drives the provider sign-in form that the "Phonics Studio" card's setup button opens. The form
 * shows a help page, refuses a save that has no user name, then sends a save that reaches the
 * server and returns to the home screen with a confirmation. A later tap on the card must record
 * exactly one intent leaving the app. That intent's browser URL redirects to the tool's launch,
 * with the saved user name as the login hint.
 */
package com.telraria.magicbox.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.telraria.magicbox.R;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The tool card's "ID and password setup" fetches the saved sign-in (service 21),
 * PSSXActivity saves the user's provider name and password on the server (service 22), and the
 * card then opens the tool, which gets the saved name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PSSXActivityTest {

    /**
     * Counts every provider save the test server has received since it started, so it is
     * meaningful only while no earlier save was made.
     */
    private static long saves() {
        return AppDriver.server().requests().stream().filter(r -> r.startsWith("POST /services/epl/saveUserProviderInfo.json")).count();
    }

    @Test
    public void theProviderSignInIsSavedAndTheToolOpensWithIt() throws Exception {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        app.tap(LibraryGrid.card(app, "Phonics Studio").findViewById(R.id.button_pss_pssx));
        PSSXActivity form = app.waitFor(PSSXActivity.class);
        app.waitForText(form.getString(R.string.text_id_password_setup));
        // The help text is loaded into the web view as data rather than as a URL, so it is read
        // from the shadow's last loaded data.
        String help = shadowOf((WebView) app.view(R.id.pssxWebView)).getLastLoadData().data;
        assertTrue(help, help.contains("you use for Phonics Studio"));

        // A user name is needed for a PSSX tool.
        app.type(R.id.activity_pss_editText_Password, "Ph0nics!").click(R.id.activity_pss_button_save);
        app.waitForText(form.getString(R.string.error_email_empty));
        assertEquals(0, saves());
        app.clickDialogButton(form.getString(R.string.text_ok));

        app.type(R.id.activity_pss_editText_UserName, "sam.phonics").click(R.id.activity_pss_button_save);
        app.waitFor(HomeActivity.class);
        // Reads the stored provider sign-in straight from the test server rather than through the
        // app.
        JsonObject saved = AppDriver.server().providerLogin("sam.student", "77");
        assertEquals("sam.phonics", saved.get("providerUserName").getAsString());
        assertEquals("Ph0nics!", saved.get("providerUserPassword").getAsString());
        app.waitForText(form.getString(R.string.home_provider_info_saved));
        app.clickDialogButton(form.getString(R.string.text_ok));
        app.idle(1100);

        // The card opens the tool in a browser; the school's launch sends the saved name on.
        int before = app.outside().size();
        app.tap(LibraryGrid.card(app, "Phonics Studio").findViewById(R.id.relativeLayout_grid_item));
        List<Intent> sent = app.outside().subList(before, app.outside().size());
        assertEquals(1, sent.size());
        Intent browser = sent.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        HttpURLConnection launch = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed, so the 302 status and its Location header can be checked
        // directly.
        launch.setInstanceFollowRedirects(false);
        assertEquals(302, launch.getResponseCode());
        assertEquals("https://phonics.example/launch?resource=1012&login_hint=sam.phonics", launch.getHeaderField("Location"));
    }
}
