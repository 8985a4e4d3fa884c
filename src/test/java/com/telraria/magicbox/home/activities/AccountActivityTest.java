/*
 * A single test signs in as a teacher and opens the admin screen. It reads back the URL and form
 * bytes its web view posted, through the shadow named in @Config, and replays them with
 * WebPages.load to check whose console the server returns. It then goes back home and checks the
 * page that My Account loads.
 */
package com.telraria.magicbox.home.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.homework.activities.WebPages;
import com.telraria.magicbox.start.AppDriver;

import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.nio.charset.StandardCharsets;

/** The admin console posts the teacher's credentials to the admin URL; My Account opens the school's sign-in page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WebPages.Posting.class)
public class AccountActivityTest {

    @Test
    public void adminPostsTheTeachersSignInAndShowsTheConsole_myAccountOpensTheSignInPage() throws Exception {
        AppDriver app = AppDriver.login("tara.teacher", "Maple!2024");

        app.clickMenu(R.id.menu_admin).waitFor(AccountActivity.class);
        app.waitForText(app.current().getString(R.string.text_admin));
        WebPages.Posting web = Shadow.extract(app.view(R.id.webView));
        String body = new String(web.postedData, StandardCharsets.UTF_8);
        // The body is compared as one exact string, so the order of the fields matters.
        assertEquals("j_username=tara.teacher&j_password=Maple!2024&hideHeaderFooter=true&lang=en", body);
        Document console = WebPages.load(web.postedUrl, web.postedData);
        assertEquals("Tara Mills", console.select("h1").text());
        assertEquals("TEACHER", console.select("#role").text());
        // Going back to HomeActivity is needed before its menu can open the second screen.
        app.current().onBackPressed();
        app.waitFor(HomeActivity.class);

        app.clickMenu(R.id.menu_account).waitFor(AccountActivity.class);
        // My Account loads a URL rather than posting, so the last loaded URL is read here.
        String account = shadowOf((WebView) app.view(R.id.webView)).getLastLoadedUrl();
        assertEquals("Sign in to Greenfield Primary School", WebPages.load(account, null).select("h1").text());
    }
}
