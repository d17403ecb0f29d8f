/*
 * Turns a timestamp into a Chinese relative label for recent times, or a plain date for older
 * ones.
 */
package com.ralvalor.feedbacklibrary.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具。
 */
public class DateUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private DateUtil() {
    }

    /**
     * 相对当前时间的描述：刚刚 / N分钟前 / N小时前 / N天前（30天内），更早显示 yyyy-MM-dd。
     */
    public static String getTimeStringFromNow(long millis) {
        // A positive diff means the time is in the past. A time more than a minute in the future
        // fails every diff > 0 check and falls through to the date format.
        long diff = System.currentTimeMillis() - millis;
        if (diff >= -MINUTE && diff < MINUTE) {
            return "刚刚"; // 允许一分钟内的时钟误差
        }
        if (diff > 0 && diff < HOUR) {
            // Integer division truncates: a diff of 119999 ms gives 1分钟前.
            return diff / MINUTE + "分钟前";
        }
        if (diff > 0 && diff < DAY) {
            return diff / HOUR + "小时前";
        }
        if (diff > 0 && diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        // SimpleDateFormat is not thread-safe, so a new one is built for each call. It uses the
        // device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
