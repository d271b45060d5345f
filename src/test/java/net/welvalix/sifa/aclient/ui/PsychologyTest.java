/*
 * Drives the psychology screens: a supervised person answers and submits an evaluation and checks
 * in for health education, and a staff member records a consultation. The class relies on members
 * it inherits from CareSupport, namely server, the login constants, menu, row and takePhoto. Each
 * test logs in, opens a home menu entry with menu, and fills in the forms with real clicks. The
 * rows that reach the server tables are then checked. Photos are uploaded in a separate step that
 * runUploads(1) starts, and each upload is linked to its record through the record's ID.
 */
package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.next;
import static net.welvalix.sifa.aclient.AppTestSupport.runUploads;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.type;
import static net.welvalix.sifa.aclient.AppTestSupport.waitForToast;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import com.lorroza.cus.client.pub.view.MyListViewForScorllView;

import java.util.Map;

import net.welvalix.sifa.aclient.ui.psychology.ui.prisoner.EvaluatingActivity;
import net.welvalix.sifa.aclient.ui.psychology.ui.prisoner.ExplainActivity;
import net.welvalix.sifa.aclient.ui.psychology.ui.prisoner.HealthEducationMainActivity;
import net.welvalix.sifa.aclient.ui.psychology.ui.prisoner.QuestionActivity;
import net.welvalix.sifa.aclient.ui.psychology.ui.staff.ConsultActivity;
import net.welvalix.sifa.aclient.ui.psychology.ui.staff.PsychologyActivity;
import net.welvalix.sifa.aclient.ui.psychology.ui.staff.SelectPersonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Psychological evaluation, health-education check-in (supervised person), consultation records (staff). */
@RunWith(RobolectricTestRunner.class)
public class PsychologyTest extends CareSupport {

    @Test
    public void anEvaluationIsAnsweredSubmittedAndLeavesTheList() {
        // menu taps the named entry in the home grid and returns the screen it opens.
        EvaluatingActivity papers = menu(loginAs(PERSON, PERSON_PWD), "心理评测", EvaluatingActivity.class);
        ListView list = papers.findViewById(R.id.commlists);
        waitUntil("two papers", () -> list.getCount() == 2);
        // The list is laid out so that its first child exists before the click.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        ExplainActivity explain = next(papers, ExplainActivity.class);
        assertEquals("症状自评量表（简版）", text(explain, R.id.activity_title));
        explain.findViewById(R.id.start_test).performClick();
        QuestionActivity test = next(explain, QuestionActivity.class);
        ViewFlipper pages = test.findViewById(R.id.viewFlipper);
        // One flipper page per question; two pages mean the paper's questions have arrived.
        waitUntil("the questions", () -> pages.getChildCount() == 2);

        answer(pages, 1);                        // single choice: 偶尔 (2)
        test.findViewById(R.id.down).performClick();
        answer(pages, 0);                        // multiple choice: 失眠 (1) and 紧张不安 (3)
        answer(pages, 2);
        test.findViewById(R.id.commit).performClick();
        // Submitting asks for confirmation first; the positive button sends the answers.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("答案提交成功");
        Map<String, Object> sent = server.table("xl_answers").get(0);
        // Answers are sent as a map of question id to the chosen option values, with the values of
        // a multiple choice joined by commas.
        assertEquals("{T0101=2, T0102=1,3}", sent.get("ANSWERS"));
        // The score is the sum of the chosen values: 2 + 1 + 3 = 6.
        assertEquals("6", sent.get("SCORE"));
        // the list refreshes without the submitted paper
        waitUntil("the list refreshed", () -> list.getCount() == 1);
    }

    /** Taps option n of the question on the flipper's current page. */
    private static void answer(ViewFlipper pages, int n) {
        // Each question page has its own option list, so only the page on show is searched.
        RecyclerView options = pages.getCurrentView().findViewById(R.id.answer_list);
        row(options, n).findViewById(R.id.answer_layout).performClick();
    }

