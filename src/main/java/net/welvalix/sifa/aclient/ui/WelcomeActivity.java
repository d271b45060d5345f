/*
 * Main menu screen shown after login. onCreate sets the title from CrashApplication.loginCode,
 * starts file transfer and location, configures the Baidu face SDK, and fires two requests through
 * PubCommonServiceImpl: one for the menu and one for the user's face registration state. Both
 * replies come back to the shared handler, told apart by msg.what. The menu reply fills a GridView
 * whose click listener sends each entry to its activity, gating some entries on the stored face
 * state. A FaceEvent on the EventBus repeats the registration check, and the static
 * welcomeActivity lets other code close this screen or exit the app.
 */
package net.welvalix.sifa.aclient.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.lorroza.cus.client.pub.adapter.ImageAdapter;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.service.FileTransferService;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.ui.IActivityUI;
import com.lorroza.cus.client.pub.util.Config;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.XmlUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.event.FaceEvent;
import net.welvalix.sifa.aclient.ui.face.manager.QualityConfigManager;
import net.welvalix.sifa.aclient.ui.face.model.QualityConfig;
import net.welvalix.sifa.aclient.ui.face.ui.UserFaceListActivity;
import net.welvalix.sifa.aclient.ui.face.utils.SharedPreferencesUtil;
import net.welvalix.sifa.aclient.ui.public_active.ui.PublicActiveActivity;
import net.welvalix.sifa.aclient.util.LocationUtil;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the IActivityUI for its own service calls, so reLogin and exitApp can be called from
 * outside the UI thread and marshal themselves onto it.
 */
public class WelcomeActivity extends BaseActivity implements IActivityUI {

    private final static String TAG = "WelcomeActivity";

    /**
     * Assigned in onCreate before addActionLive and initLicense, because setFaceConfig reads
     * SharedPreferences and quality files through it.
     */
    private Context mContext;
    /**
     * Created by obtainMenu and dismissed when the menu reply (what 0) arrives, whether it
     * succeeded or not.
     */
    private ProgressDialog pDialog = null;
    /**
     * Set in onResume and read by finishAct and by the service calls, so it holds the most
     * recently resumed instance.
     */
    public static WelcomeActivity welcomeActivity;
    private LocationUtil mLocationUtil; //定位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);

        TextView tv = findViewById(R.id.activity_title);
        // Any loginCode other than "0", "1" or "2" falls through to the generic title.
        switch (CrashApplication.loginCode) {
            case "0":
                tv.setText("矫务通");
                break;
            case "1":
                tv.setText("协矫通");
                break;
            case "2":
                tv.setText("在矫通");
                break;
            default:
                tv.setText("司法矫正");
                break;
        }


        // Registered here and unregistered in onDestroy, so deleteFaceTokenSuccess only receives
        // events while this screen exists.
        EventBus.getDefault().register(this);
        // Shows the progress dialog and requests the menu; the grid is filled later by the
        // handler, not here.
        obtainMenu();
        //打开上传任务service
        Intent filetransService = new Intent(getApplicationContext(),
                FileTransferService.class);
        startService(filetransService);

        //增加定位
        mLocationUtil = new LocationUtil(this);
        mLocationUtil.initLocation();

