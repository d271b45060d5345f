/*
 * Robolectric tests that drive a staff user through the approval screens against a stub server.
 * They fill and sign judicial and administrative applications, find them again in the staff
 * member's own lists, decide them from the approval menus, and approve or reject community-service
 * requests. Each test starts on the welcome screen after the staff login and checks both what the
 * screens show and the rows the stub server holds. The private helpers at the end find list rows
 * by person name and status, waiting for the asynchronous loads to fill them. They return the
 * child position that the shared row(...) helper then taps.
 */
package net.welvalix.sifa.aclient.sp;

import static net.welvalix.sifa.aclient.AppTestSupport.choosePerson;
import static net.welvalix.sifa.aclient.AppTestSupport.last;
import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.open;
import static net.welvalix.sifa.aclient.AppTestSupport.opened;
import static net.welvalix.sifa.aclient.AppTestSupport.pick;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

import net.welvalix.sifa.aclient.AppTestSupport;
import net.welvalix.sifa.aclient.sp.ui.approval.SfInfoActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Staff applications for a judicial or administrative decision, the decisions, and community-service approvals. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {
    /**
     * Kept so tests can read the rows the app wrote or that were already there, for example
     * table("sf_apply").size() before and after a refused commit.
     */
    private StubServer server;
    private WelcomeActivity home;

    /**
     * Runs before every test: gets the stub server and logs in with the staff account, so each
     * test opens its menus from the returned welcome screen.
     */
    @Before
    public void staffAtHome() {
        server = AppTestSupport.server();
        home = loginAs("13900000001", "work2024!");
    }

    /**
     * Runs after every test; it declares ReflectiveOperationException only because
     * AppTestSupport.resetApp declares it.
     */
    @After
    public void reset() throws ReflectiveOperationException {
        AppTestSupport.resetApp();
    }

    @Test
    public void judicialApplicationComesBackAndIsApproved() {
        // In the 报批工作 menu, row 1 opens the judicial form and row 0 the administrative one, while
        // rows 3 and 2 open the matching lists of the user's own applications.
        Activity form = row(open(home, "报批工作"), R.id.commlists, 1);
        choosePerson(form, R.id.tv_name, 0);
        assertEquals("张三", text(form, R.id.tv_name));
        // The basis text fills in asynchronously once a person is chosen, so the test polls rather
        // than asserting at once.
        waitUntil("the default basis", () -> text(form, R.id.et_jcyj).startsWith("《刑法》第七十七条"));
        pick(form, R.id.tv_jc_type, 1); // 提请撤销假释: its own basis list
        waitUntil("the basis of that type", () -> text(form, R.id.et_jcyj).startsWith("《刑法》第八十六条"));
        type(form, R.id.et_ss, "多次未按规定报到");
        type(form, R.id.et_idea, "建议提请撤销假释");
        // The signature must be drawn and saved before commit; the blank-pad tests show that
        // commit is refused otherwise.
        signAndSave(form, R.id.signView, R.id.save, R.id.sign_icon);
        form.findViewById(R.id.commit).performClick();
        toast("提交成功");
        // The same map is read again after the city bureau's decision, so the test relies on the
        // stub server changing this record in place.
        Map<String, Object> saved = last("sf_apply");
        // Joining three fields into one string lets a single assertion report all of them on
        // failure.
        assertEquals("提请撤销假释|多次未按规定报到|待审批", saved.get("CLASSESNAME") + "|" + saved.get("CRIME_FACT") + "|" + saved.get("STATUSNAME"));
        uploadQueued(); // the signature, filed under the new application

        // my applications, searched by name -> its details
        Activity mine = row(open(home, "报批工作"), R.id.commlists, 3);
        // 王五's row is listed before the search, so the later wait proves that the search narrowed
        // the list.
        listed(mine, "王五", "市司法局审批通过");
        type(mine, droidninja.filepicker.R.id.content, "张");
        mine.findViewById(R.id.searchbtn).performClick();
        // listedAt returns -1 for a name that is not shown, so this waits until 王五 is gone and 张三
        // is present.
        waitUntil("张三's alone", () -> listedAt(mine, R.id.tv_name, "王五") < 0 && listedAt(mine, R.id.tv_name, "张三") >= 0);
        Activity info = row(mine, R.id.list, listed(mine, "张三", "待审批"));
        waitUntil("the details", () -> "建议提请撤销假释".equals(text(info, R.id.tv_sfs_idea)));
        // The single file is the signature uploaded by uploadQueued above.
        assertEquals(1, ((ViewGroup) info.findViewById(R.id.file_list)).getChildCount());
        assertEquals("司法报批详情|多次未按规定报到", text(info, R.id.activity_title) + "|" + text(info, R.id.tv_ss));

        // the decision of the city bureau, with a text message
        Activity approvals = menuItem(open(home, "司法审批"), "提请撤销假释审批");
        Activity decide = row(approvals, R.id.list, listed(approvals, "张三", "待审批"));
        // The city bureau's input panel becomes visible only after the application's details have
        // loaded.
        waitUntil("the city bureau's panel", () -> decide.findViewById(R.id.input_sfj_Layout).isShown());
        type(decide, R.id.et_sfj_idea, "同意报局长审批");
        ((CheckBox) decide.findViewById(R.id.send_msg)).setChecked(true);
        signAndSave(decide, R.id.sx_signView, R.id.sx_save, R.id.sign_icon);
        decide.findViewById(R.id.consent).performClick();
        toast("操作成功");
        // Consent sets status 04 with its name, and ISSMS is "1" because the send_msg box was
        // checked.
        assertEquals("04|市司法局审批通过|1", saved.get("STATUS") + "|" + saved.get("STATUSNAME") + "|" + saved.get("ISSMS"));
        // After a decision the list reloads behind a loading dialog, so the test waits for the
        // dialog to close and the pending row to leave.
        waitUntil("the refreshed list", () -> !ShadowDialog.getLatestDialog().isShowing()
                && listedAt(approvals, R.id.tv_name, "张三") < 0);
        ((RadioButton) approvals.findViewById(R.id.approve)).setChecked(true);
        // With the approved filter chosen, the same person comes back under the new status, and
        // row(...) returns the detail screen typed as SfInfoActivity.
        SfInfoActivity done = row(approvals, R.id.list, listed(approvals, "张三", "市司法局审批通过"));
        waitUntil("the city bureau's opinion", () -> "同意报局长审批".equals(text(done, R.id.tv_sfj_idea)));
    }

    /**
     * Clearing the pad and saving it again leaves no usable signature, so commit must be refused
     * without adding an application.
     */
    @Test
    public void aSignatureClearedAndSavedBlankIsSignedAgainBeforeTheApplicationGoes() {
        Activity form = row(open(home, "报批工作"), R.id.commlists, 1);
        choosePerson(form, R.id.tv_name, 0);
        waitUntil("the default basis", () -> text(form, R.id.et_jcyj).startsWith("《刑法》第七十七条"));
        type(form, R.id.et_ss, "多次未按规定报到");
        type(form, R.id.et_idea, "建议提请撤销假释");
        signAndSave(form, R.id.signView, R.id.save, R.id.sign_icon);
        form.findViewById(R.id.reset).performClick();
        form.findViewById(R.id.save).performClick(); // the cleared pad
        // The row count taken just before commit is compared afterwards to prove that nothing was
        // inserted.
        int before = server.table("sf_apply").size();
        form.findViewById(R.id.commit).performClick();
        toast("请保存司法所负责人签名图片");
        assertEquals(before, server.table("sf_apply").size());
    }

    @Test
    public void administrativeApplicationComesBackAndIsRejected() {
        Activity form = row(open(home, "报批工作"), R.id.commlists, 0);
        // Person index 2 is the one listed as 赵六 in the administrative approvals below.
        choosePerson(form, R.id.tv_name, 2);
        waitUntil("the default basis", () -> text(form, R.id.et_jcyj).startsWith("《社区矫正法实施办法》第三十五条"));
        // The administrative form takes the facts in et_jcss, where the judicial form uses et_ss.
        type(form, R.id.et_jcss, "未经批准外出一日");
        type(form, R.id.et_idea, "建议给予警告");
        signAndSave(form, R.id.signView, R.id.save, R.id.sign_icon);
        form.findViewById(R.id.commit).performClick();
        toast("提交成功");
        Map<String, Object> saved = last("xz_apply");

        Activity approvals = menuItem(open(home, "行政审批"), "警告审批");
        Activity decide = row(approvals, R.id.list, listed(approvals, "赵六", "待审批"));
        waitUntil("the details", () -> "未经批准外出一日".equals(text(decide, R.id.tv_jxss)));
        type(decide, R.id.et_sfj_idea, "情节轻微，不予警告");
        signAndSave(decide, R.id.sx_signView, R.id.sx_save, R.id.sign_icon);
        decide.findViewById(R.id.reject).performClick();
        toast("操作成功");
        waitUntil("the refreshed list", () -> !ShadowDialog.getLatestDialog().isShowing()
                && listedAt(approvals, R.id.tv_name, "赵六") < 0);
        // A rejection here also ends in STATUS 04, and only the status name 审批不通过 tells it apart
        // from an approval.
        assertEquals("04|审批不通过", saved.get("STATUS") + "|" + saved.get("STATUSNAME"));

        // my applications -> its details with the decision
        Activity mine = row(open(home, "报批工作"), R.id.commlists, 2);
        Activity info = row(mine, R.id.list, listed(mine, "赵六", "审批不通过"));
        waitUntil("the details", () -> "情节轻微，不予警告".equals(text(info, R.id.tv_sfj_idea)));
        assertEquals("行政报批详情|警告|建议给予警告", text(info, R.id.activity_title) + "|" + text(info, R.id.tv_jc_type)
                + "|" + text(info, R.id.tv_sfs_idea));
    }

    @Test
    public void cityLevelFormValidatesAndSendsItsOwnPanelForARowOfTheDirector() {
        Activity approvals = menuItem(open(home, "司法审批"), "提请撤销假释审批");
        // For a row seeded with QTYPE "0", the form shows only the city bureau's panel and hides
        // the director's.
        Activity decide = row(approvals, R.id.list, listed(approvals, "赵六", "待审批")); // seeded with QTYPE "0"
        waitUntil("the details", () -> "建议提请撤销假释".equals(text(decide, R.id.tv_sfs_idea)));
        assertEquals(View.VISIBLE + "|" + View.GONE, decide.findViewById(R.id.input_sfj_Layout).getVisibility() + "|"
                + decide.findViewById(R.id.input_jz_Layout).getVisibility());
        type(decide, R.id.et_sfj_idea, "证据不足，退回补充");
        signAndSave(decide, R.id.sx_signView, R.id.sx_save, R.id.sign_icon);
        decide.findViewById(R.id.reject).performClick();
        toast("操作成功");
        // Index 1 of sf_apply is the 赵六 row opened above; rejecting it stores 05 and the opinion
        // in CITY_CORR_LEADER_VIEW.
        Map<String, Object> row = server.table("sf_apply").get(1);
        assertEquals("05|证据不足，退回补充", row.get("STATUS") + "|" + row.get("CITY_CORR_LEADER_VIEW"));
    }

    @Test
    public void communityServiceRequestsAreApprovedRejectedAndShown() {
        Activity approvals = open(home, "公益活动审批");
        // Each call decides one pending request and returns only after that request has left the
        // pending list.
        decideService(approvals, "张三", "同意参加", R.id.consent);
        decideService(approvals, "王五", "时间与报到冲突", R.id.reject);
        assertEquals("审批通过|审批不通过|李四", server.table("service_apply").get(0).get("SPSTATE") + "|"
                + server.table("service_apply").get(1).get("SPSTATE") + "|" + server.table("service_apply").get(1).get("SPUSERNAME"));

        ((RadioButton) approvals.findViewById(R.id.approve)).setChecked(true);
        // The community-service list shows names in city_name, so the four-argument listed is
        // used, and it opens 赵六's row that is already approved.
        Activity done = row(approvals, R.id.list, listed(approvals, R.id.city_name, "赵六", "审批通过"));
        waitUntil("the decision", () -> "同意参加".equals(text(done, R.id.tv_sp_idea)));
        ListView photos = done.findViewById(R.id.listView);
        waitUntil("the photos", () -> photos.getAdapter() != null);
        // populateItems lays out the adapter's rows so that child views exist to count and tap.
        shadowOf(photos).populateItems();
        assertEquals(2, photos.getChildCount()); // the video is left out
        // Tapping the second photo opens a viewer whose title is position over count, here 2 of 2.
        photos.getChildAt(1).findViewById(R.id.picLayout).performClick();
        Activity photo = opened(done);
        assertEquals("2/2", text(photo, R.id.activity_title));
    }

    @Test
    public void applicationWithoutPersonOrWrittenSignatureIsRefused() {
        Activity form = row(open(home, "报批工作"), R.id.commlists, 1);
        // A commit with no person chosen is refused before any other check.
        form.findViewById(R.id.commit).performClick();
        toast("请选择人员");
        choosePerson(form, R.id.tv_name, 0);
        waitUntil("the default basis", () -> !text(form, R.id.et_jcyj).isEmpty());
        type(form, R.id.et_ss, "多次未按规定报到");
        type(form, R.id.et_idea, "建议提请撤销缓刑");
        form.findViewById(R.id.save).performClick(); // nothing drawn: no image is written
        form.findViewById(R.id.commit).performClick();
        toast("请保存司法所负责人签名图片");
        // The table still holds its three rows, so neither refused commit inserted one.
        assertEquals(3, server.table("sf_apply").size());
    }

    // ---- shared steps ----

    /** Taps the entry with this title in an approval menu (RecyclerView) and opens its list. */
    private static Activity menuItem(Activity a, String title) {
        // The approval menu is a RecyclerView under the same id that the list screens use for a
        // ListView.
        RecyclerView list = a.findViewById(R.id.list);
        // Items are bound asynchronously; without this wait the loop could find no children and
        // throw.
        waitUntil("the approval menu", () -> list.getChildCount() > 0);
        // Only child views that are currently laid out are searched; an entry that is not among
        // them ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (title.equals(text(item, R.id.tv_name))) {
                item.performClick();
                // opened(a) returns the activity that the tap started from a.
                return opened(a);
            }
        }
        throw new AssertionError("no approval menu entry " + title);
    }

    /** Waits until the list shows a row of this person with this status, and returns its position. */
    private static int listed(Activity a, String name, String status) {
        // Application lists show the name in tv_name, so this overload passes that id.
        return listed(a, R.id.tv_name, name, status);
    }

    /**
     * The name view id differs by list (tv_name or city_name); the status is always read from
     * audit_type.
     */
    private static int listed(Activity a, int nameId, String name, String status) {
        ListView list = a.findViewById(R.id.list);
        // A one-element array lets the lambda record the position, since it cannot assign a local
        // variable.
        int[] at = {-1};
        waitUntil(name + " " + status, () -> {
            // Repopulating on every poll turns freshly loaded adapter rows into child views.
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                TextView n = v.findViewById(nameId), s = v.findViewById(R.id.audit_type);
                // A row matches only when both name and status are equal; a row without the name
                // view is skipped.
                if (n != null && name.equals(n.getText().toString()) && status.equals(s.getText().toString())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The value is a child index, which callers pass to row(...) to open that row.
        return at[0];
    }

    /** The position of this person's row in the list, -1 when it is not listed. */
    private static int listedAt(Activity a, int nameId, String name) {
        // Unlike listed this does not wait, so callers put it inside waitUntil conditions; it
        // returns the first matching child.
        ListView list = a.findViewById(R.id.list);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(nameId);
            if (n != null && name.equals(n.getText().toString())) return i;
        }
        return -1;
    }

    /** Opens this person's pending request, writes the opinion, signs and taps the decision. */
    private static void decideService(Activity approvals, String name, String opinion, int buttonId) {
        // Opens the person's pending row; the name is read from city_name on this list.
        Activity form = row(approvals, R.id.list, listed(approvals, R.id.city_name, name, "待审批"));
        // The form fills asynchronously, so the test waits for the name before typing.
        waitUntil("the request", () -> name.equals(text(form, R.id.tv_name)));
        type(form, R.id.et_sp_idea, opinion);
        signAndSave(form, R.id.sp_signView, R.id.sp_save, R.id.sign_icon);
        form.findViewById(buttonId).performClick();
        toast("审批成功");
        // the list clears at once and reloads: wait for its loading dialog to close, as a user would
        waitUntil("the refreshed list", () -> !ShadowDialog.getLatestDialog().isShowing()
                && listedAt(approvals, R.id.city_name, name) < 0);
    }
}
