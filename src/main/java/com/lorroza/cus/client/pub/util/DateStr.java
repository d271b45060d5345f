/*
 * Returns the current local time as a fourteen-digit string such as 20240305140509, which sorts in
 * time order as plain text.
 */
package com.lorroza.cus.client.pub.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期字符串。
 */
public class DateStr {

    public static String yyyyMMddHHmmssStr() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
