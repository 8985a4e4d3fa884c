/*
 * Robolectric tests that take the whole app through AppDriver to the login screen with chosen UI
 * switches on, then sign in through each outside provider. For the web-view providers, handBack
 * stands in for the provider by calling the web view's client with the callback URL. A refused
 * code must show the message for 10000 and leave LoginActivity up. A code from
 * AppDriver.server().providerCode must reach HomeActivity and save that user's name. SAML and LTI
 * arrive instead as ACTION_VIEW intents delivered straight to an activity.
 */
package com.telraria.magicbox.authentication.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

/**
 * Clever, ClassLink, SAML and Google Classroom from their buttons on the login
 * screen, and the LTI link. The provider's part is the redirect to the app's callback with a code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginProvidersTest {

    @Test
    public void cleverSignsInThroughItsWebView() {
        // Only the Clever button is switched on in the build's UI settings, and toLogin returns
        // with LoginActivity showing.
        AppDriver app = toLogin(Map.of("isCleverLogInVisible", true));
        String callback = "https://portal.example/secure_clever/deeplinking/devicelogin.htm";
        CleverWebView clever = open(app, R.id.activity_login_button_login_clever, CleverWebView.class);
        // Only the authorize address is checked, not the query parameters the app adds to it.
        assertTrue(shadowOf(clever.webView).getLastLoadedUrl().startsWith("https://clever.com/oauth/authorize?"));
        // The server does not accept this code, so the generic 10000 message must appear on the
        // login screen. The dialog is dismissed so the next click can reach the button.
        refusedCodeShowsItsMessage(app, clever.webView, callback + "?code=no-such-code&scope=read.user");

        // A new web view activity is opened for the second attempt instead of reusing the first.
        clever = open(app, R.id.activity_login_button_login_clever, CleverWebView.class);
        // providerCode gives a code the server accepts for sam.student, so the exchange succeeds.
        handBack(app, clever.webView, callback + "?code=" + AppDriver.server().providerCode("clever", "sam.student") + "&scope=read.user");
        app.waitFor(HomeActivity.class);
        // The saved user name must be the provider's user, which shows the sign-in really
        // completed.
        assertEquals("sam.student", PersistenceManager.getLoginDetails("userName"));
    }

    @Test
    public void classLinkSignsInThroughItsWebView() {
        // Same flow as Clever, except that the ClassLink callback carries only the code, with no
        // scope parameter.
        AppDriver app = toLogin(Map.of("isClassLinkLogInVisible", true));
        String callback = "https://login.example/classLink/deeplinking/deviceLogin.htm";
        ClassLinkWebView classLink = open(app, R.id.activity_login_button_login_class_link, ClassLinkWebView.class);
        assertTrue(shadowOf(classLink.webView).getLastLoadedUrl().startsWith("https://launchpad.classlink.com/oauth2/v2/auth?"));
        refusedCodeShowsItsMessage(app, classLink.webView, callback + "?code=no-such-code");

        classLink = open(app, R.id.activity_login_button_login_class_link, ClassLinkWebView.class);
        handBack(app, classLink.webView, callback + "?code=" + AppDriver.server().providerCode("classlink", "tara.teacher"));
        app.waitFor(HomeActivity.class);
        assertEquals("tara.teacher", PersistenceManager.getLoginDetails("userName"));
    }

    @Test
    public void samlSignsInWithTheCodeTheSchoolsPageHandsBack() {
        // samlURL is given as a path, and clicking the SAML button sends it outside the app.
        AppDriver app = toLogin(Map.of("isSamlLogInVisible", true, "samlURL", "/saml/login.htm"));
        app.click(R.id.activity_login_button_login_saml);
        List<Intent> outside = app.outside();
        // app.outside() lists the intents that left the app, and the last one is the one the SAML
        // button just sent.
        assertTrue(outside.get(outside.size() - 1).getDataString().endsWith("/saml/login.htm"));

        // The page reports a sign-in that did not succeed with the code 11002.
        app.deliver(samlLink("11002", ""));
        // The expected text is the 11002 string resource, read through the current activity so its
        // locale matches the screen.
        app.waitForText(app.current().getString(R.string.ID_ERROR_CODE_11002_MSG));
        app.clickDialogButton(app.current().getString(R.string.text_ok));

        // A code the server accepts, with the user name carried in the link, completes the SAML
        // sign-in.
        app.deliver(samlLink(AppDriver.server().providerCode("saml", "sam.student"), "sam.student"));
        app.waitFor(HomeActivity.class);
        assertEquals("sam.student", PersistenceManager.getLoginDetails("userName"));
    }

    @Test
    public void googleClassroomWithoutPlayServicesTakesTheNotAvailableBranch() {
        // Both switches are needed: the Google Classroom button must be visible and set to the SDK
        // path.
        AppDriver app = toLogin(Map.of("isGoogleClassRoomLogInVisible", true, "isGoogleClassSDKLogIn", true));
        // Counting the requests first lets the check below look only at what this click sent.
        int before = AppDriver.server().requests().size();
        app.click(R.id.activity_login_button_login_google_class_room);
        // Play services' own dialog; no account picker and no sign-in (service 35).
        app.waitForText("Google Play services");
        assertTrue(app.current() instanceof LoginActivity);
        List<String> requests = AppDriver.server().requests();
        // No token request may appear after the click, since no account was ever picked.
        assertFalse(requests.subList(before, requests.size()).contains("POST /services/authenticate/getToken.json"));
    }

    @Test
    public void theLtiLinkSignsInAndHandsItsBookToTheLibrary() {
        // An empty map leaves every provider button at its build default, and the LTI link needs
        // none of them.
        AppDriver app = toLogin(Map.of());
        // The storage and camera permissions are granted before the link arrives, so the run does
        // not depend on a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        String link = "com.magiccallbacks.connect://lti?code=" + AppDriver.server().providerCode("lti", "sam.student")
                + "&username=sam.student&bookid=1001";
        // The link is addressed explicitly to StartupActivity.
        app.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(app.current(), StartupActivity.class.getName()));
        HomeActivity home = app.waitFor(HomeActivity.class);
        assertEquals("sam.student", PersistenceManager.getLoginDetails("userName"));
        // HomeActivity's own intent still carries the link's data, so bookid 1001 is handed on
        // from there.
        assertEquals("1001", home.getIntent().getData().getQueryParameter("bookid"));
    }

    @Test
    public void anLtiLinkWithNeitherCodeNorPasswordLeavesTheLoginScreenUp() {
        AppDriver app = toLogin(Map.of());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Keeping the current LoginActivity lets the wait below tell a new login screen apart from
        // this one.
        Activity first = app.current();
        String link = "com.magiccallbacks.connect://lti?username=sam.student&bookid=1001";
        app.deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(app.current(), StartupActivity.class.getName()));
        // Waits for a LoginActivity that is not the first one, which means the link restarted the
        // flow and ended at login again.
        app.waitUntil(() -> app.current() instanceof LoginActivity && app.current() != first, AppDriver.TIMEOUT_MS, "the login screen again");
        // A further second of idling gives any delayed navigation time to happen before the test
        // checks that login is still shown.
        app.idle(1000);
        assertTrue(app.current() instanceof LoginActivity);
        assertTrue(app.view(R.id.activity_login_button_login).isShown());
    }

    /** Starts the app as a build with these login switches and enters the school's company name. */
    private static AppDriver toLogin(Map<String, Object> uiSettings) {
        // The empty lambda gives startBuild no extra setup to run.
        AppDriver app = AppDriver.startBuild(uiSettings, a -> { });
        app.waitFor(CompanyNameActivity.class);
        // type returns the driver, so the click chains straight onto it.
        app.type(R.id.editText_companyName, AppDriver.companyName()).click(R.id.companyname_button_next);
        app.waitFor(LoginActivity.class);
        return app;
    }

    /**
     * Clicks a provider button and returns the web view activity it opens, once AppDriver has seen
     * it.
     */
    private static <T extends Activity> T open(AppDriver app, int button, Class<T> webView) {
        app.click(button);
        return app.waitFor(webView);
    }

    /** The provider's part: it sends the web view to the app's callback page. */
    private static void handBack(AppDriver app, WebView web, String url) {
        // Robolectric's WebView loads no pages, so the app's own client is called directly with
        // the callback URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // A short idle lets the work the client posted run before the caller waits or asserts.
        app.idle(100);
    }

    /**
     * Hands back a code the server refuses, checks for the generic 10000 message on the login
     * screen, then dismisses the dialog so another attempt can start.
     */
    private static void refusedCodeShowsItsMessage(AppDriver app, WebView web, String url) {
        handBack(app, web, url);
        // AppUtil.getErrorMessage turns the code into the same text the app shows, so the test
        // does not hard-code it.
        app.waitForText(AppUtil.getErrorMessage(10000));
        assertTrue(app.current() instanceof LoginActivity);
        app.clickDialogButton(app.current().getString(R.string.text_ok));
    }

    /** The link the school's SAML page sends the browser to, with its code. */
    private static Intent samlLink(String code, String user) {
        // The redirectUrl is not encoded, so code stays inside redirectUrl while username becomes
        // a parameter of the outer link. With user "" it is present but empty.
        String link = "com.8w3y81z7b4.magicsso://login?loginType=saml&redirectUrl=http://" + AppDriver.companyName()
                + "/saml/callback.htm?code=" + code + "&username=" + user;
        // Addressed to LoginActivity, which receives the SAML result.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(RuntimeEnvironment.getApplication(), LoginActivity.class.getName());
    }
}
