/*
 * Installs itself as the process-wide default handler for uncaught exceptions and remembers the
 * handler that was there before. On a crash it logs the throwable, then appends a timestamp and
 * stack trace to crash.log in the app's external files directory. After that it passes control to
 * the earlier handler. init must run before any crash can happen, because context stays null until
 * then.
 */
package com.lorroza.cus.client.pub.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import net.welvalix.sifa.aclient.util.LoggerUtils;

/**
 * 未捕获异常处理：记录日志并写入 crash.log，再交给系统默认处理。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LoggerUtils.exception(ex, "程序异常退出");
        // Append mode keeps the records of earlier crashes. Any write failure is swallowed, so the
        // earlier handler below still runs.
        try (PrintWriter pw = new PrintWriter(new FileWriter(new File(context.getExternalFilesDir(""), "crash.log"), true))) {
            pw.println(CommUtil.getcurrenttime());
            ex.printStackTrace(pw);
        } catch (Exception ignored) {
        }
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, ex);
    }
}
