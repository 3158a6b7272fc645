/*
 * Formats epoch milliseconds as text in the device's time zone, with Locale.CHINA and one of the
 * patterns given here or another SimpleDateFormat pattern. A new formatter is made on each call,
 * so no formatter is shared between threads.
 */
package net.taltaria.lottery.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DEFAULT_DATE_FORMAT_NO_SEC = "yyyy-MM-dd HH:mm";
    public static final String DATE_FORMAT_DATE = "yyyy-MM-dd";

    /** timeInMillis in DEFAULT_DATE_FORMAT. */
    public static String getTime(long timeInMillis) {
        return getTime(timeInMillis, DEFAULT_DATE_FORMAT);
    }

    public static String getTime(long timeInMillis, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(timeInMillis));
    }
}
