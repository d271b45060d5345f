/*
 * Launch screen that shows the app version, asks for storage permissions, schedules three
 * repeating broadcasts and then sends the user on to login. At start, deleteV1APK looks for two
 * old client packages and shows an uninstall prompt for each one it finds. It calls checknetwork
 * only after every prompt is answered, or at once if none were shown. checknetwork probes the
 * portal on a worker thread and posts the result to the main-thread handler. The handler then
 * either shows a connection-failure dialog that closes the screen or calls delayed, which opens
 * LoginActivity three seconds later.
 */
package net.welvalix.sifa.aclient.ui;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorroza.cus.client.pub.util.CommUtil;
import com.lorroza.cus.client.pub.util.Config;
import com.lorroza.cus.client.pub.util.NetworkTool;
import com.lorroza.cus.client.pub.util.X5App;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.util.List;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.util.LoggerUtils;

/**
 * 系统首页
 */
public class IndexAct extends BaseActivity {

    /**
     * Forwarded to LoginActivity as the "uname" and "upwd" extras when delayed fires.
     */
    private String uname;// 用户名
    private String upwd;// 密码
    /**
     * Main-thread handler created in onCreate. It receives the network flag from checknetwork and
     * carries the delayed login post. onDestroy sets it to null, and the worker thread and
     * handleMessage both check for null, so nothing is sent or posted after the activity is gone.
     */
    public Handler handler;

