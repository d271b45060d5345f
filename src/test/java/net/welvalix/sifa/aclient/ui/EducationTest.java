/*
 * Exercises the supervised person's education menu end to end in Robolectric against a stub
 * server. Each test logs in, opens a row of 教育学习中心 through openEdu, drives the screen that row
 * starts, and checks both the views and the rows the server tables recorded. No screen is shown by
 * the app itself here: each helper reads the intent the previous screen started and builds the
 * next activity from it with setup, so calls must follow the app's navigation order. Private
 * helpers draw on the signature pad, fake the camera and the QR scanner, and find rows, options
 * and answers in list and recycler views.
 */
package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.nextStarted;
import static net.welvalix.sifa.aclient.AppTestSupport.open;
import static net.welvalix.sifa.aclient.AppTestSupport.rows;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.type;
import static net.welvalix.sifa.aclient.AppTestSupport.waitForToast;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.lorroza.cus.client.pub.ui.DetailBrowse;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import net.welvalix.sifa.aclient.AppTestSupport;
import net.welvalix.sifa.aclient.ui.edu.SignActivity;
import net.welvalix.sifa.aclient.ui.edu.StudyBmDetailActivity;
import net.welvalix.sifa.aclient.ui.edu.StudyRecordActivity;
import net.welvalix.sifa.aclient.ui.edu.SubShareInfoListActivity;
import net.welvalix.sifa.aclient.ui.edu.bean.StudyBmBean;
import net.welvalix.sifa.aclient.ui.edu.studyBmActivity;
import net.welvalix.sifa.aclient.ui.question.ui.EducationProjectActivity;
import net.welvalix.sifa.aclient.ui.question.ui.NetworkClassroomActivity;
import net.welvalix.sifa.aclient.ui.question.ui.QuestionActivity;
import net.welvalix.sifa.aclient.ui.question.ui.SelectLessonActivity;
import net.welvalix.sifa.aclient.util.SignatureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The supervised person's education menu: study notices, training, QR group study, materials, records, courses, exams. */
@RunWith(RobolectricTestRunner.class)
public class EducationTest {
    private StubServer server;
    /**
     * The logged-in home screen. openEdu logs in only while this is null, so a test that opens the
     * menu twice reuses one session.
     */
    private WelcomeActivity home;

    @Before
    public void startServer() {
        server = AppTestSupport.server();
    }

    @After
    public void reset() throws ReflectiveOperationException {
        AppTestSupport.resetApp();
    }

    @Test
    public void studyNoticeIsPagedAndSignedWithAHandwrittenSignature() {
        // Row 1 of the education menu is the study notice list.
        studyBmActivity notices = openEdu(1, studyBmActivity.class);
        ListView list = notices.findViewById(R.id.sharelists);
        // The first page fills 10 rows. Load more then adds one row for a total of 11, after which
        // the button must be disabled.
        waitUntil("the first page", () -> rows(list) == 10);
        Button more = list.findViewById(R.id.load_more_btn);
        more.performClick();
        waitUntil("the second page", () -> rows(list) == 11);
        assertFalse(more.isEnabled());

        // Rows are found by title, not by position, so the test does not depend on server order.
        // This notice starts as unsigned.
        int pos = rowOf(list, "法律法规集中学习");
        assertEquals("未签收", statusOf(list, pos));
        StudyBmDetailActivity detail = tapRow(notices, list, pos, StudyBmDetailActivity.class);
        assertEquals("教育学习通知详情", text(detail, R.id.activity_title));
        assertEquals("携带身份证，提前十分钟到场", text(detail, R.id.tv_yq));
        ViewGroup files = detail.findViewById(R.id.attashowlist);
        // Attachments arrive after the detail opens, so this waits until exactly one attachment
        // view has been added.
        waitUntil("the attachment", () -> files.getChildCount() == 1);
        assertEquals("学习材料.pdf", ((TextView) files.getChildAt(0)).getText().toString());

        // The signature is drawn and saved before btnup submits the sign-off.
        sign(detail);
        detail.findViewById(R.id.btnup).performClick();
        waitForToast("签收成功");
        // Index 2 is where the new row lands, after the rows the table already holds.
        assertEquals("S001", server.table("edu_signs").get(2).get("COURSEID"));
        // Signing must also start a service that carries the signature upload.
        assertNotNull("the signature queued for upload", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The row at the position found earlier must now read 已签收.
        assertEquals("已签收", statusOf(list, pos));
    }

    @Test
    public void trainingEnrolmentNeedsTheEmploymentSituation() {
        // Row 2 reuses studyBmActivity for trainings; the detail title shows which list the screen
        // came from.
        studyBmActivity trainings = openEdu(2, studyBmActivity.class);
        ListView list = trainings.findViewById(R.id.sharelists);
        waitUntil("the trainings", () -> rows(list) == 2);
        assertEquals("已报名", statusOf(list, rowOf(list, "家政服务培训")));
        int pos = rowOf(list, "电工技能培训");
        StudyBmDetailActivity detail = tapRow(trainings, list, pos, StudyBmDetailActivity.class);
        assertEquals("职业技术培训详情", text(detail, R.id.activity_title));

        sign(detail);
        detail.findViewById(R.id.btnup).performClick();
        // For a training a saved signature is not enough: the first submission is refused until
        // the employment situation field has text.
        waitForToast("请输入就业情况");
        type(detail, R.id.tv_jyqk, "待业，想学电工");
        detail.findViewById(R.id.btnup).performClick();
        waitForToast("报名成功");
        // QJYQK holds the typed employment situation, stored alongside the course id.
        Map<String, Object> enrolment = server.table("edu_signs").get(2);
        assertEquals("S101", enrolment.get("COURSEID"));
        assertEquals("待业，想学电工", enrolment.get("QJYQK"));
        assertEquals("已报名", statusOf(list, pos));
    }

    @Test
    public void groupStudySignInAndOutByQrCodeWithPhotoAndLocation() throws Exception {
        // The location provider is enabled and given one fixed location before the sign screen
        // opens, so latitude 30.25 reaches the uploaded row.
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.16);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);

