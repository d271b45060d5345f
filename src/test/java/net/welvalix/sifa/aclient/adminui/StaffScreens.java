package net.welvalix.sifa.aclient.adminui;

import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

/** What the staff tests share: the staff login and the camera. */
public final class StaffScreens {
    public static final String STAFF = "13900000001", STAFF_PWD = "work2024!";

    private StaffScreens() {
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
}
