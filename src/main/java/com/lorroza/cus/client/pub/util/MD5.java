/*
 * Computes a file's MD5 digest by reading the file in 8 KB chunks into a MessageDigest, and
 * returns it as 32 lowercase hex characters.
 */
package com.lorroza.cus.client.pub.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件MD5（32位小写十六进制）。
 */
public class MD5 {

    public static String getFileMD5String(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            // The loop stops when read returns -1 at end of stream. With a non-empty buffer, read
            // never returns 0.
            int n;
            while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
            StringBuilder sb = new StringBuilder();
            // %02x keeps leading zeros, so each of the 16 digest bytes gives exactly two
            // characters, e.g. byte 0x0a gives "0a".
            for (byte b : md.digest()) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
