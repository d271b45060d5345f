/*
 * Drives the staff assistance form end to end under Robolectric against a stub server. Each test
 * logs in with the staff account, opens the form through openForm, and answers the camera requests
 * the form starts through takePhoto or cameraRequest. Uploads run either by building
 * FileTransferService from the intent the app asked to start, or through
 * AppTestSupport.startUploads, and the results are read from the stub server's tables. The record
 * list and DetailBrowseMedia are built from the intents each screen started. MediaProvider answers
 * the media-store query for the recorded video, so its static path must be set before that result
 * is delivered.
 */
package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.nextStarted;
import static net.welvalix.sifa.aclient.AppTestSupport.open;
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
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorroza.cus.client.pub.service.FileTransferService;
import com.lorroza.cus.client.pub.ui.DetailBrowseMedia;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.view.MyListViewForScorllView;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import net.welvalix.sifa.aclient.AppTestSupport;
import net.welvalix.sifa.aclient.adminui.VoluteerApplyInfo;
import net.welvalix.sifa.aclient.adminui.WorkInfoListActivity;
import net.welvalix.sifa.aclient.ui.photo.PhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Staff: record an assistance with attachments, the upload queue, the record list and its detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentTest {
    /**
     * The staff login used by the tests; each test logs in again because the app is reset after
     * every test.
     */
    private static final String STAFF = "13900000001", STAFF_PWD = "work2024!";
    private StubServer server;

    @Before
    public void startServer() {
        // A new stub server for each test; later asserts read row 0 of work_info and attachments,
        // so both tables are taken to start empty.
        server = AppTestSupport.server();

    }

    @After
    public void reset() throws ReflectiveOperationException {
        // Runs after every test, pass or fail, so the app's shared state does not carry into the
        // next one.
        AppTestSupport.resetApp();
    }

    @Test
    public void photoIsUploadedInChunksAndShownInTheRecordDetail() throws Exception {
        WelcomeActivity home = loginAs(STAFF, STAFF_PWD);
        VoluteerApplyInfo form = openForm(home);
        type(form, R.id.vol_helptheme, "就业指导谈话");
        type(form, R.id.vol_content, "了解近况，介绍招聘信息");
        File photo = takePhoto(form);
        // The bytes are read before submitting because the upload service deletes the photo once
        // it is sent; they are later compared with the file the detail screen downloads.
        byte[] sent = Files.readAllBytes(photo.toPath());
        // 102400 is 100 × 1024; the noise photo from takePhoto is larger, so its upload needs at
        // least two chunks.
        assertTrue("more than one 100 KB chunk", sent.length > 102400);

        form.findViewById(R.id.applybtn).performClick();
        waitForToast("提交成功");
        // The saved record carries a work type name and an employee name, neither of which the
        // test typed.
        Map<String, Object> record = server.table("work_info").get(0);
        assertEquals("走访谈心", record.get("WORKTYPENAME"));
        assertEquals("张三", record.get("EMPLOYEE_NAME"));

        // the form asked for the upload service; Android starts it
        Intent asked = null;
        // Drains every service start the app recorded and keeps the last one, so an earlier start
        // is not mistaken for the upload request.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) asked = i;
        // The upload request is marked with restartService set to true; if no service was started,
        // asked is null and this line throws.
        assertTrue(asked.getBooleanExtra("restartService", false));
        // Robolectric does not run started services on its own, so the service is built from that
        // intent and given one start command with flags 0 and start id 1.
        ServiceController<FileTransferService> service = Robolectric.buildService(FileTransferService.class, asked).create().startCommand(0, 1);
        waitUntil("the upload", () -> server.table("attachments").size() == 1);
        Map<String, Object> stored = server.table("attachments").get(0);
        // OBJID ties the uploaded attachment to the saved record.
        assertEquals(record.get("ID"), stored.get("OBJID"));
        assertEquals("sql", stored.get("sqlType"));
        // After a successful upload the service deletes the local photo.
        waitUntil("the uploaded photo removed", () -> !photo.exists());
        service.destroy();
        String name = String.valueOf(stored.get("ANNXBYTE")).replaceFirst(".*/", "");

        WorkInfoListActivity records = open(home, "帮扶记录", WorkInfoListActivity.class);
        ListView list = records.findViewById(R.id.sharelists);
        waitUntil("the record list", () -> list.getAdapter().getCount() == 2); // the record and "load more"
        // Makes the ListView create its row views so getChildAt(0) returns the record's row.
        shadowOf(list).populateItems();
        assertEquals("就业指导谈话", text(list.getChildAt(0), R.id.itemtype));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The item click only records a started intent, so the detail screen is built from that
        // intent.
        DetailBrowseMedia detail = Robolectric.buildActivity(DetailBrowseMedia.class, nextStarted(records)).setup().get();
        assertEquals("了解近况，介绍招聘信息", text(detail, R.id.vold_content));
        assertEquals("张三", text(detail, R.id.vold_username));
        MyListViewForScorllView files = detail.findViewById(R.id.listView);
        // The attachment list fills asynchronously from the server, so the test polls for its one
        // item.
        waitUntil("the attachment", () -> files.getAdapter().getCount() == 1);
        shadowOf(files).populateItems();
        // the list shows the photo fetched from the file host, kept under the attachment's name
        File shown = new File(detail.getExternalFilesDir(""), name);
        // Polls for the full length, because the file can exist while the download is still
        // writing it.
        waitUntil("the photo fetched", () -> shown.isFile() && shown.length() == sent.length);
        // The downloaded bytes must equal the uploaded ones, which shows the chunks were joined in
        // order.
        assertArrayEquals(sent, Files.readAllBytes(shown.toPath()));
        // In the detail screen the per-photo delete button is hidden.
        assertEquals(View.GONE, files.getChildAt(0).findViewById(R.id.photo_delete).getVisibility());

        files.getChildAt(0).findViewById(R.id.photo).performClick();
        PhotoActivity viewer = Robolectric.buildActivity(PhotoActivity.class, nextStarted(detail)).setup().get();
        // "1/1" means the first of the record's one photo.
        assertEquals("1/1", text(viewer, R.id.activity_title));
    }

    @Test
    public void videoAndVoiceAreListedPlayedAndDeleted() throws Exception {
        VoluteerApplyInfo form = openForm(loginAs(STAFF, STAFF_PWD));
        // The form's attachment list, which gains one row per captured clip, photo or voice note.
        MyListViewForScorllView files = form.findViewById(R.id.listView);

        // the camera app records a clip and hands back its media-store entry
        File clip = new File(form.getExternalFilesDir(""), "clip.mp4");
        // The clip only has to exist on disk so that its deletion can be checked later.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Set before the camera result arrives, because the provider answers every query with this
        // path.
        MediaProvider.path = clip.getPath();
        form.findViewById(R.id.videobtn).performClick();
        Intent capture = cameraRequest(form, MediaStore.ACTION_VIDEO_CAPTURE);
        // The camera's reply carries only a content URI; MediaProvider ignores the URI, so any
        // trailing id would give the same answer.
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        assertEquals(1, files.getAdapter().getCount());
        shadowOf(files).populateItems();
        files.getChildAt(0).findViewById(R.id.video).performClick();
        // The player is built from the intent the form started; its title shows the clip's file
        // name.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, nextStarted(form)).setup().get();
        StandardGSYVideoPlayer video = player.findViewById(R.id.videoPlayer);
        assertEquals("clip.mp4", ((TextView) video.getTitleTextView()).getText().toString());

        // a voice note: start recording, then stop it in the recording popup
        form.findViewById(R.id.voicebtn).performClick();
        // The popup appears asynchronously after the voice button is tapped, so the latest popup
        // window is polled for.
        waitUntil("the recording popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow recording = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The record button inside the popup stops the recording, and the note is added at once,
        // giving two rows.
        recording.getContentView().findViewById(R.id.recordbtn).performClick();
        assertEquals(2, files.getAdapter().getCount());

        // delete the video: confirm, and the clip is gone from the list and the device
        shadowOf(files).populateItems();
        // Row 0 is the video, which was added first; its delete button asks for confirmation
        // through an AlertDialog.
        files.getChildAt(0).findViewById(R.id.video_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming removes the row and also deletes the clip file from the device.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the video removed", () -> files.getAdapter().getCount() == 1);
        assertFalse(clip.exists());
        shadowOf(files).populateItems();
        // After the removal row 0 is the voice note, whose recording layout is shown.
        assertEquals(View.VISIBLE, files.getChildAt(0).findViewById(R.id.recordlayout).getVisibility());
    }

    @Test
    public void theQueueWaitsOutAnOutageAndDropsAPhotoThatIsGone() throws Exception {
        VoluteerApplyInfo form = openForm(loginAs(STAFF, STAFF_PWD));
        type(form, R.id.vol_helptheme, "就业指导谈话");
        type(form, R.id.vol_content, "了解近况，介绍招聘信息");
        File gone = takePhoto(form);
        Thread.sleep(1000); // photos are named by the second they are taken in
        // Without the pause both photos could get the same name, and the second would overwrite
        // the first.
        File kept = takePhoto(form);
        form.findViewById(R.id.applybtn).performClick();
        waitForToast("提交成功");

        // the office cannot be reached: the first photo's chunk fails once and the task waits
        AtomicInteger tries = new AtomicInteger();
        // Counts each transferReceive broadcast from the upload service, used here as the number
        // of upload attempts.
        LocalBroadcastManager.getInstance(form).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tries.incrementAndGet();
            }
        }, new IntentFilter("transferReceive"));
        int closed;
        // Port 0 lets the OS pick a free port; once the socket closes nothing listens there, so
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Sending HTTP through that dead proxy port makes the app's requests fail until the stub
        // server takes over as proxy.
        System.setProperty("http.proxyPort", String.valueOf(closed));
        // Starts the upload service over a queue that holds both photos.
        ServiceController<FileTransferService> service = AppTestSupport.startUploads();
        waitUntil("the failed try", () -> tries.get() > 0);
        // One more second with no new broadcast shows that the task waits after a failure instead
        // of retrying at once.
        Thread.sleep(1000);
        assertEquals(1, tries.get());

        // meanwhile that photo is removed; reachable again, the next upload request sends the other one
        assertTrue(gone.delete());
        // Restores connectivity by making the stub server the proxy.
        server.useAsProxy();
        // Asks the queue to run again; the missing photo is dropped and the kept one is sent.
        CrashApplication.notifyTaskUpload();
        waitUntil("the upload", () -> server.table("attachments").size() == 1);
        // Only the second photo reached the server, stored under its local path.
        assertEquals(kept.getPath(), server.table("attachments").get(0).get("FILEPATH"));
        service.destroy();
    }

    @Test
    public void aFileTheHostCannotServeIsNotKeptAndSaysSo() {
        WelcomeActivity home = loginAs(STAFF, STAFF_PWD);
        VoluteerApplyInfo form = openForm(home);
        type(form, R.id.vol_helptheme, "就业指导谈话");
        type(form, R.id.vol_content, "了解近况，介绍招聘信息");
        form.findViewById(R.id.applybtn).performClick();
        waitForToast("提交成功");
        // Adds an attachment to the saved record whose file the stub host cannot serve; OBJID
        // links it to that record.
        server.table("attachments").add(new HashMap<>(Map.of("ID", "A9", "OBJID", server.table("work_info").get(0).get("ID"),
                "ANNXBYTE", "Upimages/notes.pdf", "LWN", "谈话记录.pdf")));

        WorkInfoListActivity records = open(home, "帮扶记录", WorkInfoListActivity.class);
        ListView list = records.findViewById(R.id.sharelists);
        waitUntil("the record list", () -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        DetailBrowseMedia detail = Robolectric.buildActivity(DetailBrowseMedia.class, nextStarted(records)).setup().get();
        MyListViewForScorllView files = detail.findViewById(R.id.listView);
        waitUntil("the attachment", () -> files.getAdapter().getCount() == 1);
        shadowOf(files).populateItems();
        // Tapping the file name starts the download, which fails.
        files.getChildAt(0).findViewById(R.id.fileName).performClick();
        waitForToast("文件下载失败，请稍后重试！");
        // No file remains under the name taken from after the path's last slash.
        assertFalse(new File(detail.getExternalFilesDir(""), "notes.pdf").exists());
    }

    @Test
    public void recordWithoutContentIsRefused() {
        VoluteerApplyInfo form = openForm(loginAs(STAFF, STAFF_PWD));
        // Submitting with every field empty shows the content toast and saves no record.
        form.findViewById(R.id.applybtn).performClick();
        waitForToast("请输入帮教活动的内容！");
        assertTrue(server.table("work_info").isEmpty());
    }

    /** The staff menu's assistance form, once its person and help-form pickers are filled. */
    private static VoluteerApplyInfo openForm(WelcomeActivity home) {
        VoluteerApplyInfo form = open(home, "适应性帮扶", VoluteerApplyInfo.class);
        // The person and help-form pickers fill asynchronously, so the form is returned only after
        // both show text.
        waitUntil("the pickers", () -> text(form, R.id.vol_object).length() > 0 && text(form, R.id.vol_helpstyle).length() > 0);
        assertEquals("张三", text(form, R.id.vol_object));
        return form;
    }

    /** Taps the photo button; the camera writes a photo of noise to the file the form asked for. */
    private static File takePhoto(VoluteerApplyInfo form) throws Exception {
        MyListViewForScorllView files = form.findViewById(R.id.listView);
        // The adapter is null until the first attachment is added, so zero is used as the starting
        // count.
        int before = files.getAdapter() == null ? 0 : files.getAdapter().getCount();
        form.findViewById(R.id.picbtn).performClick();
        Intent camera = cameraRequest(form, MediaStore.ACTION_IMAGE_CAPTURE);
        // The form names its output file in EXTRA_OUTPUT; the photo is written under that URI's
        // last segment in the app's external files directory.
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(form.getExternalFilesDir(""), out.getLastPathSegment());
        int side = 900;
        int[] pixels = new int[side * side];
        // A fixed seed gives the same bytes on every run; random opaque colours hardly compress,
        // so the 900 × 900 PNG stays well above 100 KB.
        Random random = new Random(4);
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
        try (FileOutputStream file = new FileOutputStream(photo)) {
            Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        // The result is RESULT_OK with no data, because the photo is already in the named file.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        // Waits until the list has grown by exactly one from the count before the tap.
        waitUntil("the photo in the list", () -> files.getAdapter().getCount() == before + 1);
        return photo;
    }

    private static Intent cameraRequest(Activity form, String action) {
        // A one-element array is used because the lambda cannot assign a local; the first non-null
        // intent is kept, since polls after that return null.
        Intent[] next = new Intent[1];
        waitUntil(action, () -> {
            ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
            if (started != null) next[0] = started.intent;
            return next[0] != null;
        });
        // Fails if the form started anything other than the expected camera action.
        assertEquals(action, next[0].getAction());
        return next[0];
    }

    /** The media store as the camera app leaves it: one entry whose DATA is the recorded file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets the path before
         * the form queries it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI or projection, gets one row whose single DATA column
            // is path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as MP4 video.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
