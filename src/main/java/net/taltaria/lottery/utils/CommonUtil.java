/*
 * Helpers shared across screens: request parameter lists, a connectivity check, web view setup,
 * the dialer, the clipboard rule used by pages, and fetching the external IP. The parameter
 * builders stack on one another. getCommonParameters gives version, device and channel. The user
 * variants read the stored user from preferences on every call, add its credentials when someone
 * is logged in, and then add apiType. getNetIp does network I/O on the calling thread.
 */
package net.taltaria.lottery.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.taltaria.lottery.modules.ConstantsURL;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonUtil {

    /** The pairs every request carries: app version, device and channel. A new, modifiable list. */
    public static List<NameValuePair> getCommonParameters(Context context) {
        // A fresh list each time, so callers may append their own pairs.
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(new BasicNameValuePair("version", Utils.getAppVersionName(context)));
        list.add(new BasicNameValuePair("device", "android"));
        // Read from the manifest meta-data; a missing entry is sent as an empty channel.
        String channel = Utils.getMetaValue(context, "UMENG_CHANNEL");
        list.add(new BasicNameValuePair("channel", channel == null ? "" : channel));
        return list;
    }

    public static List<NameValuePair> getCommonParametersWithUser(Context context) {
        // APPSUtil.getCurrentApp always returns APP_CAIHUANG, so this always passes "CH_AND".
        return getCommonParametersWithUser(APPSUtil.getCurrentApp(context) == APPSUtil.APP_CAIHUANG ? "CH_AND" : "LB_AND", context);
    }

    /** The common pairs, then uid, username and password of the stored user (when logged in), then apiType. */
    public static List<NameValuePair> getCommonParametersWithUser(String apiType, Context context) {
        List<NameValuePair> list = getCommonParameters(context);
        // Read again from preferences on each call, so a login or logout shows up in the next
        // request built.
        User user = LoginRegisterUtils.getUser(context);
        if (user != null) {
            list.add(new BasicNameValuePair("uid", user.getUid()));
            list.add(new BasicNameValuePair("username", user.getUsername()));
            list.add(new BasicNameValuePair("password", user.getPassword()));
        }
        // Added whether or not a user is logged in, and always as the last pair.
        list.add(new BasicNameValuePair("apiType", apiType));
        return list;
    }

    /** Adds username and password of the stored user; nothing when logged out. */
    public static void addUserNameAndPasswordParameters(List<NameValuePair> list, Context context) {
        // Unlike getCommonParametersWithUser, this adds no uid and no apiType.
        User user = LoginRegisterUtils.getUser(context);
        if (user != null) {
            list.add(new BasicNameValuePair("username", user.getUsername()));
            list.add(new BasicNameValuePair("password", user.getPassword()));
        }
    }

    public static boolean isConnecting(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void setWebSettings(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // The same agent string that APPSUtil builds for requests, so pages see the app name and
        // version.
        settings.setUserAgentString(APPSUtil.getUserAgent(context));
    }

    /** Opens the dialer with the number. */
    public static void intentToCall(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, for example when called from a service or the application
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The pages' lc://clipboard?content=... rule: copies the (URL-decoded) content. */
    public static void clipboard(String url, Context context) {
        if (context == null) return;
        // A URL without a content parameter copies nothing and shows no toast.
        Map<String, String> map = Utils.getUrlParametersMap(url);
        if (!map.containsKey("content")) return;
        // Decoded once here with the one-argument URLDecoder.decode, which uses the platform
        // default charset; "a%20b" becomes "a b".
        String content = URLDecoder.decode(map.get("content"));
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("", content));
        ToastUtils.toast(context, "已经复制到剪贴板", 2, 2);
    }

    /** The caller's external address as the API answers it, or null. Blocking: call off the main thread. */
    public static String getNetIp(Context context) {
        HttpURLConnection connection = null;
        try {
            // Plain GET of the base URL with "ip" appended.
            connection = (HttpURLConnection) new URL(ConstantsURL.getHome_Base_Url(context) + "ip").openConnection();
            // Each limit is 15 seconds, so a stalled server makes the call wait about that long
            // before it returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200 gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // Reads 1024 bytes at a time until the stream ends, then decodes the whole body at
            // once, so a multi-byte character split between reads stays intact.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Trimmed so that a trailing newline from the server is dropped.
            return out.toString("UTF-8").trim();
        } catch (Exception e) {
            // Timeouts, I/O errors and a bad URL all give null.
            return null;
        } finally {
            // Runs on every path, including the early null return.
            if (connection != null) connection.disconnect();
        }
    }
}
