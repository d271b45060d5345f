/*
 * Builds an ACTION_VIEW intent for a local file path. The MIME type is chosen from the file
 * extension, so the system offers apps that handle that type.
 */
package com.lorroza.cus.client.pub.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 用手机上已安装的应用打开本地文件：按扩展名定 MIME 类型的 ACTION_VIEW。
 * file:// 地址可用，因为 CrashApplication.initOpenFile 放开了 StrictMode 的文件 Uri 检查。
 */
public class OpenFile {

    public static Intent openFile(String path) {
        String ext = "";
        // The extension is the text after the last dot, lowercased: "/sd/Rec.AMR" gives "amr", and
        // a path with no dot gives "".
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot >= 0) {
            ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            if ("amr".equals(ext) || "mp3".equals(ext)) {
                type = "audio/*";
            } else if ("3gp".equals(ext) || "mp4".equals(ext)) {
                type = "video/*";
            } else {
                type = "*/*";
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent be started from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(new File(path)), type);
        return intent;
    }
}
