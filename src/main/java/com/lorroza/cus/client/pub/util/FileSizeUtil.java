/*
 * Returns a file's length in bytes, or 0 for a null or missing file, so an empty file and an
 * absent one look the same.
 */
package com.lorroza.cus.client.pub.util;

import java.io.File;

/**
 * 文件大小（字节），文件不存在时为0。
 */
public class FileSizeUtil {

    public static long getFileSize(File file) {
        return file != null && file.exists() ? file.length() : 0;
    }
}
