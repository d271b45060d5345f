/*
 * Static file helpers that share one cache directory set on demand. mkdir chooses the directory,
 * and imageFile creates it from the application context on first use if mkdir was never called.
 * compare, readImage and saveImage all map a url to a file through imageFile. Two urls with the
 * same last segment therefore share one cached file.
 */
package com.lorroza.cus.client.pub.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地文件：删除附件文件；按图片地址在缓存目录中保存、查找和读取图片。
 * 缓存文件名取地址最后一个 "/" 之后的部分（与 MediaParent 为服务器附件算出的本地路径同名）。
 */
public class Files {

    /**
     * Null until mkdir runs, whether called directly or through imageFile.
     */
    private static File imageDir;

    /**
     * 删除文件；目录连同其中的文件一起删除
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles can return null on an I/O error. Children are deleted first because delete
            // only removes empty directories.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 建立图片缓存目录（应用的外部缓存目录下 images）
     */
    public static void mkdir(Context context) {
        // Falls back to the internal cache when getExternalCacheDir returns null because external
        // storage is not available.
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        imageDir = new File(base, "images");
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
    }

    /**
     * 该地址的图片是否已缓存在本地
     */
    public static boolean compare(String url) {
        File file = imageFile(url);
        // A zero-length file counts as not cached, for example after a save that was interrupted.
        return file != null && file.isFile() && file.length() > 0;
    }

    public static byte[] readImage(String url) throws IOException {
        File file = imageFile(url);
        // Call this only after compare returns true. A null file, from a null url or an unset
        // directory, throws NullPointerException here.
        byte[] buf = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < buf.length) {
                int n = in.read(buf, off, buf.length - off);
                // Stops early at end of file; any part of the buffer past the bytes read stays
                // zero.
                if (n < 0) break;
                off += n;
            }
        } finally {
            in.close();
        }
        return buf;
    }

    public static void saveImage(String url, byte[] data) throws IOException {
        File file = imageFile(url);
        // Does nothing, without any error, when the path cannot be formed or data is null.
        if (file == null || data == null) {
            return;
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static File imageFile(String url) {
        if (url == null) {
            return null;
        }
        if (imageDir == null && CrashApplication.getAppContext() != null) {
            mkdir(CrashApplication.getAppContext());
        }
        // Example: a url ending in /a/b/pic.jpg maps to images/pic.jpg, and a url with no "/" is
        // used whole.
        return imageDir == null ? null : new File(imageDir, url.substring(url.lastIndexOf("/") + 1));
    }
}
