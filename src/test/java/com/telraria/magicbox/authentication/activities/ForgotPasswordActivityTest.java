/*
 * Each test reaches LoginActivity through toLoginAndTapForgot, which enters the company name and
 * taps the forgot-password link. It then checks what ForgotPasswordActivity or
 * ResetPasswordWebView does next. The first two tests drive the form and the server's replies. The
 * third starts a build whose flags send the user to the web view, then feeds URLs straight to its
 * WebViewClient.
 */
package com.telraria.magicbox.authentication.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telraria.magicbox.R;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/** Forgot password (service 1), or the tenant's reset page in a web view where its build says so. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForgotPasswordActivityTest {

    @Test
    public void aKnownUserIsToldToCheckTheMailAndReturnsToLogin() {
        AppDriver app = toLoginAndTapForgot(AppDriver.start());
        app.waitFor(ForgotPasswordActivity.class);
        // The field accepts a user name, not only a mail address.
        app.type(R.id.forgotPassword_editText_userEmail, "sam.student").click(R.id.forgotPassword_button_submit);
        app.waitForText(app.current().getString(R.string.message_check_email));
        // The request log shows that the form really called the server.
        assertTrue(AppDriver.server().requests().contains("GET /services/user/account/forgetpassword.json"));
        app.clickDialogButton(app.current().getString(R.string.text_ok));
        // Dismissing the success dialog closes the screen and returns to login.
        app.waitFor(LoginActivity.class);
    }

    @Test
    public void anUnknownUserOrOneWithoutMailGetsItsMessageAndStays() {
        AppDriver app = toLoginAndTapForgot(AppDriver.start());
        app.waitFor(ForgotPasswordActivity.class);
        app.type(R.id.forgotPassword_editText_userEmail, "no.such.user").click(R.id.forgotPassword_button_submit);
        app.waitForText(app.current().getString(R.string.message_invalid_user));
        app.clickDialogButton(app.current().getString(R.string.text_ok));

        // 705: the server has no mail address for this user.
        app.type(R.id.forgotPassword_editText_userEmail, "sso.student").click(R.id.forgotPassword_button_submit);
        // This reply also keeps the user on the form.
        app.waitForText(app.current().getString(R.string.message_request_fail));
        assertTrue(app.current() instanceof ForgotPasswordActivity);
    }

    @Test
    public void theTenantsResetPageOpensInAWebView() {
        String page = "https://greenfield.example/account/reset-password";
        // startBuild takes the build flags as a map plus a callback, here one that does nothing.
        AppDriver app = toLoginAndTapForgot(AppDriver.startBuild(
                Map.of("isResetPasswordInWebView", true, "resetPasswordURL", page), a -> { }));
        app.waitFor(ResetPasswordWebView.class);
        WebView web = (WebView) app.view(R.id.privacyPolicyWebView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // The reset site's own pages stay in the view, mail goes to an e-mail app, other links to the browser.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "https://greenfield.example/account/help");
        // A link under the reset site loads inside the same view, so it becomes the last loaded
        // URL.
        assertEquals("https://greenfield.example/account/help", shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "mailto:office@greenfield.example?subject=Password");
        client.shouldOverrideUrlLoading(web, "https://other.example/");
        // Idling lets AppDriver.outside() record the activities started for the mail link and the
        // outside link.
        app.idle(100);
        // The mailto address ends up as the first EXTRA_EMAIL entry of an ACTION_SEND intent.
        Intent mail = app.outside().stream().filter(i -> Intent.ACTION_SEND.equals(i.getAction())).findFirst().get();
        assertEquals("office@greenfield.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(app.outside().stream().anyMatch(i -> "https://other.example/".equals(i.getDataString())));
    }

    /**
     * Shared path from app start to tapping the forgot-password link; it returns the driver for
     * chaining.
     */
    private static AppDriver toLoginAndTapForgot(AppDriver app) {
        app.waitFor(CompanyNameActivity.class);
        app.type(R.id.editText_companyName, AppDriver.companyName()).click(R.id.companyname_button_next);
        app.waitFor(LoginActivity.class);
        return app.click(R.id.activity_login_textView_forgotPassword);
    }
}
