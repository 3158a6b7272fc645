// A stand-in for the Umeng share SDK (QueuedWork), which no registry serves: only the flag the app sets.
package com.umeng.socialize.common;

public class QueuedWork {

    public static boolean isUseThreadPool = true;
}
