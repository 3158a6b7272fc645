// A stand-in for the Umeng common SDK (UMConfigure), which no registry serves: it only logs what it is given.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    private static final String TAG = "UMConfigure";

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "setLogEnabled: " + enabled);
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i(TAG, "init: deviceType=" + deviceType + ", pushSecret=" + (pushSecret == null ? "none" : "***"));
    }
}
