/*
 * Each test starts the app through AppDriver against its test server, waits for
 * CompanyNameActivity, and drives the company name field and the Next button. It then checks the
 * screen reached, the stored tenant settings, any dialogs and the server's request log.
 */
package com.telraria.magicbox.authentication.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The company name asks the server for the tenant's configuration (service 34). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanyNameActivityTest {

    @Test
    public void aKnownCompanyNameStoresTheTenantAndOpensLogin() {
        AppDriver app = AppDriver.start();
        app.waitFor(CompanyNameActivity.class);
        app.type(R.id.editText_companyName, AppDriver.companyName()).click(R.id.companyname_button_next);
        app.waitFor(LoginActivity.class);
        // The appId comes from the configuration the server returned for AppDriver.companyName(),
        // which the activity persisted.
        assertEquals("DEMO-AND-2024", PersistenceManager.getAppTenantConfigVal(MagicBoxApp.appContext).get("appId"));
        assertTrue(PersistenceManager.getLoginWithCompanyName(MagicBoxApp.appContext));
    }

    @Test
    public void anUnknownCompanyNameShowsTheServersMessage() {
        AppDriver app = AppDriver.start();
        app.waitFor(CompanyNameActivity.class);
        // Appending a path segment names a company the test server does not know.
        String unknown = AppDriver.companyName() + "/nosuchschool";
        app.type(R.id.editText_companyName, unknown).click(R.id.companyname_button_next);
        app.waitForText("No school was found with the company name \"" + unknown + "\".");
        assertTrue(app.current() instanceof CompanyNameActivity);
        // After the failure the field is emptied and the activity stays open.
        assertEquals("", ((EditText) app.view(R.id.editText_companyName)).getText().toString());
        app.clickDialogButton(app.current().getString(R.string.text_ok));
        assertNull(app.dialog());
    }

    @Test
    public void anEmptyCompanyNameCannotBeSent() {
        AppDriver app = AppDriver.start();
        app.waitFor(CompanyNameActivity.class);
        // Counting requests first lets the final check prove that neither tap sent anything.
        int requests = AppDriver.server().requests().size();
        app.click(R.id.companyname_button_next);
        // Typing a character and then clearing it checks that the button is disabled again, not
        // just on first display.
        app.type(R.id.editText_companyName, "x").type(R.id.editText_companyName, "").click(R.id.companyname_button_next);
        app.idle(500);
        assertFalse(app.view(R.id.companyname_button_next).isClickable());
        assertNull(app.dialog());
        assertEquals(requests, AppDriver.server().requests().size());
    }
}
