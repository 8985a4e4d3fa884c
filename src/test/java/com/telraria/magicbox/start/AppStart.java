/*
 * Runs the app from its launcher screen under Robolectric and walks it forward as far as the
 * -Dcompany, -Duser and -Dpassword values allow, printing and saving each screen it reaches. The
 * app's own output goes to a log file, while this class's reports go to the real console. run
 * drives the company, login and home steps in that order. Each step leans on settle to wait for
 * the next screen, and on show, which numbers screens through the shared screens counter.
 */
package com.telraria.magicbox.start;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.activities.CompanyNameActivity;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.common.util.LoaderAnimation;
import com.telraria.magicbox.home.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

/**
 * The start of the app (README "Start the app"): runs the stub school server and the app from its
 * launcher activity, prints each screen's class and visible texts, saves each as
 * target/screens/NN-Class.png, and fills the first screens from -Dcompany, -Duser and -Dpassword,
 * going as far as that input leads. The app's own console output goes to target/screens/app.log.
 * Run with: mvn -B -q test -Pstart -Dcompany=127.0.0.1 -Duser=sam.student -Dpassword='Acorn!2024'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    /**
     * Holds the real standard output from before redirection, so reports still reach the terminal
     * while the app's output goes to app.log.
     */
    private PrintStream console;
    /**
     * Running count of screens shown; it numbers the screenshot files.
     */
    private int screens;

    @Test
    public void start() throws IOException {
        // This must be captured before the System.setOut call below, or console would point at the
        // log file.
        console = System.out;
        new java.io.File("target/screens").mkdirs();
        PrintStream log = new PrintStream(new FileOutputStream("target/screens/app.log"), true);
        System.setOut(log);
        System.setErr(log);
        // Android Log output from the app goes to the same log file as System.out and System.err.
        ShadowLog.stream = log;
        try {
            // Any of these properties may be null; run stops at the first step that needs a
            // missing value.
            run(System.getProperty("company"), System.getProperty("user"), System.getProperty("password"));
        } finally {
            // Restored in finally, so the streams come back even when run throws.
            System.setOut(console);
            System.setErr(console);
            log.close();
        }
    }

    private void run(String company, String user, String password) {
        console.println("School server (stubs/server, data in stubs/server/data): http://" + AppDriver.companyName());
        AppDriver app = AppDriver.start(this::show);
        // The result is ignored. If none of these three screens appears in time, none of the
        // branches below match and run ends.
        settle(app, () -> app.current() instanceof CompanyNameActivity || app.current() instanceof LoginActivity
                || app.current() instanceof HomeActivity);

        if (app.current() instanceof CompanyNameActivity) {
            if (company == null) {
                stop("no company name given (-Dcompany=127.0.0.1 for this server)");
                return;
            }
            String name = company.isEmpty() || company.equals("127.0.0.1") ? AppDriver.companyName()
                    : company.startsWith("127.0.0.1/") ? AppDriver.companyName() + company.substring(9) : company;
            console.println("-- company name: " + name);
            app.type(R.id.editText_companyName, name).click(R.id.companyname_button_next);
            // Either leaving the screen or a dialog counts as a response. With a dialog, settle
            // prints it and the activity stays CompanyNameActivity, so the later branches are
            // skipped.
            if (!settle(app, () -> !(app.current() instanceof CompanyNameActivity) || alert(app))) {
                show(app);
                stop("the company name led no further");
                return;
            }
        }

        if (app.current() instanceof LoginActivity) {
            if (user == null || password == null) {
                stop("no user and password given (-Duser=... -Dpassword=...)");
                return;
            }
            console.println("-- user: " + user);
            app.type(R.id.activity_login_editText_UserName, user).type(R.id.activity_login_editText_Password, password);
            app.click(R.id.activity_login_button_login);
            if (!settle(app, () -> !(app.current() instanceof LoginActivity) || alert(app))) {
                show(app);
                stop("the login led no further");
                return;
            }
        }

        if (app.current() instanceof HomeActivity) {
            // Ready once the library grid has an adapter with at least one item and the "populate"
            // placeholder text is no longer on screen. A timeout still falls through to show.
            settle(app, () -> {
                RecyclerView grid = app.current().findViewById(R.id.recycler_view_library);
                return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0
                        && !app.texts().contains(app.current().getString(R.string.text_library_populate));
            });
            app.idle(1000);
            show(app);
            stop("home screen");
        }
    }

    /** Waits for done; false (and the screen printed) if it does not hold in time. */
    private boolean settle(AppDriver app, BooleanSupplier done) {
        // waitUntil signals a timeout with an AssertionError, which becomes a false result here.
        try {
            app.waitUntil(done, AppDriver.TIMEOUT_MS, "the next screen");
        } catch (AssertionError e) {
            return false;
        }
        // On success, a dialog is printed at once, since the caller only prints the screen on
        // failure.
        if (alert(app)) {
            show(app);
        }
        return true;
    }

    /** A dialog other than the progress loader is up. */
    private static boolean alert(AppDriver app) {
        // The progress loader is itself a dialog, so it is excluded, or every wait would count as
        // an alert.
        return app.dialog() != null && !(app.dialog() instanceof LoaderAnimation);
    }

    private void show(AppDriver app) {
        Activity screen = app.current();
        // The third screen shown, for example a LoginActivity, is named "03-LoginActivity".
        String name = String.format("%02d-%s", ++screens, screen.getClass().getSimpleName());
        console.println("== " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : "")
                + (alert(app) ? " (with a dialog)" : ""));
        for (String text : app.texts()) {
            console.println("   " + text);
        }
        console.println("   -> " + app.screenshot(name).getPath());
    }

    private void stop(String why) {
        console.println("Stopped: " + why + ".");
    }
}
