package net.taltaria.lottery.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void toast(Context context, String text) {
        toast(context, text, Toast.LENGTH_SHORT, 0);
    }

    public static void toast(Context context, int resId) {
        if (context == null) return;
        toast(context, context.getString(resId));
    }

    /**
     * duration: Toast.LENGTH_LONG (1) for a long toast, any other value a short one. The last
     * argument of the callers (always 2) is accepted and not used.
     */
    public static void toast(Context context, String text, int duration, int style) {
        if (context == null || text == null) return;
        Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
