package net.taltaria.lottery.utils;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** True for null, "" or whitespace only. */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }
}
