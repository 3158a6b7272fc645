/*
 * Static helpers for the app. Toasts are passed on to ToastUtils, and version lookups fall back to
 * 0 or "" on any failure. getMetaValue reads one value from the manifest's meta-data, and
 * getUrlParametersMap splits a url's query string into a map.
 */
package net.taltaria.lottery.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class Utils {

    /**
     * Both Toast overloads pass straight to ToastUtils, which shows nothing for a null context or
     * null text.
     */
    public static void Toast(Context context, int resId) {
        ToastUtils.toast(context, resId);
    }

    public static void Toast(Context context, String text) {
        ToastUtils.toast(context, text);
    }

    /** The manifest's versionCode, 0 when unknown. */
    public static int getAppVersionCode(Context context) {
        // Catching Exception also covers a null context, which throws a NullPointerException here,
        // so that case gives 0 as well.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The manifest's versionName, "" when unknown. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** A meta-data value of the manifest's application element, or null. */
    public static String getMetaValue(Context context, String key) {
        // Unlike the version lookups, only NameNotFoundException is caught below, so null
        // arguments are rejected here first.
        if (context == null || key == null) return null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            // String.valueOf turns non-string meta-data such as a manifest integer 5 into "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The query parameters of a url ("lc://viewall?content=a&title=b") as they stand, not
     * URL-decoded (the callers decode). Empty when there is no query.
     */
    public static Map<String, String> getUrlParametersMap(String url) {
        Map<String, String> map = new HashMap<String, String>();
        if (url == null) return map;
        int start = url.indexOf('?');
        if (start < 0) return map;
        String query = url.substring(start + 1);
        // Empty pieces from "&&" or a trailing '&' are skipped, a key without '=' maps to "", and
        // a repeated key keeps its last value because put overwrites.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(pair, "");
            } else {
                // Splitting at the first '=' keeps any later '=' in the value, so "t=a=b" gives t
                // -> "a=b".
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }
}
