package net.welvalix.sifa.aclient.adminui;

import static net.welvalix.sifa.aclient.AppTestSupport.nextStarted;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorroza.cus.client.pub.service.FileTransferService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/** What the staff tests share: the home menu, pickers, the camera and the upload service. */
public final class StaffScreens {
    public static final String STAFF = "13900000001", STAFF_PWD = "work2024!";

    private StaffScreens() {
    }

    /** Taps the home menu entry with this name and opens the screen it starts. */
    public static <T extends Activity> T open(WelcomeActivity home, String name, Class<T> cls) {
        GridView grid = home.findViewById(R.id.gridview);
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("NAME"))) grid.performItemClick(grid.getChildAt(i), i, i);
        }
        return Robolectric.buildActivity(cls, nextStarted(home)).setup().get();
    }

    /** The activity the screen starts next, opened. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = nextStarted(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a picker field and chooses the entry at this position in its dialog. */
    public static void pick(Activity activity, int field, int position) {
        activity.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Taps the photo button; the camera writes a picture to the file the screen asked for and returns. */
    public static File takePhoto(Activity form, int button) throws Exception {
        // the card has room for photos (PhotoView asks for 50 MB free)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        form.findViewById(button).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // the queue of activities started for a result also holds the ones opened with startActivity (code -1)
        waitUntil("the camera", () -> (started[0] = shadowOf(form).getNextStartedActivityForResult()) != null
                && MediaStore.ACTION_IMAGE_CAPTURE.equals(started[0].intent.getAction()));
        Uri out = started[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(form.getExternalFilesDir(""), out.getLastPathSegment());
        int[] pixels = new int[300 * 300];
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | (i % 300) << 16 | (i / 300) << 8 | 0x80;
        try (FileOutputStream file = new FileOutputStream(photo)) {
            Bitmap.createBitmap(pixels, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        shadowOf(form).receiveResult(started[0].intent, Activity.RESULT_OK, null);
        return photo;
    }

    /** Starts the upload service the app asked for, as Android would. */
    public static ServiceController<FileTransferService> startUploads() {
        Intent asked = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) asked = i;
        return Robolectric.buildService(FileTransferService.class, asked).create().startCommand(0, 1);
    }
}
