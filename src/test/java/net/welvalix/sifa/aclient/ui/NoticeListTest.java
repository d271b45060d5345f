/*
 * Drives the notices list as the supervised person: loading page after page, narrowing by start
 * date, opening a notice and reporting a change of network. openNotices logs in and fills the
 * shared fields home, notices, list and more. The helpers title, search and waitForList then work
 * on those fields, so every test that uses them must call openNotices first. The load-more
 * button's visibility is how the tests tell that a page has finished loading. Requests go to a
 * stub server, whose tables are read to check what the app sent.
 */
package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.nextStarted;
import static net.welvalix.sifa.aclient.AppTestSupport.open;
import static net.welvalix.sifa.aclient.AppTestSupport.pickDate;
import static net.welvalix.sifa.aclient.AppTestSupport.rows;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.type;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.lorroza.cus.client.pub.ui.DetailBrowse;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Notices (paged list, date picker, detail), and the network-change report, as the supervised person. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListTest {
    /**
     * Filled by openNotices, or by the network test for home only; reset by nothing but the next
     * test.
     */
    private StubServer server;
    private WelcomeActivity home;
    private MessageInfoListActivity notices;
    private ListView list;
    private Button more;

    @Before
    public void startServer() {
        server = AppTestSupport.server();
    }

    @After
    public void reset() throws ReflectiveOperationException {
        AppTestSupport.resetApp();
    }

    /** Logs in, taps 通知公告 in the home menu and waits for the first page (25 seeded notices of the last 25 days). */
    private void openNotices() {
        home = loginAs("13800000001", "sifa2024!");
        notices = open(home, "通知公告", MessageInfoListActivity.class);
        list = notices.findViewById(R.id.sharelists);
        // The adapter's last position is the list footer, whose view holds the load-more button.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        more = footer.findViewById(R.id.load_more_btn);
        waitForList();
    }

    private void waitForList() {
        // the button is hidden (its progress bar shown) while a page loads
        waitUntil("the notice list", () -> more.getVisibility() == View.VISIBLE);
    }

    private String title(int row) {
        // Rows are maps; String.valueOf turns a missing title into the text null, which then fails
        // the comparison instead of throwing.
        return String.valueOf(((Map<?, ?>) list.getItemAtPosition(row)).get("MESSAGE_ITEM"));
    }

    private void search() {
        // Runs the search with the current date fields; the list reloads from its first page.
        notices.findViewById(R.id.searchbtn).performClick();
        waitForList();
    }

    @Test
    public void loadMorePagesUntilTheLast() {
        openNotices();
        // Pages hold 10 rows: 10, then 20, then the remaining 5 of the 25 notices.
        assertEquals(10, rows(list));
        assertEquals("点击加载更多", more.getText().toString());
        more.performClick();
        waitUntil("page 2", () -> rows(list) == 20);
        // After a full second page more rows may follow, so the button stays enabled.
        assertTrue(more.isEnabled());
        more.performClick();
        waitUntil("page 3", () -> rows(list) == 25);
        // A last page of 5 rows ends the loading: the button shows the end text and is disabled.
        assertEquals("没有更多数据!", more.getText().toString());
        assertFalse(more.isEnabled());
        // The last row is the oldest notice of the seeded 25.
        assertEquals("法律知识讲座通知（第3期）", title(24));
    }

    @Test
    public void aFullLastPageEndsTheLoading() {
        openNotices();
        notices.findViewById(R.id.startdate).performClick();
        // The start date counts both ends, so today minus 19 days covers 20 days and 20 notices,
        // two full pages.
        pickDate(LocalDate.now().minusDays(19));
        search();
        assertEquals(10, rows(list));
        more.performClick();
        waitUntil("page 2", () -> rows(list) == 20);
        // A second page of exactly 10 rows still ends the loading without another click.
        assertEquals("没有更多数据!", more.getText().toString());
        assertFalse(more.isEnabled());
    }

    @Test
    public void startDatePickerNarrowsTheSearch() {
        openNotices();
        notices.findViewById(R.id.startdate).performClick();
        // Today minus 4 days, counting both ends, covers 5 days, so 5 notices are found.
        LocalDate start = LocalDate.now().minusDays(4);
        pickDate(start);
        // The field shows the date in LocalDate's yyyy-MM-dd form.
        assertEquals(start.toString(), text(notices, R.id.startdate));

        search();
        assertEquals(5, rows(list));
        // A first page shorter than 10 rows ends the loading at once.
        assertEquals("没有更多数据!", more.getText().toString());
    }

    @Test
    public void openingANoticeShowsItAndMarksItRead() {
        openNotices();
        // Position 1 is the second notice; the detail screen is checked against title(1).
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = nextStarted(notices);
        assertEquals(DetailBrowse.class.getName(), intent.getComponent().getClassName());
        DetailBrowse detail = Robolectric.buildActivity(DetailBrowse.class, intent).setup().get();
        assertEquals("通知详情", text(detail, R.id.activity_title));
        assertEquals(title(1), text(detail, R.id.infotitle));
        assertEquals("城关司法所", text(detail, R.id.author));
        assertTrue(text(detail, R.id.content).startsWith(title(1)));
        List<Map<String, Object>> reads = server.table("message_reads");
        // The read mark is sent in the background after the detail opens, so the test waits for
        // the row.
        waitUntil("the notice marked read", () -> reads.size() == 1);
        assertEquals("N002", reads.get(0).get("MESSAGE_ID"));
        assertEquals("E1001", reads.get(0).get("EMP_ID"));
    }

    @Test
    public void aNetworkChangeIsReportedAndRefreshesTheSignReminder() {
        home = loginAs("13800000001", "sifa2024!");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Fakes an active, connected Wi-Fi network and then sends the connectivity broadcast the
        // app listens for.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<Map<String, Object>> reports = server.table("networkmonitor");
        waitUntil("the network report", () -> reports.size() == 1);
        // The report uses the person's phone number as the terminal code.
        assertEquals("13800000001", reports.get(0).get("teminal_code"));
        assertEquals("wifi", reports.get(0).get("network_type"));
        assertEquals("", reports.get(0).get("lastbreak_time")); // no break was recorded before
        // The reminder counts as refreshed once the signoption preference updatetime holds today's
        // date in yyyy-MM-dd form.
        waitUntil("the sign reminder refreshed", () -> LocalDate.now().toString().equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("signoption", 0).getString("updatetime", null)));
    }
}
