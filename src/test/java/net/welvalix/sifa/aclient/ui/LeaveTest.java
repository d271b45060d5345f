/*
 * Exercises the supervised person's leave screens in Robolectric. The 外出申请 menu leads to the
 * outing form, the cross-city form and the lists of both, while 特殊请假 has its own form and history.
 * Each test first logs in, then fills or opens a screen through leaveMenu or open, submits, and
 * checks the row last saved to the server and how it reads back in the list and detail screens.
 * Dates are stored as yyyyMMdd and shown as yyyy-MM-dd. albumPicture and selfie fake the gallery
 * and the camera by writing a small PNG and returning the result to the form.
 */
package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.last;
import static net.welvalix.sifa.aclient.AppTestSupport.listed;
import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.nextStarted;
import static net.welvalix.sifa.aclient.AppTestSupport.open;
import static net.welvalix.sifa.aclient.AppTestSupport.opened;
import static net.welvalix.sifa.aclient.AppTestSupport.outing;
import static net.welvalix.sifa.aclient.AppTestSupport.pickDate;
import static net.welvalix.sifa.aclient.AppTestSupport.row;
import static net.welvalix.sifa.aclient.AppTestSupport.signAndSave;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.toast;
import static net.welvalix.sifa.aclient.AppTestSupport.type;
import static net.welvalix.sifa.aclient.AppTestSupport.uploadQueued;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import javax.imageio.ImageIO;

