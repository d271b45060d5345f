/*
 * Sends a debug message to LoggerUtils.e, with the tag and a colon in front of the text.
 */
package com.lorroza.cus.client.pub.util;

import net.welvalix.sifa.aclient.util.LoggerUtils;

/**
 * 调试日志（tag 之后为内容）。
 */
public class Log {

    public static void e(String tag, String msg) {
        LoggerUtils.e(tag + ": " + msg);
    }
}
