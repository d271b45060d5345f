/*
 * Fetches a URL with GET and returns the whole body as a byte array. Connect and read timeouts are
 * 30 seconds each. The connection is disconnected in a finally block, and the input stream is
 * closed once it has been opened.
 */
package com.lorroza.cus.client.pub.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络资源（图片等）到内存。
 */
public class Net {

    /**
     * 以 GET 取回地址的全部内容；非 200 应答或网络错误抛出 IOException。
     */
    public byte[] downloadResource(Context context, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        try {
            // getResponseCode sends the request. Any status other than 200 is a failure, including
            // other 2xx codes such as 204.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            // The whole body is kept in memory, so a large resource costs its full size in heap.
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
