/*
 * Drives the redeem-code dialog twice and uses the server's request log to check the result. A
 * blank code must close the dialog without sending any request. A real code must send exactly one
 * request, and the server's refusal must then appear on screen. The helpers find the dialog's
 * input by walking its view tree and count redeem calls by their method-and-path prefix.
 */
package com.telraria.magicbox.library.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telraria.magicbox.R;
import com.telraria.magicbox.library.LibraryGrid;
import com.telraria.magicbox.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * HomeActivity's redeem dialog sends the access code (service 53); the licence server
 * refuses every code and the app shows its message. An empty field sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RedeemCodeServiceTest {

    /**
     * Log entries begin with the method and path, so a prefix match counts every redeem call
     * whatever its body.
     */
    private static final String REDEEM = "POST /services/license/v1.0/assignaccesscode";

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none.
     */
    private static EditText field(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = field(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static long redeemRequests() {
        return AppDriver.server().requests().stream().filter(r -> r.startsWith(REDEEM)).count();
    }

    @Test
    public void theServersRefusalShows_anEmptyCodeSendsNothing() {
        AppDriver app = LibraryGrid.login("sam.student", "Acorn!2024");
        String ok = app.current().getString(R.string.text_ok);

        app.clickMenu(R.id.menu_redeem_code);
        field(app.dialog().getWindow().getDecorView()).setText("  ");
        app.clickDialogButton(ok).idle(500);
        // The two spaces count as empty. No request may be sent, which is what makes the later
        // count exactly 1, and the dialog must already be closed.
        assertEquals(0, redeemRequests());
        assertNull(app.dialog());

        app.clickMenu(R.id.menu_redeem_code);
        field(app.dialog().getWindow().getDecorView()).setText("GREEN-2024");
        app.clickDialogButton(ok);
        app.waitForText("The access code GREEN-2024 cannot be redeemed.");
        assertEquals(1, redeemRequests());
    }
}
