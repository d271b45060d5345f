/*
 * Application subclass that sets up shared services at startup and then acts as a static hub.
 * onCreate stores the context, temp dirs, database, instance and data map, which the static
 * getters serve, so they all depend on onCreate having run. The session id and key are cached
 * lazily: the session id comes from the stored user record or a fresh login, and the key comes
 * from a server procedure run through MyAsynLoadTask. checkService either starts
 * FileTransferService or, if it already runs, pings it with a local broadcast.
 */
package com.lorroza.cus.client.pub.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.StrictMode;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.entity.UserInfo;
import com.lorroza.cus.client.pub.service.FileTransferService;
import com.lorroza.cus.client.pub.service.MyAsynLoadTask;
import com.lorroza.cus.client.pub.service.PubCommonServiceImpl;
import com.lorroza.cus.client.pub.sqlite.DatabaseHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import net.welvalix.sifa.aclient.util.LoggerUtils;
import net.welvalix.sifa.aclient.util.UniqueSdCardUtil;

import okhttp3.OkHttpClient;

public class CrashApplication extends Application {
    private static DatabaseHelper db;
    private static Context context;
    /**
     * Created in onCreate, so putData and getData need onCreate to have run.
     */
    private static Map<String, Object> map;//定义的全局变量
    private static CrashApplication crashApplication;
    private static String sessionId;

    public static List<LivenessTypeEnum> livenessList = new ArrayList<>();
    public static boolean isLivenessRandom = true;
    public static boolean isOpenSound = true;
    public static boolean isActionLive = true;
    public static int qualityLevel = 0;

    public static boolean isX5OpenSuccess=false;
    public static boolean isOpenFileSuccess=true;

    public static int faceType=0;
    public static String FACE_QCODE="";
    public static String FACE_QMSG="";

    public static String loginCode="";

    /**
     * Activities kept by name for destroyActivity; a second activity put under the same name
     * replaces the first.
     */
    private static Map<String, Activity> destroyMap = new HashMap<>();

    /**
     * Null until setKey runs; once set, initKey answers from it without a server call.
     */
    private static String key;
    //用一个全局变量控制是否进行网络监听
    private static boolean nerwork_monitor = true;

    //临时文件路径
    public static String tmpPath = "";
    /**
     * tmpPath is the app's external files dir and tmpPaths its external cache dir, both filled in
     * onCreate and empty before.
     */
    public static String tmpPaths = "";


    /**
     * Passes initKey a callback that stores the first row's keyvalue through setKey, then returns
     * the field as it stands when initKey comes back. With a cached key the callback runs at once
     * and stores the same value; otherwise the value is stored when MyAsynLoadTask calls back.
     */
    public static String getKey() {
        CrashApplication.getInstance().initKey(new MyAsynLoadTask.MyAsyLoaderDataInterface() {
            @Override
            public void doAfter(PubDataList result) {
                // An empty result leaves the key unchanged.
                if (!result.getData().isEmpty()) {
                    CrashApplication.setKey((String) ((Map) result.getData().get(0)).get("keyvalue"));
                }
            }

            @Override
            public void doBefore() {

            }
        });
        return key;
    }


    public static boolean isNerwork_monitor() {
        return nerwork_monitor;
    }

    public static void setNerwork_monitor(boolean nerwork_monitor) {
        CrashApplication.nerwork_monitor = nerwork_monitor;
    }

    //通知队列服务检查待传任务，
    public static void checkService() {
        //服务未开启就启动服务，否则通知服务检查待传任务
        if (!isServiceRunning()) {
            Intent intent = new Intent(context, FileTransferService.class);
            intent.putExtra("restartService", true); //标记为重启服务
            context.startService(intent);
        } else {
            notifyTaskUpload();
        }
    }

