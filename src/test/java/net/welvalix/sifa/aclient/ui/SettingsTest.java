/*
 * Tests the settings screen reached from the home menu: two switches that persist, the version
 * check and download, the about, support and privacy pages, and password change. openSettings
 * returns the screen only after it has handled its version reply, so later taps see a settled
 * screen. row finds a settings entry by its label and climbs to the nearest clickable ancestor.
 * The password tests go through submit and then inspect the local user record or the stub server's
 * users table.
 */
package net.welvalix.sifa.aclient.ui;

import static net.welvalix.sifa.aclient.AppTestSupport.loginAs;
import static net.welvalix.sifa.aclient.AppTestSupport.next;
import static net.welvalix.sifa.aclient.AppTestSupport.nextStarted;
import static net.welvalix.sifa.aclient.AppTestSupport.openMenu;
import static net.welvalix.sifa.aclient.AppTestSupport.type;
import static net.welvalix.sifa.aclient.AppTestSupport.waitForToast;
import static net.welvalix.sifa.aclient.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lorroza.cus.client.pub.view.SlipButton;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import net.welvalix.sifa.aclient.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Supervised person's login, used by most tests.
     */
    private static final String PHONE = "13800000001", PWD = "sifa2024!";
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
    public void switchesPersist() {
        WelcomeActivity home = loginAs(PHONE, PWD);
        SetingListActivity settings = openSettings(home);
        SlipButton auto = slip(settings, "自动登录"), remind = slip(settings, "升级提醒");
        // The expected state is the opposite of the current one, so the test holds whichever way
        // the switches start.
        boolean autoOn = !auto.isChecked(), remindOn = !remind.isChecked();
        auto.performClick();
        remind.performClick();

        // Reads the stored user record, so the check covers what the clicks saved.
        UserInfo saved = DatabaseHelper.getUserInfoDb().reloadUserInfo();
        // The flags are stored as strings, with 0 for on and 1 for off.
        assertEquals(autoOn ? "0" : "1", saved.getAutoLogin());
        assertEquals(remindOn ? "0" : "1", saved.getUpdateTag());
        // Finishing before opening a fresh screen shows the switch states are restored from
        // storage.
        settings.finish();
        SetingListActivity again = openSettings(home);
        assertEquals(autoOn, slip(again, "自动登录").isChecked());
        assertEquals(remindOn, slip(again, "升级提醒").isChecked());
    }

    @Test
    public void versionCheckSaysCurrent() {
        SetingListActivity settings = openSettings(loginAs(PHONE, PWD));
        // While the app is current, the NEW tag stays hidden.
        assertEquals(View.GONE, row(settings, "版本检测").findViewById(R.id.new_Update).getVisibility());
        row(settings, "版本检测").performClick();
        waitForToast("您已经是最新版本！");
    }

    @Test
    public void newerVersionIsShownAndDownloaded() throws Exception {
        // Raising the version code in the first served version row makes the app report a newer
        // version.
        server.table("versions").get(0).put("versioncode", "30007009");
        // External storage is marked mounted so the download has somewhere to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SetingListActivity settings = openSettings(loginAs(PHONE, PWD));
        TextView newTag = row(settings, "版本检测").findViewById(R.id.new_Update);
        assertEquals(View.VISIBLE, newTag.getVisibility());
        assertEquals("NEW", newTag.getText().toString());

        row(settings, "版本检测").performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("3.0.7.8;替身服务器提供的安装包", text(notice.findViewById(R.id.dialog_msg)));
        notice.findViewById(R.id.btn_ok).performClick();
        // Confirming the dialog downloads the package and then starts an install intent with the
        // APK MIME type.
        Intent install = nextStarted(settings);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file lands under app/download in the app's external files directory; the first file
        // listed is compared byte for byte with the resource the server serves.
        File[] apks = new File(settings.getExternalFilesDir(null), "app/download").listFiles();
        byte[] served = getClass().getResourceAsStream("/stubserver/files/apk/sqjz.apk").readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(apks[0].toPath()));
    }

    @Test
    public void aboutAndCustomerSupportShowTheHotline() {
        // About and support are checked with the staff login; both pages show the same hotline.
        SetingListActivity settings = openSettings(loginAs("13900000001", "work2024!"));
        row(settings, "关于").performClick();
        HelpActivity about = next(settings, HelpActivity.class);
        assertEquals("关于", text(about.findViewById(R.id.activity_title)));
        assertEquals("0000-00000000", text(about.findViewById(R.id.servicehotline)));

        row(settings, "客服支持").performClick();
        CustomerSupportActivity support = next(settings, CustomerSupportActivity.class);
        assertEquals("客服支持", text(support.findViewById(R.id.activity_title)));
        assertEquals("0000-00000000", text(support.findViewById(R.id.servicehotline)));
    }

    @Test
    public void privacyPageLoadsTheGuide() {
        SetingListActivity settings = openSettings(loginAs(PHONE, PWD));
        row(settings, "隐私与协议").performClick();
        DisplayWebActivity web = next(settings, DisplayWebActivity.class);
        WebView view = web.findViewById(R.id.webView);
        // Only the loaded address is checked, since Robolectric's WebView renders nothing.
        assertEquals("http://guide.example/client/sf.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOneLogsIn() {
        UserPwdEidtActivity edit = openPasswordScreen();
        assertEquals(PHONE, text(edit.findViewById(R.id.terminalCode)));
        // The server refuses a wrong old password.
        submit(edit, "wrong2024!", "sifa2025@", true);
        waitForToast("修改失败！原密码不正确");
        submit(edit, PWD, "sifa2025@", true);
        waitForToast("修改成功,您的新密码为sifa2025@");
        // A successful change also writes the new password to the local user record.
        assertEquals("sifa2025@", DatabaseHelper.getUserInfoDb().reloadUserInfo().getUserpwd());

        // Logging in with the new password reaches a filled home grid, so the server accepted the
        // change.
        GridView grid = loginAs(PHONE, "sifa2025@").findViewById(R.id.gridview);
        assertNotEquals(0, grid.getCount());
    }

    @Test
    public void aNewPasswordMayHoldCapitals() {
        UserPwdEidtActivity edit = openPasswordScreen();
        // Capitals are accepted alongside lowercase letters, digits and symbols.
        submit(edit, PWD, "Sifa2025@", true);
        waitForToast("修改成功,您的新密码为Sifa2025@");
    }

    @Test
    public void emptyOrWeakPasswordIsRefused() {
        UserPwdEidtActivity edit = openPasswordScreen();
        // Passing false: an empty old password is refused before any confirmation dialog.
        submit(edit, "", "sifa2025@", false);
        waitForToast("原密码不能为空！");
        // Sifa2025 has no special symbol, so the strength rule refuses it.
        submit(edit, PWD, "Sifa2025", false);
        waitForToast("密码必须由8-20位英文字母、数字及特殊符号组成!");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // No confirmation dialog is left showing, and the server still holds the old password.
        assertTrue(confirm == null || !confirm.isShowing());
        assertEquals(PWD, server.table("users").get(0).get("PASSWORD"));
    }

    /** Taps 系统设置 on the home menu; returns the settings screen once its version request was answered. */
    private static SetingListActivity openSettings(WelcomeActivity home) {
        // openMenu taps the home entry; next builds the screen that tap started.
        SetingListActivity settings = next(openMenu(home, "系统设置"), SetingListActivity.class);
        // url (FILE_PATH of the reply) is set once the reply was handled, whether the app is current or not
        waitUntil("the version reply", () -> ReflectionHelpers.getField(settings, "url") != null);
        return settings;
    }

    private UserPwdEidtActivity openPasswordScreen() {
        SetingListActivity settings = openSettings(loginAs(PHONE, PWD));
        row(settings, "密码设置").performClick();
        return next(settings, UserPwdEidtActivity.class);
    }

    /** Types both passwords, taps the button and, if asked, confirms the dialog. */
    private static void submit(UserPwdEidtActivity edit, String oldPwd, String newPwd, boolean confirm) {
        type(edit, R.id.oldPassword, oldPwd);
        type(edit, R.id.newPassword, newPwd);
        edit.findViewById(R.id.pwdeditbtn).performClick();
        // Presses the positive button of the latest dialog; getLatestAlertDialog returns null when
        // none was shown, so the call then throws.
        if (confirm) ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The clickable settings row that shows this name. */
    private static View row(Activity settings, String name) {
        ArrayList<View> found = new ArrayList<>();
        // Searches only below ll_main, matching on visible text.
        settings.findViewById(R.id.ll_main).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match; get(0) throws when no view shows the name.
        View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    private static SlipButton slip(Activity settings, String name) {
        // The switch sits inside the row found by its label.
        return row(settings, name).findViewById(R.id.slipbtn);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