    @Test
    public void healthEducationChecksInWithSelfieAndLocation() throws Exception {
        HealthEducationMainActivity form = healthEducation(loginAs(PERSON, PERSON_PWD));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.17);
        // A fix from the emulated GPS provider; the saved check-in holds its latitude and
        // longitude as text.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        Map<String, Object> saved = checkIn(form);
        assertEquals("30.25", saved.get("ILATITUDE"));
        assertEquals("120.17", saved.get("ILONGITUDE"));
        // The selfie is uploaded apart from the check-in and is linked to it by the check-in's ID.
        runUploads(1);
        assertEquals(saved.get("ID"), server.table("attachments").get(0).get("OBJID"));
    }

    @Test
    public void healthEducationChecksInBeforeTheFirstLocationFix() throws Exception {
        // No location is simulated, so the check-in is stored with a description in place of
        // coordinates.
        Map<String, Object> saved = checkIn(healthEducation(loginAs(PERSON, PERSON_PWD)));
        assertEquals("客户端定位接口未及时返回定位结果。", saved.get("ILOCDESC"));
    }

    @Test
    public void aShortHealthEducationReportIsRefused() {
        HealthEducationMainActivity form = healthEducation(loginAs(PERSON, PERSON_PWD));
        // 11 characters, below the 20 the form requires.
        type(form, R.id.content, "今天学习了心理健康知识");
        form.findViewById(R.id.signUp).performClick();
        waitForToast("内容不能少于20个字");
        // The refusal happens before any request, so nothing is stored.
        assertTrue(server.table("health_education").isEmpty());
    }

    private static HealthEducationMainActivity healthEducation(WelcomeActivity home) {
        return menu(home, "健康教育", HealthEducationMainActivity.class);
    }

    /** Types the report, takes the selfie and signs in; returns the check-in the stand-in stored. */
    private Map<String, Object> checkIn(HealthEducationMainActivity form) throws Exception {
        // A report well over 20 characters, so the length check passes.
        type(form, R.id.content, "今天参加了健康教育讲座，学习了情绪管理和睡眠卫生的知识。");
        form.findViewById(R.id.picbtn).performClick();
        takePhoto(form);
        MyListViewForScorllView files = form.findViewById(R.id.listView);
        // Signing in waits until the selfie is listed, so the check-in is sent with its photo.
        waitUntil("the selfie in the list", () -> files.getAdapter().getCount() == 1);
        form.findViewById(R.id.signUp).performClick();
        waitForToast("签到成功");
        Map<String, Object> saved = server.table("health_education").get(0);
        assertEquals("E1001", saved.get("QUSER_ID"));
        return saved;
    }

    @Test
    public void staffRecordConsultationWithPhotoForAChosenPerson() throws Exception {
        PsychologyActivity menu = menu(loginAs(STAFF, STAFF_PWD), "心理矫治", PsychologyActivity.class);
        ListView items = menu.findViewById(R.id.commlists);
        shadowOf(items).populateItems();
        // The first menu entry opens the consultation form.
        items.performItemClick(items.getChildAt(0), 0, 0);
        ConsultActivity form = next(menu, ConsultActivity.class);

        form.findViewById(R.id.tv_object).performClick();
        SelectPersonActivity persons = next(form, SelectPersonActivity.class);
        ListView found = persons.findViewById(R.id.personlist);
        waitUntil("the persons", () -> found.getAdapter() != null && found.getAdapter().getCount() == 5); // header, 3, footer
        // Position 2 is the first person after the header row; the chosen name is written back
        // into the form's object field.
        found.performItemClick(null, 2, 2);
        assertEquals("王五", text(form, R.id.tv_object));

        type(form, R.id.et_address, "城关司法所谈话室");
        type(form, R.id.et_content, "近期睡眠不好，情绪低落");
        type(form, R.id.et_idea, "指导放松训练，每周回访");
        type(form, R.id.et_result, "情绪有所缓解");
        RecyclerView photos = form.findViewById(R.id.list);
        // Tapping the grid's first tile opens a dialog for choosing where the photo comes from.
        row(photos, 0).findViewById(R.id.icon).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.m_camera).performClick();
        takePhoto(form);
        // The item count reaching 2 shows the new photo has joined the grid.
        waitUntil("the photo in the grid", () -> photos.getAdapter().getItemCount() == 2);
        form.findViewById(R.id.commit).performClick();
        waitForToast("提交成功");

        Map<String, Object> record = server.table("psy_records").get(0);
        assertEquals("王五", record.get("EMPLOYEE_NAME"));
        assertEquals("1", record.get("QTYPE"));
        // The consultation time is sent as 14 digits, with the last two always 00.
        assertTrue(String.valueOf(record.get("QZX_DATE")).matches("\\d{12}00"));
        runUploads(1);
        // The photo is uploaded apart from the record and is linked to it by the record's ID.
        assertEquals(record.get("ID"), server.table("attachments").get(0).get("OBJID"));
    }
}
