// A stand-in for the JiGuang one-tap carrier sign-in SDK (AuthPageEventListener), which no registry serves.
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {

    void onEvent(int cmd, String msg);
}