        // Row 0 is the QR group study screen. signDown stays gone while there is no open sign-in
        // to close.
        SignActivity sign = openEdu(0, SignActivity.class);
        waitUntil("no open sign-in", () -> sign.findViewById(R.id.signDown).getVisibility() == View.GONE);
        // A signUp tap with no photo is refused with a toast. After the photo and the report text
        // are added, the same tap opens the scanner.
        sign.findViewById(R.id.signUp).performClick();
        waitForToast("请拍照本人参加学习教育的照片！");
        takePhoto(sign);
        type(sign, R.id.reportcontent, "参加法律法规集中学习");
        sign.findViewById(R.id.signUp).performClick();
        // The scanned code carries course K001, which the uploaded row is checked for below.
        scan(sign, "XXJY-K001-IN");
        waitForToast("信息上报成功！");
        Map<String, Object> in = server.table("up_info").get(0);
        assertEquals("K001", in.get("COURSE_ID"));
        assertEquals("30.25", in.get("LATITUDE"));
        assertEquals("参加法律法规集中学习", in.get("CONTENT"));
        // PHONE is the logged-in account's number.
        assertEquals("13800000001", in.get("PHONE"));
        assertNotNull("the photo queued for upload", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Reopening the screen must show the sign-in just made: signDown becomes visible and the
        // begin time equals the stored BEGINTIME.
        SignActivity out = openEdu(0, SignActivity.class);
        waitUntil("the open sign-in", () -> out.findViewById(R.id.signDown).getVisibility() == View.VISIBLE);
        assertEquals(in.get("BEGINTIME"), text(out, R.id.tvbeginTime));
        out.findViewById(R.id.signDown).performClick();
        scan(out, "XXJY-K001-OUT");
        waitForToast("签退成功！");
        // These read the same map fetched before sign-out, so they rely on the server updating
        // that row in place, with STATUS 1 and an ENDTIME.
        assertEquals("1", in.get("STATUS"));
        assertNotNull(in.get("ENDTIME"));
    }

    @Test
    public void sharedMaterialsOfTheLast30DaysAndTheirDetail() {
        // Logs in directly and keeps the session in home, because this menu is opened from the
        // home screen rather than from 教育学习中心.
        home = loginAs("13800000001", "sifa2024!");
        SubShareInfoListActivity materials = open(home, "学习资料", SubShareInfoListActivity.class);
        ListView list = materials.findViewById(R.id.sharelists);
        waitUntil("the materials", () -> rows(list) == 2);
        DetailBrowse detail = tapRow(materials, list, 0, DetailBrowse.class);
        assertEquals("学习资料详情", text(detail, R.id.activity_title));
        assertEquals("社区矫正对象行为规范", text(detail, R.id.infotitle));
        // Opening the detail marks the material as read. The wait holds until exactly one read row
        // exists, and it must name SH01.
        waitUntil("marked read", () -> server.table("share_reads").size() == 1);
        assertEquals("SH01", server.table("share_reads").get(0).get("SHARE_ID"));
    }