import net.welvalix.sifa.aclient.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The supervised person's outings, regular cross-city activities and special leave: apply, list, detail, sign. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    /**
     * Server date format: 2025-06-10 is stored as 20250610.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private StubServer server;
    private WelcomeActivity home;

    @Before
    public void personAtHome() {
        server = AppTestSupport.server();
        // Every test starts from the supervised person's home screen.
        home = loginAs("13800000001", "sifa2024!");
    }

    @After
    public void reset() throws ReflectiveOperationException {
        AppTestSupport.resetApp();
    }

    @Test
    public void outingWithAlbumPictureComesBackInMyOutings() throws Exception {
        Activity form = leaveMenu(0);
        // The outing types arrive asynchronously; 事假 appearing shows the form is ready to fill.
        waitUntil("the outing types", () -> "事假".equals(text(form, R.id.goouttype)));
        type(form, R.id.area_edit, "省城");
        type(form, R.id.des_edit, "省城西湖区文一路8号");
        type(form, R.id.v_name_edit, "李华");
        type(form, R.id.cause_edit, "探望生病的姐姐");
        // An end date two days from today gives a duration of 3, counting both today and the end
        // day.
        LocalDate end = LocalDate.now().plusDays(2);
        form.findViewById(R.id.c_end_time_edit).performClick();
        pickDate(end);
        assertEquals("3", text(form, R.id.howlongButton));
        // The picture is attached before applying, so its upload is linked to the new leave.
        albumPicture(form);

        form.findViewById(R.id.applybtn).performClick();
        toast("申请成功");
        // last returns the newest row of a table. A fresh outing is stored as 待审核.
        Map<String, Object> saved = last("leaves");
        assertEquals("探望生病的姐姐", saved.get("APPLY_REASON"));
        assertEquals(end.format(DAY), saved.get("END_TIME"));
        assertEquals("待审核", saved.get("CHECKRES"));
        uploadQueued();
        // The queued upload is tied to the leave through OBJID, which equals the leave's ID.
        assertEquals(saved.get("ID"), last("attachments").get("OBJID"));

        // Row 2 of the menu lists my outings.
        Activity outings = leaveMenu(2);
        Activity detail = outingRow(outings, "省城西湖区文一路8号");
        assertEquals("张三", text(detail, R.id.c_name_text));
        assertEquals("3", text(detail, R.id.how_text));
        // The detail shows the end date as yyyy-MM-dd, unlike the stored yyyyMMdd.
        assertEquals(end.toString(), text(detail, R.id.end_text));
        assertEquals("李华", text(detail, R.id.v_name_text));
        assertEquals("事假", text(detail, R.id.c_goouttype_text));
        // The sign section stays hidden while the outing awaits review.
        assertEquals(View.GONE, detail.findViewById(R.id.signLayout).getVisibility());
    }

    @Test
    public void anOutingEndingBeforeItStartsOpensWithItsDays() {
        Activity form = leaveMenu(0);
        waitUntil("the outing types", () -> "事假".equals(text(form, R.id.goouttype)));
        type(form, R.id.area_edit, "省城");
        type(form, R.id.des_edit, "省城滨江区江南大道1号");
        type(form, R.id.cause_edit, "返乡办事");
        form.findViewById(R.id.c_end_time_edit).performClick();
        // An end date 4 days before today gives -3, following the same rule of days between plus
        // one (-4 + 1). The form still accepts it.
        pickDate(LocalDate.now().minusDays(4));
        assertEquals("-3", text(form, R.id.howlongButton));
        form.findViewById(R.id.applybtn).performClick();
        toast("申请成功");
        // The negative duration is shown unchanged in the detail.
        assertEquals("-3", text(outingRow(leaveMenu(2), "省城滨江区江南大道1号"), R.id.how_text));
    }

    @Test
    public void outingWithoutReasonIsRefused() {
        // With no reason the application is refused, and no leave with this destination is stored.
        Activity form = leaveMenu(0);
        type(form, R.id.area_edit, "省城");
        type(form, R.id.des_edit, "省城西湖区");
        form.findViewById(R.id.applybtn).performClick();
        toast("请输入外出事由！");
        assertTrue(server.table("leaves").stream().noneMatch(r -> "省城西湖区".equals(r.get("DESTINATION"))));
    }

    @Test
    public void signingADecidedOuting() {
        Activity outings = leaveMenu(2);
        // This outing comes from seeded data that already has a decision.
        Activity detail = outingRow(outings, "省城东山区团结路5号");
        assertEquals("同意外出，返回后及时报到", text(detail, R.id.check_text));
        assertEquals("2025-06-10", text(detail, R.id.start_text));
        // Submitting before a signature is saved is refused.
        detail.findViewById(R.id.btnup).performClick();
        toast("请保存签名");

        signAndSave(detail, R.id.signView, R.id.save, R.id.sign_icon);
        detail.findViewById(R.id.btnup).performClick();
        toast("签收成功");
        // get(0) is the seeded outing. Signing sets SIGNSTATUS to 1, and the uploaded signature is
        // linked through SIGN_ID.
        Map<String, Object> signed = server.table("leaves").get(0);
        assertEquals("1", signed.get("SIGNSTATUS"));
        uploadQueued();
        assertEquals(signed.get("SIGN_ID"), last("attachments").get("OBJID"));
        // The list reloads after signing, so the status is polled until it reads 已签收.
        waitUntil("the list reloaded", () -> "已签收".equals(outingText(outings, "省城东山区团结路5号", R.id.sign_type)));
    }

    @Test
    public void crossCityActivityWithSelfieComesBackWithItsPhoto() throws Exception {
        // Row 1 is the cross-city form; its types load before 务工 shows.
        Activity form = leaveMenu(1);
        waitUntil("the activity types", () -> "务工".equals(text(form, R.id.apply_type)));
        type(form, R.id.et_city_name, "邻市");
        type(form, R.id.et_city_time, "4");
        type(form, R.id.et_city_count, "2");
        type(form, R.id.et_city_line, "长途汽车往返");
        type(form, R.id.et_fact, "在邻市工地务工");
        type(form, R.id.et_mobile, "13800000001");
        selfie(form);
        form.findViewById(R.id.applybtn).performClick();
        toast("申请成功");
        Map<String, Object> saved = last("city_applies");
        // The chosen type is stored as APPLY_REASON, and the end date is tomorrow even though no
        // date was picked.
        assertEquals("务工", saved.get("APPLY_REASON"));
        assertEquals(LocalDate.now().plusDays(1).format(DAY), saved.get("END_TIME"));
        uploadQueued();

        Activity applications = leaveMenu(3);
        // Opens the detail of the application found by its city and its audit status.
        Activity detail = listed(applications, R.id.city_name, "邻市", R.id.audit_type, "待审核");
        assertEquals("长途汽车往返", text(detail, R.id.tv_city_line));
        assertEquals("在邻市工地务工", text(detail, R.id.tv_fact));
        // The user's sign section stays hidden while the application is pending.
        assertEquals(View.GONE, detail.findViewById(R.id.user_sign_layout).getVisibility());
        ListView files = detail.findViewById(R.id.listView);
        // The adapter is set only once the attachments have loaded; populateItems then creates the
        // rows so one can be clicked.
        waitUntil("the photo", () -> files.getAdapter() != null && files.getAdapter().getCount() == 1);
        shadowOf(files).populateItems();
        files.getChildAt(0).findViewById(R.id.picLayout).performClick();
        Intent viewer = nextStarted(detail);
        // The viewer receives the photo URL made from the server prefix and the attachment's
        // stored ANNXBYTE.
        assertEquals("http://sifa.example/" + last("attachments").get("ANNXBYTE"), viewer.getStringArrayListExtra("list").get(0));
    }

    @Test
    public void signingADecidedCrossCityActivity() {
        Activity applications = leaveMenu(3);
        // An approved application from seeded data, shown with its approval note.
        Activity detail = listed(applications, R.id.city_name, "邻市", R.id.audit_type, "审核通过");
        assertEquals("每次往返须向司法所报告", text(detail, R.id.tv_node));
        // The cross-city detail has its own pad, save and icon views, hence ids that differ from
        // the outing's.
        signAndSave(detail, R.id.user_signView, R.id.user_save, R.id.user_sign_icon);
        detail.findViewById(R.id.user_up).performClick();
        toast("签收成功");
        assertEquals("1", server.table("city_applies").get(0).get("SIGNSTATUS"));
        uploadQueued();
        assertEquals(server.table("city_applies").get(0).get("SIGN_ID"), last("attachments").get("OBJID"));
        // Each poll repopulates the list's child views before reading the first row's sign status.
        waitUntil("the list reloaded", () -> {
            shadowOf((ListView) applications.findViewById(R.id.list)).populateItems();
            return "已签收".equals(text(((ListView) applications.findViewById(R.id.list)).getChildAt(0), R.id.sign_name));
        });
    }

    @Test
    public void specialLeaveEndsTomorrowAndComesBackInItsHistory() {
        Activity form = open(home, "特殊请假");
        // The end date defaults to tomorrow, shown as yyyy-MM-dd.
        String tomorrow = LocalDate.now().plusDays(1).toString();
        assertEquals(tomorrow, text(form, R.id.s_endtime_edit));
        waitUntil("the leave types", () -> "探亲".equals(text(form, R.id.goouttype)));
        type(form, R.id.s_cause_edit, "前往外地务工");
        type(form, R.id.s_unit_edit, "宏达建筑公司");
        type(form, R.id.s_address_edit, "邻市建设路1号");
        type(form, R.id.s_phone_edit, "0311-5550101");
        form.findViewById(R.id.applybtn).performClick();
        toast("申请成功");
        // The same date is stored with its dashes removed.
        assertEquals(tomorrow.replace("-", ""), last("leaves").get("END_TIME"));

        Activity history = open(home, "特殊请假记录");
        ListView list = history.findViewById(R.id.special_list);
        // Waits for an adapter holding exactly one leave, then creates its row.
        waitUntil("the special leave", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("宏达建筑公司", text(list.getChildAt(0), R.id.itemname));
        shadowOf(list).performItemClick(0);
        Activity detail = opened(history);
        assertEquals(tomorrow, text(detail, R.id.s_endtime_text));
        // The detail shows today as the out time.
        assertEquals(LocalDate.now().toString(), text(detail, R.id.out_time_text));
        assertEquals("前往外地务工", text(detail, R.id.s_cause_text));
        assertEquals("探亲", text(detail, R.id.c_goouttype_text));
    }

    // ---- shared steps ----

    /** Opens 外出申请 from the home menu and the screen of this row of it. */
    private Activity leaveMenu(int row) {
        // The menu must hold 6 rows; row opens the one at this position and returns the screen it
        // started.
        Activity leave = open(home, "外出申请");
        assertEquals("外出申请", text(leave, R.id.activity_title));
        assertEquals(6, ((ListView) leave.findViewById(R.id.commlists)).getCount());
        return row(leave, R.id.commlists, row);
    }

    private static String outingText(Activity outings, String destination, int id) {
        return text(outing(outings, destination), id);
    }

    /** Taps my outing to this destination and opens its detail. */
    private static Activity outingRow(Activity outings, String destination) {
        // outing finds the row for this destination in my outings; tapping it opens the detail.
        outing(outings, destination).performClick();
        return opened(outings);
    }

    /** Photo button, 从相册选择: the gallery hands back a picture of the media store. */
    private static void albumPicture(Activity form) throws Exception {
        // Writes a 40 by 30 PNG, registers AttachmentTest's MediaProvider under the media
        // authority and points its path at the file. The pick result then hands back a media URI
        // for the form to resolve.
        File picture = new File(form.getExternalFilesDir(null), "IMG_0007.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        Robolectric.setupContentProvider(AttachmentTest.MediaProvider.class, "media");
        AttachmentTest.MediaProvider.path = picture.getPath();
        form.findViewById(R.id.picbtn).performClick();
        // The photo button opens a chooser dialog; m_photo_album must start an ACTION_PICK intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.m_photo_album).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        waitUntil("the picture in the list", () -> ((ListView) form.findViewById(R.id.listView)).getAdapter().getCount() == 1);
    }

    /** Photo button, 拍照: the camera writes a picture to the file the form asked for. */
    private static void selfie(Activity form) throws Exception {
        form.findViewById(R.id.picbtn).performClick();
        // m_camera must start an image-capture intent. Only the last segment of its EXTRA_OUTPUT
        // is used, under the external files dir.
        ShadowDialog.getLatestDialog().findViewById(R.id.m_camera).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(form.getExternalFilesDir(""), out.getLastPathSegment()));
        // RESULT_OK comes with no data intent, so the form must read the file it named.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        waitUntil("the photo in the list", () -> ((ListView) form.findViewById(R.id.listView)).getAdapter().getCount() == 1);
    }
}
