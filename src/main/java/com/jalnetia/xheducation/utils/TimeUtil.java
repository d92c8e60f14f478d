/*
 * Formats the current time in the device's time zone as yyyy-MM-dd HH:mm:ss on a 24-hour clock,
 * building a new formatter on each call.
 */
package com.jalnetia.xheducation.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String todayNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
