/*
 * Both public methods funnel into show, which posts the Toast to the main looper. The application
 * context is used, so the caller's Activity is not kept by the queued task.
 */
package net.welvalix.sifa.aclient.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示工具：可在任意线程调用，提示总在主线程显示。
 */
public class ToastUtil {

    public static void showMsg2Center(Context context, String msg) {
        show(context, msg, Gravity.CENTER);
    }

    public static void showMsg2Bottom(Context context, String msg) {
        show(context, msg, Gravity.BOTTOM);
    }

    private static void show(final Context context, final String msg, final int gravity) {
        // The post happens even on the main thread, so the toast appears after the current message
        // finishes.
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            // Only the centre variant changes gravity. The bottom variant keeps the default Toast
            // position.
            if (gravity == Gravity.CENTER) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        });
    }
}
