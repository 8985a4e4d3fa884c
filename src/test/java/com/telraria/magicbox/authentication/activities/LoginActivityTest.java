/*
 * The tests log in through AppDriver against its test server. They check either the library shown
 * afterwards and the order of service calls, or that a wrong or empty password or a refused DRM
 * licence keeps the user on LoginActivity. Request counts taken before each action separate the
 * requests that action caused from earlier ones in the shared log.
 */
package com.telraria.magicbox.authentication.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** User name and password run the login chain to HomeActivity, or for a DRM tenant to the refused licence. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

    @Test
    public void theRightPasswordRunsTheChainAndOpensTheLibrary() {
        int before = AppDriver.server().requests().size();
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        String loading = app.current().getString(R.string.text_library_populate);
        // The library counts as loaded only when its grid is visible and the populate text is
        // gone; AppDriver.TIMEOUT_MS bounds the wait.
        app.waitUntil(() -> app.view(R.id.recycler_view_library).isShown() && !app.texts().contains(loading),
                AppDriver.TIMEOUT_MS, "the library");
        RecyclerView grid = (RecyclerView) app.view(R.id.recycler_view_library);
        Set<String> shown = new LinkedHashSet<>();
        // RecyclerView binds only the rows on screen, so the test scrolls to each position and
        // adds its texts; the LinkedHashSet keeps each title once, in the order first seen.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            grid.scrollToPosition(i);
            shown.addAll(app.idle(50).texts());
        }
        // The set serves as the failure message, so a miss shows every title that was seen.
        assertTrue(shown.toString(), shown.containsAll(List.of("The Garden Path", "Fractions Lab", "Morning Song")));
        assertFalse("not assigned to sam: " + shown, shown.contains("Rivers and Rain"));

        // Service 34 (company name), then the chain 2, 3, 4, 5, 44, 43, 7, ..., 25, 33 in this order.
        List<String> requests = AppDriver.server().requests().subList(before, AppDriver.server().requests().size());
        // at holds the index of the last matched step; starting at -1 makes the first search begin
        // at index 0.
        int at = -1;
        // getDeviceConfigInfo is listed twice, so two such requests must appear, the second after
        // the first.
        for (String step : List.of("GET /services/configuration/getDeviceConfigInfo.json",
                "GET /services/configuration/getDeviceConfigInfo.json",
                "GET /services/configuration/getDeviceConfigAppInfo.json",
                "GET /services/secure/authenticate/validateToken.json",
                "POST /services/authenticate/getToken.json",
                "GET /services/product/v1.0/es/getUserProductFilter/",
                "POST /services/product/v1.0/es/searchFavOrAssignedProducts",
                "GET /services/secure/notification/getusernotifications.json",
                "GET /services/secure/configuration/reader.json",
                "GET /services/configuration/getSchoolConfig.json")) {
            int from = at + 1;
            at = -1;
            // Each search starts just after the previous match and stops at the first request that
            // begins with the step, so requests with longer paths or query strings still match; if
            // step one matched at index 3, step two is searched for from index 4.
            for (int i = from; i < requests.size() && at < 0; i++) {
                at = requests.get(i).startsWith(step) ? i : -1;
            }
            // at stays -1 when no later request matched, and the assertion then fails with the
            // whole list.
            assertTrue(step + " after the step before it in " + requests, at >= 0);
        }
    }

    @Test
    public void aWrongPasswordShowsItsMessageAndStays() {
        AppDriver app = toLogin();
        int before = AppDriver.server().requests().size();
        // The password differs from the right one only in its last digit.
        app.type(R.id.activity_login_editText_UserName, "sam.student").type(R.id.activity_login_editText_Password, "Acorn!2023");
        app.click(R.id.activity_login_button_login);
        // The rejection from getToken surfaces as the ID_ERROR_CODE_3001_MSG text.
        app.waitForText(app.current().getString(R.string.ID_ERROR_CODE_3001_MSG));
        assertTrue(app.current() instanceof LoginActivity);
        List<String> requests = AppDriver.server().requests();
        assertTrue(requests.subList(before, requests.size()).contains("POST /services/authenticate/getToken.json"));
    }

    @Test
    public void anEmptyPasswordLeavesLoginDisabled() {
        AppDriver app = toLogin();
        int requests = AppDriver.server().requests().size();
        // Only the user name is typed, so the login button should stay disabled and the tap should
        // do nothing.
        app.type(R.id.activity_login_editText_UserName, "sam.student").click(R.id.activity_login_button_login);
        app.idle(500);
        assertFalse(app.view(R.id.activity_login_button_login).isClickable());
        assertTrue(app.current() instanceof LoginActivity);
        // An unchanged request count shows that the tap sent nothing.
        assertEquals(requests, AppDriver.server().requests().size());
    }

    @Test
    public void aDrmTenantIsRefusedItsLicenceAndLoggedOut() {
        AppDriver app = AppDriver.start();
        app.waitFor(CompanyNameActivity.class);
        // The extra path segment selects the DRM tenant on the test server.
        app.type(R.id.editText_companyName, AppDriver.companyName() + "/drmacademy").click(R.id.companyname_button_next);
        app.waitFor(LoginActivity.class);
        int before = AppDriver.server().requests().size();
        app.type(R.id.activity_login_editText_UserName, "dana.drm").type(R.id.activity_login_editText_Password, "Cedar!2024");
        app.click(R.id.activity_login_button_login);
        app.waitForText(app.current().getString(R.string.ID_ERROR_CODE_781_MSG));

        // Service 6 refuses (781): the licence dialog, and the saved login is cleared on the login screen.
        List<String> requests = AppDriver.server().requests();
        assertTrue(requests.subList(before, requests.size()).contains("POST /services/secure/licensing/accesscode/activation.json"));
        assertTrue(app.current() instanceof LoginActivity);
        // HomeActivity must never have opened, not merely have been closed.
        assertFalse(app.opened().stream().anyMatch(a -> a instanceof HomeActivity));
        assertFalse(PersistenceManager.isLoginDetailsPresent(MagicBoxApp.appContext));
        assertEquals("", PersistenceManager.getLoginDetails("token"));
        app.clickDialogButton(app.current().getString(R.string.text_ok));
        // After OK, the user name field is empty.
        assertEquals("", ((EditText) app.view(R.id.activity_login_editText_UserName)).getText().toString());
    }

    /**
     * Starts the app and enters the company name, leaving the driver on LoginActivity.
     */
    private static AppDriver toLogin() {
        AppDriver app = AppDriver.start();
        app.waitFor(CompanyNameActivity.class);
        app.type(R.id.editText_companyName, AppDriver.companyName()).click(R.id.companyname_button_next);
        app.waitFor(LoginActivity.class);
        return app;
    }
}
