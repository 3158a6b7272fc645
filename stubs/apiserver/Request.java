// A stand-in replacement for the app's API server (see ApiServer): one request's path and its
// parameters in arrival order (query string, plain form fields, then the fields decoded from "code").
package apiserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Request {

    final String method;
    /** The path with "//" folded to "/". */
    final String path;
    final String remote;
    private final List<String[]> params = new ArrayList<>();
    /** A "code" field came with the request and did not decode. */
    boolean badCode;

    Request(String method, String path, String remote) {
        this.method = method;
        this.path = path.replaceAll("/{2,}", "/");
        this.remote = remote;
    }

    void add(String key, String value) {
        params.add(new String[] {key, value});
    }

    /** Adds the pairs of a URL-encoded "k=v&k=v" string. */
    void addQuery(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(decode(k), decode(v));
        }
    }

    List<String[]> pairs() {
        return params;
    }

    /** The first value: the common parameters (the caller's own username and password) come first. */
    String first(String key) {
        for (String[] p : params) {
            if (p[0].equals(key)) {
                return p[1];
            }
        }
        return null;
    }

    /** The last value: a call's own parameters come after the common ones (e.g. an expert's "uid"). */
    String last(String key) {
        String v = null;
        for (String[] p : params) {
            if (p[0].equals(key)) {
                v = p[1];
            }
        }
        return v;
    }

    String last(String key, String def) {
        String v = last(key);
        return v == null || v.isEmpty() || "null".equals(v) ? def : v;
    }

    int intParam(String key, int def) {
        try {
            return Integer.parseInt(last(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
