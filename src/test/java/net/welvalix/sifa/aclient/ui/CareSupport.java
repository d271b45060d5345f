package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.next;
import static net.welvalix.sifa.aclient.AppTestSupport.openMenu;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorroza.cus.client.pub.util.CrashApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;

import net.welvalix.sifa.aclient.AppTestSupport;

import stubserver.StubServer;

/** What the psychology, public-activity and check-in tests share: the server, menu, RecyclerView rows and camera. */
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
        return next(openMenu(home, name), cls);
    }

    /** The item view of a RecyclerView row, laid out as on a phone screen. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(RecyclerView list, int position, int id) {
        return text(row(list, position), id);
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
}
