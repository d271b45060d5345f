/*
 * Covers the face flow in Robolectric against a stub server. Staff open the 人脸采集 list and register
 * a person's face, or view and delete one already on file. The supervised person is then asked for
 * a face check before 日常报到: a matching face opens the report screen and a different one is
 * refused. Face images are base64 PNGs from face, given to FaceLivenessActivity.provideFaceImage
 * before each face activity is built. facesList stores the list screen in persons and
 * askForFaceCheck stores home; the screens opened from them need those fields, so these two calls
 * come first.
 */
package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.nextStarted;
import static net.welvalix.sifa.aclient.AppTestSupport.open;
import static net.welvalix.sifa.aclient.AppTestSupport.openMenu;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.waitForToast;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.welvalix.sifa.aclient.AppTestSupport;
import net.welvalix.sifa.aclient.ui.face.bean.FaceListBean;
import net.welvalix.sifa.aclient.ui.face.ui.UserFaceInfoActivity;
import net.welvalix.sifa.aclient.ui.face.ui.UserFaceListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Staff register a supervised person's face; the person's face is then checked before reporting in. */
@RunWith(RobolectricTestRunner.class)
public class FaceTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = AppTestSupport.server();
    }

    @After
    public void reset() throws ReflectiveOperationException {
        AppTestSupport.resetApp();
    }

    @Test
    public void aRegisteredFacePassesTheCheckBeforeReportingIn() throws IOException {
        // The first row is 张三, who starts with no face files.
        ListView list = facesList();
        FaceListBean zhang = (FaceListBean) list.getItemAtPosition(0);
        assertEquals("张三", zhang.getUserName());
        assertEquals(0, zhang.getFileCount());
        // With no face on file the click opens registration. The image is provided before that
        // activity is built.
        list.performItemClick(list.getChildAt(0), 0, 0);
        FaceLivenessActivity.provideFaceImage(face(SKIN));
        // nextStarted(persons) supplies the intent the list screen started.
        Robolectric.buildActivity(RegisterAndDetectionFaceActivity.class, nextStarted(persons)).setup();
        waitForToast("采集成功");
        // The count is read from the bean fetched earlier, so the list must update that item
        // object itself.
        assertEquals(1, zhang.getFileCount());
        assertEquals("F1001", server.table("face_info").get(0).get("IUSER_ID"));
        // The office's face record must hold the same token the face set stored.
        assertEquals(server.table("face_set").get(0).get("FACE_TOKEN"), server.table("face_info").get(0).get("ITOKEN"));

        // the office now asks this person for a face check: the same face opens the report screen
        askForFaceCheck();
        // A slightly different tone (224,176,138 against 226,178,140) must still pass the check.
        RegisterAndDetectionFaceActivity check = faceCheck(face(new Color(224, 176, 138)));
        Intent report = nextStarted(check);
        assertEquals(ReportInfoActivity.class.getName(), report.getComponent().getClassName());
        // The report screen must open with type 0 and the title 日常报到.
        assertEquals(0, report.getIntExtra("type", -1));
        assertEquals("日常报到", report.getStringExtra("title"));
    }

    @Test
    public void anotherFaceIsRefused() throws IOException {
        registered();
        askForFaceCheck();
        // A much darker tone must fail: the toast appears, the check screen stays open and nothing
        // else is started.
        RegisterAndDetectionFaceActivity check = faceCheck(face(new Color(92, 60, 40)));
        waitForToast("人脸检测不匹配，请重新扫描!");
        assertFalse(check.isFinishing());
        assertNull(shadowOf(check).getNextStartedActivity());
    }

    @Test
    public void staffViewAndDeleteARegisteredFace() throws IOException {
        registered();
        ListView list = facesList();
        // registered seeds one face, so the count starts at 1 here.
        FaceListBean zhang = (FaceListBean) list.getItemAtPosition(0);
        assertEquals(1, zhang.getFileCount());
        // With a face on file, the same click opens the info screen instead of registration.
        list.performItemClick(list.getChildAt(0), 0, 0);
        UserFaceInfoActivity info = Robolectric.buildActivity(UserFaceInfoActivity.class, nextStarted(persons)).setup().get();
        Button delete = info.findViewById(R.id.delete_btn);
        // The delete button is enabled only once the record has loaded, so it serves as the signal
        // that loading is done.
        waitUntil("the face record", delete::isEnabled);
        assertEquals("张三", text(info, R.id.tv_name));
        assertNotNull(((ImageView) info.findViewById(R.id.face_img)).getDrawable());

        // Delete asks for confirmation. The positive button must empty the face set and bring the
        // bean's count back to 0.
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        assertTrue(server.table("face_set").isEmpty());
        assertEquals(0, zhang.getFileCount());
    }

    /**
     * Skin tone used for registration; the check tests compare other tones with it.
     */
    private static final Color SKIN = new Color(226, 178, 140);
    /**
     * List screen stored by facesList. The register and info screens are built from the intents it
     * starts.
     */
    private UserFaceListActivity persons;

    /** The staff's 人脸采集 list of the office's supervised persons. */
    private ListView facesList() {
        // Logs in with the staff account, not the supervised person's account.
        WelcomeActivity staff = loginAs("13900000001", "work2024!");
        persons = open(staff, "人脸采集", UserFaceListActivity.class);
        ListView list = persons.findViewById(R.id.listView);
        waitUntil("the persons", () -> list.getAdapter().getCount() == 3); // two persons and "load more"
        // populateItems creates the list's child views, which getChildAt(0) needs.
        shadowOf(list).populateItems();
        return list;
    }

    /** 张三's face as registered earlier: in the face cloud and in the office's face records. */
    private void registered() throws IOException {
        // Seeds the face set and the office record with the same user, token and image, as a
        // completed registration would leave them.
        Map<String, Object> face = new LinkedHashMap<>();
        face.put("GROUP_ID", "C01");
        face.put("USER_ID", "F1001");
        face.put("USER_INFO", "张三");
        face.put("FACE_TOKEN", "f0e1d2c3b4a5968778695a4b3c2d1e0f");
        face.put("IMAGE", face(SKIN));
        server.table("face_set").add(face);
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("ID", "FI1");
        record.put("IUSER_ID", "F1001");
        record.put("ITOKEN", face.get("FACE_TOKEN"));
        record.put("IFILE_PATH", face.get("IMAGE"));
        server.table("face_info").add(record);
    }

    private WelcomeActivity home;

    /** The supervised person, whose office asks for a face check before 日常报到. */
    private void askForFaceCheck() {
        // FACE_STATE 1 on the first user is what requires the check. The wait holds until the app
        // has read it into FACE_QCODE after logging in.
        server.table("users").get(0).put("FACE_STATE", "1");
        home = loginAs("13800000001", "sifa2024!");
        waitUntil("the face-check answer", () -> "1".equals(CrashApplication.FACE_QCODE));
    }

    /** Taps 日常报到: the face check opens and the camera sees this face. */
    private RegisterAndDetectionFaceActivity faceCheck(String face) {
        // While the check is required, the menu tap must start RegisterAndDetectionFaceActivity
        // instead of the report screen.
        Intent intent = openMenu(home, "日常报到");
        assertEquals(RegisterAndDetectionFaceActivity.class.getName(), intent.getComponent().getClassName());
        FaceLivenessActivity.provideFaceImage(face);
        return Robolectric.buildActivity(RegisterAndDetectionFaceActivity.class, intent).setup().get();
    }

    /** A face photo: an oval of this skin tone on a light background, as PNG in base64. */
    private static String face(Color skin) throws IOException {
        // Draws a 240 by 320 RGB image with a light background and one 160 by 210 oval at 40,50 in
        // the given tone.
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(236, 240, 244));
        g.fillRect(0, 0, 240, 320);
        g.setColor(skin);
        g.fillOval(40, 50, 160, 210);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Returns the PNG bytes in base64, the form used both for the seeded IMAGE and for
        // provideFaceImage.
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
