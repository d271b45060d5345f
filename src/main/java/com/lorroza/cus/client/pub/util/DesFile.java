/*
 * Decrypts a DES-encrypted file into a plain file at dst, then decodes that file as a bitmap. The
 * plain copy stays on disk afterwards.
 */
package com.lorroza.cus.client.pub.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密图片文件的解密：解密到目标文件并返回其图像。
 */
public class DesFile {
    /**
     * The key text; DESKeySpec uses only its first 8 UTF-8 bytes and throws if there are fewer.
     */
    private final String key;

    public DesFile(String key) {
        this.key = key;
    }

    public Bitmap decrypt(String src, String dst) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        try (InputStream in = new CipherInputStream(new FileInputStream(src), cipher);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        // Cipher and file exceptions propagate to the caller. decodeFile returns null when the
        // decrypted bytes are not an image.
        return BitmapFactory.decodeFile(dst);
    }
}
