/*
 * Checks whether a URL answers with HTTP 200 within 5-second connect and read timeouts, and
 * reports the result as a status string instead of throwing.
 */
package com.lorroza.cus.client.pub.util;

import java.net.HttpURLConnection;
import java.net.URL;

import net.welvalix.sifa.aclient.util.LoggerUtils;

/**
 * 网络可用性检测。
 */
public class NetworkTool {

    /**
     * 访问指定地址：能连通返回"00"，否则返回"01"
     */
    public static String isUserable_URL(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            int code = conn.getResponseCode();
            // Only 200 counts as reachable; every other status code gives "01".
            return code == HttpURLConnection.HTTP_OK ? "00" : "01";
        } catch (Exception e) {
            // Any exception, such as a malformed URL, a timeout or no network, is logged and
            // reported as "01".
            LoggerUtils.e("网络检测失败:" + e.getMessage());
            return "01";
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
