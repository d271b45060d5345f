/*
 * Drives the staff screens end to end under Robolectric against a StubServer. Before each test, a
 * freshly seeded server is started and the staff account is logged in. Each test then opens a
 * home-menu entry by its title, fills in or taps views, and checks the screens the app opens next
 * or the rows in the server's tables. resetApp must run after every test, because the app keeps
 * its database, session and home screen in static fields that would otherwise carry over into the
 * next test. Tests that need data beyond the server's seed add rows to its tables before opening
 * the screen.
 */
package net.welvalix.sifa.aclient.adminui;

import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.next;
import static net.welvalix.sifa.aclient.AppTestSupport.open;
import static net.welvalix.sifa.aclient.AppTestSupport.pick;
import static net.welvalix.sifa.aclient.AppTestSupport.rows;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.type;
import static net.welvalix.sifa.aclient.AppTestSupport.waitForToast;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static net.welvalix.sifa.aclient.adminui.StaffScreens.STAFF;
import static net.welvalix.sifa.aclient.adminui.StaffScreens.STAFF_PWD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.AppTestSupport;
import net.welvalix.sifa.aclient.ui.MessageInfoActivity;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Staff: supervision reports, location history, messages, paired-correction reports, sent text messages. */
@RunWith(RobolectricTestRunner.class)
public class SupervisionTest {
    /**
     * This test's server, whose tables are checked after submissions and also filled directly by
     * filed.
     */
    private StubServer server;
    private WelcomeActivity home;

    @Before
    public void login() {
        server = AppTestSupport.server();
        // loginAs returns only once the home grid has items, so open can find menu entries by
        // their names.
        home = loginAs(STAFF, STAFF_PWD);
    }

    @After
    public void reset() throws ReflectiveOperationException {
        AppTestSupport.resetApp();
    }

    /**
     * Opens the supervision report form, waits for its pickers, fills the typed fields and
     * submits. The caller checks the outcome, because only the phone number differs between the
     * tests using it.
     */
    private CommandApplyInfo reportForm(String phone) {
        CommandApplyInfo form = open(home, "监管上报", CommandApplyInfo.class);
        // The three pickers are filled from the server. Submitting before any of them shows a
        // value would send an empty selection, so each picker's text is polled until none is
        // empty.
        waitUntil("the pickers", () -> !text(form, R.id.com_object).isEmpty() && !text(form, R.id.com_title).isEmpty()
                && !text(form, R.id.jg_type).isEmpty());
        type(form, R.id.mobile, phone);
        type(form, R.id.reception_people, "王主任");
        type(form, R.id.com_content, "按时报到，思想稳定");
        form.findViewById(R.id.applybtn).performClick();
        return form;
    }

