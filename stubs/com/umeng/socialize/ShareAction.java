// A stand-in for the Umeng share SDK (ShareAction), which no registry serves: open() logs the share and
// tells the listener (when set) that it started and succeeded on the first offered platform.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.Arrays;

public class ShareAction {

    private static final String TAG = "ShareAction";

    private String subject;
    private String text;
    private UMWeb web;
    private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.platforms = platforms == null ? new SHARE_MEDIA[0] : platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        Log.i(TAG, "open: subject=" + subject + ", text=" + text + ", web=" + web
                + ", platforms=" + Arrays.toString(platforms));
        if (listener != null && platforms.length > 0) {
            listener.onStart(platforms[0]);
            listener.onResult(platforms[0]);
        }
    }
}
