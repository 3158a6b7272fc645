/*
 * Thin wrappers over one private SharedPreferences file for strings, ints and booleans. Each
 * getter returns its default and each setter returns false when the context is null. Writes use
 * commit, which writes to disk before returning and reports whether it worked, so a put's result
 * tells if the value was saved. The file is looked up by name on each call rather than cached, so
 * any context of the app reaches the same data. Keys are shared with other classes such as
 * LoginRegisterUtils.
 */
package net.taltaria.lottery.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value of the app lives in one SharedPreferences file, PREFERENCE_NAME. A null context
 * reads the default and writes nothing.
 */
public class PreferencesUtils {

    public static final String PREFERENCE_NAME = "lottery";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** null when unset. */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        if (context == null) return defaultValue;
        return prefs(context).getString(key, defaultValue);
    }

    /** A null value removes the key. */
    public static boolean putString(Context context, String key, String value) {
        if (context == null) return false;
        // commit rather than apply, so the call waits for the disk write.
        return prefs(context).edit().putString(key, value).commit();
    }

    /** -1 when unset. */
    public static int getInt(Context context, String key) {
        if (context == null) return -1;
        // A stored -1 cannot be told apart from an unset key.
        return prefs(context).getInt(key, -1);
    }

    public static boolean putInt(Context context, String key, int value) {
        if (context == null) return false;
        return prefs(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (context == null) return defaultValue;
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        if (context == null) return false;
        return prefs(context).edit().putBoolean(key, value).commit();
    }
}