    @Test
    public void aSupervisionReportIsFiledAndShownInTheRecords() {
        // An eleven-digit number, which the form accepts.
        CommandApplyInfo form = reportForm("13912345678");
        waitForToast("提交成功");
        // next fails unless the form has started WelcomeActivity after the success toast.
        next(form, WelcomeActivity.class);

        CommandInfoListActivity records = open(home, "监管记录", CommandInfoListActivity.class);
        ListView list = records.findViewById(R.id.sharelists);
        // The records load asynchronously, so the adapter can still be null at first. A count of
        // exactly one means only this test's report is listed.
        waitUntil("the records", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // populateItems lays out the rows, so getChildAt(0) returns a real row view.
        shadowOf(list).populateItems();
        assertEquals("监管情况反馈", text(list.getChildAt(0), R.id.itemname));
        list.performItemClick(list.getChildAt(0), 0, 0);
        CommandInfoDetail detail = next(records, CommandInfoDetail.class);
        assertEquals("李四", text(detail, R.id.cmd_adminname));
        assertEquals("张三", text(detail, R.id.cmd_befeedname));
        // The apply time is compared with the test machine's date, so the report must be stamped
        // with the day it was filed.
        assertEquals(LocalDate.now().toString(), text(detail, R.id.cmd_applytime));
        assertEquals("王主任", text(detail, R.id.cmd_receiverecord));
        assertEquals("日常监管", text(detail, R.id.type));
        assertEquals("13912345678", text(detail, R.id.mobile));
        assertEquals("按时报到，思想稳定", text(detail, R.id.cmd_content));
    }

    @Test
    public void aReportWithAShortPhoneNumberIsRefused() {
        // Ten digits, one short of the eleven accepted in the passing test.
        reportForm("1391234567");
        waitForToast("手机号码不正确！");
        // The refusal must keep any row from reaching the server's supervise_feedback table.
        assertTrue(server.table("supervise_feedback").isEmpty());
    }

    @Test
    public void todaysPositionsAreListedAndMarkedOnTheMap() {
        EmployeeHistroyLocationInfoActivity history = open(home, "历史轨迹", EmployeeHistroyLocationInfoActivity.class);
        ListView list = history.findViewById(R.id.historylocationlist);
        // The adapter exists only once the history has loaded, hence the null check before
        // counting the three positions.
        waitUntil("today's positions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        assertEquals("城关镇人民路12号", text(list.getChildAt(0), R.id.employeelocation));
        // LocalDate.toString yields the ISO year-month-day form, which must match the date part
        // the screen shows before the time.
        assertEquals(LocalDate.now() + " 10:30:00", text(list.getChildAt(2), R.id.time));

        history.findViewById(R.id.locationbtn).performClick();
        EmployeeHistoryMoreLocationActivity track = next(history, EmployeeHistoryMoreLocationActivity.class);
        AMap map = ((MapView) track.findViewById(R.id.employeecurlocation)).getMap();
        // Markers appear only after the track loads, so the test waits for at least one before
        // changing the zoom.
        waitUntil("the first marker", () -> !map.getMapScreenMarkers().isEmpty());
        map.moveCamera(CameraUpdateFactory.zoomTo(10)); // zoomed out, the whole track is on screen
        // markers turns each marker into latitude, longitude and title. Java's double formatting
        // drops trailing zeros, which is why 118.92 has only two decimals. The expected order is
        // the order getMapScreenMarkers returns.
        assertEquals(List.of("28.6801,118.9022 张三", "28.7001,118.92 王五", "28.6905,118.9121 张三"), markers(map));

        // Tapping the second history row opens a map of that one position, which must hold only
        // its own marker.
        list.performItemClick(list.getChildAt(1), 1, 1);
        EmployeeHistoryLocationOnMapAcitivity one = next(history, EmployeeHistoryLocationOnMapAcitivity.class);
        assertEquals(List.of("28.7001,118.92 王五"), markers(((MapView) one.findViewById(R.id.employeecurlocation)).getMap()));
        assertEquals("王五定位位置", text(one, R.id.title_text));
    }

    /**
     * Flattens the on-screen markers into comparable strings in the map's order. Markers outside
     * the current view are not returned, which is why the zoom is changed first.
     */
    private static List<String> markers(AMap map) {
        List<String> out = new ArrayList<>();
        for (Marker m : map.getMapScreenMarkers()) {
            out.add(m.getPosition().latitude + "," + m.getPosition().longitude + " " + m.getTitle());
        }
        return out;
    }

    @Test
    public void messagesAreListedAndOneOpens() {
        MessageInfoListActivity messages = open(home, "信息通知", MessageInfoListActivity.class);
        ListView list = messages.findViewById(R.id.sharelists);
        // All 25 messages must be in the adapter before the next-page button is checked to be
        // invisible.
        waitUntil("the messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 25);
        assertEquals(View.INVISIBLE, messages.findViewById(R.id.nextpagbtn).getVisibility());
        shadowOf(list).populateItems();
        assertEquals("关于按时报到的提醒", text(list.getChildAt(1), R.id.itemname));
        // The detail screen's title and author texts carry a prefix, so only their endings are
        // compared.
        list.performItemClick(list.getChildAt(1), 1, 1);
        MessageInfoActivity message = next(messages, MessageInfoActivity.class);
        assertTrue(text(message, R.id.infotitle).endsWith("关于按时报到的提醒"));
        assertTrue(text(message, R.id.author).endsWith("城关司法所"));
    }

    /** A report the person filed (as SF_CLIENT_PKS.SAVE_UP_INFO stores it). */
    private Map<String, Object> filed(String id, String user, String type, int daysAgo) {
        // Map.of is immutable, so the row is copied into a HashMap; the server later writes STATE,
        // ASSESS and RATE into it when the report is assessed.
        Map<String, Object> row = new HashMap<>(Map.of("ID", id, "USER_ID", user, "COMP_ID", "C01", "INFOTYPE_NAME", type,
                "CONTENT", type + "内容", "ILOCDESC", "城关镇", "BEGINTIME", LocalDate.now().minusDays(daysAgo) + " 08:20:00", "STATUS", "1"));
        // The row object itself goes into up_info, so the returned map shows later changes the
        // server makes to it.
        server.table("up_info").add(row);
        return row;
    }

    @Test
    public void aPersonsReportIsFoundAndAssessed() {
        // A second person's report makes the person filter meaningful: without the filter, both
        // rows would match.
        filed("U001", "E1002", "思想报告", 2); // 王五
        Map<String, Object> report = filed("U002", "E1001", "日常报到", 0); // 张三, with a picture
        // An attachment whose OBJID matches U002 gives that report a picture for the detail screen
        // to download.
        server.table("attachments").add(new HashMap<>(Map.of("ID", "A1", "OBJID", "U002", "ANNXBYTE", "upinfo/U002_1.png")));
        ReportInfoTday reports = open(home, "结对矫正", ReportInfoTday.class);
        ListView list = reports.findViewById(R.id.list);
        // Both reports, filed today and two days ago, fall inside the screen's default range. rows
        // leaves out the load-more footer.
        waitUntil("the week's reports", () -> rows(list) == 2);
        pick(reports, R.id.com_object, 1); // 张三
        reports.findViewById(R.id.searchbtn).performClick();
        // After filtering by the chosen person, only the report of E1001 may remain.
        waitUntil("张三's report", () -> rows(list) == 1);
        assertEquals("未处理", ((Map<?, ?>) list.getItemAtPosition(0)).get("STATE"));
        // getView builds a fresh row from the adapter, so the click does not depend on the list
        // having been laid out.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        UserReportInfosDetail detail = next(reports, UserReportInfosDetail.class);
        assertEquals("日常报到", text(detail, R.id.title));
        // The assessment section must be visible for a report still marked untreated.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pingjia).getVisibility());
        // imagesCache is static and keyed by the picture's full URL, which is built from the
        // attachment's ANNXBYTE path. A non-null entry means the download finished.
        waitUntil("the report's picture", () -> UserReportInfosDetail.imagesCache.get("http://files.example/upinfo/U002_1.png") != null);
        detail.findViewById(R.id.secondButton).performClick();
        detail.findViewById(R.id.applybtn).performClick();
        waitForToast("评价成功 ");
        // Because report is the same map stored in up_info, the server's update is read from it
        // directly.
        assertEquals(List.of("已处理", "2", "80"), List.of(report.get("STATE"), report.get("ASSESS"), report.get("RATE")));
    }

    @Test
    public void sentMessagesOfOneReceiver() {
        WorkerSmsSendListActivity sms = open(home, "短信列表", WorkerSmsSendListActivity.class);
        ListView list = sms.findViewById(R.id.list);
        // The receiver picker shows 不限 once loaded. Waiting for it as well as the two rows keeps
        // pick from opening an empty dialog.
        waitUntil("the week's messages", () -> rows(list) == 2
                && "不限".equals(text(sms, R.id.com_object)));
        pick(sms, R.id.com_object, 1); // 张三
        // Choosing a receiver only sets the filter; the list reloads after the search tap.
        sms.findViewById(R.id.searchbtn).performClick();
        waitUntil("张三's message", () -> rows(list) == 1);
        // The row is built straight from the adapter, so its texts can be read without laying out
        // the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("发送失败", text(row, R.id.STATENAME));
        assertEquals("请按时提交思想汇报。", text(row, R.id.MESSAGE));
    }
}
