package com.lorroza.cus.client.pub.util;

import android.content.Context;

/**
 * dp 与 px 换算。
 */
public class DensityUtil {

    /**
     * dp 值按屏幕密度换算为像素，四舍五入：密度 2.0 时 49dp 为 98px。
     */
    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
