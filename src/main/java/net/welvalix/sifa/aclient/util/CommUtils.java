/*
 * Stateless static helpers that convert between numbers and display text. None of them keeps any
 * state between calls.
 */
package net.welvalix.sifa.aclient.util;

/**
 * 日期与时长的显示转换。
 */
public class CommUtils {

    /**
     * 补足两位：5 -> "05"
     */
    public static String getDateInt2Str(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * "05" -> 5
     */
    public static int getDateStr2Int(String value) {
        // Surrounding spaces are trimmed first. Non-numeric text throws NumberFormatException, and
        // null throws a NullPointerException.
        return Integer.parseInt(value.trim());
    }

    /**
     * 分钟数显示为"X小时Y分钟"
     */
    public static String getHour2Minute(int minutes) {
        // For example, 125 gives hour 2 and minute 5, shown as "2小时5分钟"; 45 gives hour 0, so only
        // "45分钟" is shown.
        int hour = minutes / 60, minute = minutes % 60;
        return hour > 0 ? hour + "小时" + minute + "分钟" : minute + "分钟";
    }

    /**
     * 服务端时间"yyyyMMddHHmmss"（可只到日或分）显示为"yyyy-MM-dd HH:mm"；其他格式原样显示
     */
    public static String showDate(String time) {
        // Anything shorter than 8 characters or containing a non-digit is returned unchanged. A
        // 10-digit value, which reaches only the hour, is shown as the date alone, because the
        // time part needs 12 digits.
        if (time == null || time.length() < 8 || !time.matches("\\d+")) return time;
        String date = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8);
        return time.length() >= 12 ? date + " " + time.substring(8, 10) + ":" + time.substring(10, 12) : date;
    }
}