    //提醒服务主动检查待传任务
    public static void notifyTaskUpload() {
        LoggerUtils.i("===================发送上传附件广播=======================");
        // Sent through LocalBroadcastManager, so it stays in this process and reaches only
        // receivers registered there for the action fileTransferBroadcast; it carries the extra
        // flag=true.
        Intent intent = new Intent("fileTransferBroadcast");
        intent.putExtra("flag", true);
        intent.setComponent(new ComponentName("net.welvalix.sifa.aclient.ui", "com.lorroza.cus.client.pub.service.FileTransferService.FileTransferReceive"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static boolean isServiceRunning() {
        Boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 30 running services and matches FileTransferService by its fully
        // qualified class name.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);

        if (serviceList.size() == 0) return false;

        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals("com.lorroza.cus.client.pub.service.FileTransferService")) {
                isRunning = true;
                break;
            }
        }
        LoggerUtils.i("com.lorroza.cus.client.pub.service.FileTransferService服务是否打开=" + isRunning);
        return isRunning;
    }

    /**
     * A null callback returns without doing anything. With a cached key, doAfter runs
     * synchronously with a PubDataList of code "00" holding one row {keyvalue: key}, the shape
     * getKey's callback reads. Otherwise {sqlType: "proc", sqlKey: ...} is turned into JSON and
     * handed to MyAsynLoadTask along with the callback.
     */
    public void initKey(MyAsynLoadTask.MyAsyLoaderDataInterface dataInterface) {
        if (dataInterface == null) return;
        if (key != null) {
            PubDataList pubDataList = new PubDataList();
            pubDataList.setCode("00");
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> resData = new HashMap<>();
            resData.put("keyvalue", key);
            list.add(resData);
            pubDataList.setData(list);
            dataInterface.doAfter(pubDataList);
        } else {
            Map<String, Object> param = new HashMap<>();
            param.put("sqlType", "proc");
            param.put("sqlKey", "BANK_LOAN_CLIENT_PKS_V3.GET_ENCRY_KEY");
            String params=XmlUtil.obj2JSON(param);
            MyAsynLoadTask myAsynLoadTask = new MyAsynLoadTask(dataInterface);
            myAsynLoadTask.execute(params);
        }
    }

    public static void setKey(String key) {
        CrashApplication.key = key;
    }

    public static DatabaseHelper getDb() {
        return db;
    }

    /**
     * If the cached id is null or empty, it is taken from the UserInfo stored in the local
     * database; if that is empty too, the stored phone and password are used to log in and the
     * returned session id is cached. With no stored user, the cached null or empty value is
     * returned.
     */
    public static String getSessionId() {
        if (sessionId == null || sessionId.length() <= 0) {
            UserInfo userInfo = DatabaseHelper.getUserInfoDb().getUserInfo();
            if (userInfo != null) {
                sessionId = userInfo.getSessionId();
                //如果sessionId为空重新登录获取
                if(sessionId==null||sessionId.length()<=0){
                    PubCommonServiceImpl pubComServ = new PubCommonServiceImpl();
                    sessionId = pubComServ.login(userInfo.getTelphone(),userInfo.getUserpwd()).getSessionId();
                }
            }
        }
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        CrashApplication.sessionId = sessionId;
    }

    public static Context getAppContext() {
        return CrashApplication.context;
    }

    public static CrashApplication getInstance() {
        return crashApplication;
    }

    public void putData(String key, Object value) {
        map.put(key, value);
    }

    public Object getData(String key) {
        return map.get(key);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because getAppContext, which Config.getPackageInfo and the service helpers
        // use, must be ready for the steps below.
        CrashApplication.context = getApplicationContext();

        //初始化临时文件路径
        tmpPath = getExternalFilesDir("").getAbsolutePath();
        tmpPaths = getExternalCacheDir().getAbsolutePath();

        //初始化崩溃处理
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(CrashApplication.context);
        CrashApplication.db = DatabaseHelper.getInstance(this);

        // getInstance returns null until this line runs; getKey calls through it.
        crashApplication = this;
        CrashApplication.map = new HashMap<>();

        // OkGo is configured on this thread before onCreate continues.
        initOkGo();
        initOpenFile();

        initLogger();

        //设置SDCARD路径
        UniqueSdCardUtil.SDCARD_PATH=getExternalFilesDir("").getAbsolutePath();
    }
    /**
     * Each Logger entry shows thread info and three stack frames, skipping the first three, under
     * the tag Fxx.
     */
    private void initLogger() {

        //配置日志输出格式
        PrettyFormatStrategy prettyFormatStrategy = PrettyFormatStrategy
                .newBuilder()
                .showThreadInfo(true)
                .methodCount(3)
                .methodOffset(3)
                .tag("Fxx")
                .build();
        Logger.addLogAdapter(new AndroidLogAdapter(prettyFormatStrategy));

    }
    //重置虚拟机策略，允许以file://形式的Uri打开文件
    private void initOpenFile(){
        // On API 24 and above the VM policy is replaced by an empty one, so no VM policy checks
        // stay active; below 24 the policy is left unchanged.
        if(Build.VERSION.SDK_INT>=24){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

        }

    }

    //清空目标页面之上的页面并打开目标页面
    public void clearAllUi(Class cls) {
        Intent intent = new Intent(context, cls);
        // With CLEAR_TOP, if an instance of cls is already in the task, the activities above it
        // are finished and it comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Read, write and connect timeouts are each 60000 ms, i.e. 60 s. The built client is handed to
     * OkGo, so requests made through OkGo use its interceptor and cookie jar.
     */
    private void initOkGo() {
        // Cached responses never expire (cache time -1) and are read only when a request fails;
        // each request is retried up to 3 times.
        //初始化okgo
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // BODY level, which logs full request and response bodies, only in a debuggable build.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setPrintLevel((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        //log颜色级别，决定了log在控制台显示的颜色
        loggingInterceptor.setColorLevel(java.util.logging.Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        //全局的读取超时时间
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        //全局的写入超时时间
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        //全局的连接超时时间
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        //使用sp保持cookie，如果cookie不过期，则一直有效
        builder.cookieJar(new CookieJarImpl(new SPCookieStore(getApplicationContext())));
        //使用系统默认的证书校验
        //配置okgo框架
        OkGo.getInstance().init(CrashApplication.this)
                .setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .setCacheTime(-1L)
                .setRetryCount(3);
    }

    public static void addDestroyActivity(Activity activity, String activityName) {
        destroyMap.put(activityName, activity);
    }

    /**
     * Entries stay in destroyMap after their activity is finished.
     */
    public static void destroyActivity(String activityName) {
        Iterator<String> it = destroyMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            //关闭所有已登记的页面
            destroyMap.get(key).finish();
        }
    }

}
