// A stand-in for the Umeng share SDK (PlatformConfig), which no registry serves: it only logs what it is given.
package com.umeng.socialize;

import android.util.Log;

public class PlatformConfig {

    private static final String TAG = "PlatformConfig";

    public static void setWeixin(String appId, String appSecret) {
        Log.i(TAG, "setWeixin: appId=" + appId + ", appSecret=" + mask(appSecret));
    }

    public static void setQQZone(String appId, String appKey) {
        Log.i(TAG, "setQQZone: appId=" + appId + ", appKey=" + mask(appKey));
    }

    // secrets are not written to the log
    private static String mask(String secret) {
        return secret == null || secret.isEmpty() ? "none" : "***";
    }
}
