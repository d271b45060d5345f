/*
 * Sends a text sign-in with the user's location to the server after checking the location
 * permission state, the text length and that a photo is present. Tapping signUp hides the keyboard
 * and goes through initGps. Depending on the permission state, initGps asks for permission,
 * restarts location, offers the settings page or calls signUp. signUp posts the form with reply
 * code 1 to mHandler, which on success calls startUpload with the returned QCODE and closes the
 * screen. The LocationUtil created in onCreate is shared by these steps and is stopped in
 * onDestroy.
 */
package net.welvalix.sifa.aclient.ui.psychology.ui.prisoner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.ui.MediaParent;
import com.lorroza.cus.client.pub.util.CrashApplication;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.WelcomeActivity;
import net.welvalix.sifa.aclient.util.LocationUtil;
import net.welvalix.sifa.aclient.util.ToastUtil;

public class HealthEducationMainActivity extends MediaParent implements View.OnClickListener {
    private Button     signUp, signDown;
    private EditText   content;//签到内容
    private Handler    mHandler;
    private BDLocation bdLocation;// 获取位置
    private LocationUtil mLocationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is handed to the parent's three-argument onCreate instead of being set here.
        super.onCreate(savedInstanceState, R.layout.activity_health_education_main, 1);
        // Location starts as soon as the screen opens, so a fix may already be ready when the user
        // signs in.
        mLocationUtil = new LocationUtil(this);
        mLocationUtil.initLocation();
        initView();
        initListener();
        initHandler();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the user returns to this screen, for example from the settings page opened by
        // showDialog, location is restarted only if the permission state is 999.
        if (mLocationUtil.getPermissionState() == 999) {
            mLocationUtil.initLocation();
        }
    }

    private void initView() {
        content = (EditText) findViewById(R.id.content);
        signUp = (Button) findViewById(R.id.signUp);
        signDown = (Button) findViewById(R.id.signDown);
    }

    private void initListener() {
        signUp.setOnClickListener(this);
        signDown.setOnClickListener(this);
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // progressDialog is the one shown in signUp. It is dismissed before the reply
                    // is checked, so it closes on failure too.
                    progressDialog.dismiss();
                    PubData pd = (PubData) msg.obj;
                    if (pd != null && "00".equals(pd.getCode())) {
                        ToastUtil.showMsg2Bottom(HealthEducationMainActivity.this, "签到成功");
                        Map resultMap = (Map) pd.getData();
                        // String.valueOf turns a missing QCODE into the text "null" instead of
                        // throwing.
                        String qcode = String.valueOf(resultMap.get("QCODE"));
                        startUpload(qcode);
                        // The screen closes right after startUpload is called, so a successful
                        // sign-in cannot be sent twice from it.
                        finish();
                    } else {
                        ToastUtil.showMsg2Bottom(HealthEducationMainActivity.this, pd != null ? pd.getMsg() : "签到失败");
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only signUp is handled; signDown has this listener too, but tapping it matches no case
        // and does nothing.
        switch (v.getId()) {
            case R.id.signUp:
                hideSoftKeyboard();
                initGps();
                break;
        }
    }

    //-------------------------------签到start------------------------------------------------------
    //  获取签到gps信息
    private void initGps() {
        // Any state not listed here, such as 999, falls through with no action.
        switch (mLocationUtil.getPermissionState()) {// 判断权限
            case -1://初始化
                mLocationUtil.showDialog(); // 权限对话框
                break;
            case 1://同意位置信息
                mLocationUtil.initLocation();
                break;
            case 2://不同意位置信息
                showDialog();
                break;
            case 0://有权限
                signUp();
                break;
        }
    }

    //签到
    private void signUp() {
        String mContent = content.getText().toString();
        // The checks run in order: empty text, fewer than 20 characters, then no counted file. The
        // first failure shows a toast and nothing is sent. For example, a 19-character text is
        // rejected and a 20-character one goes on to the photo check.
        if (mContent == null || mContent.equals("")) {
            ToastUtil.showMsg2Bottom(HealthEducationMainActivity.this, "内容不能为空");
        } else if (mContent.length() < 20) {
            ToastUtil.showMsg2Bottom(HealthEducationMainActivity.this, "内容不能少于20个字");
        } else if (countFile(90) <= 0) {
            ToastUtil.showMsg2Bottom(HealthEducationMainActivity.this, "请自拍一张");
        } else {
            // The progress dialog is shown only after every check passes, just before the request
            // is sent.
            progressDialog = ProgressDialog.show(this, "数据上报", "正在上报数据,请稍候！");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("QUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
            map.put("QCOM_ID", CrashApplication.getDb().getUserInfo().getCompId());
            map.put("QCONTENT", mContent);
            if (mLocationUtil != null) {
                bdLocation = mLocationUtil.getmBDLocation();
            }
            // Without a location result, a new BDLocation with a placeholder address is used. The
            // request still goes out, carrying whatever coordinates a fresh BDLocation holds.
            if (bdLocation == null) {   //定位未返回结果
                bdLocation = new BDLocation();
                bdLocation.setAddrStr("客户端定位接口未及时返回定位结果。");
            }
            map.put("ILATITUDE", bdLocation.getLatitude());// 纬度
            map.put("ILONGITUDE", bdLocation.getLongitude());// 经度
            String address = mLocationUtil.getAddress();
            if (address == null || address.equals("")) {// 标准地址为空则使用定位结果中的地址
                map.put("ILOCDESC", bdLocation.getAddrStr());// 位置地址
            } else {
                map.put("ILOCDESC", address);// 位置地址
            }
            // The reply is delivered to mHandler with what 1, which dismisses the progress dialog
            // and checks the code.
            new PubCommonServiceImpl(WelcomeActivity.welcomeActivity).loadData(map,
                    "SF_CLIENT_PSYCHOLOGICAL_PKS.SAVE_HEALTH_EDUCATION", mHandler, 1);
        }

    }
    //-------------------------------签到end------------------------------------------------------

    // 显示用户是否打开权限的提示框
    private void showDialog() {
        new android.app.AlertDialog.Builder(this)
                .setTitle("位置信息权限")
                .setMessage("是否前往应用设置页面手动打开位置信息权限？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // On SDK 9 and later this opens the app details settings for this package.
                        // Older versions name the settings InstalledAppDetails class directly.
                        // FLAG_ACTIVITY_NEW_TASK is added to the intent.
                        if (Build.VERSION.SDK_INT >= 9) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= 8) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                        }
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates started through initLocation.
        mLocationUtil.stopLocation();
    }
}
