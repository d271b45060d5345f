/*
 * Drives a supervised person's public-activity screens under Robolectric against the served data.
 * Each test starts with hubRow, which logs in, opens the activity menu and clicks one of its rows.
 * hubRow returns the intent the click started, and the test builds the next screen from it. From
 * there the tests click through list, search and detail screens, polling adapter counts with
 * waitUntil because every list loads asynchronously. Navigation helpers such as menu, row and
 * rowText come from CareSupport.
 */
package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.next;
import static net.welvalix.sifa.aclient.AppTestSupport.nextStarted;
import static net.welvalix.sifa.aclient.AppTestSupport.pickDate;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.type;
import static net.welvalix.sifa.aclient.AppTestSupport.waitForToast;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.util.List;

import net.welvalix.sifa.aclient.ui.photo.PhotoActivity;
import net.welvalix.sifa.aclient.ui.public_active.ui.ActiveApplyActivity;
import net.welvalix.sifa.aclient.ui.public_active.ui.ActiveApplyDetailActivity;
import net.welvalix.sifa.aclient.ui.public_active.ui.PerformanceDetailActivity;
import net.welvalix.sifa.aclient.ui.public_active.ui.PublicActiveActivity;
import net.welvalix.sifa.aclient.ui.public_active.ui.PublicActiveApplyActivity;
import net.welvalix.sifa.aclient.ui.public_active.ui.PublicActiveApplyListActivity;
import net.welvalix.sifa.aclient.ui.public_active.ui.PublicActivePerformance2Activity;
import net.welvalix.sifa.aclient.ui.public_active.ui.PublicActivePerformanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Public-interest activities (supervised person): apply at a base, my applications, completion by period. */
@RunWith(RobolectricTestRunner.class)
public class PublicActiveTest extends CareSupport {

    /** The 公益活动 menu row (a report row, after the face check) opens the activity menu; taps row n there. */
    private static Intent hubRow(int n) {
        // Logs in afresh on every call, so each test opens its own menu; menu is inherited from
        // CareSupport.
        PublicActiveActivity hub = menu(loginAs(PERSON, PERSON_PWD), "公益活动", PublicActiveActivity.class);
        ListView rows = hub.findViewById(R.id.list);
        // Under Robolectric a ListView lays out no children until populateItems, so getChildAt
        // would return null without this step.
        shadowOf(rows).populateItems();
        // Passes n as the position and also as the id; the clicked view is the row laid out by the
        // call above.
        rows.performItemClick(rows.getChildAt(n), n, n);
        // Returns the recorded intent instead of a running screen, so each caller chooses how to
        // build it or only inspects it.
        return nextStarted(hub);
    }

