package net.taltaria.lottery.utils;

import android.content.Context;
import android.os.Build;

import net.taltaria.lottery.R;

/** What differs between the apps built on this library; this app is app 3 (彩皇). */
public class APPSUtil {

    public static final int APP_CAIHUANG = 3;

    public static int getCurrentApp(Context context) {
        return APP_CAIHUANG;
    }

    /** The header colour, also used for the status bar. */
    public static int getMainColor(Context context) {
        return context.getResources().getColor(R.color.main_red);
    }

    /** Sent with every request and set on the web views: the platform's agent plus the app and version. */
    public static String getUserAgent(Context context) {
        String version = context == null ? "" : Utils.getAppVersionName(context);
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") CaiHuang/" + version;
    }

    // Share SDK ids: manifest meta-data when present, else empty (no real keys in this build).
    public static String getWeixinAppid(Context context) {
        return meta(context, "WEIXIN_APPID");
    }

    public static String getWeixinAppSecret(Context context) {
        return meta(context, "WEIXIN_APPSECRET");
    }

    public static String getQQAppid(Context context) {
        return meta(context, "QQ_APPID");
    }

    public static String getQQAppSecret(Context context) {
        return meta(context, "QQ_APPKEY");
    }

    private static String meta(Context context, String key) {
        String value = Utils.getMetaValue(context, key);
        return value == null ? "" : value;
    }
}
