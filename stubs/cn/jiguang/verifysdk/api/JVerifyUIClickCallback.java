// A stand-in for the JiGuang one-tap carrier sign-in SDK (JVerifyUIClickCallback), which no registry serves.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {

    void onClicked(Context context, View view);
}
