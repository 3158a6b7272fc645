// A stand-in for the Umeng share SDK (UMImage), which no registry serves: keeps the image resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    @Override
    public String toString() {
        return "UMImage(" + resId + ")";
    }
}
