/*
 * Runs the login screen. It gets storage permission, settles on a 32-character device id, and logs
 * in either with stored or passed-in credentials or from the form. Server replies come back to one
 * main-thread Handler keyed by message.what. That Handler also drives the flows that follow a
 * login: saving the user, checking for an update, downloading the new APK, checking its signature
 * and handing it to the system installer. Background threads for network and file work only post
 * messages to that Handler, and the shared fields (phoneStr, passwordStr, uniqueId, fileSize,
 * downLoadFileSize, filePath) carry state between the steps.
 */
package net.welvalix.sifa.aclient.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.lorroza.cus.client.pub.entity.Logininfo;
import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.UserInfoDB;
import com.lorroza.cus.client.pub.util.CommUtil;
import com.lorroza.cus.client.pub.util.Config;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.XmlUtil;
import com.lorroza.cus.client.pub.view.CustomDialog;
import com.gyf.barlibrary.ImmersionBar;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.ExplainReasonCallbackWithBeforeParam;
import com.permissionx.guolindev.callback.ForwardToSettingsCallback;
import com.permissionx.guolindev.callback.RequestCallback;
import com.permissionx.guolindev.request.ExplainScope;
import com.permissionx.guolindev.request.ForwardScope;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.base.BaseActivity;
import net.welvalix.sifa.aclient.update.UpdateManager;
import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.ToastUtil;
import net.welvalix.sifa.aclient.util.UniqueSdCardUtil;
import net.welvalix.sifa.aclient.util.UniqueSpUtil;
import net.welvalix.sifa.aclient.util.UniqueUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The activity keeps its working state in fields rather than passing it along, so each handler
 * case reads values that earlier steps stored.
 */
public class LoginActivity extends BaseActivity {

    private ImageButton loginbtn;
    private TextView privacy_text;
    private EditText phone, password;
    /**
     * Credentials of the login in progress; case 0 later writes these same values into the local
     * user table.
     */
    private String phoneStr, passwordStr;
    /**
     * Locally stored user row; may be null on first use, and is reloaded after a successful login.
     */
    private UserInfo self;
    private CheckBox isLoginCheck;
    private CheckBox checkbox;
    /**
     * Created in initHandler; its null check in the permission callback tells whether onCreate has
     * finished setting up.
     */
    public Handler handler;
    private ProgressDialog progressDialog=null;
    private String desc;
    /**
     * Toggled by the "don't ask again" checkbox in doNewVersionUpdate (false when checked);
     * nothing shown here reads it.
     */
    private Boolean isUpdata=true;
    private String code, filePath;
    private UpdateManager um;
    /**
     * Auto-login setting as stored in the user table: "0" means on, "1" means off; it is written
     * back by insertUser on login.
     */
    private String flag;
    /**
     * Content length of the APK being downloaded, written by the download thread and read by
     * handler case 6.
     */
    long fileSize;
    /**
     * Bytes written so far by downFile; its ratio to fileSize gives the percentage shown.
     */
    int downLoadFileSize;
    private TextView message;
    private CustomDialog downloadDialog;
    private ProgressDialog pBar;
    private TextView version;
    /**
     * imsicode is filled only by getImsi and is sent by updateloginlog; uid is the employee id
     * from a successful login.
     */
    private String imsicode, uid;
    /**
     * Set by downFile so that update() knows which file to verify and install.
     */
    private File downAppFile;
    private UniqueSpUtil sp;
    /**
     * Device id sent as both imsis and deviceId; it stays empty until the storage permission
     * callback fills it.
     */
    private String uniqueId = "";

