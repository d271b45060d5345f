/*
 * One static method that decodes base64 image text and writes the bytes to a file. Each failure
 * step logs a reason and returns false rather than throwing.
 */
package net.welvalix.sifa.aclient.util;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 将 base64 编码的图片解码后保存为文件 dirPath/fileName，目录不存在时自动创建，同名文件会被覆盖。
     * 例：人脸采集成功后把检测图片保存到 getExternalFilesDir("") 下，再压缩上传。
     *
     * @param base64   图片的 base64 字符串（可带 "data:image/...;base64," 前缀）
     * @param dirPath  保存目录
     * @param fileName 文件名
     * @return 保存成功返回 true；内容为空、不是合法的 base64 或写文件失败返回 false
     */
    public static boolean saveBase64(String base64, String dirPath, String fileName) {
        if (base64 == null || base64.trim().length() == 0 || dirPath == null || fileName == null || fileName.length() == 0) {
            LoggerUtils.e("保存图片失败：参数为空");
            return false;
        }
        String content = base64.trim();
        // The check is comma > 0, so a string that starts with a comma is decoded as is.
        int comma = content.indexOf(',');
        if (content.startsWith("data:") && comma > 0) {//去掉 data URI 前缀
            content = content.substring(comma + 1);
        }

        byte[] bytes;
        try {
            // The Android decoder reports bad input by throwing IllegalArgumentException, which is
            // why only that exception is caught here.
            bytes = Base64.decode(content, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            LoggerUtils.e("保存图片失败：base64 格式错误");
            return false;
        }
        // Input that decodes to zero bytes is rejected without any log, and no file is created for
        // it.
        if (bytes == null || bytes.length == 0) {
            return false;
        }

        File dir = new File(dirPath);
        // mkdirs runs only if the directory is missing; an existing directory skips straight to
        // writing.
        if (!dir.exists() && !dir.mkdirs()) {
            LoggerUtils.e("保存图片失败：无法创建目录 " + dirPath);
            return false;
        }

        File file = new File(dir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bytes);
            fos.flush();
            // The return value is fixed here. A later failure in close is only printed by the
            // finally block and still leaves the result true.
            return true;
        } catch (IOException e) {
            LoggerUtils.e("保存图片失败：" + e.getMessage());
            //写入不完整的文件不保留
            if (file.exists()) {
                // Removes the partial file so a later reader never sees a half-written image.
                file.delete();
            }
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
