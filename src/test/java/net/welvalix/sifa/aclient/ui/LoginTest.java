/*
 * Drives the login screen and the home screen under Robolectric against a stub server, through
 * real taps, toasts and dialogs. It covers role menus, refused input, device binding, auto-login,
 * waiting for the storage permission, the update download and an expired session. Each test gets
 * its server from AppTestSupport.server() before it runs, and AppTestSupport.resetApp() runs after
 * it. Several tests log in once with loginAs and then open a fresh LoginActivity, so what the
 * first login stored shapes what the second one does. Examples are a device id, the auto-login
 * choice or the registered device.
 */
package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.loginScreen;
import static net.welvalix.sifa.aclient.AppTestSupport.nextStarted;
import static net.welvalix.sifa.aclient.AppTestSupport.text;
import static net.welvalix.sifa.aclient.AppTestSupport.typeAndLogin;
import static net.welvalix.sifa.aclient.AppTestSupport.waitForToast;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.lorroza.cus.client.pub.util.CrashApplication;
import com.permissionx.guolindev.request.InvisibleFragment;

import java.io.File;
import java.util.Map;

import net.welvalix.sifa.aclient.AppTestSupport;
import net.welvalix.sifa.aclient.util.UniqueSdCardUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Phone numbers used as user names: a supervised person, a staff member, and a person whose
     * login brings up the update notice.
     */
    private static final String PERSON = "13800000001", STAFF = "13900000001", UPDATE_DUE = "13800000002";
    private static final String PERSON_PWD = "sifa2024!", STAFF_PWD = "work2024!";

    private StubServer server;

    @Before
    public void startServer() {
        server = AppTestSupport.server();
    }

    @After
    public void reset() throws ReflectiveOperationException {
        AppTestSupport.resetApp();
    }

    @Test
    public void rightPasswordOpensHomeWithTheRoleMenu() {
        // loginAs returns the home screen that the login opened; the title and the menu below
        // belong to the person's role.
        WelcomeActivity home = loginAs(PERSON, PERSON_PWD);
        assertEquals("在矫通", text(home, R.id.activity_title));
        GridView grid = home.findViewById(R.id.gridview);
        // The grid adapter's items are maps, and each menu entry's label sits under the key NAME.
        assertEquals("系统设置", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("NAME"));
        assertEquals(PERSON, CrashApplication.getDb().getUserInfo().getTelphone());

        // Without a layout pass the grid has no child views, so getChildAt(0) would be null;
        // populateItems lays them out first.
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("net.welvalix.sifa.aclient.ui.SetingListActivity", nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        LoginActivity login = loginScreen();
        // The empty password is tried first and reported on its own.
        typeAndLogin(login, PERSON, "");
        waitForToast("密码不能为空！");
        // An empty user name with a filled password gets its own message.
        typeAndLogin(login, "", PERSON_PWD);
        waitForToast("用户名不能为空！");

        typeAndLogin(login, PERSON, "wrong-pwd1!");
        waitForToast("您输入的密码错误!");
        typeAndLogin(login, "13700000000", PERSON_PWD);
        waitForToast("您输入的手机号码在社区矫正平台不存在!");
        // None of the four refused attempts may start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void staffOnAnotherDeviceIsRefused() {
        // The first login stores the device id that the staff account is then bound to.
        loginAs(STAFF, STAFF_PWD);
        LoginActivity login = loginOnAnotherDevice(STAFF, STAFF_PWD);
        waitForToast("当前登录设备与初始登录设备不一致!");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void changedDeviceIsRegisteredAfterConfirming() {
        loginAs(PERSON, PERSON_PWD);
        LoginActivity login = loginOnAnotherDevice(PERSON, PERSON_PWD);
        // ProgressDialog extends AlertDialog, so the second condition keeps a loading spinner from
        // passing for the confirmation question.
        waitUntil("the device question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the question registers the new device and goes straight on to the home
        // screen.
        assertEquals(WelcomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        // the new device is now the registered one: the next login asks nothing
        Dialog asked = ShadowDialog.getLatestDialog();
        LoginActivity again = loginScreen();
        typeAndLogin(again, PERSON, PERSON_PWD);
        assertEquals(WelcomeActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        // Either no dialog has appeared since the snapshot, or only a progress dialog has, so no
        // device question was asked.
        assertTrue(ShadowDialog.getLatestDialog() == asked || ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void autoLoginAtTheNextStart() {
        // The checked box keeps the credentials for the next start.
        LoginActivity login = loginScreen();
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        typeAndLogin(login, PERSON, PERSON_PWD);
        nextStarted(login);

        LoginActivity nextStart = loginScreen();
        // No typing here: the fresh login screen starts the home screen by itself.
        assertEquals(WelcomeActivity.class.getName(), nextStarted(nextStart).getComponent().getClassName());
    }

    @Test
    public void autoLoginWaitsForTheStoragePermissionAndSendsTheDeviceId() throws Exception {
        LoginActivity login = loginScreen();
        ((CheckBox) login.findViewById(R.id.check)).setChecked(true);
        typeAndLogin(login, PERSON, PERSON_PWD);
        nextStarted(login);

        // at the next start storage has been taken back: nothing is sent before the user answers
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Taking the permission back after the first login forces the next start to ask again
        // before it can read the stored device id.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        // Counts the login log rows so far, so the check below sees any login sent while the
        // question is still open.
        int logins = server.table("loginlog").size();
        LoginActivity nextStart = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Gives background work half a second, then runs what it posted to the main thread, so a
        // login sent early would already be in the table.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(logins, server.table("loginlog").size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The request is answered by calling the permission library's hidden fragment directly;
        // both results are 0, which is PackageManager.PERMISSION_GRANTED.
        for (Fragment f : nextStart.getSupportFragmentManager().getFragments()) {
            if (f instanceof InvisibleFragment) f.onRequestPermissionsResult(InvisibleFragment.REQUEST_NORMAL_PERMISSIONS, storage, new int[]{0, 0});
        }
        waitUntil("the home screen", () -> {
            Intent next = shadowOf(nextStart).getNextStartedActivity();
            return next != null && next.getComponent() != null && WelcomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The device id in the latest login row must equal the one in the first row, so the id
        // read after the grant is the stored one.
        assertEquals(AppTestSupport.last("loginlog").get("DEVICE_ID"), server.table("loginlog").get(0).get("DEVICE_ID"));
    }

    @Test
    public void theMenusDownloadGoesOnOnceInstallsAreAllowedAndReportsAFailure() {
        LoginActivity login = loginScreen();
        typeAndLogin(login, UPDATE_DUE, PERSON_PWD);
        // Only the update notice has the btn_ok view, which tells it apart from the progress
        // dialog.
        waitUntil("the update notice", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        // instead the user takes the menu's 版本升级, and installing from this app is not allowed yet;
        // the download host cannot be reached
        server.stop();
        // Selects the menu item with id 1.
        login.onOptionsItemSelected(new RoboMenuItem(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Installing from this app is not allowed yet, so confirming opens the system settings
        // screen for a result.
        ShadowActivity.IntentForResult settings = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());

        // allowed there, the user comes back: the settings screen gives no result
        shadowOf(login.getPackageManager()).setCanRequestPackageInstalls(true);
        // RESULT_CANCELED with no data: the app has to look at the install permission again, not
        // at the result code.
        shadowOf(login).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        waitForToast("下载失败，请检查网络后重试!");
        // The failure closes the update notice as well as showing the toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void expiredSessionLeadsBackToLogin() {
        WelcomeActivity home = loginAs(PERSON, PERSON_PWD);
        AppTestSupport.server(); // a restarted server knows no session: replies carry code -1
        // Building a new home screen makes a request to the server, and that request meets the
        // code -1.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitUntil("the login screen", () -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void dueUpdateIsOfferedAndDownloaded() {
        LoginActivity login = loginScreen();
        typeAndLogin(login, UPDATE_DUE, PERSON_PWD);
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        // Accepting the notice downloads the package and hands it to the system installer.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent install = nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File[] apks = new File(login.getExternalFilesDir(null), "app/download").listFiles();
        // Exactly one non-empty file ends up under app/download in the app's external files
        // directory.
        assertTrue(apks.length == 1 && apks[0].length() > 0);
    }

    /** A new device: its id is made anew when none is stored. */
    private LoginActivity loginOnAnotherDevice(String phone, String password) {
        // The id is kept both in the unique_id preferences and in a file on the SD card, so both
        // are removed before the fresh login screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("unique_id", 0).edit().clear().commit();
        new File(UniqueSdCardUtil.SDCARD_PATH, ".unique_id").delete();
        LoginActivity login = loginScreen();
        typeAndLogin(login, phone, password);
        return login;
    }
}