    @Test
    public void myStudyRecordShowsTheAttendedSession() {
        // Row 3 is the study record list.
        StudyRecordActivity records = openEdu(3, StudyRecordActivity.class);
        ListView list = records.findViewById(R.id.sharelists);
        waitUntil("the records", () -> rows(list) == 1);
        DetailBrowse detail = tapRow(records, list, 0, DetailBrowse.class);
        assertEquals("社区矫正政策宣讲", text(detail, R.id.infotitle));
        assertEquals("李老师", text(detail, R.id.teacher));
        assertEquals("120分钟", text(detail, R.id.dura));
    }

    @Test
    public void chosenCourseJoinsTheOnlineClassroomOncePerWeek() {
        // Row 4 is the online classroom, which starts with one chosen course.
        EducationProjectActivity classroom = openEdu(4, EducationProjectActivity.class);
        ListView list = classroom.findViewById(R.id.sharelists);
        waitUntil("my courses", () -> rows(list) == 1);
        // Chooses the same course twice: round 0 must succeed, and round 1 must be refused because
        // it repeats the choice within seven days.
        for (int round = 0; round < 2; round++) {
            classroom.findViewById(R.id.tv_select).performClick();
            SelectLessonActivity choose = Robolectric.buildActivity(SelectLessonActivity.class, nextStarted(classroom)).setup().get();
            RecyclerView lessons = choose.findViewById(R.id.list);
            waitUntil("the courses", () -> lessons.getChildCount() == 4); // three courses and "load more"
            // Confirming with no course selected is refused before any row is tapped.
            choose.findViewById(R.id.tv_sure).performClick();
            waitForToast("请选择课程");
            View row = childWith(lessons, "民法典解读");
            assertEquals("45分钟", text(row, R.id.time));
            row.performClick();
            choose.findViewById(R.id.tv_sure).performClick();
            waitForToast(round == 0 ? "操作成功" : "七天内重复选择该课程，操作失败");
        }
        // Only the first choice was added: the list grows from 1 to 2 rows with the new course
        // first, and the course table holds 2 rows.
        waitUntil("the course listed", () -> rows(list) == 2);
        assertEquals("民法典解读", ((Map<?, ?>) list.getItemAtPosition(0)).get("SUBJECT_NAME"));
        assertEquals(2, server.table("my_courses").size());
    }

