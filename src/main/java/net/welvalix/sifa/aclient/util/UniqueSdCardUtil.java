/*
 * Reads and writes one ID string in a fixed file name under SDCARD_PATH. Both methods log I/O
 * failures and return null or false instead of throwing.
 */
package net.welvalix.sifa.aclient.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 设备唯一ID：保存在存储卡文件中的副本（SDCARD_PATH 由 CrashApplication 设置）。
 */
public class UniqueSdCardUtil {
    public static String SDCARD_PATH = "";
    private static final String FILE_NAME = ".unique_id";

    public static String readFile() {
        File file = new File(SDCARD_PATH, FILE_NAME);
        if (!file.exists()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length and filled by one read. Only the n bytes
            // actually read are decoded, and trim removes trailing newlines.
            byte[] buf = new byte[(int) file.length()];
            int n = in.read(buf);
            // An empty file returns null, the same as a missing file.
            return n <= 0 ? null : new String(buf, 0, n, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            LoggerUtils.exception(e, "读取唯一ID失败");
            return null;
        }
    }

    public static boolean saveFile(String id) {
        try (FileOutputStream out = new FileOutputStream(new File(SDCARD_PATH, FILE_NAME))) {
            // Replaces any earlier content. A null id throws, because only IOException is caught.
            out.write(id.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LoggerUtils.exception(e, "保存唯一ID失败");
            return false;
        }
    }
}
