package com.telraria.magicbox.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.activities.CompanyNameActivity;
import com.telraria.magicbox.authentication.activities.LoginActivity;
import com.telraria.magicbox.authentication.activities.StartupActivity;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.persistance.PersistenceConstants;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.home.activities.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import schoolserver.SchoolServer;

/**
 * Runs the app under Robolectric from its launcher activity against the stub school server: follows
 * each activity the app starts (the last one not finished is the current screen), lets the app's
 * background work (Volley, AsyncTasks, handlers, timers) run by idling the main looper and moving its
 * clock on, and types, taps, reads and draws the current screen. Drawing needs @GraphicsMode(NATIVE).
 * Each test class runs in its own JVM (pom: reuseForks=false); the server lives as long as the JVM.
 */
public final class AppDriver {

    /** How long a wait lasts. */
    public static final long TIMEOUT_MS = 30000;

    private static SchoolServer server;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Activity> opened = new ArrayList<>();
    private final List<Intent> outside = new ArrayList<>();
    private final Consumer<AppDriver> onOpen;

    private AppDriver(Consumer<AppDriver> onOpen) {
        this.onOpen = onOpen;
    }

    /** The stub school server, started on first use. */
    public static synchronized SchoolServer server() {
        if (server == null) {
            try {
                server = new SchoolServer();
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException("the school server did not start", e);
            }
        }
        return server;
    }

    /** The company name that reaches the server: "127.0.0.1:port". */
    public static String companyName() {
        return server().host();
    }

    /** Starts the app from the manifest's MAIN/LAUNCHER activity. */
    public static AppDriver start() {
        return start(app -> { });
    }

    /** Starts the app; onOpen runs each time an activity has been set up (it is then current()). */
    public static AppDriver start(Consumer<AppDriver> onOpen) {
        server();
        // PersistenceConstants takes its context once per JVM, from the first test's application:
        // point that one at this test's files and preferences, as on a device with one application.
        Context first = PersistenceConstants.context;
        Context now = RuntimeEnvironment.getApplication();
        if (first != now) {
            ReflectionHelpers.setField(ContextWrapper.class, first, "mBase", ((ContextWrapper) now).getBaseContext());
        }
        // The server on this machine speaks plain HTTP: the app's own setting for it.
        PersistenceManager.setHttpsEnabled(false);
        AppDriver app = new AppDriver(onOpen);
        app.open(now.getPackageManager().getLaunchIntentForPackage(now.getPackageName()));
        return app.idle(200);
    }

    /**
     * Starts the app as a tenant's own build whose TenantUISettings.json has these entries
     * (TenantUIManager field -> flag or link): they are set once StartupActivity has read the asset.
     */
    public static AppDriver startBuild(Map<String, Object> uiSettings, Consumer<AppDriver> onOpen) {
        return start(app -> {
            if (app.current() instanceof StartupActivity) {
                uiSettings.forEach((field, value) -> ReflectionHelpers.setField(TenantUIManager.getInstance(), field, value));
            }
            onOpen.accept(app);
        });
    }

    /** Starts the app and signs in through its screens (company name, login); waits for HomeActivity. */
    public static AppDriver login(String user, String password) {
        AppDriver app = start();
        app.waitUntil(() -> app.current() instanceof CompanyNameActivity || app.current() instanceof LoginActivity,
                TIMEOUT_MS, "the company name or login screen");
        if (app.current() instanceof CompanyNameActivity) {
            app.type(R.id.editText_companyName, companyName()).click(R.id.companyname_button_next);
            app.waitFor(LoginActivity.class);
        }
        app.type(R.id.activity_login_editText_UserName, user).type(R.id.activity_login_editText_Password, password);
        app.click(R.id.activity_login_button_login).waitFor(HomeActivity.class);
        return app;
    }

