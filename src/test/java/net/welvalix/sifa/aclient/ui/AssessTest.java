/*
 * Robolectric tests, in native graphics mode, for the supervised person's rewards, punishments,
 * monthly and quarterly assessments, category adjustment and personal summary, plus a staff survey
 * assessment. Each test logs in (the person by default, the staff account where needed), opens
 * screens from the home menu and checks both the screens and the stub server's tables. Signing
 * draws a stroke on the pad, saves it and reads the saved PNG back. assertUploaded then runs the
 * file-transfer service the screen started and compares the uploaded bytes with that PNG. So
 * signAndSave must come before the submit tap, and assertUploaded after it, because it consumes
 * the started-service queue.
 */
package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.next;
import static net.welvalix.sifa.aclient.AppTestSupport.nextStarted;
import static net.welvalix.sifa.aclient.AppTestSupport.openMenu;
import static net.welvalix.sifa.aclient.AppTestSupport.pick;
import static net.welvalix.sifa.aclient.AppTestSupport.pickDate;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.type;
import static net.welvalix.sifa.aclient.AppTestSupport.waitForToast;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorroza.cus.client.pub.service.FileTransferService;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.AppTestSupport;
import net.welvalix.sifa.aclient.util.SignatureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The supervised person's assessments, rewards and punishments, category adjustment and summary; staff survey assessments. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssessTest {
    /**
     * The supervised person's login; PERSON is also the PHONE value expected on the saved
     * quarterly assessment.
     */
    private static final String PERSON = "13800000001", PWD = "sifa2024!";
    private StubServer server;
    private WelcomeActivity home;

    /**
     * Logs in as the supervised person before every test; the survey test logs in again as staff.
     */
    @Before
    public void startServer() {
        server = AppTestSupport.server();
        home = loginAs(PERSON, PWD);
    }

    @After
    public void reset() throws ReflectiveOperationException {
        AppTestSupport.resetApp();
    }

    @Test
    public void punishmentIsConfirmedWithASignatureAndRewardsListApart() throws Exception {
        ListView rewards = open("我的奖励", MyRewardActivity.class).findViewById(R.id.rewardlist);
        waitUntil("the rewards", () -> rewards.getAdapter() != null);
        // Only one reward is listed, so punishments are kept apart from rewards.
        assertEquals(1, rewards.getAdapter().getCount());
        assertEquals("表扬", text(row(rewards, 0), R.id.type));

        MyPunishActivity punish = open("我的惩戒", MyPunishActivity.class);
        ListView list = punish.findViewById(R.id.punishlist);
        waitUntil("the punishments", () -> list.getAdapter() != null);
        assertEquals("警告", text(row(list, 0), R.id.type));
        assertEquals("未确认", text(row(list, 0), R.id.status));
        Detail detail = openRow(punish, list, Detail.class);
        assertEquals("我的惩戒", text(detail, R.id.title));
        assertEquals("未按规定时间报到", text(detail, R.id.causetext));
        assertEquals("同意警告", text(detail, R.id.judicialViewtext));
        assertEquals(View.GONE, detail.findViewById(R.id.xzLayout).getVisibility());

        // The pad must be signed and saved before btnup, or the confirmation is refused as shown
        // in the last test.
        byte[] signed = signAndSave(detail);
        detail.findViewById(R.id.btnup).performClick();
        // The detail screen finishes only after a successful confirmation.
        waitUntil("confirmed", detail::isFinishing);
        Map<String, Object> record = server.table("reward_punish").get(0);
        // Here SIGNSTATUS is "1", while the category-adjustment table stores the text 已确认.
        assertEquals("1", record.get("SIGNSTATUS"));
        // The attachment must be filed under the record's SIGN_ID and carry the same bytes as the
        // saved PNG.
        assertUploaded(record.get("SIGN_ID"), signed);
        waitUntil("the list reloaded", () -> "已确认".equals(text(row(list, 0), R.id.status)));

        // opened anew, the signed record shows the uploaded signature and no signing area
        punish = open("我的惩戒", MyPunishActivity.class);
        // The list is opened anew, so the detail reads the record as the server now holds it.
        ListView signedList = punish.findViewById(R.id.punishlist);
        waitUntil("the punishments", () -> signedList.getAdapter() != null);
        Detail again = openRow(punish, signedList, Detail.class);
        assertEquals(View.GONE, again.findViewById(R.id.btnup).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.signLayout).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.sign_icon).getVisibility());
        // The signed record's FITH_PATH resolves on the stub host to the very bytes that were
        // signed.
        try (InputStream in = new URL("http://portal.example/" + record.get("FITH_PATH")).openStream()) {
            assertArrayEquals(signed, in.readAllBytes());
        }
    }

    @Test
    public void monthlyAssessmentIsSearchedByMonthAndOpensItsItems() {
        MonthAssessActivity month = open("月度考核", MonthAssessActivity.class);
        ListView list = month.findViewById(R.id.monthlist);
        // At first only the current month's record (优秀) is listed.
        waitUntil("this month's", () -> list.getAdapter().getCount() == 1 && "优秀".equals(text(row(list, 0), R.id.status)));
        // spinner1 lists years from the current one backwards and spinner2 puts 不限 at index 0. In
        // January, for example, last month is December of last year, giving year index 1 and month
        // index 12.
        YearMonth before = YearMonth.now().minusMonths(1);
        pick(month, R.id.spinner1, YearMonth.now().getYear() - before.getYear());
        pick(month, R.id.spinner2, before.getMonthValue()); // after 不限
        month.findViewById(R.id.searchbtn).performClick();
        waitUntil("last month's alone", () -> list.getAdapter().getCount() == 1 && "合格".equals(text(row(list, 0), R.id.status)));
        // The month is shown with two digits, so month 3 appears as 03月.
        assertEquals(String.format("%02d月", before.getMonthValue()), text(row(list, 0), R.id.month));
        TypeAdjustDetailActivity detail = openRow(month, list, TypeAdjustDetailActivity.class);
        assertEquals("月度考核详情", text(detail, R.id.activity_title));
        assertEquals("2026-11-05", text(detail, R.id.time));
        assertEquals("张三", text(detail, R.id.name));
        // The same detail activity hides the signing area for a monthly assessment but shows it
        // for a category adjustment.
        assertEquals(View.GONE, detail.findViewById(R.id.signLayout).getVisibility());
        ListView items = detail.findViewById(R.id.list);
        // The items load after the detail screen, so the test waits for both of them.
        waitUntil("the items", () -> items.getAdapter() != null && items.getAdapter().getCount() == 2);
        // An item without notes shows the placeholder 暂无备注.
        assertEquals("暂无备注", text(row(items, 0), R.id.notes));
        assertEquals("缺课一次，已补课", text(row(items, 1), R.id.notes));
    }

    @Test
    public void quarterlySelfAssessmentIsSavedAndShownInTheQuarterlyList() {
        QuarterAssessSelfCheck form = open("季度考核自评", QuarterAssessSelfCheck.class);
        // The scores add up to 10+20+18+30+12+2 = 92, the ASSESS_SCORE checked after saving.
        String[] scores = {"10", "20", "18", "30", "12", "2"};
        int[] fields = {R.id.editText_item10, R.id.editText_item24, R.id.editText_item18, R.id.editText_item36,
                R.id.editText_item12, R.id.editText_otherscore};
        for (int i = 0; i < fields.length; i++) type(form, fields[i], scores[i]);
        type(form, R.id.editText_direction, "按时报到，积极参加公益活动");
        form.findViewById(R.id.button_upload).performClick();
        waitUntil("saved", form::isFinishing);
        // The form finishes on success, and this toast confirms it.
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> saved = server.table("quarter_assess").get(0);
        assertEquals("92", saved.get("ASSESS_SCORE"));
        assertEquals(PERSON, saved.get("PHONE"));

        // the list opens on the same (latest) quarter the form chose
        QuarterAssessActivity quarters = open("季度考核", QuarterAssessActivity.class);
        ListView list = quarters.findViewById(R.id.quarterlist);
        waitUntil("the quarter", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The row label joins year and quarter from the saved record; QYEAR 2026 with QUARTER 4
        // would read 2026年4季度.
        assertEquals(saved.get("QYEAR") + "年" + saved.get("QUARTER") + "季度", text(row(list, 0), R.id.assess_text));
        assertEquals("92", text(row(list, 0), R.id.score_text));
        QuarterAssessDetail detail = openRow(quarters, list, QuarterAssessDetail.class);
        assertEquals("张三", text(detail, R.id.applicat));
        assertEquals("20", text(detail, R.id.item24scoretext));
        assertEquals("2", text(detail, R.id.otherScoretext));
        assertEquals("按时报到，积极参加公益活动", text(detail, R.id.directiontext));
    }

    @Test
    public void categoryAdjustmentIsConfirmedWithASignature() throws Exception {
        TypeAdjustActivity adjust = open("类别调整", TypeAdjustActivity.class);
        ListView list = adjust.findViewById(R.id.list);
        waitUntil("the adjustments", () -> list.getAdapter().getCount() == 1);
        assertEquals("可降级", text(row(list, 0), R.id.change_type));
        assertEquals("未确认", text(row(list, 0), R.id.tv_is_sign));
        TypeAdjustDetailActivity detail = openRow(adjust, list, TypeAdjustDetailActivity.class);
        assertEquals("类别调整详情", text(detail, R.id.activity_title));
        // An unconfirmed adjustment shows the signing area.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.signLayout).getVisibility());
        ListView items = detail.findViewById(R.id.list);
        waitUntil("the items", () -> items.getAdapter() != null && items.getAdapter().getCount() == 1);

        byte[] signed = signAndSave(detail);
        detail.findViewById(R.id.btnup).performClick();
        waitUntil("confirmed", detail::isFinishing);
        Map<String, Object> record = server.table("type_adjust").get(0);
        // This table stores the text 已确认, unlike reward_punish's "1".
        assertEquals("已确认", record.get("SIGNSTATUS"));
        assertUploaded(record.get("SIGN_ID"), signed);
        waitUntil("the list reloaded", () -> list.getAdapter().getCount() == 1
                && "已确认".equals(text(row(list, 0), R.id.tv_is_sign)));
        TypeAdjustDetailActivity again = openRow(adjust, list, TypeAdjustDetailActivity.class);
        // Once confirmed, the detail no longer offers signing.
        assertEquals(View.GONE, again.findViewById(R.id.signLayout).getVisibility());
    }

    @Test
    public void personalSummaryIsSubmittedWithItsSignatureAndShownAgain() throws Exception {
        PersonSummaryActivity summary = open("个人解矫总结", PersonSummaryActivity.class);
        type(summary, R.id.summarycontent, "矫正期间遵纪守法，按时报到。");
        // The counter counts the 14 typed characters against a limit of 1000, so 986 remain.
        assertEquals("已输入14个文字，还可输入986个文字！", text(summary, R.id.summarycontenttip));
        byte[] signed = signAndSave(summary);
        summary.findViewById(R.id.uploadbtn).performClick();
        waitUntil("submitted", summary::isFinishing);
        assertEquals("个人解矫总结提交成功！", ShadowToast.getTextOfLatestToast());
        Map<String, Object> saved = server.table("person_summary").get(0);
        assertEquals("矫正期间遵纪守法，按时报到。", saved.get("IDENTIFICATION"));
        // The signature is filed under the summary's own ID with OPTTYPE G.
        Map<String, Object> file = assertUploaded(saved.get("ID"), signed);
        assertEquals("G", file.get("OPTTYPE"));

        PersonSummaryActivity again = open("个人解矫总结", PersonSummaryActivity.class);
        EditText content = again.findViewById(R.id.summarycontent);
        // The saved summary loads asynchronously into the reopened screen.
        waitUntil("the summary shown", () -> content.getText().length() > 0);
        assertEquals("矫正期间遵纪守法，按时报到。", content.getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.signLayout).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.sign_icon).getVisibility());
    }

    @Test
    public void surveyAssessmentIsSubmittedWithItsSignature() throws Exception {
        home = loginAs("13900000001", "work2024!");
        Surver_Assess_List_Activity surveys = open("调查评估", Surver_Assess_List_Activity.class);
        ListView list = surveys.findViewById(R.id.personlist);
        // The adapter count includes a header and a footer, so 3 means one person and 2 means
        // none.
        waitUntil("the persons", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // with header and footer
        assertEquals("赵六", text(row(list, 1), R.id.name_text));
        type(surveys, R.id.search_edit, "王");
        surveys.findViewById(R.id.search_btn).performClick();
        waitUntil("no one found", () -> list.getAdapter().getCount() == 2);
        type(surveys, R.id.search_edit, "赵");
        surveys.findViewById(R.id.search_btn).performClick();
        waitUntil("赵六 found", () -> list.getAdapter().getCount() == 3);
        // Position 1 is the first person, just after the header.
        list.performItemClick(list.getChildAt(1), 1, 0);
        // The intent is kept so the same survey can be built again for the reopened check.
        Intent opened = nextStarted(surveys);
        Survey_Assess_Info_Activity info = Robolectric.buildActivity(Survey_Assess_Info_Activity.class, opened).setup().get();
        waitUntil("the survey", () -> "北京市西城区".equals(text(info, R.id.address_text)));
        info.findViewById(R.id.starttime_edit).performClick();
        // pickDate answers the date dialog that the tap on the field opened.
        pickDate(LocalDate.of(2026, 11, 2));
        info.findViewById(R.id.endtime_edit).performClick();
        pickDate(LocalDate.of(2026, 11, 16));
        type(info, R.id.survey_person_edit, "李四");
        type(info, R.id.survey_content_edit, "居住地稳定，家庭愿意监管");
        // The second radio button is stored as IS_EXECUTE_TYPE "2".
        info.findViewById(R.id.radio02_btn).performClick();
        byte[] signed = signAndSave(info);
        info.findViewById(R.id.upload_btn).performClick();
        waitUntil("submitted", info::isFinishing);
        Map<String, Object> survey = server.table("survey_assess").get(0);
        assertEquals("2026-11-02", survey.get("IFISHING_BEGIN"));
        assertEquals("李四", survey.get("POLICE_MAN"));
        assertEquals("2", survey.get("IS_EXECUTE_TYPE"));
        // The survey's signature is filed under the id FE3001 with OPTTYPE Z.
        assertEquals("Z", assertUploaded("FE3001", signed).get("OPTTYPE"));

        // opened again: what was saved, and the signature among the survey's files
        Survey_Assess_Info_Activity again = Robolectric.buildActivity(Survey_Assess_Info_Activity.class, opened).setup().get();
        waitUntil("the saved survey", () -> "李四".equals(text(again, R.id.survey_person_edit)));
        assertEquals("2026-11-16", text(again, R.id.endtime_edit));
        ListView files = again.findViewById(R.id.listView);
        // The signature is the survey's only file.
        waitUntil("the signature file", () -> files.getAdapter().getCount() == 1);
    }

    @Test
    public void confirmingWithoutASignatureAndOverLimitScoresAreRefused() {
        MyPunishActivity punish = open("我的惩戒", MyPunishActivity.class);
        ListView list = punish.findViewById(R.id.punishlist);
        waitUntil("the punishments", () -> list.getAdapter() != null);
        Detail detail = openRow(punish, list, Detail.class);
        // Saving with nothing drawn writes no image, so the later upload is refused.
        detail.findViewById(R.id.save).performClick(); // nothing drawn: nothing saved
        detail.findViewById(R.id.btnup).performClick();
        waitForToast("请保存签名");
        assertFalse(detail.isFinishing());
        // The refused confirmation leaves SIGNSTATUS at "0".
        assertEquals("0", server.table("reward_punish").get(0).get("SIGNSTATUS"));

        QuarterAssessSelfCheck form = open("季度考核自评", QuarterAssessSelfCheck.class);
        // The first item allows at most 10 points, so 11 is rejected.
        type(form, R.id.editText_item10, "11");
        form.findViewById(R.id.button_upload).performClick();
        waitForToast("第一项自查分不能大于10分！");
        // The refused form stores no quarterly assessment.
        assertTrue(server.table("quarter_assess").isEmpty());
    }

    // ---- helpers ----

    /** Taps the home menu entry with this name and opens the screen it starts, which must be a cls. */
    private <T extends Activity> T open(String name, Class<T> cls) {
        // next checks that the screen started by the menu tap is a cls and returns it.
        return next(openMenu(home, name), cls);
    }

    /**
     * Always opens the first row of the list.
     */
    private static <T extends Activity> T openRow(Activity from, ListView list, Class<T> cls) {
        // Without populating, the list has no child view to click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        return next(from, cls);
    }

    private static View row(ListView list, int position) {
        // Populates the list before reading so that the row's views exist.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Draws a stroke on the screen's signature pad, saves it, and returns the saved PNG once it shows. */
    private static byte[] signAndSave(Activity screen) throws Exception {
        // Works only for screens whose pad, save button and icon use the ids signView, save and
        // sign_icon.
        SignatureView pad = screen.findViewById(R.id.signView);
        // All three events share the down time t and are 10 ms apart.
        long t = SystemClock.uptimeMillis();
        float[][] points = {{20, 20}, {80, 60}, {140, 30}};
        for (int i = 0; i < points.length; i++) {
            // The first point is ACTION_DOWN, the last ACTION_UP and any between them ACTION_MOVE,
            // which makes one continuous stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, points[i][0], points[i][1], 0);
            pad.dispatchTouchEvent(e);
            // Each event is recycled once dispatched, because it came from MotionEvent.obtain.
            e.recycle();
        }
        screen.findViewById(R.id.save).performClick();
        View icon = screen.findViewById(R.id.sign_icon);
        // The icon appears only once the signature has been saved.
        waitUntil("the saved signature", () -> icon.getVisibility() == View.VISIBLE);
        // Exactly one PNG must exist in the screen's external files directory, and its bytes are
        // returned.
        java.io.File[] pngs = screen.getExternalFilesDir("").listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, pngs.length);
        return java.nio.file.Files.readAllBytes(pngs[0].toPath());
    }

    /** Runs the upload service the screen asked for, and returns the stand-in's record of the file uploaded under the id. */
    private Map<String, Object> assertUploaded(Object id, byte[] sent) throws Exception {
        Intent asked = null;
        // Drains every started service and keeps the last one, which is the upload request.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) asked = i;
        assertTrue(asked.getBooleanExtra("restartService", false));
        // The service is created and given one start command with flags 0 and start id 1.
        ServiceController<FileTransferService> service = Robolectric.buildService(FileTransferService.class, asked).create().startCommand(0, 1);
        List<Map<String, Object>> files = server.table("attachments");
        // Waits for exactly one attachment row in the stub server.
        waitUntil("the upload", () -> files.size() == 1);
        // The service is destroyed once the upload has landed.
        service.destroy();
        Map<String, Object> file = files.get(0);
        assertEquals(String.valueOf(id), file.get("OBJID"));
        // The stored ANNXBYTE path is fetched from the stub file host and must match the bytes
        // sent.
        try (InputStream in = new URL("http://files.example/" + file.get("ANNXBYTE")).openStream()) {
            assertArrayEquals(sent, in.readAllBytes());
        }
        return file;
    }
}
