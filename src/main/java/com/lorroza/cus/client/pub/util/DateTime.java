/*
 * Wraps one Calendar snapshot and reads the date, year and month from it.
 */
package com.lorroza.cus.client.pub.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 当前系统时间：创建时取一次时间，年、月（1-12）与日期字符串（yyyy-MM-dd）都取自这一时刻。
 */
public class DateTime {
    /**
     * Uses the default time zone; Locale.CHINA only affects the calendar's week rules.
     */
    private final Calendar calendar = Calendar.getInstance(Locale.CHINA);

    /** 当前日期，如 2024-03-05 */
    public String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    /** 当前年份，如 2024 */
    public int getYearString() {
        return calendar.get(Calendar.YEAR);
    }

    /** 当前月份，1 到 12 */
    public int getMonthString() {
        // Calendar.MONTH counts from 0, so March is 2 and the +1 makes it 3.
        return calendar.get(Calendar.MONTH) + 1;
    }
}
