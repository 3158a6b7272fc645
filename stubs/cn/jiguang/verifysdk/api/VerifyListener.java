// A stand-in for the JiGuang one-tap carrier sign-in SDK (VerifyListener), which no registry serves.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {

    void onResult(int code, String msg, String operator);
}
