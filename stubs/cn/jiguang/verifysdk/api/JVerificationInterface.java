// A stand-in for the JiGuang one-tap carrier sign-in SDK (JVerification), which no registry serves: it says it is
// initialised and can verify, but loginAuth answers a failure (no carrier here), so callers take their web login.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JVerificationInterface {

    private static final String TAG = "JVerification";

    /** The SDK's "failed to get the login token" code. */
    public static final int CODE_LOGIN_FAILED = 6001;

    public static boolean isInitSuccess() {
        return true;
    }

    public static boolean checkVerifyEnable(Context context) {
        return true;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig portraitConfig, JVerifyUIConfig landscapeConfig) {
        Log.i(TAG, "setCustomUIWithConfig: portrait=" + portraitConfig + ", landscape=" + landscapeConfig);
    }

    // the answer comes later on the main thread, as a real sign-in would
    public static void loginAuth(Context context, boolean autoFinish, final VerifyListener listener,
            AuthPageEventListener eventListener) {
        Log.i(TAG, "loginAuth: autoFinish=" + autoFinish);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(CODE_LOGIN_FAILED, "no carrier network: one-tap sign-in is not available", null);
            }
        });
    }

    public static void dismissLoginAuthActivity() {
        Log.i(TAG, "dismissLoginAuthActivity");
    }
}
