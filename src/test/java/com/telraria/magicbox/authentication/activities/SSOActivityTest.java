/*
 * Robolectric tests for a build whose UI settings turn single sign-on on. startSsoBuild opens
 * SSOActivity, and its hook swaps in the SSO school's tenant values and rebuilds the server path.
 * A name typed on that screen opens SSOWebView at the provider, shows a message, or falls back to
 * the password login. handBack then stands in for the provider by sending the web view to the
 * school's callback with a code. Success ends on HomeActivity with the user saved and the
 * user-check and school-configuration requests made.
 */
package com.telraria.magicbox.authentication.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.TenantManager;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** A school whose build turns single sign-on on (service 31, then 28). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SSOActivityTest {

    @Test
    public void anSsoUserSignsInInTheWebViewWithTheProvidersCode() {
        AppDriver app = startSsoBuild();
        app.waitFor(SSOActivity.class);
        SSOWebView web = openSsoPage(app);
        // Only the provider's authorise address is checked, not the query the app builds.
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().startsWith("https://sso.provider.example/oauth2/authorise?"));

        // A code the server refuses: SSOWebView hands the code back and the check screen shows its message.
        handBack(app, web, callback() + "?code=no-such-code&state=1");
        // A refused code must show message 10000 on SSOActivity itself, so the user can try again
        // from that screen.
        app.waitForText(app.current().getString(R.string.ID_ERROR_CODE_10000_MSG));
        assertTrue(app.current() instanceof SSOActivity);
        app.clickDialogButton(app.current().getString(R.string.text_ok));

        // A fresh SSOWebView is opened for the accepted code, and state=1 follows the code.
        handBack(app, openSsoPage(app), callback() + "?code=" + AppDriver.server().providerCode("sso", "sso.student") + "&state=1");
        app.waitFor(HomeActivity.class);
        assertEquals("sso.student", PersistenceManager.getLoginDetails("userName"));
        List<String> requests = AppDriver.server().requests();
        // The SSO user check and the school configuration request must both have reached the
        // server.
        assertTrue(requests.contains("GET /api/campionsso/security/usercheck.json"));
        assertTrue(requests.contains("GET /services/configuration/getSchoolConfig.json"));
    }

    @Test
    public void theCodeIsFoundWhenAnotherParameterComesFirst() {
        AppDriver app = startSsoBuild();
        app.waitFor(SSOActivity.class);
        // Here state comes before code, so the app must find the code by its name and not by its
        // position.
        handBack(app, openSsoPage(app), callback() + "?state=1&code=" + AppDriver.server().providerCode("sso", "sso.student"));
        app.waitFor(HomeActivity.class);
        assertEquals("sso.student", PersistenceManager.getLoginDetails("userName"));
    }

    @Test
    public void otherNamesGetTheirMessageOrThePasswordLogin() {
        AppDriver app = startSsoBuild();
        app.waitFor(SSOActivity.class);
        // A name the server does not know shows the does-not-exist message and keeps SSOActivity
        // up.
        app.type(R.id.sso_editText_userEmail, "no.such.user").click(R.id.sso_button_next);
        app.waitForText(app.current().getString(R.string.text_ueser_name_does_not_exist));
        app.clickDialogButton(app.current().getString(R.string.text_ok));

        // A user who signs in with a password is sent to LoginActivity, and its user name field
        // holds the name typed here.
        app.type(R.id.sso_editText_userEmail, "pat.password").click(R.id.sso_button_next);
        app.waitFor(LoginActivity.class);
        assertEquals("pat.password", ((EditText) app.view(R.id.activity_login_editText_UserName)).getText().toString());
    }

    @Test
    public void theSsoLinkSignsInWithItsCode() {
        AppDriver app = startSsoBuild();
        app.waitFor(SSOActivity.class);
        // The callback is appended without encoding, so code stays inside redirectUrl while
        // state=1 becomes a parameter of the outer link.
        String link = "com.8w3y81z7b4.magicsso://login?loginType=SSO&redirectUrl=" + callback()
                + "?code=" + AppDriver.server().providerCode("sso", "sso.student") + "&state=1";
        // Delivered to LoginActivity, the same receiver the SAML link uses.
        app.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(app.current(), LoginActivity.class.getName()));
        app.waitFor(HomeActivity.class);
        assertEquals("sso.student", PersistenceManager.getLoginDetails("userName"));
    }

    /** The school's address on the server. */
    private static String school() {
        // The school's tenant path is the company name followed by /ssoschool.
        return AppDriver.companyName() + "/ssoschool";
    }

    /** The school's page the provider sends the browser back to (service 31's redirectUri). */
    private static String callback() {
        return "http://" + school() + "/sso/security/callback/oauth.htm";
    }

    /**
     * The SSO school's own build: its TenantUISettings.json turns SSO on, and its
     * TenantConfiguration.xml names the school's server, which SSOActivity points the app at.
     */
    private static AppDriver startSsoBuild() {
        // The hook acts only while SSOActivity is the current screen.
        return AppDriver.startBuild(Map.of("isCampionSsoVisible", true), app -> {
            if (app.current() instanceof SSOActivity) {
                // Every server path is set to school(), including the content and Kea paths, so
                // later requests go to the SSO school.
                TenantManager.getInstance().setValues(Map.<String, Object>of("AppName", "MagicBox", "Tenant", "ssoschool",
                        "DeviceType", "android", "AppID", "SSO-AND-2024", "ServerURLPath", school(),
                        "KeaServerPath", school() + "/kea", "ContentServerInitial", school()));
                // Clearing webConstant and then calling setServerPath makes SSOActivity work out
                // its server path again from the values just set.
                ReflectionHelpers.setField(app.current(), "webConstant", null);
                ReflectionHelpers.callInstanceMethod(app.current(), "setServerPath");
            }
        });
    }

    private static SSOWebView openSsoPage(AppDriver app) {
        // Types the SSO user's name and returns the web view activity that the next button opens.
        app.type(R.id.sso_editText_userEmail, "sso.student").click(R.id.sso_button_next);
        return app.waitFor(SSOWebView.class);
    }

    /** The provider's part: it sends the web view to the school's callback page. */
    private static void handBack(AppDriver app, SSOWebView web, String url) {
        // Robolectric's WebView loads nothing, so the app's client is called as if the provider
        // had redirected there. The idle lets the posted work run.
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, url);
        app.idle(100);
    }
}
