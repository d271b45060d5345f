/*
 * Walks staff decisions through the approval screens and then, for outings and cross-city trips,
 * logs in as the supervised person to see each decision arrive. Every test starts at a staff home
 * set up by staffAtHome. approvals picks a row of the approval menu, listed opens the matching
 * entry, and the test fills opinion fields, saves a drawn signature with signAndSave and presses
 * consent or reject. Assertions read the stub server's tables, and uploadQueued sends the queued
 * signature image so the last attachment can be matched to the decided record.
 */
package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.choosePerson;
import static net.welvalix.sifa.aclient.AppTestSupport.last;
import static net.welvalix.sifa.aclient.AppTestSupport.listed;
import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.nextStarted;
import static net.welvalix.sifa.aclient.AppTestSupport.open;
import static net.welvalix.sifa.aclient.AppTestSupport.opened;
import static net.welvalix.sifa.aclient.AppTestSupport.outing;
import static net.welvalix.sifa.aclient.AppTestSupport.row;
import static net.welvalix.sifa.aclient.AppTestSupport.signAndSave;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.toast;
import static net.welvalix.sifa.aclient.AppTestSupport.type;
import static net.welvalix.sifa.aclient.AppTestSupport.uploadQueued;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.idl.face.platform.ui.FaceLivenessActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Base64;
import java.util.HashMap;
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

/** Staff decisions on outings, cross-city activities, category adjustments and survey assessments; education registration. */
@RunWith(RobolectricTestRunner.class)
public class StaffApproveTest {
    private StubServer server;
    /**
     * Reassigned when a test switches to the supervised person's login.
     */
    private WelcomeActivity home;

    @Before
    public void staffAtHome() {
        server = AppTestSupport.server();
        // Every test begins logged in as staff.
        home = loginAs("13900000001", "work2024!");
    }

    @After
    public void reset() throws ReflectiveOperationException {
        AppTestSupport.resetApp();
    }

    @Test
    public void crossCityActivityApprovedComesBackToThePersonToSign() {
        // Row 1 of the approval menu lists cross-city activities; listed opens the entry found by
        // the name in its city_name column.
        Activity detail = listed(approvals(1), R.id.city_name, "张三");
        assertEquals("省城", text(detail, R.id.tv_city_name));
        type(detail, R.id.et_sfs_idea, "情况属实，同意");
        type(detail, R.id.et_sfs_lead, "王所长");
        // The signature must be saved before a decision counts, as the next test shows.
        signAndSave(detail, R.id.sfs_signView, R.id.sfs_save, R.id.sign_icon);
        detail.findViewById(R.id.consent).performClick();
        toast("审批成功");
        Map<String, Object> decided = server.table("city_applies").get(1);
        // Approval stores the pass result with STATUS 02 and SIGNSTATUS 0.
        assertEquals("审核通过|02|0", decided.get("CHECKRES") + "|" + decided.get("STATUS") + "|" + decided.get("SIGNSTATUS"));
        uploadQueued();
        // The signature image is attached to the application's record ID.
        assertEquals("KS9002", last("attachments").get("OBJID"));

        // Switches to the supervised person, whose outing menu lists cross-city trips in row 3.
        home = loginAs("13800000001", "sifa2024!");
        Activity mine = listed(leaveMenu(3), R.id.audit_type, "审核通过", R.id.city_name, "省城");
        assertEquals("情况属实，同意", text(mine, R.id.tv_sfs_idea));
        // The person now sees the staff opinion and a signing area.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.user_sign_layout).getVisibility());
    }

