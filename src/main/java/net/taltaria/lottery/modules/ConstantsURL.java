package net.taltaria.lottery.modules;

import android.content.Context;

import java.util.regex.Matcher;

public class ConstantsURL {

    /** System property naming the server that replaces the built-in hosts, e.g. "http://127.0.0.1:4567". */
    public static final String SERVER_PROPERTY = "lottery.server";

    /**
     * url with its scheme://host[:port] replaced by the lottery.server property when that is set;
     * otherwise url unchanged.
     */
    public static String onServer(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().length() == 0 || url == null) return url;
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", Matcher.quoteReplacement(server));
    }

    public static final String API_BASE_URL = onServer("https://lottery-api.example/Api/");

    /** The Authcode key of the app's requests (CHServerAPI.getCommonCode). */
    public static final String CAIHUANG_URLCODE_API = "CAIHUANG_API";

    /** Base of the recharge pages (no trailing slash). */
    public static String getLebi_Base_Url(Context context) {
        return onServer("https://lottery-api.example/recharge");
    }

    /** Base of the site's pages (with trailing slash). */
    public static String getHome_Base_Url(Context context) {
        return onServer("https://lottery-api.example/");
    }
}
