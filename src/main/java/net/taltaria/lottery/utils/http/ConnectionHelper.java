/*
 * Sends form-encoded POST requests, using a new daemon thread and connection for each request. The
 * result becomes a status of 10000 plus the HTTP code, or -1 when no answer is obtained. The
 * status, request id and body (200 replies only) are posted through a main-looper Handler to the
 * RequestReceiver.
 */
package net.taltaria.lottery.utils.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;

import org.apache.http.NameValuePair;

/**
 * Posts form requests on a background thread and hands the reply to a RequestReceiver on the main
 * thread.
 */
public class ConnectionHelper {

    /**
     * STATUS_OK is 10000 + 200, the way status is built below.
     */
    public static final int STATUS_OK = 10200;
    public static final int STATUS_FAILED = -1;

    /**
     * The shared instance holds no per-request state, so concurrent requests do not interfere.
     */
    private static final ConnectionHelper INSTANCE = new ConnectionHelper();

    public static ConnectionHelper obtainInstance() {
        return INSTANCE;
    }

    public void httpPost(String url, int requestId, List<NameValuePair> params, RequestReceiver receiver) {
        httpPost(url, requestId, params, receiver, null);
    }

    /** Posts params as a UTF-8 form; userAgent may be null. */
    public void httpPost(final String url, final int requestId, final List<NameValuePair> params,
                         final RequestReceiver receiver, final String userAgent) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int status = STATUS_FAILED;
                String body = null;
                HttpURLConnection connection = null;
                try {
                    // The form is encoded before connecting so its exact byte length is known for
                    // fixed-length streaming.
                    byte[] form = LoginRegisterUtils.getParametersString(params).getBytes("UTF-8");
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    if (userAgent != null && userAgent.length() > 0) {
                        connection.setRequestProperty("User-Agent", userAgent);
                    }
                    // This declares the Content-Length up front so the body is streamed rather
                    // than buffered by the connection.
                    connection.setFixedLengthStreamingMode(form.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(form);
                    out.close();
                    int code = connection.getResponseCode();
                    // Only a 200 reply has its body read. Any other code leaves the body null but
                    // still gives a status, for example 404 -> 10404.
                    if (code == HttpURLConnection.HTTP_OK) {
                        body = read(connection.getInputStream());
                    }
                    status = 10000 + code;
                } catch (Exception e) {
                    status = STATUS_FAILED;
                    body = null;
                } finally {
                    if (connection != null) connection.disconnect();
                }
                final int resultStatus = status;
                final String resultBody = body;
                // Without a receiver the request is still sent, but its result is dropped.
                if (receiver == null) return;
                // The reply is posted to the main looper, so onResult runs on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        receiver.onResult(resultStatus, requestId, resultBody);
                    }
                });
            }
        }, "ConnectionHelper");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * All bytes are collected before decoding, so a multi-byte UTF-8 character split across two
     * 4096-byte reads still decodes correctly.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