    @Test
    public void applyAtABaseThenFindItInMyApplications() {
        // Row 1 of the activity menu leads to the person's own applications.
        Intent mine = hubRow(1);
        PublicActiveApplyActivity applications = Robolectric.buildActivity(PublicActiveApplyActivity.class, mine).setup().get();
        RecyclerView list = applications.findViewById(R.id.list);
        // Before any application exists, the screen reports the empty list with a toast rather
        // than with rows.
        waitForToast("列表无数据");

        applications.findViewById(R.id.tv_apply).performClick();
        PublicActiveApplyListActivity bases = next(applications, PublicActiveApplyListActivity.class);
        RecyclerView baseList = bases.findViewById(R.id.list);
        // Per the note here, the adapter holds one more item than there are bases: four items are
        // three bases plus the load-more row.
        waitUntil("three bases", () -> baseList.getAdapter().getItemCount() == 4); // and "load more"
        type(bases, R.id.content, "敬老院");
        bases.findViewById(R.id.search).performClick();
        // After filtering by the typed keyword, 2 items means one matching base plus that extra
        // row.
        waitUntil("the search", () -> baseList.getAdapter().getItemCount() == 2);
        row(baseList, 0).findViewById(R.id.layout).performClick();
        ActiveApplyActivity form = next(bases, ActiveApplyActivity.class);
        // The form fills the contact line from the chosen base, as a name followed by a phone
        // number in parentheses.
        assertEquals("刘芳 ( 13700000011 )", text(form, R.id.tv_contact));
        form.findViewById(R.id.tv_start_time).performClick();
        // The start date is tomorrow and the end date the day after, giving a one-day range in the
        // future.
        pickDate(LocalDate.now().plusDays(1));
        form.findViewById(R.id.tv_end_time).performClick();
        pickDate(LocalDate.now().plusDays(2));
        form.findViewById(R.id.commit).performClick();
        waitForToast("申请成功");

        // my applications refresh on their own and show it awaiting approval
        waitUntil("my application", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("城关敬老院", rowText(list, 0, R.id.title));
        assertEquals("待审批", rowText(list, 0, R.id.status));
        row(list, 0).findViewById(R.id.layout).performClick();
        ActiveApplyDetailActivity detail = next(applications, ActiveApplyDetailActivity.class);
        waitUntil("the detail", () -> "待审批".equals(text(detail, R.id.tv_state)));
        // The end time is shown with more than the date, so only its first ten characters, the ISO
        // date, are compared with the end date picked above.
        assertEquals(LocalDate.now().plusDays(2).toString(), text(detail, R.id.tv_end_time).substring(0, 10));

        // the search box filters my applications
        type(applications, R.id.content, "图书馆");
        applications.findViewById(R.id.search).performClick();
        // A keyword that matches no application leaves only the extra row, so the count drops to
        // 1.
        waitUntil("nothing found", () -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void completionByYearThenEntriesByMonthThenOneEntry() {
        // Row 2 of the activity menu is completion by period; its intent is built straight into a
        // running screen.
        PublicActivePerformanceActivity periods = Robolectric.buildActivity(PublicActivePerformanceActivity.class, hubRow(2)).setup().get();
        RecyclerView list = periods.findViewById(R.id.list);
        // Unfiltered, two periods load; setting the year and searching narrows the list to one.
        waitUntil("two periods", () -> list.getAdapter().getItemCount() == 2);
        periods.findViewById(R.id.year).performClick();
        pickDate(LocalDate.now());
        periods.findViewById(R.id.search).performClick();
        waitUntil("this year's period", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("本考核期", rowText(list, 0, R.id.title));
        // The count line joins completed and planned sessions for the period, here 2 of 4.
        assertEquals("已完成 2 次 / 计划 4 次", rowText(list, 0, R.id.count));

        row(list, 0).findViewById(R.id.layout).performClick();
        PublicActivePerformance2Activity entries = next(periods, PublicActivePerformance2Activity.class);
        RecyclerView entryList = entries.findViewById(R.id.list);
        // This list has no extra row: two entries give a count of exactly 2.
        waitUntil("two entries", () -> entryList.getAdapter().getItemCount() == 2);
        entries.findViewById(R.id.month).performClick();
        pickDate(LocalDate.now());
        entries.findViewById(R.id.search).performClick();
        waitUntil("this month's entry", () -> entryList.getAdapter().getItemCount() == 1);
        assertEquals("敬老院打扫卫生", rowText(entryList, 0, R.id.title));
        // The duration is shown as hours and minutes; this entry lasted exactly 3 hours.
        assertEquals("3小时0分钟", rowText(entryList, 0, R.id.count));

        row(entryList, 0).findViewById(R.id.layout).performClick();
        PerformanceDetailActivity detail = next(entries, PerformanceDetailActivity.class);
        // Waits on the content text because the detail fills in after the screen is built.
        waitUntil("the entry", () -> "打扫院落，陪老人聊天。".equals(text(detail, R.id.tv_content)));
        RecyclerView photos = detail.findViewById(R.id.list);
        // Tapping the first photo's icon starts the photo viewer rather than showing the image in
        // place.
        row(photos, 0).findViewById(R.id.icon).performClick();
        Intent photo = nextStarted(detail);
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        // The viewer gets the photo addresses as a string list extra named list, here holding only
        // this entry's single image.
        assertEquals(List.of("http://app.example/public_active/U201_1.png"), photo.getStringArrayListExtra("list"));
    }

    @Test
    public void theActivityMenuSignsInThroughTheReportScreen() {
        // Row 3 does not open a public-activity screen; it leads to the report form.
        Intent report = hubRow(3);
        assertEquals("net.welvalix.sifa.aclient.ui.ReportInfoActivity", report.getComponent().getClassName());
        // Type 3 is the same index that ReportInfoTest stores for the public-activity report,
        // chosen there at spinner position 3.
        assertEquals(3, report.getIntExtra("type", -1));
    }
}
