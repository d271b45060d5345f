package net.welvalix.sifa.aclient;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import net.welvalix.sifa.aclient.ui.LoginActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * Shared by the tests: the in-process stand-in server, granted permissions, and waiting for the
 * app's background threads while the main looper runs.
 */
public final class AppTestSupport {
    private static StubServer server;

    private AppTestSupport() {
    }

    /** Starts a freshly seeded stand-in server for this test and routes HTTP through it. */
    public static StubServer server() {
        if (server != null) server.stop();
        server = StubServer.start(0);
        server.useAsProxy();
        return server;
    }

    /**
     * Robolectric makes a new Application per test but keeps the app's static fields: clear the ones that hold
     * the previous test's database, session and home screen. Call it after each test.
     */
    public static void resetApp() throws ReflectiveOperationException {
        for (String f : new String[]{"instance", "userInfoDb", "fileInfoDb", "fileTransferDb"}) {
            setStatic(DatabaseHelper.class, f, null);
        }
        setStatic(CrashApplication.class, "sessionId", null);
        CrashApplication.loginCode = "";
        CrashApplication.FACE_QCODE = "";
        WelcomeActivity.welcomeActivity = null;
        // a fresh EventBus: the previous test's screens stay registered on the old one
        setStatic(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        // FileProvider caches each authority's roots, i.e. the previous test's temporary directories
        setStatic(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The permissions a user grants at first start, on a device with its storage mounted. */
    public static Application grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        return app;
    }

    /** Runs the main looper (and its clock) until the condition holds, failing after 60 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The login screen as the splash opens it, with the permissions granted. */
    public static LoginActivity loginScreen() {
        grantAll();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types phone and password and taps the login button. */
    public static void typeAndLogin(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginbtn).performClick();
    }

    /** Logs in on a new login screen and returns the home screen once its menu has loaded. */
    public static WelcomeActivity loginAs(String phone, String password) {
        LoginActivity login = loginScreen();
        typeAndLogin(login, phone, password);
        WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class, nextStarted(login)).setup().get();
        GridView grid = home.findViewById(R.id.gridview);
        waitUntil("the home menu", () -> grid.getCount() > 0);
        return home;
    }

    /** Taps the home menu's entry of that name and returns the intent it starts. */
    public static Intent openMenu(WelcomeActivity home, String name) {
        GridView grid = home.findViewById(R.id.gridview);
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((java.util.Map<?, ?>) grid.getItemAtPosition(i)).get("NAME"))) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return nextStarted(home);
            }
        }
        throw new AssertionError("no menu entry " + name);
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil("an activity started from " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
