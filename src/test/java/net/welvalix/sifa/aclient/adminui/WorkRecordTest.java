/*
 * Exercises the staff work-record and home-visit screens under Robolectric with native graphics,
 * so bitmaps are really encoded and decoded. openForm starts a StubServer, logs in as staff and
 * opens the work-record form, waiting until its work-type picker shows its first type, so every
 * test starts from that form. Photos come from takePhoto, which answers the camera request with a
 * generated picture. Queued photo uploads reach the server only when runUploads starts the upload
 * service. reset clears the app's static state after each test.
 */
package net.welvalix.sifa.aclient.adminui;

import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.next;
import static net.welvalix.sifa.aclient.AppTestSupport.open;
import static net.welvalix.sifa.aclient.AppTestSupport.pick;
import static net.welvalix.sifa.aclient.AppTestSupport.rows;
import static net.welvalix.sifa.aclient.AppTestSupport.runUploads;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.type;
import static net.welvalix.sifa.aclient.AppTestSupport.waitForToast;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static net.welvalix.sifa.aclient.adminui.StaffScreens.STAFF;
import static net.welvalix.sifa.aclient.adminui.StaffScreens.STAFF_PWD;
import static net.welvalix.sifa.aclient.adminui.StaffScreens.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.view.MyListViewForScorllView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.AppTestSupport;
import net.welvalix.sifa.aclient.entity.GalleryFlow;
import net.welvalix.sifa.aclient.ui.Correct_Per_Chs_Activity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.ui.visit_report.VisitReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Staff: a work record with photos (preview, describe, delete), the work-record query, and a home visit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkRecordTest {
    /**
     * These fields are set up again before each test: the seeded server, the home screen reached
     * by logging in, and the work-record form opened from it.
     */
    private StubServer server;
    private WelcomeActivity home;
    private WorkRecordActivity form;

    @Before
    public void openForm() {
        server = AppTestSupport.server();
        home = loginAs(STAFF, STAFF_PWD);
        form = open(home, "工作记录", WorkRecordActivity.class);
        // The type picker is filled from the server, so until it shows 集中教育 the form has no work
        // type to submit.
        waitUntil("the work types", () -> "集中教育".equals(text(form, R.id.record_type)));
    }

    @After
    public void reset() throws ReflectiveOperationException {
        AppTestSupport.resetApp();
    }

    @Test
    public void aPhotoIsPreviewedDescribedAndDeleted() throws Exception {
        // takePhoto writes a PNG to the path the form gave the camera, then delivers RESULT_OK to
        // the form.
        File photo = takePhoto(form, R.id.photo_btn);
        byte[] kept = Files.readAllBytes(photo.toPath());
        // The file starts with the JPEG marker FF D8 although a PNG was written, so the form
        // re-encoded the photo in place.
        assertEquals(List.of((byte) 0xFF, (byte) 0xD8), List.of(kept[0], kept[1])); // compressed at the set quality
        form.findViewById(R.id.preview_btn).performClick();
        PhotopreviewActivity preview = next(form, PhotopreviewActivity.class);
        GalleryFlow gallery = preview.findViewById(R.id.gallery);
        assertEquals(1, gallery.getCount());
        type(preview, R.id.message, "活动现场");
        // Saving stores the typed text as the photo's description in the local file-transfer
        // database.
        preview.findViewById(R.id.save_btn).performClick(); // waits for the gallery's pictures to load
        // The description is looked up by the photo's file name, under the same type key that the
        // count check below uses.
        assertEquals("活动现场", DatabaseHelper.getFileTransferDb().queryDesc("3", photo.getName()));

        // A long press on the only picture asks for deletion, and confirming the dialog must
        // remove both the file and its database row.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, gallery.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the photo deleted", () -> !photo.exists());
        assertEquals(0, DatabaseHelper.getFileTransferDb().querybitmapCount("3"));
        // After a deletion the preview starts itself again; with no pictures left, it shows an
        // alert instead of a gallery.
        next(preview, PhotopreviewActivity.class); // the preview reopens itself, now empty
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无预览图片！", shadowOf(none).getMessage().toString());
    }

    @Test
    public void aWorkRecordWithAPhotoIsSavedAndFoundByDate() throws Exception {
        // The photo is taken first, so the upload sends the record with one attachment queued.
        takePhoto(form, R.id.photo_btn);
        type(form, R.id.record_num, "12");
        type(form, R.id.record_host, "王所长");
        type(form, R.id.record_addr, "城关司法所会议室");
        type(form, R.id.record_content, "集中学习社区矫正法");
        pick(form, R.id.record_zj, 1); // 司法所
        // A successful upload stores the record on the server at once, while the photo stays
        // queued for the upload service.
        form.findViewById(R.id.upload_btn).performClick();
        waitForToast("数据上报成功");
        Map<String, Object> record = server.table("work_records").get(0);
        // None of these values were typed: they come from the pickers and the logged-in account.
        assertEquals(List.of("集中教育", "司法所", "李四"), List.of(record.get("WORKTYPENAME"), record.get("GROUPNAME"), record.get("RECORDER")));
        // runUploads starts the upload service the app last asked for and waits until exactly one
        // attachment is stored.
        runUploads(1);
        // The attachment's OBJID must equal the saved record's ID, which ties the photo to the
        // record.
        assertEquals(record.get("ID"), server.table("attachments").get(0).get("OBJID"));

        WorkRecordListActivity query = open(home, "工作记录查询", WorkRecordListActivity.class);
        ListView list = query.findViewById(R.id.list);
        // Today's record is the only one, so the query's default range must include today.
        waitUntil("today's record", () -> rows(list) == 1);
        // getView builds the row from the adapter, so the click does not depend on layout.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        WorkRecordListDetailActivity detail = next(query, WorkRecordListDetailActivity.class);
        assertEquals("王所长", text(detail, R.id.hostname));
        assertEquals("城关司法所会议室", text(detail, R.id.addr));
        assertEquals("集中学习社区矫正法", text(detail, R.id.content));
        MyListViewForScorllView photos = detail.findViewById(R.id.listView);
        // The record's photos load separately after the detail opens, so their count is awaited.
        waitUntil("the record's photo", () -> photos.getAdapter().getCount() == 1);
    }

    @Test
    public void aHomeVisitIsReportedWithThePersonGroupPhotoAndPosition() throws Exception {
        // GPS must be enabled before the visit screen opens. The position is simulated only after
        // the screen opens, so it reaches a listener the screen has registered.
        LocationManager gps = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        VisitReportActivity visit = open(home, "走访上报", VisitReportActivity.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.7001);
        here.setLongitude(118.92);
        shadowOf(gps).simulateLocation(here);

        visit.findViewById(R.id.tv_jzry).performClick();
        Correct_Per_Chs_Activity picker = next(visit, Correct_Per_Chs_Activity.class);
        ListView persons = picker.findViewById(R.id.personlist);
        // More than three rows means a header plus at least three persons, so position 2 exists.
        waitUntil("the persons", () -> persons.getAdapter() != null && persons.getCount() > 3);
        persons.performItemClick(persons.getAdapter().getView(2, null, persons), 2, 2); // 王五, after the header row
        // Robolectric does not pass an activity's result back to its caller, so the picker's
        // result intent is delivered to the visit screen here.
        shadowOf(visit).receiveResult(new Intent(visit, Correct_Per_Chs_Activity.class), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("王五", text(visit, R.id.tv_jzry));
        pick(visit, R.id.record_zj, 1); // 司法所
        takePhoto(visit, R.id.photo_btn);
        type(visit, R.id.record_num, "2");
        type(visit, R.id.record_host, "李四");
        type(visit, R.id.record_addr, "城关镇和平街3号");
        visit.findViewById(R.id.upload_btn).performClick();
        waitForToast("数据上报成功");
        Map<String, Object> record = server.table("work_records").get(0);
        // The record stores the type, group and person as codes rather than names, and the
        // simulated position as text.
        assertEquals(List.of("09", "03", "F1002", "28.7001", "118.92"), List.of(record.get("WORKTYPE"), record.get("GROUP_CODE"),
                record.get("EMPLOYEEFILEID"), record.get("LATITUDE"), record.get("LONGITUDE")));
        runUploads(1);
        assertEquals(record.get("ID"), server.table("attachments").get(0).get("OBJID"));
    }

    @Test
    public void aWorkRecordWithoutHostIsRefused() {
        // Only the count is typed, so the missing host must stop the upload.
        type(form, R.id.record_num, "3");
        form.findViewById(R.id.upload_btn).performClick();
        waitForToast("请输入主持人！");
        // An empty work_records table shows that nothing reached the server.
        assertTrue(server.table("work_records").isEmpty());
    }
}
