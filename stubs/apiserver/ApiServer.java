// A stand-in replacement for the app's API server, which cannot be had here: the JDK's HTTP server on
// 127.0.0.1 with a free port, answering the endpoints the app calls from stubs/apiserver/data.json,
// the request and the clock. Requests post a single "code" field (the app's Authcode encoding of its
// parameter string, key ConstantsURL.CAIHUANG_URLCODE_API), or plain fields for a few calls.
// Paths: /Api/<endpoint> (case-insensitive, "//" folded), /ip (the caller's address as plain text),
// /recharge/.../paylist.html, /zst?lotid=, /suoshui?lotid=, /download/<file>, /pay.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final Backend backend;

    private ApiServer(String dataPath) throws IOException {
        backend = new Backend(dataPath);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** A running server with the data of stubs/apiserver/data.json (relative to the working directory). */
    public static ApiServer start() {
        return start(Data.DEFAULT_PATH);
    }

    public static ApiServer start(String dataPath) {
        try {
            ApiServer server = new ApiServer(dataPath);
            // Started from a daemon thread, so the dispatcher thread is a daemon too and never holds the JVM.
            Thread starter = new Thread(server.http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API server", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** "http://127.0.0.1:PORT" */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Billing stand-in: marks an order of user/qypay paid (adds its coins). False for an unknown or paid order. */
    public boolean markOrderPaid(String orderid) {
        return backend.markOrderPaid(orderid);
    }

    /** Makes App/version2 answer this version (and force flag) until reset. */
    public void setLatestVersion(String version, boolean force) {
        backend.setLatestVersion(version, force);
    }

    /** Forgets every change (accounts, follows, purchases, orders): back to the data file. */
    public void reset() {
        backend.reset();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            // "//Api//x" parses as authority "Api": take the path from the raw target instead.
            String path = uri.getScheme() != null ? uri.getRawPath() : uri.toString().replaceFirst("[?#].*", "");
            Request r = new Request(ex.getRequestMethod(), path, ex.getRemoteAddress().getAddress().getHostAddress());
            r.addQuery(uri.getRawQuery());
            Request form = new Request("", "/", "");
            form.addQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String code = null;
            for (String[] p : form.pairs()) {
                if ("code".equals(p[0])) {
                    code = p[1];
                } else {
                    r.add(p[0], p[1]);
                }
            }
            if (code != null) {
                String params = CodeDecoder.decode(code, key());
                if (params == null) {
                    r.badCode = true;
                } else {
                    r.addQuery(params);
                }
            }
            send(ex, backend.handle(r, baseUrl()));
        } catch (RuntimeException e) {
            send(ex, new Backend.Reply(500, "text/plain; charset=utf-8",
                    String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Backend.Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean noBody = reply.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.code, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }

    /** The app's key (a compile-time constant: reading it does not load ConstantsURL before the server setting). */
    private String key() {
        return net.taltaria.lottery.modules.ConstantsURL.CAIHUANG_URLCODE_API;
    }
}
