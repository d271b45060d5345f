/*
 * Thin static wrappers over Logger. Each text message passes through String.valueOf, so a null
 * message is logged as "null"; json passes its argument to Logger unchanged.
 */
package net.welvalix.sifa.aclient.util;

import com.orhanobut.logger.Logger;

/**
 * 日志工具：经 Logger（CrashApplication.initLogger 配置，tag "Fxx"）输出。
 */
public class LoggerUtils {

    public static void d(String msg) {
        Logger.d(String.valueOf(msg));
    }

    public static void i(String msg) {
        Logger.i(String.valueOf(msg));
    }

    public static void e(String msg) {
        Logger.e(String.valueOf(msg));
    }

    public static void json(String json) {
        Logger.json(json);
    }

    public static void exception(Throwable e, String msg) {
        Logger.e(e, String.valueOf(msg));
    }
}
