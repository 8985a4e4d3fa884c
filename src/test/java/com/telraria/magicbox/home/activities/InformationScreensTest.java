package com.telraria.magicbox.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.activities.CompanyNameActivity;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.homework.activities.WebPages;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * The information screens open with what their code loads: the privacy policy from the
 * login screen's link, and About, About us, Copyright, Privacy policy, Help (local and Mobi help),
 * Change language and MobyRead from HomeActivity's menu. About us and Copyright show in a build
 * whose TenantUISettings.json turns them on with their links.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InformationScreensTest {

    private static final String ABOUT_US = "https://www.vendor.example/about-us";
    private static final String COPYRIGHT = "https://www.vendor.example/copyright";

    private static ShadowWebView web(AppDriver app, int id) {
        return shadowOf((WebView) app.view(id));
    }

    /** Opens the menu item's screen, checks it is of this class, and returns it. */
    private static <T extends Activity> T open(AppDriver app, int menuItem, Class<T> screen) {
        app.clickMenu(menuItem);
        return app.waitFor(screen);
    }

    private static void back(AppDriver app) {
        app.current().finish();
        app.waitFor(HomeActivity.class);
    }

    @Test
    public void eachScreenOpensWithWhatItsCodeLoads() throws Exception {
        AppDriver app = AppDriver.startBuild(Map.of("isAboutUsVisible", true, "aboutUsURL", ABOUT_US,
                "isLocalCopyrightVisible", true, "copyRightURL", COPYRIGHT), a -> { });
        app.waitUntil(() -> app.current() instanceof CompanyNameActivity || app.current() instanceof LoginActivity,
                AppDriver.TIMEOUT_MS, "the company name or login screen");
        if (app.current() instanceof CompanyNameActivity) {
            app.type(R.id.editText_companyName, AppDriver.companyName()).click(R.id.companyname_button_next);
            app.waitFor(LoginActivity.class);
        }
        app.click(R.id.activity_login_textView_privacy_policy).waitFor(PrivacyPolicyActivity.class);
        assertEquals("file:///android_asset/PrivacyHtml/privacy-policy.html", web(app, R.id.privacyPolicyWebView).getLastLoadedUrl());
        app.current().onBackPressed();
        app.waitFor(LoginActivity.class);
        app.type(R.id.activity_login_editText_UserName, "sam.student").type(R.id.activity_login_editText_Password, "Acorn!2024");
        app.click(R.id.activity_login_button_login).waitFor(HomeActivity.class);

        open(app, R.id.menu_about, AboutActivity.class);
        app.waitForText("Version 2.6.2");
        back(app);

        open(app, R.id.menu_about_us, AboutUsActivity.class);
        assertEquals(ABOUT_US, web(app, R.id.privacyPolicyWebView).getLastLoadedUrl());
        back(app);
        open(app, R.id.menu_copyright, CopyrightActivity.class);
        assertEquals(COPYRIGHT, web(app, R.id.privacyPolicyWebView).getLastLoadedUrl());
        back(app);
        open(app, R.id.menu_privacy_policy, PrivacyPolicyActivity.class);
        assertEquals("file:///android_asset/PrivacyHtml/privacy-policy.html", web(app, R.id.privacyPolicyWebView).getLastLoadedUrl());
        back(app);

        // Both help screens show html/help.html with the user's names; sam.student is no e-mail
        // address, so the requester field stays editable.
        for (int help : new int[]{R.id.menu_local_help, R.id.menu_mobi_help}) {
            app.clickMenu(help);
            app.waitUntil(() -> !(app.current() instanceof HomeActivity), AppDriver.TIMEOUT_MS, "the help screen");
            String page = web(app, R.id.privacyPolicyWebView).getLastLoadData().data;
            assertTrue(page, page.contains("Hello Sam Rivera, this is the help of MagicBox.") && page.contains("requester=sam.student\""));
            assertFalse(page, page.contains("<username>") || page.contains("&disable[requester]=true"));
            back(app);
        }

        open(app, R.id.menu_change_language, ChangeLanguageActivity.class);
        app.waitForText(app.current().getString(R.string.title_activity_change_language));
        back(app);

        // MobyRead asks the server for its launch address (service 60) and opens it.
        open(app, R.id.menu_moby_read, MobyReadActivity.class);
        app.waitUntil(() -> web(app, R.id.webView_contentNotes_link).getLastLoadedUrl() != null, AppDriver.TIMEOUT_MS, "the MobyRead page");
        String moby = web(app, R.id.webView_contentNotes_link).getLastLoadedUrl();
        assertTrue(AppDriver.server().requests().contains("GET /services/getMobyReadDetails.json"));
        assertEquals("Reading practice for Sam.", WebPages.load(moby, null).select("p").text());
    }
}
