/*
 * Static helpers that read facts about the installed app and the device. Package info comes
 * through the context kept by CrashApplication, so every method that calls getPackageInfo needs
 * CrashApplication.onCreate to have run. Resource readers turn a name into an id with
 * getIdentifier against the app's own package, then load that resource. getSqlInfo builds the same
 * sqlKey/sqlType pair that CrashApplication.initKey sends, falling back to "sql".
 */
package com.lorroza.cus.client.pub.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import net.welvalix.sifa.aclient.util.LoggerUtils;

public class Config {
    // 下载的安装包名称
    public static final String UPDATE_SAVENAME = "sqjz";
    // 更新服务器地址
    public static final String UPDATE_SERVER = "http://update.example/";
    private static final String TAG = "Config";

    /**
     * 获取当前程序的版本名
     *
     * @return 当前程序的版本名
     */
    public static String getVerName(Context context) {
        return getPackageInfo().versionName;
    }

    /**
     * 获取当前程序的版本号
     *
     * @return 当前程序的版本号
     */
    public static int getVerCode() {
        return getPackageInfo().versionCode;
    }


    /**
     * 获取PackageInfo
     *
     * @return 当前程序的PackageInfo
     */
    public static PackageInfo getPackageInfo() {
        PackageInfo pi = null;

        try {
            PackageManager pm = CrashApplication.getAppContext().getPackageManager();
            // GET_ACTIVITIES fills pi.activities, which getActivityName reads; if the lookup
            // fails, the error is logged and null is returned.
            pi = pm.getPackageInfo(getApplicationInfo(CrashApplication.getAppContext()).packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            LoggerUtils.exception(e, e.getMessage());
        }

        return pi;
    }

    /**
     * 判断是否有名称包含指定字符串的Activity
     *
     * @return 是否存在
     */
    public static boolean getActivityName(Context context, String name) {
        // Substring match on fully qualified class names, stopping at the first hit: "Main"
        // matches "a.b.MainActivity". A null name, or a package with no activities, gives false.
        boolean flag = false;
        if (name == null) return flag;
        PackageInfo pi = getPackageInfo();
        ActivityInfo activities[] = pi.activities;
        if (activities == null) return flag;
        for (int i = 0; i < activities.length; i++) {
            if (activities[i].name.indexOf(name) > -1) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 获取ApplicationInfo
     *
     * @return 当前程序的ApplicationInfo
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        return context.getApplicationInfo();
    }

    /**
     * 获取当前程序的名称
     *
     * @return 当前程序的名称
     */
    public static String getAppName(Context context) {
        return "sqjz";
    }

    /**
     * 根据名称获取xml定义的资源id
     * obj 对象类型（drawable、id、string）
     *
     * @return 资源id
     */
    public static int getContextId(Context context, String name, String obj) {
        // getIdentifier returns 0 when no resource has that name and type, e.g. getContextId(ctx,
        // "logo", "drawable").
        return context.getResources().getIdentifier(name, obj, getPackageInfo().packageName);
    }

    public static String getDeviceType() {
        return android.os.Build.BRAND + " " + android.os.Build.MODEL;
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    //读取字符串资源中的本地配置
    public static String getConfigInfo(Context context, String key) {
        // A key with no string resource yields id 0, and getString(0) throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(key, "string", getPackageInfo().packageName));
    }

    //从字符串资源中读取sql类型，未配置时默认为sql
    public static Map<String, String> getSqlInfo(Context context, String key) {
        Map<String, String> params = new HashMap<>();
        String val = context.getString(context.getResources().getIdentifier(key, "string", getPackageInfo().packageName));
        params.put("sqlKey", key);
        // E.g. key "k" whose string is "proc" gives {sqlKey: "k", sqlType: "proc"}; an empty
        // string gives sqlType "sql".
        params.put("sqlType", WqUtils.isNotEmpty(val) ? val : "sql");

        return params;
    }
}
