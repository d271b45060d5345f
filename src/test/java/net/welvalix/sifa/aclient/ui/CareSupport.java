package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.nextStarted;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorroza.cus.client.pub.service.FileTransferService;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import net.welvalix.sifa.aclient.AppTestSupport;

import stubserver.StubServer;

/** What the psychology, public-activity and check-in tests share: the server, menu, pickers, camera and uploads. */
abstract class CareSupport {
    static final String PERSON = "13800000001", PERSON_PWD = "sifa2024!", STAFF = "13900000001", STAFF_PWD = "work2024!";
    StubServer server;

    @Before
    public void startServer() {
        server = AppTestSupport.server();
    }

    @After
    public void reset() throws ReflectiveOperationException {
        AppTestSupport.resetApp();
    }

    /** Taps the home menu's entry (after the face check's answer has come) and opens the screen it starts. */
    static <T extends Activity> T menu(WelcomeActivity home, String name, Class<T> cls) {
        waitUntil("the face check", () -> "0".equals(CrashApplication.FACE_QCODE));
        GridView grid = home.findViewById(R.id.gridview);
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("NAME"))) grid.performItemClick(grid.getChildAt(i), i, i);
        }
        return next(home, cls);
    }

    /** Opens the screen the activity has started, which must be a cls. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = nextStarted(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The item view of a RecyclerView row, laid out as on a phone screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Sets the date picker of the open picker dialog (hidden spinners keep today's values) and confirms. */
    static void pickDate(LocalDate date) {
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Answers the camera the screen has asked for with a photo written to the file it named. */
    static void takePhoto(Activity screen) throws Exception {
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitUntil("the camera", () -> (asked[0] = shadowOf(screen).getNextStartedActivityForResult()) != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked[0].intent.getAction());
        Uri out = asked[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        int[] pixels = new int[120 * 160];
        java.util.Random random = new java.util.Random(7);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        try (FileOutputStream file = new FileOutputStream(new File(screen.getExternalFilesDir(""), out.getLastPathSegment()))) {
            Bitmap.createBitmap(pixels, 120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        shadowOf(screen).receiveResult(asked[0].intent, Activity.RESULT_OK, null);
    }

    /** Runs the upload service the app asked for, until the stand-in holds n attachments. */
    void runUploads(int n) {
        Intent asked = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) asked = i;
        ServiceController<FileTransferService> service = Robolectric.buildService(FileTransferService.class, asked).create().startCommand(0, 1);
        waitUntil("the upload", () -> server.table("attachments").size() == n);
        service.destroy();
    }
}