    /**
     * The permission request and the view setup race. The callback can run before or after
     * initView/initHandler, so initIntent is started by whichever of the two finishes last, and it
     * then has both sp and the handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {//生命周期方法
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // Storage access is needed because one id copy is kept on the SD card; without the grant
        // the screen closes.
        PermissionX.init(this).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                    @Override
                    public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList, boolean beforeRequest) {
                        scope.showRequestReasonDialog(deniedList, "即将申请的权限是程序必须依赖的权限", "我已明白");
                    }
                }).onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
                        scope.showForwardToSettingsDialog(deniedList, "您需要去应用程序设置当中手动开启权限", "我已明白");
                    }
                }).request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                        if (allGranted) {

                            //读取SP处id
                            sp = new UniqueSpUtil(LoginActivity.this);
                            // Lookup order is SharedPreferences, then the SD card file, then a
                            // freshly generated id. Any copy not exactly 32 characters long, or
                            // null, counts as missing and falls through to the next source.
                            String id = sp.getId();
                            if (id == null || id.length() != 32) {
                                //读取SD卡处ID
                                id = UniqueSdCardUtil.readFile();
                                if (id == null || id.length() != 32) {
                                    //生成新ID
                                    uniqueId = UniqueUtil.getUniqueID();
                                    LoggerUtils.e("随机唯一ID=" + uniqueId + "\nid长度=" + uniqueId.length());
                                } else {
                                    uniqueId = id;
                                    LoggerUtils.e("SD卡唯一ID=" + uniqueId + "\nid长度=" + uniqueId.length());
                                }
                            } else {
                                uniqueId = id;
                                LoggerUtils.e("Sp唯一ID=" + uniqueId + "\nid长度=" + uniqueId.length());
                            }
                            // Granted after onCreate: the login it held back starts now, with the id.
                            if (handler != null) {
                                // handler is only non-null once initHandler has run, so this
                                // branch means onCreate already passed its own sp check without
                                // starting the login.
                                initIntent();
                            }
                        } else {
                            ToastUtil.showMsg2Bottom(LoginActivity.this, "请打开相应的权限");
                            //关闭
                            finish();
                        }
                    }
                });

        // 初始化沉浸式状态栏
        ImmersionBar.with(this)
                .statusBarColor(R.color.login_title_color) //状态栏颜色，不写默认透明色
                .statusBarDarkFont(false)   //状态栏字体是深色，不写默认为亮色
                .init();
        initView();//初始化控件
        initListener();//注册监听
        initHandler();//初始化Handler
        // An automatic login needs the device id and sp, which the permission callback sets; when it
        // has not run yet, it starts the login itself.
        if (sp != null) {
            // sp is non-null here only if the permission callback already ran during request();
            // otherwise the callback starts initIntent itself.
            initIntent();//初始化Intent
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The agreement text needs LinkMovementMethod, or its ClickableSpan would not react to
        // taps.
        privacy_text=(TextView) findViewById(R.id.privacy_text);
        privacy_text.setText(getClickableSpan());
        privacy_text.setMovementMethod(LinkMovementMethod.getInstance());
        // The download dialog is built once here and reused; its message view is updated later by
        // handler cases 6 and 7.
        downloadDialog=new CustomDialog(this);
        message=(TextView) downloadDialog.findViewById(R.id.message);
        message.setText("正在下载...");
        version=(TextView) findViewById(R.id.version);
        String versionName=Config.getVerName(getApplicationContext());
        version.setText("版本号：V"+versionName);

        loginbtn=(ImageButton) findViewById(R.id.loginbtn);
        phone=(EditText) findViewById(R.id.username);
        password=(EditText) findViewById(R.id.password);
        // 0x81 is TYPE_CLASS_TEXT (0x01) combined with TYPE_TEXT_VARIATION_PASSWORD (0x80), so the
        // input is masked.
        password.setInputType(0x00000081);//内容变为文本密码格式
        // Pre-fills the phone field and auto-login checkbox from the single stored user row, if
        // there is one.
        self=CrashApplication.getDb().getUserInfo();

        if(self!=null&&self.getTelphone()!=null){//设置手机号
            phone.setText(self.getTelphone());
        }

        isLoginCheck=(CheckBox) findViewById(R.id.check);//设置自动登录CheckBox属性
        if(self!=null){
            // Checkbox state is the reverse of the stored flag's meaning as a number: "0" ticks it
            // (auto-login on) and any other value, including null, leaves it clear.
            if("0".equals(self.getAutoLogin())){
                isLoginCheck.setChecked(true);
            }else{
                isLoginCheck.setChecked(false);
            }
            flag=self.getAutoLogin();
        }else{
            isLoginCheck.setChecked(false);
        }
    }

    /**
     * 监听设置
     */
    private void initListener(){
        // Each toggle writes the autoLogin column at once, so the choice persists even if no login
        // follows; flag mirrors it for the insertUser call in case 0.
        isLoginCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {//自动登录功能

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                System.out.println(isCheck);
                if(isCheck){
                    CrashApplication.getDb().getUserInfoDb().updateField(UserInfoDB.UserInfoDB_Field.autoLogin,"0");
                    flag="0";
                }else{
                    CrashApplication.getDb().getUserInfoDb().updateField(UserInfoDB.UserInfoDB_Field.autoLogin,"1");
                    flag="1";
                }
            }
        });

        // Both fields are trimmed before validation, so input of only spaces counts as empty and
        // never reaches the server.
        loginbtn.setOnClickListener((v)->{
            hideSoftKeyboard();
            phoneStr=phone.getText().toString().trim();
            passwordStr=password.getText().toString().trim();

            if("".equals(phoneStr)){
                ToastUtil.showMsg2Center(LoginActivity.this, "用户名不能为空！");
            }else if("".equals(passwordStr)){
                ToastUtil.showMsg2Center(LoginActivity.this, "密码不能为空！");
            }else{

                // The progress dialog is dismissed at the start of handler case 0, whatever the
                // result code.
                progressDialog=ProgressDialog.show(LoginActivity.this, "用户信息验证中","正在验证用户信息,请稍候！");

                login();
            }
        });
    }

    /**
     * 设置Handler
     */
    @SuppressLint("HandlerLeak")
    private void initHandler(){
        // Runs on the main thread and dispatches by message.what: 0 login result, 3 exit after a
        // download, 5 login after reading the IMSI, 6 download progress, 7 download finished, 10
        // install location service, 11 after that install.
        handler=new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0://登录
                        if(progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        // Case 0 expects a Logininfo in obj; it is also re-entered by this handler
                        // itself (codes 06, 11) and by updateloginlog.
                        Logininfo info=(Logininfo)msg.obj;
                        LoggerUtils.i("loginInfo="+info.toString());
                        // The session id is stored before the result code is checked, so it is set
                        // even for failed logins.
                        CrashApplication.setSessionId(info.getSessionId());
                        if("00".equals(info.getQCode())){
                            // Even with result 00, a uniqueCode of "03" is treated as a device
                            // mismatch and the login stops here.
                            if(info.getUniqueCode().equals("03")){
                                ToastUtil.showMsg2Center(LoginActivity.this, "当前登录设备与初始登录设备不一致!");
                            }else{
                                uid =info.getQempId();
                                String cid=info.getQcompId();
                                String roleType=info.getQroleType();
                                String locType=info.getQlocType();
                                String width=info.getQwidth();
                                String height=info.getQheight();
                                // A reported size of "0" in either dimension replaces both; e.g.
                                // width "0", height "800" becomes 320 by 480.
                                if(width.equals("0")||height.equals("0")){
                                    width="320";
                                    height="480";
                                }
                                String ziplevel=info.getQziplevel();
                                // Deleting before inserting keeps one row per employee id, so
                                // repeated logins replace the row instead of adding one.
                                CrashApplication.getDb().getUserInfoDb().delUser(uid);

                                // This sp is still the UniqueSpUtil field; the SharedPreferences
                                // local of the same name is declared further down. Each store
                                // keeps the id only when its own copy is missing or malformed, so
                                // an id found on one store is copied to the other.
                                String id = sp.getId();
                                if (id == null || id.equals("") || id.length() != 32) {
                                    sp.saveId(uniqueId);
                                    LoggerUtils.e("唯一id是否保存 SP");
                                }
                                id = UniqueSdCardUtil.readFile();
                                if (id == null || id.equals("") || id.length() != 32) {
                                    boolean isSave = UniqueSdCardUtil.saveFile(uniqueId);
                                    LoggerUtils.e("唯一id是否保存SD卡成功=" + isSave);
                                }

                                // The update preference survives the delete and insert above
                                // because it is read from the previous row first; with no previous
                                // row it defaults to "0".
                                String updateTag="0";
                                if(self!=null){
                                    updateTag=self.getUpdateTag();
                                }
                                CrashApplication.getDb().getUserInfoDb().insertUser(uid, cid, phoneStr, passwordStr, roleType, width, height, ziplevel, locType, info.getSessionId(), info.getQname(), flag,updateTag,"",info.getEMPLOYEEFILE_ID());

                                self=CrashApplication.getDb().reloadUserInfo();
                                // Stores the last used phone number in the private "lbs_wq"
                                // preferences, separately from the user table.
                                SharedPreferences sp=getSharedPreferences("lbs_wq", Context.MODE_PRIVATE);
                                sp.edit().putString("phone_str", phoneStr).commit();
                                CrashApplication.loginCode=info.getRoleCode();

                                // Qupdate 1 sends the user through isUpdate; any other value goes
                                // straight to WelcomeActivity.
                                if(info.getQupdate()==1){
                                    isUpdate(info);//获取是否需要版本更新
                                }else{
                                    Intent intent=new Intent();
                                    intent.setClass(LoginActivity.this, WelcomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }else if("01".equals(info.getQCode())){
                            ToastUtil.showMsg2Center(LoginActivity.this, "您输入的手机号码在社区矫正平台不存在!");
                        }else if("02".equals(info.getQCode())){
                            ToastUtil.showMsg2Center(LoginActivity.this, "您输入的密码错误!");
                        }else if("03".equals(info.getQCode())){
                            ToastUtil.showMsg2Center(LoginActivity.this, "当前登录设备与初始登录设备不一致!");
                        }else if("04".equals(info.getQCode())){
                            ToastUtil.showMsg2Center(LoginActivity.this, "您还未开通该项业务,请与管理员联系!");
                        }else if("05".equals(info.getQCode())){
                            ToastUtil.showMsg2Center(LoginActivity.this, "您的该项业务已关闭,请与管理员联系！");
                        }else if("06".equals(info.getQCode())){
                            ToastUtil.showMsg2Center(LoginActivity.this, "您未录入手机卡唯一识别号,为保证所有功能的使用正常,请联系客服人员完善资料！");
                            // Code 06 only shows a warning, then continues as a success by
                            // resending the same info as code 00.
                            info.setQCode("00");
                            Message message=handler.obtainMessage();
                            message.obj=info;
                            message.what=0;
                            handler.sendMessage(message);
                        }else if("07".equals(info.getQCode())){
                            // The code is rewritten before the dialog so that, when updateloginlog
                            // sends the info back, it is handled either as 11 (which turns into
                            // 00) or directly as 00. Either answer ends in the success path.
                            if("11".equals(info.getQvalid())){
                                info.setQCode(info.getQvalid());
                            }else{
                                info.setQCode("00");
                            }
                            // Both buttons report the user's choice ("0" confirm, "1" cancel) to
                            // the server, then continue the login.
                            new AlertDialog.Builder(LoginActivity.this)
                                    .setTitle("提示信息")
                                    .setMessage("您当前使用的手机卡与登记的卡信息不同，是否确认修改?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int whichButton) {
                                            updateloginlog(info, "0");
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,int whichButton) {
                                            updateloginlog(info, "1");
                                        }
                                    })
                                    .create()
                                    .show();
                        }else if("08".equals(info.getQCode())){
                            ToastUtil.showMsg2Center(LoginActivity.this, "当前无网络信号,请检查网络!");
                        }else if("09".equals(info.getQCode())){
                            ToastUtil.showMsg2Center(LoginActivity.this, "网络通讯异常,请与管理员联系!");
                        }else if("29".equals(info.getQCode())){
                            ToastUtil.showMsg2Center(LoginActivity.this, "用户名或者密码错误!");
                        }else if("11".equals(info.getQCode())){
                            // Code 11 is treated as success by resending the same info as 00.
                            info.setQCode("00");
                            Message message=handler.obtainMessage();
                            message.obj=info;
                            message.what=0;
                            handler.sendMessage(message);
                        }else{
                            ToastUtil.showMsg2Center(LoginActivity.this, "登录异常!");
                        }
                        break;

                    // Sent by down() after update() returns without leaving the process; the
                    // "downend" payload closes the activity and exits the process.
                    case 3:
                        String flag=(String)msg.obj;
                        if("downend".equals(flag)){
                            finish();
                            System.exit(0);
                        }
                        break;
                    // Triggered by getImsi; it builds the same request as login(), with the IMSI
                    // read but not added to the parameters.
                    case 5:
                        String imsi=(String) msg.obj;
                        String system=Config.getOsVersion();
                        String device=Config.getDeviceType();
                        String appName= Config.getAppName(LoginActivity.this);
                        String locversioncode=String.valueOf(Config.getVerCode());
                        Map<String, String> paramsMap=new HashMap<>();
                        paramsMap.put("terinalCode", phoneStr);
                        paramsMap.put("Qpassword", passwordStr);
                        paramsMap.put("imsis", uniqueId);
                        paramsMap.put("deviceType", device);
                        paramsMap.put("osVersion", system);
                        paramsMap.put("versionName", appName);
                        paramsMap.put("locversioncode",locversioncode);
                        paramsMap.put("versionStyle", "1");
                        paramsMap.put("versionType", "apk");
                        paramsMap.put("deviceId",uniqueId);

                        PubCommonServiceImpl pubCommonService=new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);

                        pubCommonService.login(paramsMap, handler,0);
                        break;
                    case 6:
                        // downLoadFileSize * 100 is an int product, then divided by the long
                        // fileSize; e.g. 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
                        int percent=(int) (downLoadFileSize * 100 / fileSize);
                        message.setText("已下载" + percent + "%");
                        break;
                    // Sent once after the read loop in downFile ends without an exception.
                    case 7:
                        message.setText("下载完成");
                        down();
                        break;
                    case 10://加载位置服务程序
                        loadLocationApk();
                        break;
                    // If the location service package is still not installed, the app exits;
                    // otherwise it goes on to WelcomeActivity.
                    case 11:
                        if(!isAvilible(LoginActivity.this,"com.android.jxtii.localizer")){
                            LoginActivity.this.finish();
                            System.exit(0);
                        }else{
                            Intent intent=new Intent();
                            intent.setClass(LoginActivity.this, WelcomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;

                    default:
                        break;
                }
            };
        };
    }

    /**
     * 初始化进入后的意图
     */
    private void initIntent(){
        // Credentials passed as "uname"/"upwd" extras take priority over the stored auto-login
        // row. With extras present but either one empty, no login is started and the stored row is
        // not consulted.
        Intent intent=getIntent();
        if(intent!=null&&intent.getStringExtra("uname")!=null){
            phoneStr=intent.getStringExtra("uname");
            passwordStr=intent.getStringExtra("upwd");
            if(!"".equals(phoneStr)&&!"".equals(passwordStr)){
                progressDialog=ProgressDialog.show(LoginActivity.this, "用户信息验证中","正在验证用户信息,请稍候！");

                login();
            }
        }else if(self!=null&&"0".equals(self.getAutoLogin())){//self!=null && 自动登录=true
            // Auto-login reuses the stored phone and password, so it depends on the row written by
            // an earlier successful login.
            phoneStr=self.getTelphone();
            passwordStr=self.getUserpwd();

            progressDialog=ProgressDialog.show(LoginActivity.this, "用户信息验证中","正在验证用户信息,请稍候！");

            login();
        }
    }

    /**
     * 登录方法
     */
    private void login(){
        // Sends the credentials, the device id (under both imsis and deviceId) and the client's
        // OS, device and version details. The handler's case 0 receives the Logininfo result.
        String system=Config.getOsVersion();
        String device=Config.getDeviceType();
        String appName= Config.getAppName(LoginActivity.this);
        String locversioncode=String.valueOf(Config.getVerCode());
        Map<String, String> paramsMap=new HashMap<>();
        paramsMap.put("terinalCode", phoneStr);
        paramsMap.put("Qpassword", passwordStr);
        paramsMap.put("imsis", uniqueId);
        paramsMap.put("deviceType", device);
        paramsMap.put("osVersion", system);
        paramsMap.put("versionName", appName);
        paramsMap.put("locversioncode",locversioncode);
        paramsMap.put("versionStyle", "1");
        paramsMap.put("versionType", "apk");
        paramsMap.put("deviceId",uniqueId);

        // The service is built with the static WelcomeActivity.welcomeActivity reference, not with
        // this activity.
        PubCommonServiceImpl pubCommonService=new PubCommonServiceImpl(WelcomeActivity.welcomeActivity);

        pubCommonService.login(paramsMap, handler,0);
    }

    /**
     * 登录时获取手机卡号方法
     */
    private void getImsi(){
        // Reads the IMSI off the main thread, keeps it in imsicode for updateloginlog and hands it
        // to handler case 5.
        new Thread(){
            @Override
            public void run() {
                // Looper.prepare gives this worker thread a looper, for code called from it that
                // may need one.
                Looper.prepare();
                String imsi=CommUtil.getIMSI(LoginActivity.this);
                LoggerUtils.i("imsi=" + imsi);
                imsicode=imsi;
                Message msg=handler.obtainMessage();
                msg.obj=imsi;
                msg.what=5;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 是否更新 登录后使用
     * @param info
     */
    public void isUpdate(Logininfo info){
        // The UpdateManager is created once and reused on later calls.
        if(um==null){
            um=new UpdateManager(this);
        }
        String flag=info.getQflag();
        code=info.getQverson_code();
        // The download URL is a fixed prefix joined with the server-supplied relative path; it is
        // kept in filePath for checkVersion and downFile.
        filePath="http://downloads.example/"+info.getQfilepath();
        if(info.getQverson_desc()==null){
            info.setQverson_desc("有新版本可以更新，赶紧更新吧！");
        }
        // Semicolons in the server text become line breaks, e.g. "fix A;fix B" shows as two lines;
        // a null description gets a default text first.
        desc=info.getQverson_desc().replaceAll(";", "\n");

        // Any flag other than null or "0" forces the update. The stored auto-update tag is reset
        // to "0" in the database, but self is not reloaded, so self still shows the old value.
        if(!"0".equals(flag)&&flag!=null){//强制升级
            LoggerUtils.i("======================强制升级====================\n" + flag);
            if("1".equals(self.getUpdateTag())){//update_tag =1自动更新
                CrashApplication.getDb().getUserInfoDb().updateField(UserInfoDB.UserInfoDB_Field.updateTag, "0");
            }
            um.showNoticeDialogMust(desc, filePath);
        }else{
            LoggerUtils.i("======================自愿更新====================");
            // On an optional update, a stored tag of "1" skips the prompt and continues to
            // WelcomeActivity.
            if("1".equals(self.getUpdateTag())){//update_tag =1自动更新
                Intent intent=new Intent();
                intent.setClass(this, WelcomeActivity.class);
                startActivity(intent);
                finish();
            }else{
                um.showNoticeDialog(desc, filePath);
            }
        }
    }

    /**
     * 新版本升级
     */
    private void doNewVersionUpdate(final String message) {
        // A tag of "1" skips the prompt; a null tag is stored as "0" before the dialog is shown.
        String updateTag=self.getUpdateTag();
        if(updateTag!=null&&"1".equals(updateTag)){
            Intent intent=new Intent();
            intent.setClass(this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }else{
            if(updateTag==null){
                CrashApplication.getDb().getUserInfoDb().updateField(UserInfoDB.UserInfoDB_Field.updateTag, "0");
            }
            View dialogView = getLayoutInflater().inflate(R.layout.tipdialog, null);
            checkbox = (CheckBox) dialogView.findViewById(R.id.check);
            // The checkbox only changes isUpdata, which the shown code does not read again.
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                    LoggerUtils.i("isChecked="+isCheck);
                    if(isCheck){
                        isUpdata=false;
                    }else if(!isCheck){
                        isUpdata=true;
                    }
                }
            });
            LoggerUtils.i(filePath);
            // Confirming starts the install-permission and download chain; declining continues to
            // WelcomeActivity.
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle("应用更新")
                    .setMessage(message+"\n"+"您需要更新新版本吗？")
                    .setView(dialogView)
                    .setPositiveButton("确定更新", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            checkVersion();
                        }
                    })
                    .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int whichButton) {
                            Intent intent=new Intent(LoginActivity.this, WelcomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Android 8.0 and later require per-app permission to install unknown APKs. Without it the
     * user is sent to the settings screen, and onActivityResult resumes the chain when they
     * return.
     */
    private void checkVersion() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            boolean installAllowed = getPackageManager().canRequestPackageInstalls();
            if (!installAllowed) {
                //打开未知应用来源设置页面
                toInstallPermissionSettingIntent();
            } else {
                checkPermissions();
            }
        }else{
            checkPermissions();
        }
    }

    /**
     * 未知应用来源引导安装时需要的特殊权限处理
     */
    private void toInstallPermissionSettingIntent() {
        // The package URI opens the settings page for this app in particular.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);
        startActivityForResult(intent,999);
    }

    /**
     * Request 0 and 999 are the codes handled; for 999 the download starts only if install
     * permission is now granted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The unknown-sources settings screen returns no result: what counts is whether installs
        // are allowed now.
        if (resultCode==RESULT_OK || requestCode==999){
            if (requestCode==0){
                /* 进入到WelcomeActivity页面 */
                Intent intent=new Intent();
                intent.setClass(this, WelcomeActivity.class);
                startActivity(intent);
                finish();
            }else if (requestCode==999 && getPackageManager().canRequestPackageInstalls()){
                checkPermissions();
            }
        }
    }

    /**
     * Asks for storage permission again before downloading, because the update can be started from
     * places that never passed the onCreate grant.
     */
    private void checkPermissions() {
        PermissionX.init(this).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onExplainRequestReason(new ExplainReasonCallbackWithBeforeParam() {
                    @Override
                    public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> deniedList, boolean beforeRequest) {
                        scope.showRequestReasonDialog(deniedList, "即将申请的权限是程序必须依赖的权限", "我已明白");
                    }
                }).onForwardToSettings(new ForwardToSettingsCallback() {
                    @Override
                    public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> deniedList) {
                        scope.showForwardToSettingsDialog(deniedList, "即将申请的权限是程序必须依赖的权限", "我已明白");
                    }
                }).request(new RequestCallback() {
            @Override
            public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                if (allGranted) {
                    // pBar is only configured here, not shown; down() cancels it once the download
                    // is complete.
                    pBar = new ProgressDialog(LoginActivity.this);
                    pBar.setTitle("正在下载");
                    pBar.setMessage("请稍候...");
                    pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    downFile(filePath);
                } else {
                    ToastUtil.showMsg2Center(LoginActivity.this, "没有相应的权限，无法使用该功能！!");
                }
            }
        });
    }

    /**
     * 有新版本升级确认
     */
    private void NewVersionUpdate(final String message) {
        // The mandatory variant: declining ends the activity and the process.
        new AlertDialog.Builder(LoginActivity.this)
                .setTitle("应用更新")
                .setMessage(message+"\n"+"系统发现您有新版本需要更新，请您确认更新！")
                .setPositiveButton("确定更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        checkVersion();

                    }
                })
                .setNegativeButton("不更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton) {
                        finish();
                        System.exit(0);
                    }
                })
                .create()
                .show();
    }

    /**
     * 操作菜单显示
     **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Items are rebuilt on each call; ids 1 and 2 are the ones matched in
        // onOptionsItemSelected.
        menu.clear();
        menu.add(0, 1, 1, "版本升级").setIcon(R.drawable.icon_update);
        menu.add(0, 2, 1, "关于").setIcon(R.drawable.icon_about);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 菜单项选中的响应事件
     **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item 1 re-downloads from filePath after a confirmation; item 2 opens the help screen.
        if(item.getItemId()==1){
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle("应用下载")
                    .setMessage("你确定需要重新下载社区矫正应用?")
                    .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            checkVersion();//重新下载
                        }
                    })
                    .setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int whichButton) {

                        }
                    })
                    .create()
                    .show();
        }else if(item.getItemId()==2){
            Intent intent=new Intent();
            intent.setClass(LoginActivity.this, HelpActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 下载文件
     * @param url
     */
    void downFile(final String url) {
        // Streams the APK to a fixed file under the app's external files directory. Progress goes
        // to case 6 per chunk and completion to case 7.
        downloadDialog.show();
        new Thread() {
            public void run() {
                // The network work runs on a new thread because it blocks; UI changes go through
                // the handler.
                org.apache.http.client.HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // The length comes from the response header and is the denominator for the
                    // percentage in case 6.
                    fileSize = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // The same path is used each time; any earlier file there is deleted and
                        // recreated, so it never holds a partial mix of two downloads.
                        File file=new File(getExternalFilesDir(""),"sqjz/sqjz.apk");
                        downAppFile=file;
                        if(!file.getParentFile().exists()){
                            file.getParentFile().mkdirs();
                        }
                        if(!file.exists()){
                            file.createNewFile();
                        }else{
                            file.delete();//如果文件已经存在，先删除旧文件
                            file.createNewFile();
                        }
                        fileOutputStream = new FileOutputStream(file);
                        // Reads in 2048-byte chunks and posts one progress message per chunk, so
                        // large files send many messages.
                        byte[] buf = new byte[2048];
                        int ch = -1;
                        downLoadFileSize = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            downLoadFileSize += ch;
                            sendMsg(6);
                        }
                    }
                    // Case 7 is posted once the stream ends; the output stream is flushed and
                    // closed afterwards.
                    downloadDialog.dismiss();
                    sendMsg(7);
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    downloadDialog.dismiss();
                    ToastUtil.showMsg2Center(LoginActivity.this, "下载失败，请检查网络后重试!");
                } catch (IOException e) {
                    // a failed download closes its dialog and says so
                    e.printStackTrace();
                    downloadDialog.dismiss();
                    ToastUtil.showMsg2Center(LoginActivity.this, "下载失败，请检查网络后重试!");
                }
            }
        }.start();
    }

    /**
     * The work is posted to the handler so it runs on the main thread. If update() returns instead
     * of ending the process, the "downend" message closes the app.
     */
    void down() {
        handler.post(new Runnable() {
            public void run() {
                if(pBar!=null)
                    pBar.cancel();
                update();
                Message msg=handler.obtainMessage();
                msg.obj="downend";
                msg.what=3;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 更新安装apk
     */
    void update() {
        // Only an APK with this app's package name and the same signatures is installed; a failed
        // check deletes the file and reports it.
        if (!isSignedAsInstalledApp(downAppFile)) {
            if (downAppFile != null && downAppFile.exists()) {
                downAppFile.delete();
            }
            ToastUtil.showMsg2Center(LoginActivity.this, "安装包校验失败!");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 23 on, the file is shared through the FileProvider authority with a read grant;
        // older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT >= 23) {
            Uri fileUri = FileProvider.getUriForFile(this, "net.welvalix.sifa.aclient.ui.fileprovider", downAppFile);
            intent.setDataAndType(fileUri,
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(
                    Uri.fromFile(downAppFile),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // 确认有可处理安装的应用
        PackageManager manager = getPackageManager();
        // The installer is started only if some activity can handle the intent; the process is
        // then killed so the install can replace the running app.
        List<ResolveInfo> info = manager.queryIntentActivities(intent, 0);
        if (info.size() > 0) {
            //非自动安装（即：交给系统去进行打开安装界面）
            startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 检查安装包的包名和签名是否与当前应用一致
     * @param apkFile
     * @return
     */
    private boolean isSignedAsInstalledApp(File apkFile) {
        // Returns false when the file is missing, unreadable as a package, carries no signatures,
        // or has a different package name.
        if (apkFile == null || !apkFile.exists()) {
            return false;
        }
        PackageManager manager = getPackageManager();
        PackageInfo archiveInfo = manager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = manager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same number of signatures in the same order, with each pair
            // equal.
            return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 发送消息
     * @param what
     */
    private void sendMsg(int what) {
        // Posts a message with only a what code and no payload, as used for cases 6, 7 and 10.
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes any open login progress dialog first and consumes the key, so no default
        // back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回事件处理
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更新手机卡号及登录日志
     * @param info
     * @param flag
     */
    private void updateloginlog(final Logininfo info,final String flag){
        // Runs the server update on a worker thread. Whether or not it succeeds, the same
        // Logininfo is sent back to case 0, whose code was already rewritten there.
        new Thread() {
            public void run() {
                Map<String, String> paramsMap=new HashMap<>();
                paramsMap.put("empId", info.getQempId());
                paramsMap.put("imsis", imsicode);
                paramsMap.put("loginlogId", info.getPROJECTID());
                paramsMap.put("results", flag);
                paramsMap.put("sqlType", "proc");
                paramsMap.put("sqlKey", "proc_update_imsi_and_loginlog");
                // The map is serialized before clear(), so clearing does not affect the JSON
                // already built.
                String json = XmlUtil.obj2JSON(paramsMap);
                paramsMap.clear();
                Object result=new PubCommonServiceImpl().updateData(json);
                if(result==null){
                    ToastUtil.showMsg2Center(LoginActivity.this, "修改失败!");
                }
                // The login continues even when the update returned null; the user only sees a
                // failure toast.
                Message msg=handler.obtainMessage();
                msg.obj=info;
                msg.what=0;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 检测定位服务更新状态
     */
    private void checkLocationServiceApk(){
        // Offers to install the location service when the package is not among the installed
        // packages.
        if(!isAvilible(this,"com.android.jxtii.localizer")){
            new AlertDialog.Builder(this)
                    .setTitle("安装检测")
                    .setMessage("检测到您的手机上未安装社区矫正定位服务，请安装！")
                    .setPositiveButton("点击安装定位服务", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            downApkFile("");
                        }
                    })
                    .create().show();
        }
    }

    /**
     * 初始化定位服务
     */
    void loadLocationApk(){
        // Runs on the main thread. It opens the system installer for the downloaded location APK,
        // then case 11 decides between exiting and continuing.
        handler.post(new Runnable() {
            public void run() {
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A plain file URI is used here for any API level, unlike update(), which uses the
                // FileProvider from API 23 on.
                intent.setDataAndType(Uri.fromFile(new File(getExternalFilesDir(""),"sqjz/sfmclcc.apk")), "application/vnd.android.package-archive");
                startActivity(intent);
                Message msg=handler.obtainMessage();
                msg.obj="downend";
                msg.what=11;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 下载安装apk定位服务
     * @param url
     */
    void downApkFile(String url) {
        // Works like downFile but without progress messages; case 10 is sent after the copy so
        // that installation starts.
        new Thread() {
            public void run() {
                org.apache.http.client.HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    fileSize = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // Saved next to the main APK under a separate name, replacing any earlier
                        // copy.
                        File file=new File(getExternalFilesDir(""),"sqjz/sfmclcc.apk");
                        if(!file.getParentFile().exists()){
                            file.getParentFile().mkdirs();
                        }
                        if(!file.exists()){
                            file.createNewFile();
                        }else{
                            file.delete();//如果文件已经存在，先删除旧文件
                            file.createNewFile();
                        }
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[2048];
                        int ch = -1;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                        }
                    }
                    sendMsg(10);
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 删除1.0版本社区矫正
     */
    private void deleteV1APK(){
        //如果1.0版本存在
        if(isAvilible(this,"com.sfadmin.ui")){
            // Each of the two old package names is checked on its own, so both uninstall dialogs
            // can appear one after the other.
            new AlertDialog.Builder(this)
                    .setTitle("版本检测")
                    .setMessage("检测到您的手机上安装有老版本的社区矫正管理客户端，为更好的使用，请卸载V1.0客户端！")
                    .setPositiveButton("卸载老版本社区矫正管理客户端", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // ACTION_DELETE with a package URI opens the system uninstall screen
                            // for that package; the user still has to confirm it there.
                            Uri packageURI = Uri.parse("package:com.sfadmin.ui");
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DELETE);
                            intent.setData(packageURI);
                            startActivity(intent);
                        }
                    })
                    .create().show();
        }

        if(isAvilible(this,"com.android.msoft0.ui")){
            new AlertDialog.Builder(this)
                    .setTitle("版本检测")
                    .setMessage("检测到您的手机上安装有老版本的社区矫正客户端，为更好的使用，请卸载V1.0客户端！")
                    .setPositiveButton("卸载老版本社区矫正客户端", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Uri packageURI = Uri.parse("package:com.android.msoft0.ui");
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DELETE);
                            intent.setData(packageURI);
                            startActivity(intent);
                        }
                    })
                    .create().show();
        }
    }

    /**
     * 检测包名的全局方法
     * @param context
     * @param packageName
     * @return
     */
    private boolean isAvilible(Context context,String packageName){
        // Scans every installed package and compares names without regard to case; returns false
        // if none match.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for(int i=0;i<pinfo.size();i++){
            if(pinfo.get(i).packageName.equalsIgnoreCase(packageName)){
                return true;
            }
        }
        return false;
    }

    /**
     * 获取隐私协议的文本框
     * @return
     */
    private SpannableString getClickableSpan() {
        // Offsets 6 to 13 (end exclusive) cover the bracketed agreement title, brackets included,
        // and leave out the final punctuation mark.
        SpannableString spanableInfo=new SpannableString("登录即同意，《隐私与协议》！");

        UnderlineSpan span1=new UnderlineSpan();
        // All three spans use the same range, so the underlined blue text is exactly the part that
        // can be tapped.
        spanableInfo.setSpan(span1,6,13,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan span2=new ClickableSpan() {

            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent();
                intent.setClass(LoginActivity.this, DisplayWebActivity.class);
                startActivity(intent);
            }

        };
        // A tap opens DisplayWebActivity; this works only because initView set LinkMovementMethod
        // on the TextView.
        spanableInfo.setSpan(span2, 6,13,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLUE);
        spanableInfo.setSpan(fcs, 6, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    /**
     * Releases the ImmersionBar state tied to this activity, which was set up in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁沉浸式状态栏
        ImmersionBar.with(this).destroy();
    }

}
