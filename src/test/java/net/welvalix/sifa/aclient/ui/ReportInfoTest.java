/*
 * Exercises the report form a supervised person opens from the home menu, under Robolectric with
 * native graphics so that bitmaps and signature strokes are actually drawn. open logs in once per
 * test and caches the home screen in home. locate, takeSelfie and scan fake a GPS fix, a camera
 * result and a QR scan, feeding each result back into the form as the system would. Each test then
 * checks the rows the stub server stored, and resetApp runs after every test.
 */
package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.runUploads;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.waitForToast;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.Map;

import net.welvalix.sifa.aclient.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** The supervised person reports in from the home menu: content, selfie, signature, location, QR and area sign-in/out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportInfoTest {
    /**
     * Stub server obtained before each test; assertions read its tables.
     */
    private StubServer server;
    /**
     * Filled by open on its first call and reused for later menu entries within the same test.
     */
    private WelcomeActivity home;

    @Before
    public void startServer() {
        server = AppTestSupport.server();
    }

    @After
    public void reset() throws ReflectiveOperationException {
        // Runs after every test, because home and static values such as FACE_QCODE outlive a
        // single screen.
        AppTestSupport.resetApp();
    }

    @Test
    public void dailyReportSendsContentLocationAndTheSelfie() {
        ReportInfoActivity form = open("日常报到");
        assertEquals("日常报到", text(form, R.id.tv_title));
        // The fix has to arrive before upload, because the stored latitude, longitude and altitude
        // are taken from it.
        locate(34.2612, 108.9421);
        type(form, "今日在家休息，按时报到。");
        takeSelfie(form);
        // The list holds one file, the selfie just taken.
        assertEquals(1, ((ListView) form.findViewById(R.id.listView)).getAdapter().getCount());

        form.findViewById(R.id.upload).performClick();
        waitForToast("信息上报成功！");
        // A successful upload also closes the form.
        assertTrue(form.isFinishing());
        Map<String, Object> report = server.table("up_info").get(0);
        // INFOTYPE joins the report name and a type index with a comma; the daily report is index
        // 0.
        assertEquals("日常报到,0", report.get("INFOTYPE"));
        assertEquals("今日在家休息，按时报到。", report.get("CONTENT"));
        assertEquals("13800000001", report.get("PHONE"));
        assertEquals("34.2612", report.get("LATITUDE"));
        assertEquals("108.9421", report.get("LONGITUDE"));
        // Altitude 96 is the value set in locate; the FLAGTYPE here is compared with the 161 that
        // StaffApproveTest expects for a network fix.
        assertEquals("96|61", report.get("ALTITUDE") + "|" + report.get("FLAGTYPE")); // a satellite fix
        // the selfie goes up under the report
        runUploads(1);
        Map<String, Object> photo = server.table("attachments").get(0);
        // The attachment is linked to the report through the report's ID.
        assertEquals(report.get("ID"), photo.get("OBJID"));
        assertEquals("日常报到,0", photo.get("CUSNAME"));
    }

    @Test
    public void aThoughtReportWithASignatureStillNeedsASelfie() {
        ReportInfoActivity form = open("思想报告");
        // An upload with empty content is refused before anything else is checked.
        form.findViewById(R.id.upload).performClick();
        waitForToast("内容不能为空，请输入内容！");
        type(form, "本周按规定参加学习和公益活动，遵纪守法，服从管理。".repeat(5));
        View pad = form.findViewById(R.id.signView);
        long t = SystemClock.uptimeMillis();
        // A down, move and up sequence draws one stroke from (20,20) to (160,90), so the pad has
        // something to save.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 90, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 160, 90, 0));
        // Saving adds the signature image to the file list asynchronously, hence the wait.
        form.findViewById(R.id.save).performClick();
        ListView files = form.findViewById(R.id.listView);
        waitUntil("the saved signature", () -> files.getAdapter().getCount() == 1);

        form.findViewById(R.id.upload).performClick();
        // A saved signature does not replace the selfie: the form asks for one and nothing is
        // stored.
        waitForToast("请自拍一张！");
        assertTrue(server.table("up_info").isEmpty());

        takeSelfie(form);
        form.findViewById(R.id.upload).performClick();
        waitForToast("信息上报成功！");
        // The thought report is stored under index 1.
        assertEquals("思想报告,1", server.table("up_info").get(0).get("INFOTYPE"));
    }

    @Test
    public void studySignInAndOutByScanningTheSessionCodes() {
        ReportInfoActivity form = open("教育学习");
        // With no open sign-in, the sign-out button stays hidden.
        waitUntil("no open sign-in", () -> form.findViewById(R.id.signDown).getVisibility() == View.GONE);
        locate(34.2612, 108.9421);
        type(form, "参加司法所法治教育集中学习");
        takeSelfie(form);
        // A null code backs out of the scanner, and the form reports the cancelled scan.
        scan(form, R.id.signUp, null);
        waitForToast("取消扫描");
        // A valid sign-in code uploads the report at once; the stored type name differs from the
        // menu label and carries index 2.
        scan(form, R.id.signUp, "QD-C01-0915");
        waitForToast("信息上报成功！");
        Map<String, Object> signIn = server.table("up_info").get(0);
        assertEquals("0", signIn.get("STATUS"));
        assertEquals("学习教育,2", signIn.get("INFOTYPE"));

        // back at the session's end: the open sign-in is shown, and only the sign-out code closes it
        ReportInfoActivity later = open("教育学习");
        waitUntil("the open sign-in", () -> later.findViewById(R.id.signUp).getVisibility() == View.GONE);
        assertEquals("参加司法所法治教育集中学习", text(later, R.id.reportcontent));
        // BEGINTIME from the stored row is shown exactly as stored.
        assertEquals(signIn.get("BEGINTIME"), text(later, R.id.tvbeginTime));
        scan(later, R.id.signDown, "QD-C01-0915");
        // At sign-out the sign-in code is refused; only the matching sign-out code is accepted.
        waitForToast("签到码不正确，请重新签退!");
        scan(later, R.id.signDown, "QT-C01-1130");
        waitForToast("签退成功！");
        // The same map read at sign-in is checked again, so sign-out updates that stored row in
        // place: STATUS becomes 1 and an end time is set.
        assertEquals("1", signIn.get("STATUS"));
        assertNotNull(signIn.get("ENDTIME"));
    }

    @Test
    public void publicActivitySignInOnlyInsideTheActivityArea() {
        ReportInfoActivity form = open("矫正上报");
        Spinner types = form.findViewById(R.id.reporttype);
        // Spinner position 3 selects the public-activity report, stored below under index 3.
        types.setSelection(3);
        waitUntil("no open sign-in", () -> form.findViewById(R.id.signDown).getVisibility() == View.GONE
                && form.findViewById(R.id.signUp).getVisibility() == View.VISIBLE);
        type(form, "社区环境清洁，清扫街道两小时");
        takeSelfie(form);
        locate(34.3000, 108.9420); // some 4 km north of the area
        // This sign-in checks the location itself; no scanner is asked for.
        form.findViewById(R.id.signUp).performClick();
        waitForToast("你当前不在有效范围内，请移步到有效签到范围打开GPS,重新签到!");
        // Outside the area the form stores nothing.
        assertTrue(server.table("up_info").isEmpty());

        // This fix lies close to the point used by the other tests, inside the area.
        locate(34.2614, 108.9418);
        form.findViewById(R.id.signUp).performClick();
        waitForToast("信息上报成功！");
        assertEquals("公益活动,3", server.table("up_info").get(0).get("INFOTYPE"));
    }

    /** The person's home menu entry; this person is not asked for a face check. */
    private ReportInfoActivity open(String name) {
        if (home == null) {
            home = loginAs("13800000001", "sifa2024!");
            // The face-check answer arrives asynchronously after login, so waiting here keeps open
            // from running ahead of it.
            waitUntil("the face-check answer", () -> "0".equals(CrashApplication.FACE_QCODE));
        }
        return AppTestSupport.open(home, name, ReportInfoActivity.class);
    }

    /** The GPS reports a fix. */
    private static void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Accuracy 8 m and altitude 96 are fixed for every fix; the altitude reappears in the
        // stored report.
        fix.setAccuracy(8);
        fix.setAltitude(96);
        fix.setTime(System.currentTimeMillis());
        LocationManager gps = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // simulateLocation notifies the registered listeners, and idling the main looper runs
        // their callbacks before the method returns.
        shadowOf(gps).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the photo button; the camera hands back its preview picture. */
    private static void takeSelfie(ReportInfoActivity form) {
        ListView files = form.findViewById(R.id.listView);
        // Counting first lets the final check hold whatever the list already showed.
        int before = files.getAdapter().getCount();
        form.findViewById(R.id.photograph).performClick();
        // The form asks for the camera with startActivityForResult; Robolectric records the
        // request instead of launching it.
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries a 240 by 320 bitmap under data, the extra a thumbnail capture
        // returns.
        Bitmap preview = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        preview.eraseColor(0xFF8D6E63);
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", preview));
        assertEquals(before + 1, files.getAdapter().getCount());
    }

    /** Taps the button; the scanner opens and reads the code (null: the user goes back), and returns to the form. */
    private static void scan(ReportInfoActivity form, int button, String code) {
        form.findViewById(button).performClick();
        // Takes the recorded scanner request so the result can be routed back to the form with the
        // same intent.
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ScannerActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Builds the scanner from the intent the form sent, so it sees any extras the form passed.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, asked.intent).setup().get();
        if (code == null) {
            scanner.onBackPressed();
        } else {
            assertTrue(((ZXingView) scanner.findViewById(R.id.m_zxing_view)).scanned(code));
        }
        // Either path, a back press or an accepted code, must leave the scanner finishing.
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result code and intent back to the form, as the system would once
        // the scanner finished.
        shadowOf(form).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /**
     * Sets the content field directly, without key events.
     */
    private static void type(Activity form, String content) {
        ((EditText) form.findViewById(R.id.reportcontent)).setText(content);
    }
}