    @Test
    public void crossCityDecisionNeedsASavedSignatureAndKeepsItsDates() {
        Activity detail = listed(approvals(1), R.id.city_name, "张三");
        for (int i = 0; i < 2; i++) { // the start date's picker opened and confirmed as it stands
            detail.findViewById(R.id.tv_start_time).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Confirming the picker twice leaves the date as loaded.
        assertEquals("2027-01-04", text(detail, R.id.tv_start_time));
        type(detail, R.id.et_sfs_idea, "情况属实，同意");
        type(detail, R.id.et_sfs_lead, "王所长");
        detail.findViewById(R.id.sfs_save).performClick(); // nothing drawn on the pad
        detail.findViewById(R.id.consent).performClick();
        // Without a saved signature the decision is refused and the stored STATUS stays 01.
        toast("请保存司法所负责人签名图片");
        assertEquals("01", server.table("city_applies").get(1).get("STATUS"));
        signAndSave(detail, R.id.sfs_signView, R.id.sfs_save, R.id.sign_icon);
        detail.findViewById(R.id.consent).performClick();
        toast("审批成功");
        // The date goes back to the server without dashes, unchanged by the picker.
        assertEquals("20270104", server.table("city_applies").get(1).get("START_TIME"));
    }

    @Test
    public void outingRefusedComesBackToThePersonToSign() {
        // Row 0 of the approval menu lists outings.
        Activity detail = listed(approvals(0), R.id.city_name, "张三");
        // Destination, start date and day count are joined for a single comparison.
        assertEquals("省人民医院|2026-12-28|3天", text(detail, R.id.tv_go_out_address) + "|" + text(detail, R.id.tv_start_time)
                + "|" + text(detail, R.id.tv_leave_day));
        type(detail, R.id.et_sfs_idea, "复查可由家属陪同在本地进行，不同意外出");
        type(detail, R.id.et_sfs_lead, "王所长");
        signAndSave(detail, R.id.sfs_signView, R.id.sfs_save, R.id.sign_icon);
        detail.findViewById(R.id.reject).performClick();
        toast("审批成功");
        Map<String, Object> decided = server.table("leaves").get(1);
        // A refusal stores STATUS 04 and also leaves SIGNSTATUS 0, so the person still has to
        // sign.
        assertEquals("审核不通过|04|0", decided.get("CHECKRES") + "|" + decided.get("STATUS") + "|" + decided.get("SIGNSTATUS"));
        uploadQueued();
        assertEquals("WC9002", last("attachments").get("OBJID"));

        home = loginAs("13800000001", "sifa2024!");
        Activity outingList = leaveMenu(2);
        // outing finds the person's row by its destination; the row shows the unsigned state.
        View row = outing(outingList, "省人民医院");
        assertEquals("未签收", text(row, R.id.sign_type));
        row.performClick();
        // opened returns the screen that the row click started.
        Activity mine = opened(outingList);
        assertEquals("复查可由家属陪同在本地进行，不同意外出", text(mine, R.id.check_text));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.signLayout).getVisibility());
    }

    @Test
    public void categoryAdjustmentRejectedShowsAsNotPassed() {
        Activity list = approvals(2);
        Activity detail = listed(list, R.id.name, "张三");
        // Waits on one loaded field before reading the others, because the detail fills in
        // asynchronously.
        waitUntil("the adjustment", () -> "6次".equals(text(detail, R.id.tv_gyhd_content)));
        assertEquals("表现良好，同意调整为普通管理", text(detail, R.id.tv_sfs_idea));
        // This form takes its opinion in et_sfj_idea and is signed with the sx_ pad and save
        // button.
        type(detail, R.id.et_sfj_idea, "考核期内两次关机，暂不调整");
        signAndSave(detail, R.id.sx_signView, R.id.sx_save, R.id.sign_icon);
        detail.findViewById(R.id.reject).performClick();
        toast("操作成功");
        Map<String, Object> decided = server.table("type_adjust").get(0);
        // A rejection stores STATUS 05 with the not-passed name, and CUR_LEVEL keeps the category
        // shown.
        assertEquals("05|审核不通过|严格管理", decided.get("STATUS") + "|" + decided.get("STATUSNAME") + "|" + decided.get("CUR_LEVEL"));
        uploadQueued();
        assertEquals("TA1001", last("attachments").get("OBJID"));

        // Clicking approve on the list screen reloads it; the decided entry is expected in the
        // first row.
        list.findViewById(R.id.approve).performClick();
        ListView rows = list.findViewById(R.id.list);
        waitUntil("the decided adjustment", () -> {
            // Rows are laid out again on each poll, since Robolectric builds ListView children
            // only on request.
            shadowOf(rows).populateItems();
            return rows.getChildCount() > 1 && "审核不通过".equals(text(rows.getChildAt(0), R.id.type));
        });
        // The not-passed status is drawn in the shbtg colour.
        assertEquals(list.getResources().getColor(R.color.shbtg), ((TextView) rows.getChildAt(0).findViewById(R.id.type)).getCurrentTextColor());
    }

    @Test
    public void surveyAgreedByTheOfficeGoesOnToTheBureau() {
        // Surveys are opened from their own home entry, not through the approval menu.
        Activity list = open(home, "调查评估审批");
        Activity detail = listed(list, R.id.name, "赵六");
        waitUntil("the survey", () -> "北京市西城区".equals(text(detail, R.id.tv_gd_address)));
        type(detail, R.id.et_sfs_idea, "经调查，适用社区矫正");
        signAndSave(detail, R.id.sfs_signView, R.id.sfs_save, R.id.sign_icon);
        detail.findViewById(R.id.consent).performClick();
        toast("操作成功");
        Map<String, Object> decided = server.table("survey_assess").get(0);
        // Agreement moves STATUS to 02, sets QTYPE to 1 and stores the typed opinion as
        // JUDICIAL_VIEW.
        assertEquals("02|1|经调查，适用社区矫正", decided.get("STATUS") + "|" + decided.get("QTYPE") + "|" + decided.get("JUDICIAL_VIEW"));
        uploadQueued();
        assertEquals("FE3001", last("attachments").get("OBJID"));
        ListView rows = list.findViewById(R.id.list);
        waitUntil("the list reloaded", () -> {
            shadowOf(rows).populateItems();
            return rows.getChildCount() > 1 && "审核中".equals(text(rows.getChildAt(0), R.id.type));
        });
    }

    @Test
    public void educationRegistrationAfterTheFaceCheck() throws Exception {
        // One blank 240 by 320 image, as base64 PNG, serves both as the stored face and as the
        // face the check later sees.
        String face = png(new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB));
        // Adds a face record for user F1001 in group C01; HashMap wraps Map.of because Map.of is
        // immutable.
        server.table("face_set").add(new HashMap<>(Map.of("GROUP_ID", "C01", "USER_ID", "F1001", "USER_INFO", "张三", "FACE_TOKEN", "t1", "IMAGE", face)));
        LocationManager locations = home.getSystemService(LocationManager.class);
        // Enables the network provider so the form accepts the network fix below.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Activity form = open(home, "教育服务登记");
        // Index 0 picks the first person, who per the note sits below the list's header.
        choosePerson(form, R.id.reportperson_edit, 0); // 张三, under the list's header
        assertEquals("张三", text(form, R.id.reportperson_edit));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(34.2612);
        fix.setLongitude(108.9421);
        fix.setTime(System.currentTimeMillis());
        // This network fix is stored with FLAGTYPE 161, unlike the GPS fixes in ReportInfoTest.
        shadowOf(locations).simulateLocation(fix);
        type(form, R.id.reportcontent, "参加司法所组织的法治教育讲座");
        form.findViewById(R.id.picbtn).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        // The camera intent names an output Uri; the test writes a 40 by 30 PNG to the file it
        // points at, then returns RESULT_OK with no data.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(form.getExternalFilesDir(""), out.getLastPathSegment()));
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        // The form loads the written file into its list asynchronously.
        waitUntil("the photo in the list", () -> ((ListView) form.findViewById(R.id.listView)).getAdapter().getCount() == 1);

        form.findViewById(R.id.upload).performClick(); // first the person's face
        Intent check = nextStarted(form);
        // The check is given the user and group IDs from the face record added above.
        assertEquals("F1001|C01", check.getStringExtra("userId") + "|" + check.getStringExtra("groupId"));
        // Hands the same base64 face to FaceLivenessActivity before the check screen is built.
        FaceLivenessActivity.provideFaceImage(face);
        Activity faceCheck = Robolectric.buildActivity(RegisterAndDetectionFaceActivity.class, check).setup().get();
        // Once the check screen finishes, the second upload goes through.
        waitUntil("the face checked", faceCheck::isFinishing);
        form.findViewById(R.id.upload).performClick();
        toast("信息上报成功！");
        Map<String, Object> saved = server.table("education_reg").get(0);
        // The name comes from the chosen person, the content from the form and the latitude from
        // the network fix.
        assertEquals("张三|学习教育|参加司法所组织的法治教育讲座|34.2612|161", saved.get("EMPLOYEE_NAME") + "|" + saved.get("INFOTYPE") + "|"
                + saved.get("CONTENT") + "|" + saved.get("LATITUDE") + "|" + saved.get("FLAGTYPE")); // a network fix
        uploadQueued();
        // The photo is attached to the new registration's ID.
        assertEquals(saved.get("ID"), last("attachments").get("OBJID"));
    }

    @Test
    public void educationRegistrationWithoutAPersonIsRefused() {
        Activity form = open(home, "教育服务登记");
        type(form, R.id.reportcontent, "参加法制教育讲座");
        form.findViewById(R.id.upload).performClick();
        // Without a chosen person the form refuses, and no registration row is stored.
        toast("请选择矫正人员");
        assertEquals(0, server.table("education_reg").size());
    }

    // ---- shared steps ----

    /** 审批审核, then its row: 0 outings, 1 cross-city activities, 2 category adjustments. */
    private Activity approvals(int row) {
        // Opens the approval menu afresh on each call, then follows the given row of its commlists
        // list.
        return row(open(home, "审批审核"), R.id.commlists, row);
    }

    /** The supervised person's 外出申请, then its row. */
    private Activity leaveMenu(int row) {
        // Same path for the supervised person's outing menu; rows 2 and 3 are used above.
        return row(open(home, "外出申请"), R.id.commlists, row);
    }

    /** A picture as PNG in base64. */
    private static String png(BufferedImage image) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        // The PNG is encoded in memory; the string is stored as IMAGE in the face record.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
