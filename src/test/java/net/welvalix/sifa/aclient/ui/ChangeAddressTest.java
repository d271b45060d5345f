/*
 * Exercises the change-of-address flow for the supervised person's account. Each test starts
 * logged in, opens the application or record menu from home, and picks one of its two rows: row 0
 * for the work form and row 1 for the living-with-relatives form. apply and openRow reach a form;
 * submit attaches a photo, saves the form and runs the upload queue; openRecord goes through the
 * record list to the detail screen and checks the saved ID and photo path. Paging is tested with
 * records put straight into the stub server's change_address table.
 */
package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.nextStarted;
import static net.welvalix.sifa.aclient.AppTestSupport.open;
import static net.welvalix.sifa.aclient.AppTestSupport.opened;
import static net.welvalix.sifa.aclient.AppTestSupport.pick;
import static net.welvalix.sifa.aclient.AppTestSupport.runUploads;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.type;
import static net.welvalix.sifa.aclient.AppTestSupport.waitForToast;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.AppTestSupport;
import net.welvalix.sifa.aclient.entity.FileBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** The supervised person applies to change the place of execution (with a photo) and reads the records back. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAddressTest {
    private StubServer server;
    /**
     * The home screen after logging in as the supervised person; every menu below is opened from
     * it.
     */
    private WelcomeActivity home;

    @Before
    public void startServer() {
        server = AppTestSupport.server();
        // Logging in here means every test begins at the home screen.
        home = loginAs("13800000001", "sifa2024!");
    }

    @After
    public void reset() throws ReflectiveOperationException {
        AppTestSupport.resetApp();
    }

    @Test
    public void workApplicationWithPhotoShowsInItsRecord() throws Exception {
        ChangeAddressBussiness form = apply(0, ChangeAddressBussiness.class);
        // The current address comes from the person's file and cannot be edited.
        assertFalse("the address on file is locked", form.findViewById(R.id.cab_oldaddress).isEnabled());
        // Picker position 1 is saved as MOVE_REASON "02", as the assert below checks, and the
        // detail shows it as the reason.
        pick(form, R.id.cab_changereason, 1);
        type(form, R.id.cab_newaddress, "江北区学府路12号");
        type(form, R.id.cab_outorgname, "江北职业技术学院");
        type(form, R.id.cab_orgaddress, "江北区学府路10号");
        type(form, R.id.cab_telephone, "02388886666");
        String id = submit(form, R.id.cab_applybutton);
        assertEquals("02", server.table("change_address").get(0).get("MOVE_REASON"));

        // Row 0's list shows the reason and the new address; the detail also shows the old address
        // loaded when the form opened.
        Activity detail = openRecord(0, "外出学习", "江北区学府路12号", ChangeAddressBusinessDetail.class, id);
        assertEquals("城关镇幸福路8号", text(detail, R.id.cabd_oldaddress));
        assertEquals("外出学习", text(detail, R.id.cabd_reason));
        assertEquals("江北职业技术学院", text(detail, R.id.cabd_orgname));
        assertEquals("02388886666", text(detail, R.id.cabd_orgtel));
    }

    @Test
    public void livingWithRelativesApplicationShowsInItsRecord() throws Exception {
        ChangeAddressFollow form = apply(1, ChangeAddressFollow.class);
        type(form, R.id.caf_newaddress, "南岸区滨江路3号");
        type(form, R.id.caf_relname, "张大山");
        type(form, R.id.caf_relrelation, "父子");
        type(form, R.id.caf_reladdress, "南岸区滨江路3号");
        type(form, R.id.caf_relpoltity, "群众");
        type(form, R.id.caf_reljob, "退休");
        String id = submit(form, R.id.caf_applybutton);

        // Row 1's list shows the relative's name in the column where row 0 shows the new address.
        Activity detail = openRecord(1, "随亲生活", "张大山", ChangeAddressFollowDetail.class, id);
        assertEquals("张三", text(detail, R.id.cafd_username));
        assertEquals("南岸区滨江路3号", text(detail, R.id.cafd_newaddress));
        assertEquals("父子", text(detail, R.id.cafd_relrelation));
        assertEquals("退休", text(detail, R.id.cafd_relenterparise));
    }

    @Test
    public void recordsPastTheFirstTenArePaged() {
        // The logged-in person's user ID, looked up by phone, so that the inserted records belong
        // to them.
        Object me = server.table("users").stream().filter(u -> "13800000001".equals(u.get("PHONE"))).findFirst().get().get("ID");
        // Eleven records of each type; with ten per page, 11 records give a full first page of 10
        // and a second page of 1.
        for (int i = 1; i <= 11; i++) {
            server.table("change_address").add(new HashMap<>(Map.of("EMP_ID", me, "type", "2", "MOVE_REASON", "01",
                    "APPLICAT_TIME", "20261201093000", "NEW_HOMEADDR", "新址" + i)));
            server.table("change_address").add(new HashMap<>(Map.of("EMP_ID", me, "type", "1", "MOVE_REASON", "04",
                    "APPLICAT_TIME", "20261201093000", "NAME", "亲属" + i)));
        }
        for (int row = 0; row < 2; row++) {
            Activity records = opened(openRow(open(home, "执行地变更记录"), row));
            ListView list = records.findViewById(R.id.changebussinesslist);
            View last = records.findViewById(R.id.lastpagbtn), next = records.findViewById(R.id.nextpagbtn);
            // Ten of the eleven records appear on the first page.
            waitUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
            // On the first page the previous button is invisible but keeps its space, and the next
            // button is visible.
            assertEquals(List.of(View.INVISIBLE, View.VISIBLE), List.of(last.getVisibility(), next.getVisibility()));

            next.performClick();
            waitUntil("the second page", () -> list.getAdapter().getCount() == 1);
            // The one item on page two is the eleventh inserted; its itemtime holds NEW_HOMEADDR
            // for row 0 (type 2) and NAME for row 1 (type 1).
            assertEquals(row == 0 ? "新址11" : "亲属11", ((Map<?, ?>) list.getAdapter().getItem(0)).get("itemtime"));
            // On the last page the two buttons swap visibility.
            assertEquals(List.of(View.VISIBLE, View.INVISIBLE), List.of(last.getVisibility(), next.getVisibility()));
            last.performClick();
            waitUntil("the first page again", () -> list.getAdapter().getCount() == 10);
            // Closes this list before the other row's list is opened from the same menu.
            records.finish();
        }
    }

    @Test
    public void applicationWithoutRelativeIsRefused() {
        ChangeAddressFollow form = apply(1, ChangeAddressFollow.class);
        type(form, R.id.caf_newaddress, "南岸区滨江路3号");
        form.findViewById(R.id.caf_applybutton).performClick();
        // Without a relative's name the form is refused and nothing is saved.
        waitForToast("请输入随亲姓名！");
        assertTrue(server.table("change_address").isEmpty());
    }

    /** Opens 执行地变更申请, taps its row, and waits for the old address from the person's file. */
    private <T extends Activity> T apply(int row, Class<T> cls) {
        // opened returns the screen that the row tap started; the cast fails if the row leads to a
        // different form.
        T form = cls.cast(opened(openRow(open(home, "执行地变更申请"), row)));
        boolean work = cls == ChangeAddressBussiness.class;
        // The date field is filled with today's date in yyyy-MM-dd form, which is how LocalDate
        // prints it.
        assertEquals(LocalDate.now().toString(), text(form, work ? R.id.cab_time : R.id.caf_time));
        int old = work ? R.id.cab_oldaddress : R.id.caf_oldaddress;
        // The old address loads asynchronously from the server.
        waitUntil("the old address", () -> "城关镇幸福路8号".equals(text(form, old)));
        return form;
    }

    /** Takes a photo, submits, and lets the upload service send it; returns the saved application's ID. */
    private String submit(Activity form, int button) throws Exception {
        takePhoto(form);
        form.findViewById(button).performClick();
        waitForToast("申请成功");
        // A successful submit closes the form.
        assertTrue(form.isFinishing());
        // Row 0 is taken to be this application.
        String id = (String) server.table("change_address").get(0).get("ID");
        // Runs the upload queue for the one photo, which must then be linked to the application
        // through OBJID.
        runUploads(1);
        assertEquals(id, server.table("attachments").get(0).get("OBJID"));
        return id;
    }

    /** Opens 执行地变更记录, the record list of that row, and the detail of its one record with its photo. */
    private Activity openRecord(int row, String reason, String shown, Class<? extends Activity> cls, String id) {
        Activity records = opened(openRow(open(home, "执行地变更记录"), row));
        // Row 0 opens the work list and row 1 opens the relatives list.
        assertEquals(row == 0 ? ChangeAddressBussinessList.class : ChangeAddressFollowList.class, records.getClass());
        ListView list = records.findViewById(R.id.changebussinesslist);
        waitUntil("the record list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals(reason, text(list.getChildAt(0), R.id.itemname));
        assertEquals(shown, text(list.getChildAt(0), R.id.itemtime));
        // The third column shows the application date, which is today.
        assertEquals(LocalDate.now().toString(), text(list.getChildAt(0), R.id.itemtype));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = nextStarted(records);
        // The detail screen receives the whole record as the empMoveInfo map, and its ID must be
        // the saved one.
        assertEquals(id, ((Map<?, ?>) open.getSerializableExtra("empMoveInfo")).get("ID"));
        Activity detail = cls.cast(Robolectric.buildActivity(cls, open).setup().get());
        ListView files = detail.findViewById(R.id.listView);
        waitUntil("the photo", () -> files.getAdapter() != null && files.getAdapter().getCount() == 1);
        // The detail's file list shows the server path under which the uploaded photo was stored.
        assertEquals(server.table("attachments").get(0).get("ANNXBYTE"), ((FileBean) files.getAdapter().getItem(0)).getATTACHMENT_PATH());
        return detail;
    }

    private static Activity openRow(Activity menu, int row) {
        // Used for both the application menu and the record menu, and each must list exactly two
        // rows.
        assertTrue(menu instanceof ChangeAddressManager || menu instanceof ChangeAddressListManager);
        ListView rows = menu.findViewById(R.id.commlists);
        assertEquals(2, rows.getCount());
        shadowOf(rows).populateItems();
        // Both the position and the id are given the row index.
        rows.performItemClick(rows.getChildAt(row), row, row);
        return menu;
    }

    /** Taps the photo button; the camera writes a small photo to the file the form asked for. */
    private static void takePhoto(Activity form) throws Exception {
        form.findViewById(R.id.picbtn).performClick();
        Intent[] camera = new Intent[1];
        waitUntil("the camera", () -> {
            ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
            if (started != null) camera[0] = started.intent;
            return camera[0] != null;
        });
        Uri out = camera[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A blank 64 × 48 PNG is enough, because only its presence in the list is checked.
        try (FileOutputStream file = new FileOutputStream(new File(form.getExternalFilesDir(""), out.getLastPathSegment()))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        shadowOf(form).receiveResult(camera[0], Activity.RESULT_OK, null);
        ListView files = form.findViewById(R.id.listView);
        // Expects a count of one, so the form must have had no photo before.
        waitUntil("the photo in the list", () -> files.getAdapter().getCount() == 1);
    }
}
