/*
 * Drives the check-in registration screen in Robolectric after logging in as the supervised
 * person. One test picks a department from the two-level tree in the drawer; the others open the
 * family-member and resume forms, fill them in and save them, then check the count the screen
 * shows and the row the server table received. Forms are reached through open, which records the
 * launch intent in the asked field, and closed through added, which hands that same intent back to
 * the registration screen with the result code. So added must follow the open call for the same
 * form.
 */
package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.pickDate;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.type;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.time.LocalDate;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.check_in.AddFamilyActivity;
import net.welvalix.sifa.aclient.ui.check_in.AddJlActivity;
import net.welvalix.sifa.aclient.ui.check_in.CheckInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Check-in registration (supervised person): department from the drawer's tree, family members, resume. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest extends CareSupport {

    /**
     * Each test gets a fresh screen: it logs in with the PERSON credentials and opens the 报到登记
     * menu entry, which must land on CheckInActivity.
     */
    private static CheckInActivity checkIn() {
        return menu(loginAs(PERSON, PERSON_PWD), "报到登记", CheckInActivity.class);
    }

    @Test
    public void aDepartmentIsPickedFromTheTreeInTheDrawer() {
        CheckInActivity screen = checkIn();
        ExpandableListView tree = screen.findViewById(R.id.expand_list);
        // The tree loads asynchronously, so this waits until the adapter reports exactly one
        // top-level group; any other count makes the wait time out.
        waitUntil("the tree", () -> tree.getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListAdapter top = tree.getExpandableListAdapter();
        assertEquals(2, top.getChildrenCount(0));                     // 县司法局: 城关司法所, 城东司法所
        // the second level is a list of its own inside the row: tap the office's name in it
        ExpandableListView office = (ExpandableListView) top.getChildView(0, 0, false, null, tree);
        // The group view is built straight from the nested adapter with no convert view, and the
        // click goes to the name view inside it, which is what fills the department text on the
        // screen.
        View name = office.getExpandableListAdapter().getGroupView(0, false, null, office);
        name.findViewById(R.id.child_group_name).performClick();
        assertEquals("城关司法所", text(screen, R.id.tv_department));
    }

    @Test
    public void aFamilyMemberIsAdded() {
        CheckInActivity screen = checkIn();
        // open taps the add button, checks that the started intent targets AddFamilyActivity and
        // builds that activity from the same intent.
        AddFamilyActivity form = open(screen, R.id.add_family, AddFamilyActivity.class);
        type(form, R.id.et_family_relation, "配偶");
        type(form, R.id.et_family_name, "李梅");
        type(form, R.id.et_family_mobile, "13600000001");
        // Saving must finish the form with 1111 before the screen is fed the result, and the
        // summary text below is what the screen shows after receiving it.
        added(screen, form);
        assertEquals("已添加 1 位家庭成员", text(screen, R.id.tv_family));
        // get(0) expects the member table to hold only the new row, which carries the file id
        // F1001 and the typed name.
        Map<String, Object> member = server.table("family_members").get(0);
        assertEquals("F1001", member.get("EMPLOYEEFILEID"));
        assertEquals("李梅", member.get("NAME"));
    }

    @Test
    public void aResumeEntryIsAdded() {
        CheckInActivity screen = checkIn();
        AddJlActivity form = open(screen, R.id.add_resume, AddJlActivity.class);
        // Each date field is clicked and then answered with pickDate, start date first, end date
        // second.
        form.findViewById(R.id.tv_resume_startTime).performClick();
        pickDate(LocalDate.of(2015, 3, 1));
        form.findViewById(R.id.tv_resume_endTime).performClick();
        pickDate(LocalDate.of(2019, 6, 30));
        type(form, R.id.et_resume_unit, "城关建材厂");
        type(form, R.id.et_resume_job, "仓库管理员");
        added(screen, form);
        assertEquals("已添加 1 条简历", text(screen, R.id.tv_resume));
        // The end date picked as 2019-06-30 reaches the server in the compact form 20190630.
        assertEquals("20190630", server.table("resumes").get(0).get("END_DATE"));
    }

    /**
     * The intent the registration screen last started for a result: open sets it and added returns
     * it, so each result is matched to the request that opened the form.
     */
    private Intent asked;

    /**
     * Taps a button on the registration screen, takes the intent it started for a result, asserts
     * that the intent's component is cls, and creates that activity through setup so the test can
     * fill it in.
     */
    private <T extends Activity> T open(CheckInActivity screen, int button, Class<T> cls) {
        screen.findViewById(button).performClick();
        asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), asked.getComponent().getClassName());
        return Robolectric.buildActivity(cls, asked).setup().get();
    }

    /** Saves the form; once it closes with 1111 the registration screen receives that result. */
    private void added(CheckInActivity screen, Activity form) {
        // Saving can complete asynchronously, so the code waits for isFinishing before it reads
        // the result code. The assertion requires 1111 from both forms.
        form.findViewById(R.id.commit).performClick();
        waitUntil("saved", form::isFinishing);
        assertEquals(1111, shadowOf(form).getResultCode());
        // The form's result is handed to the screen explicitly, with the saved intent and no data
        // intent.
        shadowOf(screen).receiveResult(asked, 1111, null);
    }
}
