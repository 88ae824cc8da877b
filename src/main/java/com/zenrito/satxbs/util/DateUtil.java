/*
 * Turns a Unix timestamp string in seconds into "yyyy-MM-dd HH:mm:ss" text in the default time
 * zone; non-numeric input throws NumberFormatException.
 */
package com.zenrito.satxbs.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String convertTimeStamp(String stamp) {
        //秒转为毫秒
        Long timeLong = Long.parseLong(stamp) * 1000;
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(timeLong);
        return sd.format(date);
    }
}