    public ProgressDialog pBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.index);
        // The permission request is asynchronous, so onCreate carries on at once. X5App is
        // initialized only if both storage permissions end up granted; a partial grant skips it
        // but does not block the rest of startup.
        PermissionX.init(this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                    @Override
                    public void onExplainReason(ExplainScope scope, List<String> deniedList, boolean beforeRequest) {
                        // Explains the still-denied permissions in a dialog from which the user
                        // can let the request run again.
                        scope.showRequestReasonDialog(deniedList, "即将申请的权限是程序必须依赖的权限", "我已明白");
                    }
                })
                .onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(ForwardScope scope, List<String> deniedList) {
                        // Used for permissions the user has denied permanently; the dialog takes
                        // them to the app's system settings page.
                        scope.showForwardToSettingsDialog(deniedList, "您需要去应用程序设置当中手动开启权限", "我已明白");
                    }
                })
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted){
                            X5App x5App= new X5App();
                            x5App.initX5App(getApplicationContext());
                        }
                    }
                });

        TextView tv = findViewById(R.id.version);
        // Shows the version name prefixed with "V", so a version name of 2.1 reads V2.1.
        tv.setText("V" + Config.getVerName(this));//版本号
        //---delete v1 APK starts---
        deleteV1APK();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The worker thread puts the probe result string in obj. A flag equal to "01"
                // takes the failure-dialog path; any other value, including null, leads on to the
                // login screen.
                String flag = (String) msg.obj;
                if ("01".equals(flag)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            IndexAct.this);
                    builder.setTitle("网络链接状况");
                    String message = "网络链接不正常，请您检查是否开启网络或者通过IE访问" + CommUtil.PORTALURL + "网站是否正常";
                    builder.setMessage(message);
                    builder.setPositiveButton("关闭",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closing this dialog ends the activity, so the login screen
                                    // is not reached on this path.
                                    finish();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else if (handler != null) {
                    delayed();
                }
            }
        };

        // Three repeating broadcasts share the first trigger time and a 600 000 ms (ten-minute)
        // period. Each PendingIntent uses request code 0 but a different action, so the three stay
        // distinct. Scheduling again on a later onCreate replaces the earlier alarm for the same
        // PendingIntent rather than adding a second one.
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(
                "com.jxtii.msoft.util.BAIDU_RECEVIER"
        );
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(),
                0, intent, 0);
        // First trigger 120 000 ms after the current wall-clock time. RTC_WAKEUP wakes the device
        // when it fires.
        long firstTriggerAt = (120 * 1000) + System.currentTimeMillis();
        am.setRepeating(AlarmManager.RTC_WAKEUP, firstTriggerAt, 600 * 1000, pi);
        Intent intentAlarm = new Intent(
                "com.jxtii.msoft.util.ALARM_RECEVIER");
        PendingIntent piAlarm = PendingIntent.getBroadcast(
                getApplicationContext(), 0, intentAlarm, 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, firstTriggerAt, 600 * 1000,
                piAlarm);
        Intent intentPush = new Intent(
                "com.jxtii.msoft.util.PUSH_RECEVIER");
        PendingIntent piPush = PendingIntent.getBroadcast(
                getApplicationContext(), 0, intentPush, 0);
        am.setRepeating(AlarmManager.RTC_WAKEUP, firstTriggerAt, 600 * 1000,
                piPush);
    }

    /**
     * 百度push Service
     */
    private void PushService() {
        Boolean isRunning = CommUtil.isServiceRunning(
                getApplicationContext(),
                "com.baidu.android.pushservice.PushService");
    }

    /**
     * 控制网络连接状态
     */

    public void checknetwork() {
        new Thread() {
            @Override
            public void run() {
                // Runs on this worker thread because the URL check does network I/O, which the
                // main thread must not do.
                String flag = NetworkTool.isUserable_URL("http://portal.example/");
                // Reads the field once into a local, so onDestroy setting it to null between the
                // check and the send cannot cause a NullPointerException.
                Handler h = handler;
                if (h == null) {
                    return;
                }
                Message msg = h.obtainMessage();
                msg.obj = flag;
                LoggerUtils.i("网络flag=" + flag + "\n网络Url=http://portal.example/");
                h.sendMessage(msg);
            }
        }.start();
    }

    // 3秒后进入登陆界面
    public void delayed() {
        // The runnable is posted through handler, so onDestroy's removeCallbacksAndMessages
        // cancels it if the user leaves within the 3000 ms. Otherwise it opens LoginActivity and
        // finishes this screen, so Back from login does not return here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainIntent = new Intent(IndexAct.this,
                        LoginActivity.class);
                mainIntent.putExtra("uname", uname);
                mainIntent.putExtra("upwd", upwd);
                IndexAct.this.startActivity(mainIntent);
                IndexAct.this.finish();
            }
        }, 3000);
    }

    /**
     * 系统控制Listener
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and returns true, so the default key handling does not also
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Activity销毁方法
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops both the pending login runnable and any queued network message. Setting the
            // field to null is what the null checks in checknetwork and handleMessage rely on.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    // 判断app是否已经安装
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Scans every installed package and compares names case-insensitively; flag 0 requests no
        // extra package details, and the first match returns true.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    /**
     * Number of uninstall prompts shown and not yet answered. deleteV1APK raises it once per
     * prompt, each button press or cancel lowers it, and checknetwork runs when it reaches zero.
     */
    private int count;

    // delete V1 APK
    private void deleteV1APK() {

        // If this package is found, an uninstall prompt is shown and checknetwork waits for its
        // button.
        // A prompt closed with Back counts as answered too.
        DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                count -= 1;
                if (count <= 0) {
                    checknetwork();
                }
            }
        };
        Boolean sf_admin = isAvilible(IndexAct.this, "com.sfadmin.ui");
        LoggerUtils.i("sfadmin=" + sf_admin);
        if (sf_admin) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    IndexAct.this);
            builder.setTitle("版本检测");
            builder.setMessage("检测到您的手机上安装有老版本的社区矫正管理客户端，为更好的使用，请卸载老版本社区矫正管理客户端！");
            builder.setOnCancelListener(onCancel);
            builder.setPositiveButton("卸载老版本社区矫正管理客户端",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("package:com.sfadmin.ui");
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DELETE);
                            intent.setData(uri);
                            // Starting the system uninstall screen does not wait for the uninstall
                            // to finish; the count drops as soon as the button is pressed.
                            startActivity(intent);
                            // The positive button, or Back, decrements the count. If both old
                            // clients are present, the check runs after the second answer.
                            count -= 1;
                            if (count <= 0) {
                                checknetwork();
                            }
                        }
                    }
            );
            AlertDialog myDialog = builder.create();
            myDialog.show();
            // Incrementing after show is sound because the dialog callbacks run on this main
            // thread only after onCreate returns, so both prompts are counted before any answer
            // can arrive.
            count++;

        }

        Boolean sf_ui = isAvilible(IndexAct.this, "com.android.msoft0.ui");
        LoggerUtils.i("sfui=" + sf_ui);
        if (sf_ui) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    IndexAct.this);
            builder.setTitle("版本检测");
            builder.setMessage("检测到您的手机上安装有老版本的社区矫正客户端，为更好的使用，请卸载老版本社区矫正客户端！");
            builder.setOnCancelListener(onCancel);
            builder.setPositiveButton("卸载老版本社区矫正客户端",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("package:com.android.msoft0.ui");
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DELETE);
                            intent.setData(uri);
                            startActivity(intent);
                            count -= 1;
                            if (count <= 0) {
                                checknetwork();
                            }
                        }
                    }
            );
            AlertDialog myDialog = builder.create();
            myDialog.show();
            count++;
        }

        // With neither package installed there is no prompt whose answer could start the check, so
        // it starts here directly.
        if (!sf_ui && !sf_admin) {
            checknetwork();
        }

    }
}
