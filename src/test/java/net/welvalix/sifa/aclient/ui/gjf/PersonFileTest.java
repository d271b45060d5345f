/*
 * Each test logs in as the staff user against the stub server, opens a screen from the home menu,
 * and checks what the app shows against the stub server's tables. openFile searches and opens the
 * detail screen, documents switches to the legal-documents tab and waits for its rows, and row
 * reads one field from a shown row. The tests also edit the stub tables in place to make a
 * download fail, and run the upload service so an added document lands in the attachments table.
 */
package net.welvalix.sifa.aclient.ui.gjf;

import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.next;
import static net.welvalix.sifa.aclient.AppTestSupport.nextStarted;
import static net.welvalix.sifa.aclient.AppTestSupport.open;
import static net.welvalix.sifa.aclient.AppTestSupport.startUploads;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.type;
import static net.welvalix.sifa.aclient.AppTestSupport.waitForToast;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static net.welvalix.sifa.aclient.adminui.StaffScreens.STAFF;
import static net.welvalix.sifa.aclient.adminui.StaffScreens.STAFF_PWD;
import static net.welvalix.sifa.aclient.adminui.StaffScreens.takePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lorroza.cus.client.pub.service.FileTransferService;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import net.welvalix.sifa.aclient.AppTestSupport;
import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Staff: find a person, their file in eight tabs, and its legal documents (open, add with upload, delete). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonFileTest {
    /**
     * Tests read its tables to get expected values and edit rows in place; later requests see the
     * edits.
     */
    private StubServer server;
    private WelcomeActivity home;

    @Before
    public void login() {
        server = AppTestSupport.server();
        home = loginAs(STAFF, STAFF_PWD);
    }

    /**
     * Runs after every test, pass or fail, so state left by one test does not reach the next.
     */
    @After
    public void reset() throws ReflectiveOperationException {
        AppTestSupport.resetApp();
    }

    /** Searches 张三 on the screen the menu entry opens, and opens the one person found. */
    private EmpFileDetailActivity openFile(String menu) {
        // open returns the screen the menu entry starts; the title check below shows that one
        // class serves more than one menu entry.
        EmpFileQActivity search = open(home, menu, EmpFileQActivity.class);
        assertEquals(menu, text(search, R.id.activity_title));
        type(search, R.id.search_edit, "张三");
        search.findViewById(R.id.search_btn).performClick();
        ListView list = search.findViewById(R.id.personlist);
        waitUntil("张三 found", () -> list.getAdapter() != null && list.getCount() == 3); // header, 张三, footer
        // Position 1 is the first data row after the header; its map must carry the seeded
        // person's CNO.
        assertEquals("110101198001011234", ((Map<?, ?>) list.getItemAtPosition(1)).get("CNO"));
        // The row view comes from the adapter, so the click does not depend on the list having
        // laid out its children.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        EmpFileDetailActivity file = next(search, EmpFileDetailActivity.class);
        // The detail screen fills in only after its request returns, so the test polls for the
        // name instead of reading it at once.
        waitUntil("the file", () -> "张三".equals(text(file, R.id.txtname)));
        return file;
    }

    /** The legal documents tab, once it shows n documents. */
    private static RecyclerView documents(EmpFileDetailActivity file, int n) {
        ((TabLayout) file.findViewById(R.id.tab_layout)).getTabAt(3).select();
        // The tab at index 3 (the fourth of eight) is selected before this list is read.
        RecyclerView docs = file.findViewById(R.id.flws_list);
        // Both counts must equal n: the adapter can hold the items before the RecyclerView has
        // laid out rows, and row() reads laid-out children.
        waitUntil(n + " documents", () -> docs.getAdapter().getItemCount() == n && docs.getChildCount() == n);
        return docs;
    }

    /**
     * i counts laid-out children, so it matches the item position only while every row is on
     * screen.
     */
    private static String row(RecyclerView docs, int i, int id) {
        return text(docs.getChildAt(i), id);
    }

    @Test
    public void aPersonsFileShowsEightTabsAndItsDocumentOpens() throws Exception {
        EmpFileDetailActivity file = openFile("社区矫正对象查询");
        assertEquals("张三详细信息", text(file, R.id.activity_title));
        assertEquals("盗窃罪", text(file, R.id.txtcrime));
        assertEquals(8, ((TabLayout) file.findViewById(R.id.tab_layout)).getTabCount());
        // Expected outings are counted from the stub's leaves rows with USER_ID E1001, so changing
        // that seed data does not break the check.
        long outings = server.table("leaves").stream().filter(l -> "E1001".equals(l.get("USER_ID"))).count();
        assertEquals(outings, ((RecyclerView) file.findViewById(R.id.wcqj_list)).getAdapter().getItemCount());
        RecyclerView docs = documents(file, 1);
        assertEquals("刑事判决书", row(docs, 0, R.id.type));
        // From this menu entry the delete button is hidden; the 法律文书送达 entry shows it.
        assertEquals(View.INVISIBLE, docs.getChildAt(0).findViewById(R.id.delete).getVisibility());

        // the document is downloaded from the file host into the cache folder under its name, and opens from there
        docs.getChildAt(0).findViewById(R.id.path).performClick();
        // The view intent is started only after the download finishes.
        Intent view = nextStarted(file);
        // The cached copy is named after the document type plus .pdf and must match, byte for
        // byte, the file the stub host serves.
        File local = new File(CrashApplication.tmpPaths, "刑事判决书.pdf");
        assertArrayEquals(getClass().getResourceAsStream("/stubserver/files/flws/W001.pdf").readAllBytes(),
                Files.readAllBytes(local.toPath()));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(local.getPath(), view.getData().getPath());
    }

    /**
     * The first check expects no cached copy; the second expects one, because a failed open does
     * not delete it.
     */
    @Test
    public void aDocumentThatCannotBeFetchedOrOpenedSaysSo() {
        File local = new File(CrashApplication.tmpPaths, "刑事判决书.pdf");
        // the file host has no copy: its error page is not kept as the document
        server.table("flws").get(0).put("ATTACHMENT_PATH", "flws/gone.pdf");
        documents(openFile("社区矫正对象查询"), 1).getChildAt(0).findViewById(R.id.path).performClick();
        waitForToast("文件下载失败，请稍后重试！");
        assertFalse(local.exists());

        // fetched, but no installed app opens its type
        server.table("flws").get(0).put("ATTACHMENT_PATH", "flws/W001.pdf");
        // With this set, Robolectric throws ActivityNotFoundException when no activity resolves an
        // intent, so the VIEW intent fails as it would on a device without a viewer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        documents(openFile("社区矫正对象查询"), 1).getChildAt(0).findViewById(R.id.path).performClick();
        waitForToast("请检查是否安装打开文件的工具!");
        assertTrue(local.exists());
    }

    @Test
    public void aLegalDocumentIsAddedUploadedAndDeleted() throws Exception {
        EmpFileDetailActivity file = openFile("法律文书送达");
        file.findViewById(R.id.add_flws).performClick();
        AddFlwsActivity add = next(file, AddFlwsActivity.class);
        // The type field shows the first type once the list has loaded; choosing earlier would
        // find no list.
        waitUntil("the document types", () -> "刑事判决书".equals(text(add, R.id.flws_type)));
        type(add, R.id.flws_num, "城矫告字第7号");
        add.findViewById(R.id.flws_type).performClick();
        // The type chooser is the most recent dialog; picking position 1 must be stored as CUSNAME
        // "02".
        ListView types = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.list);
        types.performItemClick(null, 1, 1); // 社区矫正告知书
        File photo = takePhoto(add, R.id.picbtn);
        ListView files = add.findViewById(R.id.listView);
        // The photo must be in the form's list before commit, or nothing is queued to upload.
        waitUntil("the photo in the form", () -> files.getAdapter().getCount() == 1);
        add.findViewById(R.id.commit).performClick();
        // Commit alone leaves the attachments table empty; the row appears only once the transfer
        // service runs.
        ServiceController<FileTransferService> uploads = startUploads();
        waitUntil("the upload", () -> !server.table("attachments").isEmpty());
        uploads.destroy();
        Map<String, Object> stored = server.table("attachments").get(0);
        // Comparing the three fields as one list shows them all when one differs: F1001 is the
        // object id, then the type code and the document number.
        assertEquals(java.util.List.of("F1001", "02", "城矫告字第7号"), java.util.List.of(stored.get("OBJID"), stored.get("CUSNAME"), stored.get("UPLOADURL")));

        // A fresh search reloads the file, so the list now has the seeded document plus the new
        // one.
        EmpFileDetailActivity again = openFile("法律文书送达");
        RecyclerView docs = documents(again, 2);
        assertEquals("社区矫正告知书", row(docs, 1, R.id.type));
        // The path column shows the photo's file name.
        assertEquals(photo.getName(), row(docs, 1, R.id.path));
        docs.getChildAt(1).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        // Waiting for one row shows the list refreshed after the delete.
        documents(again, 1);
        assertEquals(8, ((TabLayout) again.findViewById(R.id.tab_layout)).getTabCount());
        // The server row is gone too, not only the list entry.
        assertEquals(0, server.table("attachments").size());
    }

    @Test
    public void theOtherSearchListsThePerson() {
        // This search screen uses other view ids (title, searchbtn) and different row fields.
        EmpFileQueryActivity search = open(home, "矫正对象检索", EmpFileQueryActivity.class);
        type(search, R.id.title, "王五");
        search.findViewById(R.id.searchbtn).performClick();
        ListView list = search.findViewById(R.id.personlist);
        // Header and footer counts are read rather than assumed, so exactly one data row is
        // required whatever this list adds.
        waitUntil("王五 found", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        assertEquals("王五", ((Map<?, ?>) list.getItemAtPosition(list.getHeaderViewsCount())).get("EFNAME"));
        // The adapter's view for that row must show the same EFNAME value in name_text.
        View shown = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("王五", text(shown, R.id.name_text));
    }
}
