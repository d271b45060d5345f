/*
 * Gathers static helpers that share no state. They cover device identity and running-service
 * checks, external storage status and free space, and date strings in Chinese-locale formats. They
 * also count the days between two dates, encode and scale bitmaps, and draw a round marker with
 * text. Each date helper builds its own SimpleDateFormat, so the date helpers can be called from
 * any thread.
 */
package com.lorroza.cus.client.pub.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.welvalix.sifa.aclient.util.LoggerUtils;

/**
 * 公共工具方法。
 */
public class CommUtil {
    // 门户地址，网络检测用
    public static String PORTALURL = "http://portal.example/";

    /**
     * 手机卡唯一识别号；无权限或无卡时返回空串
     */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager and a null subscriber id both collapse to "" as well, so callers
            // never receive null.
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            LoggerUtils.e("无法读取IMSI:" + e.getMessage());
            return "";
        }
    }

    /**
     * The return type is a boxed Boolean, but the value is never null. Only the first 30 running
     * services the system reports are searched, so a match beyond that count is missed. className
     * must be the fully qualified name of the service class.
     */
    public static Boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(30);
        for (ActivityManager.RunningServiceInfo info : list) {
            if (info.service.getClassName().equals(className)) return true;
        }
        return false;
    }

    /**
     * True only in the fully mounted read-write state; read-only or removed storage counts as
     * absent.
     */
    public static boolean isExsitSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 存储卡剩余空间（MB）
     */
    public static long getSDFreeSize() {
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division truncates, so 1.9 MB of free space is reported as 1.
        return sf.getAvailableBytes() / (1024 * 1024);
    }

    public static String getPhotoFileName() {
        // Removing the space gives names like 2024-03-0514:05:09.jpg, and two calls within the
        // same second produce the same name.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()).replace(" ", "") + ".jpg";
    }

    public static void deleteFile(String path) {
        if (path == null) return;
        File file = new File(path);
        // A failed delete is ignored, and a directory that still has content is not removed.
        if (file.exists()) file.delete();
    }

    public static String getCurrDay() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    public static String getcurrenttime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 两个日期（yyyy-MM-dd）之间的天数，含首尾两天；日期无效时返回空串
     */
    public static String getBetwenDays(String start, String end) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            // Worked example: start 2024-03-01 and end 2024-03-05 give 4 whole days, plus 1 makes
            // "5". An end before the start gives a count of zero or less; 2024-03-05 to 2024-03-01
            // returns "-3".
            long days = (f.parse(end).getTime() - f.parse(start).getTime()) / (24L * 3600 * 1000);
            return String.valueOf(days + 1);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }

    /**
     * 图片转为 PNG 字节
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // Separate x and y factors stretch the bitmap to exactly width by height, without keeping
        // its aspect ratio. For example, a 200x100 bitmap resized to 50x50 is scaled by 0.25 and
        // 0.5.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 地图标记：红底圆形，白字
     */
    public static Bitmap generateMarkerBitmap(String text, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // The marker is 32dp square; at density 2.0 it is 64 px wide and the text is 24 px tall.
        int size = (int) (32 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
        // vertically on the middle of the circle.
        canvas.drawText(text, size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