    @Test
    public void timedExamIsScoredAgainstTheStoredAnswers() {
        // Answers all three questions, confirms the submission and reads the result the server
        // stored.
        NetworkClassroomActivity exams = openExams();
        QuestionActivity exam = openPaper(exams, "宪法学习测试");
        assertEquals("/3", text(exam, R.id.tv_count));
        answer(exam, 1);           // 单选: B 宪法 (right)
        exam.findViewById(R.id.down).performClick();
        answer(exam, 0);           // 多选: A 选举权 and C 言论自由 (right)
        answer(exam, 2);
        exam.findViewById(R.id.down).performClick();
        answer(exam, 1);           // 判断: 错误 (wrong)
        // Commit opens a confirmation dialog, and its positive button sends the answers.
        exam.findViewById(R.id.commit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("操作成功");
        RecyclerView list = exams.findViewById(R.id.commlists);
        waitUntil("the list reloaded", () -> list.getAdapter().getItemCount() == 2); // 限时小测 and "load more"
        // Index 1 follows the one seeded result. With two of the three answers right, the stored
        // total is the string 70 and the verdict is 合格.
        Map<String, Object> result = server.table("exam_results").get(1);
        assertEquals("P001", result.get("SJ_ID"));
        assertEquals("70", result.get("TOTAL_FRACTION"));
        assertEquals("合格", result.get("PASS_DESC"));

        // has_test switches to the taken papers. The wait requires both the new count and the
        // paper's row, so the score is read from the reloaded tab.
        exams.findViewById(R.id.has_test).performClick();
        waitUntil("the taken exams", () -> list.getAdapter().getItemCount() == 3 && childWith(list, "宪法学习测试") != null);
        assertEquals("得分: 70", text(childWith(list, "宪法学习测试"), R.id.type));
    }

    @Test
    public void passedExamIsReviewedWithTheRightAnswers() {
        NetworkClassroomActivity exams = openExams();
        // A taken paper opens in review mode: commit reads 答题卡 and each question shows its right
        // answer under the options.
        exams.findViewById(R.id.has_test).performClick();
        QuestionActivity review = openPaper(exams, "民法典测试");
        assertEquals("答题卡", text(review, R.id.commit));
        assertEquals("C", rightAnswer(review));
        review.findViewById(R.id.down).performClick();
        assertEquals("错误", rightAnswer(review));
        // In review, commit opens the answer card. Its lists fill asynchronously, so the code
        // waits for the single row of list_3 before reading the texts.
        review.findViewById(R.id.commit).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        RecyclerView judged = card.findViewById(R.id.list_3);
        waitUntil("the answer card", () -> judged.getChildCount() == 1);
        assertEquals("错误", text(judged.getChildAt(0), R.id.tv_detail));
        assertEquals("正确", text(((RecyclerView) card.findViewById(R.id.list_1)).getChildAt(0), R.id.tv_detail));
    }

    @Test
    public void unansweredExamIsNotSubmittedWhenTimeRunsOut() {
        // Submitting a partly answered paper is refused. Once time runs out, a dialog says the
        // paper was not submitted and no result is stored.
        NetworkClassroomActivity exams = openExams();
        QuestionActivity exam = openPaper(exams, "限时小测");
        answer(exam, 0);
        exam.findViewById(R.id.commit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("请全部做完题目再提交答案!");

        // Advancing the main looper by 61 seconds lets the exam timer run out without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Dialog timeUp = ShadowDialog.getLatestDialog();
        assertEquals("考试时间已到，试卷未能提交！", ((TextView) timeUp.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, server.table("exam_results").size()); // only the seeded result
    }

    // ---- helpers ----

    /** Logs in as the supervised person (face registered), opens 教育学习中心 and taps its row. */
    private <T extends Activity> T openEdu(int row, Class<T> cls) {
        // Only the first call logs in and waits for FACE_QCODE to read 0; later calls reuse the
        // session held in home.
        if (home == null) {
            home = loginAs("13800000001", "sifa2024!");
            waitUntil("the face state", () -> "0".equals(CrashApplication.FACE_QCODE));
        }
        // Every call opens the menu afresh from home, clicks the given row and builds the screen
        // that row started.
        ShareInfoListActivity menu = open(home, "教育学习中心", ShareInfoListActivity.class);
        ListView list = menu.findViewById(R.id.commlists);
        // The row view comes from the adapter, so the click works even if the list has not laid
        // out its children.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return Robolectric.buildActivity(cls, nextStarted(menu)).setup().get();
    }

    /** 教育学习测试, once its first tab (the papers not taken: 宪法学习测试, 限时小测) has loaded. */
    private NetworkClassroomActivity openExams() {
        // Row 5 is the exam list.
        NetworkClassroomActivity exams = openEdu(5, NetworkClassroomActivity.class);
        RecyclerView list = exams.findViewById(R.id.commlists);
        waitUntil("the papers to take", () -> list.getAdapter().getItemCount() == 3); // and "load more"
        return exams;
    }

    /**
     * Does the same click as openEdu, but for any list and any starting activity.
     */
    private static <T extends Activity> T tapRow(Activity from, ListView list, int pos, Class<T> cls) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        return Robolectric.buildActivity(cls, nextStarted(from)).setup().get();
    }

    /**
     * Returns the first position whose bean name equals the title. If no row matches, it throws an
     * AssertionError naming the title, which fails the test.
     */
    private static int rowOf(ListView list, String title) {
        for (int i = 0; i < rows(list); i++) {
            if (((StudyBmBean) list.getItemAtPosition(i)).getName().equals(title)) return i;
        }
        throw new AssertionError("no row " + title);
    }

    private static String statusOf(ListView list, int pos) {
        // Builds a fresh row view from the adapter on each call, so the status follows the
        // adapter's current data.
        return text(list.getAdapter().getView(pos, null, list), R.id.itemstatus);
    }

    /** Draws a stroke on the signature pad, saves it and waits for the compressed signature. */
    private static void sign(StudyBmDetailActivity detail) {
        shadowOf(Looper.getMainLooper()).idle(); // laid out, so the pad has a size
        SignatureView pad = detail.findViewById(R.id.signView);
        // One stroke, each entry given as action, x, y: down at 20,20, moves to 120,80 and 200,40,
        // then up at 200,40.
        int[][] stroke = {{MotionEvent.ACTION_DOWN, 20, 20}, {MotionEvent.ACTION_MOVE, 120, 80}, {MotionEvent.ACTION_MOVE, 200, 40},
                {MotionEvent.ACTION_UP, 200, 40}};
        // Events get zero times and zero meta state and are dispatched straight to the pad.
        for (int[] e : stroke) pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], e[2], 0));
        detail.findViewById(R.id.save).performClick();
        // The signature counts as saved once the sign icon becomes visible.
        waitUntil("the saved signature", () -> detail.findViewById(R.id.sign_icon).getVisibility() == View.VISIBLE);
    }

    /** Taps the photo button; the camera writes a small photo to the file the screen asked for. */
    private static void takePhoto(Activity screen) throws Exception {
        screen.findViewById(R.id.picbtn).performClick();
        // The photo button must start an image-capture intent for a result, whose EXTRA_OUTPUT
        // names the file the test writes.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(90, 140, 200));
        // Only the last path segment of the output URI is used, and the file is written under the
        // screen's external files dir.
        try (FileOutputStream file = new FileOutputStream(new File(screen.getExternalFilesDir(""), out.getLastPathSegment()))) {
            // The photo is a 120 by 160 single-colour bitmap saved as PNG.
            photo.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        // RESULT_OK comes with no data intent, so the screen must pick up the file it named
        // itself.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ListView files = screen.findViewById(R.id.listView);
        // The photo list must then hold exactly one entry.
        waitUntil("the photo in the list", () -> files.getAdapter().getCount() == 1);
    }

    /** The scanner the sign screen opened reads the QR code; its result goes back to the sign screen. */
    private static void scan(SignActivity sign, String code) {
        ShadowActivity.IntentForResult asked = shadowOf(sign).getNextStartedActivityForResult();
        // The scanner is built from the intent the sign screen started. scanned(code) must report
        // success, and the scanner must then be finishing.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, asked.intent).setup().get();
        assertTrue(((ZXingView) scanner.findViewById(R.id.m_zxing_view)).scanned(code));
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent are passed unchanged to the sign screen.
        shadowOf(sign).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static QuestionActivity openPaper(NetworkClassroomActivity exams, String title) {
        RecyclerView list = exams.findViewById(R.id.commlists);
        // Waits until the paper's row is on screen, taps it and builds the QuestionActivity it
        // started. The flipper receives its question pages asynchronously.
        waitUntil(title, () -> childWith(list, title) != null);
        childWith(list, title).performClick();
        QuestionActivity paper = Robolectric.buildActivity(QuestionActivity.class, nextStarted(exams)).setup().get();
        ViewFlipper pages = paper.findViewById(R.id.viewFlipper);
        waitUntil("the questions", () -> pages.getChildCount() > 0);
        return paper;
    }

    private static View page(QuestionActivity paper) {
        // The question shown is the flipper's current child; the down button moves to the next
        // one.
        return ((ViewFlipper) paper.findViewById(R.id.viewFlipper)).getCurrentView();
    }

    /** The right answer under the options of the question shown (the options hold views of the same ids). */
    private static String rightAnswer(QuestionActivity paper) {
        // The answer text is not inside the options list: it sits in the last child of the
        // options' parent.
        ViewGroup body = (ViewGroup) page(paper).findViewById(R.id.answer_list).getParent();
        return text(body.getChildAt(body.getChildCount() - 1), R.id.tv_answer);
    }

    /** Taps option i of the question shown. */
    private static void answer(QuestionActivity paper, int i) {
        RecyclerView options = page(paper).findViewById(R.id.answer_list);
        // Option views appear asynchronously, so this waits until option i exists before tapping
        // it.
        waitUntil("the options", () -> options.getChildCount() > i);
        options.getChildAt(i).performClick();
    }

    /** The row of a RecyclerView showing text, or null. */
    private static View childWith(RecyclerView list, String text) {
        // Only attached child views are searched, so rows not currently laid out are not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean holds(View v, String text) {
        // Searches the view tree depth first. A TextView matches when its text contains the
        // string, not only when it equals it.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