        /**
         * 百度人脸检测初始化
         */
        mContext = this;
        // Must run before initLicense, because setFaceConfig hands CrashApplication.livenessList
        // to the SDK config.
        addActionLive();
        // If the quality config cannot be read, this only shows a toast; the menu and face-state
        // requests below still go out.
        initLicense();
        // Fetches QCODE/QMESSAGE into CrashApplication; the Psychology and ReportInfo menu entries
        // depend on these values.
        checkUserFace();
    }

    //设置活体检测动作
    private void addActionLive() {
        // 1.1 清空活体检测数组
        CrashApplication.livenessList.clear();
        // 1.2 把要进行活体检测的动作添加到数组
        CrashApplication.livenessList.add(LivenessTypeEnum.Eye);
        // The list is cleared first, so recreating the activity does not add duplicates; after
        // this it holds exactly Eye then Mouth.
        CrashApplication.livenessList.add(LivenessTypeEnum.Mouth);
    }

    // 初始化信息
    private void initLicense() {
        // setFaceConfig returns false only when QualityConfigManager yields no config, and then
        // the SDK is never initialized.
        if (!setFaceConfig()) {
            ToastUtil.showMsg2Center(this, "初始化失败,JSON配置文件解析出错!!!");
            return;
        }
        String licenseID = "YOUR_LICENSE_ID";//授权的License id
        String assetsLicenseName = "idl-license.faceexample-face-android-1";//授权的license文件名
        // The callbacks may arrive off the UI thread, so both are posted with runOnUiThread; they
        // only log, so neither outcome changes what the screen shows.
        FaceSDKManager.getInstance().initialize(mContext, licenseID, assetsLicenseName, new IInitCallback() {
            @Override
            public void initSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoggerUtils.i("百度人脸初始化成功");
                    }
                });

            }

            @Override
            public void initFailure(final int errCode, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoggerUtils.e("百度人脸初始化失败 = " + errCode + " " + errMsg);
                    }
                });
            }
        });
    }

    // 百度人脸读取配置文件
    private boolean setFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        //根据质量等级获取相应的质量值（从preference中读取）
        SharedPreferencesUtil util = new SharedPreferencesUtil(mContext);
        // -1 means no saved value. For example, a stored 2 selects quality level 2, while an
        // absent key falls back to CrashApplication.qualityLevel.
        int qualityValue = (int) util.getSharedPreference("quality_save", -1);
        int qualityLevel = qualityValue == -1 ? CrashApplication.qualityLevel : qualityValue;
        Context application = mContext.getApplicationContext();
        QualityConfigManager manager = QualityConfigManager.getInstance();
        // readQualityFile loads the thresholds for the chosen level, and getConfig returns them; a
        // null result aborts the whole setup.
        manager.readQualityFile(application, qualityLevel);
        QualityConfig qconfig = manager.getConfig();
        if (qconfig == null) {
            return false;
        }
        // Copies the blur, illumination, occlusion and head pose limits from the quality file into
        // the SDK's config object.
        config.setBlurnessValue(qconfig.getBlur());
        config.setBrightnessValue(qconfig.getMinIllum());
        config.setBrightnessMaxValue(qconfig.getMaxIllum());
        config.setOcclusionLeftEyeValue(qconfig.getLeftEyeOcclusion());
        config.setOcclusionRightEyeValue(qconfig.getRightEyeOcclusion());
        config.setOcclusionNoseValue(qconfig.getNoseOcclusion());
        config.setOcclusionMouthValue(qconfig.getMouseOcclusion());
        config.setOcclusionLeftContourValue(qconfig.getLeftContourOcclusion());
        config.setOcclusionRightContourValue(qconfig.getRightContourOcclusion());
        config.setOcclusionChinValue(qconfig.getChinOcclusion());
        config.setHeadPitchValue(qconfig.getPitch());
        config.setHeadYawValue(qconfig.getYaw());
        config.setHeadRollValue(qconfig.getRoll());
        // Values below here are fixed in code and do not change with the quality level.
        config.setMinFaceSize(200);
        config.setNotFaceValue(0.6f);
        config.setEyeClosedValue(0.7f);
        //缓存最优人脸帧数
        config.setCacheImageNum(3);
        //活体检测动作列表
        config.setLivenessTypeList(CrashApplication.livenessList);
        //动作活体是否随机
        config.setLivenessRandom(CrashApplication.isLivenessRandom);
        //是否开启提示音
        config.setSound(CrashApplication.isOpenSound);
        //抠图的缩放倍数
        config.setScale(1.0f);
        //设置送检图片的宽高
        config.setCropHeight(640);
        // Together with the line above, the crop sent for detection is 480 wide by 640 high.
        config.setCropWidth(480);
        //设置抠图的加高参数
        config.setEnlargeRatio(1.5f);
        config.setSecType(0);
        // 15 * 1000L gives 15000 as a long.
        config.setTimeDetectModule(15 * 1000L);
        config.setFaceFarRatio(0.4f);
        config.setFaceClosedRatio(1f);
        //将参数传回sdk
        FaceSDKManager.getInstance().setFaceConfig(config);
        return true;
    }


    /**
     * 获取功能菜单
     */
    private void obtainMenu() {
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("获取功能菜单");
        pDialog.setMessage("正在获取功能菜单,请稍候...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
        // Every request goes through the same handler, and the last argument becomes msg.what
        // there: 0 for the menu, 1 for face info, 2 for the face check.
        PubCommonServiceImpl service = new PubCommonServiceImpl(welcomeActivity);
        service.loadData(null, "LOGIN_PKS.GET_CLIENT_MENULIST", handler, 0);
    }

    /**
     * 请求人脸信息
     */
    private void getUserFaceInfo() {
        Map<String, String> param = new HashMap<>();
        // Reads the user id from the database held by CrashApplication, so a user record must
        // already exist when this runs.
        param.put("IUSER_ID", CrashApplication.getDb().getUserInfo().getUserId());
        PubCommonServiceImpl service = new PubCommonServiceImpl(welcomeActivity);
        service.loadData(param, "SF_LHL_FACE_INFO.SF_USER_INFO_QUERY", handler, 1);
    }

    /**
     * 请求是否注册人脸识别
     */
    private void checkUserFace() {
        Map<String, String> param = new HashMap<>();
        // The reply arrives as what 2 and overwrites CrashApplication.FACE_QCODE and FACE_QMSG.
        param.put("QUSERID", CrashApplication.getDb().getUserInfo().getUserId());
        PubCommonServiceImpl service = new PubCommonServiceImpl(welcomeActivity);
        service.loadData(param, "SF_CLIENT_PKS.JUDGE_FACE", handler, 2);
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views and show toasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Menu reply. Only code "00" builds the grid; any other code, or no PubData at
                // all, shows a toast and closes the screen.
                case 0:
                    if (pDialog != null)
                        pDialog.dismiss();
                    PubData o = (PubData) msg.obj;
                    if (o != null && ("00").equals(o.getCode())) {
                        Map<String, Object> respData = o.getData();
                        // The menu entries are expected under the key "LIST" as maps with ACTNAME
                        // and NAME keys, which printGridView and the click listener read.
                        List<Map<String, Object>> list = (List<Map<String, Object>>) respData.get("LIST");
                        printGridView(list);
                    } else {
                        if (pDialog != null)
                            pDialog.dismiss();
                        ToastUtil.showMsg2Center(WelcomeActivity.this, o != null ? o.getMsg() : "获取功能菜单失败");
                        finish();
                    }
                    break;
                // Face-info reply. On failure both fields are set to "" rather than left null.
                case 1:
                    PubData pd = (PubData) msg.obj;
                    if (pd != null && "00".equals(pd.getCode())) {
                        LoggerUtils.i("查询成功");
                        Map<String, Object> data = pd.getData();
                        face_token = (String) data.get("QTOKEN");
                        faceImg = (String) data.get("QFILE_PATH");
                        LoggerUtils.i("已返回token");
                    } else {
                        LoggerUtils.e("没有找到人脸信息");
                        face_token = "";
                        faceImg = "";
                    }
                    break;
                // Face-check reply. On failure the previous FACE_QCODE is kept, and menu clicks
                // use whatever value is stored.
                case 2:
                    PubData faceState = (PubData) msg.obj;
                    if (faceState != null && faceState.getCode().equals("00")) {
                        Map<String, Object> data2 = faceState.getData();
                        CrashApplication.FACE_QCODE = (String) data2.get("QCODE");
                        CrashApplication.FACE_QMSG = (String) data2.get("QMESSAGE");
                    } else {
                        LoggerUtils.e("请求异常");
                    }
                    break;
                default:
                    break;
            }

        }

    };


    /**
     * Written only by the what 1 branch of the handler.
     */
    private String faceImg;
    private String face_token;

    /**
     * 将数据生成表格
     */
    private void printGridView(List<Map<String, Object>> datalist) {
        GridView gridview = findViewById(R.id.gridview);
        // Removes entries whose ACTNAME Config.getActivityName rejects. After each removal, i--
        // re-checks the element that shifted into the same slot: with [A,B,C] and B rejected, i=1
        // removes B, i becomes 0, then the loop moves to 1, which is now C.
        for (int i = 0; i < datalist.size(); i++) {
            boolean actNameIsExistInAPP = Config.getActivityName(this, String
                    .valueOf(datalist.get(i).get("ACTNAME")));
            if (!actNameIsExistInAPP) {
                datalist.remove(i);
                i--;
            }
        }
        // The adapter is built from the filtered list, so positions in the listener refer to
        // entries that passed the check above.
        ImageAdapter adapter = new ImageAdapter(this, datalist,
                R.layout.singleicon, R.id.ItemText, R.id.Text,
                R.id.ItemImage, R.drawable.outgoing);
        gridview.setAdapter(adapter);
        // 功能项的点击事件,跳转到每个功能项具体执行的Activity
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The map is taken back from the adapter by position, and all of its entries are
                // copied into the Intent as extras through XmlUtil.map2Bundle.
                final Map<String, Object> map = (Map<String, Object>) arg0
                        .getAdapter().getItem(arg2);
                final String actName = String.valueOf(map.get("ACTNAME"));
                String name = String.valueOf(map.get("NAME"));
                final Intent intent = new Intent();
                intent.putExtras(XmlUtil.map2Bundle(map));
                // Routing uses substring matches on ACTNAME and runs in order, so the first
                // matching branch wins.
                if (actName.contains("RegisterAndDetectionFaceActivity")) {
                    //人脸识别
                    intent.setClass(WelcomeActivity.this, UserFaceListActivity.class);
                    startActivity(intent);
                } else if (actName.contains("staff.PsychologyActivity")) {
                    //心理谈话
                    intent.putExtra("isRegister", false);
                    intent.putExtra("activityName", actName);
                    // FACE_QCODE comes from the what 2 reply. "0" opens the target, "1" sends the
                    // user to register a face first, "2" shows the server's QMESSAGE, and any
                    // other value asks the user to log in again.
                    switch (CrashApplication.FACE_QCODE) {
                        case "0":
                            //说明已经注册了人脸识别
                            intent.setClassName(
                                    Config.getPackageInfo().packageName, actName);
                            startActivity(intent);
                            break;
                        case "1":
                            //没有注册人脸识别，先跳转到注册页面注册人脸信息
                            intent.setClass(WelcomeActivity.this, RegisterAndDetectionFaceActivity.class);
                            startActivity(intent);
                            break;
                        case "2":
                            ToastUtil.showMsg2Center(WelcomeActivity.this, CrashApplication.FACE_QMSG);
                            break;
                        default:
                            ToastUtil.showMsg2Bottom(WelcomeActivity.this, "未找到人脸识别，请尝试重新登录！！");
                            break;
                    }
                } else if (actName.contains("ReportInfoActivity")) {
                    // The menu NAME picks the type extra, from -1 for 矫正上报 to 3 for 公益活动; any
                    // other name sends no type extra.
                    intent.putExtra("title", name);
                    switch (name) {
                        case "日常报到":
                            intent.putExtra("type", 0);
                            break;
                        case "思想报告":
                            intent.putExtra("type", 1);
                            break;
                        case "教育学习":
                            intent.putExtra("type", 2);
                            break;
                        case "公益活动":
                            intent.putExtra("type", 3);
                            break;
                        case "矫正上报":
                            intent.putExtra("type", -1);
                            break;
                        default:
                            break;
                    }
                    intent.putExtra("isRegister", false);
                    intent.putExtra("activityName", actName);
                    switch (CrashApplication.FACE_QCODE) {
                        case "0":
                            //说明已经注册了人脸识别
                            if (name.equals("公益活动")){
                                intent.setClass(
                                        WelcomeActivity.this, PublicActiveActivity.class);
                            }else {
                                intent.setClassName(
                                        Config.getPackageInfo().packageName, actName);
                            }
                            startActivity(intent);
                            break;
                        case "1":
                            //没有注册人脸识别，先跳转到注册页面注册人脸信息
                            intent.setClass(WelcomeActivity.this, RegisterAndDetectionFaceActivity.class);
                            startActivity(intent);
                            break;
                        case "2":
                            ToastUtil.showMsg2Center(WelcomeActivity.this, CrashApplication.FACE_QMSG);
                            break;
                        default:
                            ToastUtil.showMsg2Bottom(WelcomeActivity.this, "未找到人脸识别，请尝试重新登录！！");
                            break;
                    }
                } else if (actName.contains("EmpFileQActivity")) {
                    //送达1，其余0
                    if (name.equals("法律文书送达")) {
                        intent.putExtra("type", 1);
                    } else {
                        intent.putExtra("type", 0);
                    }
                    // This branch and the default branch below skip the face check and start the
                    // class named by ACTNAME inside this app's package.
                    intent.setClassName(Config.getPackageInfo().packageName, actName);
                    startActivity(intent);
                } else {
                    intent.setClassName(
                            Config.getPackageInfo().packageName, actName);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST equals 1, which is why onOptionsItemSelected checks for item id 1.
        menu.add(0, Menu.FIRST, 1, "退出程序").setIcon(R.drawable.icon_delete);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                new AlertDialog.Builder(this).setTitle("退出" +
                        getResources().getString(R.string.app_name))
                        .setMessage("你确定退出吗？").setPositiveButton("确定", new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int
                                    which) {
                                // Calling finish alone would leave the process running;
                                // System.exit(0) right after it ends the whole app, including the
                                // started service.
                                finish();
                                System.exit(0);
                            }
                        }
                        ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always intercepted: it shows the confirm dialog and returns true, so the default
        // back handling never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle("退出" +
                    getResources().getString(R.string.app_name))
                    .setMessage("你确定退出吗？").setPositiveButton("确定", new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            System.exit(0);
                        }
                    }
                    ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            }).create().show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Runs on the main thread after a FaceEvent is posted, and re-queries the registration state
     * so later menu clicks use the new FACE_QCODE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteFaceTokenSuccess(FaceEvent event) {
        LoggerUtils.i("首页更新人脸检测接口");
        checkUserFace();
    }

    @Override
    protected void onDestroy() {
        // Location is stopped, the face SDK released and the EventBus subscription dropped,
        // undoing the setup done in onCreate.
        mLocationUtil.stopLocation();
        super.onDestroy();
        //百度人脸识别
        FaceSDKManager.getInstance().release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP on an Intent for this same class removes every activity above an
     * existing WelcomeActivity in the task, and finish then closes this one.
     */
    public void exitApp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this.getApplicationContext(), WelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void reLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The task is cleared down to this screen first and this screen is finished, so
                // LoginActivity starts without the old activities behind it.
                Intent intent = new Intent(WelcomeActivity.this.getApplicationContext(), WelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                intent = new Intent(WelcomeActivity.this.getApplicationContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }


    /**
     * Finishes the last resumed instance, if there is one, and then ends the process in either
     * case.
     */
    public static void finishAct() {
        if (null != welcomeActivity) {
            welcomeActivity.finish();
        }
        System.exit(0);
    }

    @Override
    protected void onResume() {
        // Assigned on every resume, so after switching between instances it points to the one most
        // recently brought to the front.
        welcomeActivity = this;
        super.onResume();
    }
}
