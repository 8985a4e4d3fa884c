/*
 * Tests that start the app from StartupActivity and check, from the activities AppDriver saw open,
 * where each start ends. A fresh install ends at the company name screen and a saved login ends at
 * home. A changed saved version name sends the start back to the company name screen, and a start
 * after logout ends at login. classes turns the opened activities into their classes so a whole
 * route is compared in one assertion. Logout must also clear the token and the AES key.
 */
package com.telraria.magicbox.authentication.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** StartupActivity and Splash route the start by the saved login and the tenant configuration; logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupRoutingTest {

    @Test
    public void aFreshStartGoesThroughSplashToTheCompanyNameScreen() {
        AppDriver app = AppDriver.start();
        app.waitFor(CompanyNameActivity.class);
        // The route must be exactly StartupActivity, then Splash, then the company name screen,
        // with nothing in between.
        assertEquals(List.of(StartupActivity.class, Splash.class, CompanyNameActivity.class), classes(app.opened()));
        // The first two activities must be finishing once the company name screen is up.
        assertTrue(app.opened().get(0).isFinishing() && app.opened().get(1).isFinishing());
    }

    @Test
    public void aSavedLoginOpensHomeUntilAnUpgradeWipesIt() {
        // Logs in once so that the next start finds a saved login.
        AppDriver.login("sam.student", "Acorn!2024");

        // Only requests made after this point count, so the sync check sees just the restart's own
        // traffic.
        int before = AppDriver.server().requests().size();
        AppDriver again = AppDriver.start();
        again.waitFor(HomeActivity.class);
        assertEquals(List.of(StartupActivity.class, Splash.class, HomeActivity.class), classes(again.opened()));
        // Splash points the app at the school of the saved company-name login, which the library syncs with.
        again.waitUntil(() -> AppDriver.server().requests().subList(before, AppDriver.server().requests().size())
                .contains("GET /services/secure/authenticate/validateToken.json"), AppDriver.TIMEOUT_MS, "the sync");

        Context app = RuntimeEnvironment.getApplication();
        // Setting versionName to 2.6.1 in the auto-login preferences makes the next start end at
        // the company name screen instead of home.
        app.getSharedPreferences(app.getString(R.string.sp_auto_login), Context.MODE_PRIVATE).edit()
                .putString("versionName", "2.6.1").commit();
        AppDriver upgraded = AppDriver.start();
        upgraded.waitFor(CompanyNameActivity.class);
        assertEquals(List.of(StartupActivity.class, Splash.class, CompanyNameActivity.class), classes(upgraded.opened()));
    }

    @Test
    public void logoutClearsTheLoginAndTheNextStartAsksAgain() {
        AppDriver app = AppDriver.login("sam.student", "Acorn!2024");
        app.clickMenu(R.id.menu_logout);
        LoginActivity login = app.waitFor(LoginActivity.class);
        // LoginActivity must have been started with FROM_LOGOUT set to true.
        assertTrue(login.getIntent().getBooleanExtra("FROM_LOGOUT", false));
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PersistenceManager.isLoginDetailsPresent(context));
        // After logout the token and the AES key both read back as empty strings.
        assertEquals("", PersistenceManager.getLoginDetails("token"));
        assertEquals("", PersistenceManager.getAESEncryptionKey());

        AppDriver again = AppDriver.start();
        again.waitFor(LoginActivity.class);
        // After logout the restart goes through Splash straight to login, not to the company name
        // screen.
        assertEquals(List.of(StartupActivity.class, Splash.class, LoginActivity.class), classes(again.opened()));
        // Another user on the same device gets their whole library, not only what the last one lacked.
        again.type(R.id.activity_login_editText_UserName, "tara.teacher").type(R.id.activity_login_editText_Password, "Maple!2024");
        // A different user now signs in on the same device.
        again.click(R.id.activity_login_button_login).waitFor(HomeActivity.class);
        LibraryGrid.waitForLoad(again);
        // Both titles must appear; the title list is used as the failure message, so a failing run
        // shows what was loaded.
        assertTrue(LibraryGrid.titles(again).toString(), LibraryGrid.titles(again).containsAll(List.of("The Garden Path", "Rivers and Rain")));
    }

    /**
     * Maps each opened activity to its class and keeps the order, so two routes compare with
     * List.equals.
     */
    private static List<Class<?>> classes(List<Activity> activities) {
        List<Class<?>> out = new ArrayList<>();
        for (Activity a : activities) {
            out.add(a.getClass());
        }
        return out;
    }
}
