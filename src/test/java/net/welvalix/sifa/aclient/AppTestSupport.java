package net.welvalix.sifa.aclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorroza.cus.client.pub.service.FileTransferService;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.welvalix.sifa.aclient.ui.LoginActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.SignatureView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Shared by the tests: the in-process stand-in server, granted permissions, waiting for the app's
 * background threads while the main looper runs, and the steps many screens' tests take.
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

    /** The activity the intent starts (its class taken from the intent), created and shown. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T opened(Intent intent) {
        try {
            return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity the given one started, created and shown. */
    public static <T extends Activity> T opened(Activity from) {
        return opened(nextStarted(from));
    }

    /** Opens the screen the intent starts, which must be a cls. */
    public static <T extends Activity> T next(Intent intent, Class<T> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the screen the activity has started, which must be a cls. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return next(nextStarted(from), cls);
    }

    /** Taps the home menu entry with this name and opens the screen it starts. */
    public static <T extends Activity> T open(WelcomeActivity home, String name) {
        return opened(openMenu(home, name));
    }

    /** Taps the home menu entry with this name and opens the screen it starts as a cls. */
    public static <T extends Activity> T open(WelcomeActivity home, String name, Class<T> cls) {
        return Robolectric.buildActivity(cls, openMenu(home, name)).setup().get();
    }

    /** Taps a row of the ListView with this id and opens the screen it starts. */
    public static <T extends Activity> T row(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        return opened(a);
    }

    /** Waits for the row of the list R.id.list whose view id shows value, taps it and opens what it starts. */
    public static Activity listed(Activity a, int id, String value) {
        return listed(a, id, value, id, value);
    }

    /** Waits for the row of the list R.id.list showing these two texts, taps it and opens what it starts. */
    public static Activity listed(Activity a, int id, String value, int id2, String value2) {
        ListView list = a.findViewById(R.id.list);
        int[] at = {-1};
        waitUntil(value + " " + value2, () -> {
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                if (v.findViewById(id) != null && value.equals(text(v, id)) && value2.equals(text(v, id2))) at[0] = i;
            }
            return at[0] >= 0;
        });
        shadowOf(list).performItemClick(at[0]);
        return opened(a);
    }

    /** The row of my outings (外出记录) to this destination, once listed. */
    public static View outing(Activity outings, String destination) {
        RecyclerView list = outings.findViewById(R.id.common_list);
        View[] row = new View[1];
        waitUntil("the outing to " + destination, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (destination.equals(text(list.getChildAt(i), R.id.address))) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** Taps the form's person field, picks the person at this index of the picker and hands the result back. */
    public static void choosePerson(Activity form, int field, int index) {
        form.findViewById(field).performClick();
        Activity picker = opened(form);
        ListView list = picker.findViewById(R.id.personlist);
        waitUntil("the persons", () -> list.getAdapter() != null && list.getAdapter().getCount() > index + 2);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(index + 1); // row 0 is the list's header
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps a picker field and chooses the entry at this position in its code-list dialog. */
    public static void pick(Activity a, int field, int position) {
        a.findViewById(field).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Sets the date picker of the open picker dialog (hidden spinners keep today's values) and confirms. */
    public static void pickDate(LocalDate date) {
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of this type in the tree under v, or null. */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The rows of the list, its footer ("load more") left out. */
    public static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    /** The text of the TextView with this id on the screen. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id inside the view. */
    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Types the value into the EditText with this id. */
    public static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Waits for a toast with this text (a later one may already cover it), then forgets the toasts shown. */
    public static void toast(String text) {
        waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    /** Waits until the latest toast shows this text. */
    public static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Draws a stroke on the pad, taps its save button and waits for the saved signature's preview. */
    public static void signAndSave(Activity a, int padId, int saveId, int previewId) {
        SignatureView pad = a.findViewById(padId);
        waitUntil("the pad laid out", () -> pad.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 50, 0));
        a.findViewById(saveId).performClick();
        waitUntil("the saved signature", () -> a.findViewById(previewId).getVisibility() == View.VISIBLE);
    }

    /** The last row the app saved in a table of this test's stand-in server. */
    public static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = server.table(table);
        return rows.get(rows.size() - 1);
    }

    /** Runs the upload service the app asked for first until one more file has reached the stand-in server. */
    public static void uploadQueued() {
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        int before = server.table("attachments").size();
        Robolectric.buildService(FileTransferService.class, start).create().startCommand(0, 1);
        waitUntil("the upload", () -> server.table("attachments").size() > before);
    }

    /** Starts the upload service the app asked for last, as Android would. */
    public static ServiceController<FileTransferService> startUploads() {
        Intent asked = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) asked = i;
        return Robolectric.buildService(FileTransferService.class, asked).create().startCommand(0, 1);
    }

    /** Runs the upload service the app asked for last, until the stand-in holds n attachments. */
    public static void runUploads(int n) {
        ServiceController<FileTransferService> service = startUploads();
        waitUntil("the upload", () -> server.table("attachments").size() == n);
        service.destroy();
    }
}