    /**
     * The system hands the running app an intent from outside (a link): the current screen gets it
     * as a new intent when it is of the intent's activity and not of the standard launch mode, else
     * that activity opens on top.
     */
    public AppDriver deliver(Intent intent) {
        Activity top = current();
        try {
            if (top != null && top.getComponentName().equals(intent.getComponent())
                    && top.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                stack.get(stack.size() - 1).newIntent(intent);
                return idle(200);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("the app has no activity for " + intent, e);
        }
        open(intent);
        return idle(200);
    }

    /** The current screen, or null when every activity has finished. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Every activity the app opened, in order, finished ones included. */
    public List<Activity> opened() {
        return new ArrayList<>(opened);
    }

    /** Intents the app sent outside itself (browser, e-mail, ...). */
    public List<Intent> outside() {
        return new ArrayList<>(outside);
    }

    /** Waits until the current screen is of this class; returns it. */
    public <T extends Activity> T waitFor(Class<T> screen) {
        waitUntil(() -> screen.isInstance(current()), TIMEOUT_MS, screen.getSimpleName());
        return screen.cast(current());
    }

    /** Waits until a shown text (dialogs included) contains this one. */
    public AppDriver waitForText(String text) {
        waitUntil(() -> texts().stream().anyMatch(t -> t.contains(text)), TIMEOUT_MS, "the text \"" + text + "\"");
        return this;
    }

    /** Runs the app until done holds; fails, naming the current screen and its texts, after timeoutMs. */
    public void waitUntil(BooleanSupplier done, long timeoutMs, String what) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited " + timeoutMs + " ms for " + what + "; on "
                        + (current() == null ? "no screen" : current().getClass().getSimpleName()) + ": " + texts());
            }
            step();
        }
    }

    /** Lets the app run for at least ms milliseconds, of the wall clock and of the app's own clock both. */
    public AppDriver idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        long stepped = 0;
        do {
            step();
            stepped += 100;
        } while (stepped < ms || System.currentTimeMillis() < end);
        return this;
    }

    /** One turn: the main looper runs what falls due in the next 100 ms of its clock; then activities are followed. */
    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(pkg)) {
                open(next);
            } else {
                outside.add(next);
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                int at = stack.indexOf(c);
                boolean top = at == stack.size() - 1;
                stack.remove(c);
                if (top) {
                    c.pause().stop();
                }
                c.destroy();
                if (at > 0) {
                    returnResult(c.get(), stack.get(at - 1).get());
                }
                if (top && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
        try {
            Thread.sleep(20); // real time for the app's own threads
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the result of a finished activity to the one below it, if that one started it for a result. */
    private static void returnResult(Activity finished, Activity below) {
        Object started;
        try {
            started = ReflectionHelpers.callInstanceMethod(
                    Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()),
                    "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, finished.getIntent()));
        } catch (RuntimeException notStartedByTheApp) {
            return;
        }
        if ((int) ReflectionHelpers.getField(started, "requestCode") >= 0) {
            shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
    }

    private void open(Intent intent) {
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> c;
        try {
            c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the app started an activity it does not have: " + intent, e);
        }
        stack.add(c);
        opened.add(c.get());
        c.setup();
        if (previous != null) {
            previous.stop();
        }
        onOpen.accept(this);
    }

    /** Types text into the EditText with this id. */
    public AppDriver type(int id, String text) {
        EditText field = (EditText) view(id);
        field.requestFocus();
        field.setText(text);
        return this;
    }

    /** Taps the shown view with this id (dialogs first); see {@link #tap(View)}. */
    public AppDriver click(int id) {
        View v = view(id);
        if (!v.isShown()) {
            throw new AssertionError("view " + name(id) + " is not shown");
        }
        return tap(v);
    }

    /** Taps the shown view with this text (dialogs first, case ignored); see {@link #tap(View)}. */
    public AppDriver click(String text) {
        for (View root : roots()) {
            View v = find(root, text);
            if (v != null) {
                return tap(v);
            }
        }
        throw new AssertionError("no \"" + text + "\" on screen: " + texts());
    }

    /** Taps the shown item with this id of the current screen's toolbar menu. */
    public AppDriver clickMenu(int id) {
        Menu menu = ((Toolbar) current().findViewById(R.id.toolbar)).getMenu();
        MenuItem item = menu.findItem(id);
        if (item == null || !item.isVisible()) {
            throw new AssertionError("menu item " + name(id) + " is not shown");
        }
        menu.performIdentifierAction(id, 0);
        step();
        return this;
    }

    /** Taps a button of the dialog on top by its text. */
    public AppDriver clickDialogButton(String text) {
        View v = dialog() == null ? null : find(dialog().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no dialog with \"" + text + "\"; on screen: " + texts());
        }
        return tap(v);
    }

    /** As a finger: the tap reaches the view, or else its nearest parent, that is enabled and clickable, or nothing. */
    public AppDriver tap(View v) {
        while (v != null && !(v.isEnabled() && v.isClickable())) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v != null) {
            v.performClick();
        }
        step();
        return this;
    }

    /** The dialog on top of the current screen (a progress loader too), or null. */
    public Dialog dialog() {
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** The view with this id on a shown dialog or the current screen. */
    public View view(int id) {
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no view " + name(id) + " on " + current());
    }

    private static String name(int id) {
        return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
    }

    /** The shown texts of the current screen, then of its dialogs; an empty field gives its hint in brackets. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            walk(roots.get(i), new ArrayList<>(), out);
        }
        return out;
    }

    /** Saves the current screen, its dialogs drawn on it, as target/screens/name.png. */
    public File screenshot(String name) {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        List<Dialog> shown = dialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View d = shown.get(i).getWindow().getDecorView();
            canvas.save();
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("could not save " + file, e);
        }
        return file;
    }

    /** Dialogs shown over the current screen (or with no owner), the top one first. */
    private List<Dialog> dialogs() {
        List<Dialog> out = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == current())) {
                out.add(d);
            }
        }
        return out;
    }

    /** The windows to look in: dialogs, top one first, then the current screen. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : dialogs()) {
            roots.add(d.getWindow().getDecorView());
        }
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    private static View find(View root, String text) {
        List<View> views = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        walk(root, views, texts);
        for (int i = 0; i < views.size(); i++) {
            if (texts.get(i).equalsIgnoreCase(text)) {
                return views.get(i);
            }
        }
        return null;
    }

    /** Collects the shown TextViews under v that have a text, and their texts (a password as dots). */
    private static void walk(View v, List<View> views, List<String> texts) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().toString().trim();
            if (t.getTransformationMethod() instanceof PasswordTransformationMethod) {
                s = s.replaceAll(".", "\u2022");
            }
            if (s.isEmpty() && v instanceof EditText && t.getHint() != null) {
                s = "[" + t.getHint().toString().trim() + "]";
            }
            if (!s.isEmpty()) {
                views.add(v);
                texts.add(s);
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            walk(((ViewGroup) v).getChildAt(i), views, texts);
        }
    }
}
