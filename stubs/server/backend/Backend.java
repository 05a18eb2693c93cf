/*
 * Stand-in for the school's backend servers (*.coursehub.example, *.learnhub.example): no server of the maker's
 * can be had, so this small HTTP server on a loopback port answers the app instead. The app reaches it through
 * the JVM's proxy setting (http.proxyHost/http.proxyPort), so every request line carries the full URL and the
 * server dispatches on host and path. Its data lives in memory, seeded from stubs/server/data.json; each answer
 * is computed from that store and the request.
 */
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Backend {

    /** One request as the handlers see it. */
    public static class Request {
        public String host;
        public String path;
        public String method;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, String> cookies = new LinkedHashMap<String, String>();
        public byte[] body;
        /** The logged-in user of this request's session cookie, or null. */
        public JsonObject user;

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (Exception e) {
                return def;
            }
        }
    }

    /** What a handler answers: a body, its type and any cookie to set. */
    public static class Response {
        public int status = 200;
        public String type = "application/json;charset=UTF-8";
        public byte[] body;
        public String setCookie;

        public static Response json(Object o) {
            Response r = new Response();
            r.body = String.valueOf(o).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Response html(String s) {
            Response r = json(s);
            r.type = "text/html;charset=UTF-8";
            return r;
        }
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private static Backend running;

    public final Store store;
    /** The chat, live-room and customer-service relay that the native stand-ins connect to. */
    public final Relay relay;
    private final HttpServer server;
    /** key: first label of the host + " " + path prefix */
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();

    private Backend() throws IOException {
        store = Store.load();
        relay = new Relay(store);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        Account.register(this);
    }

    /** Starts the server once per JVM with fresh data, and points the JVM's HTTP proxy at it. */
    public static synchronized Backend start() throws IOException {
        if (running == null) {
            running = new Backend();
        } else {
            running.store.reset();
            running.relay.reset();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.port()));
        return running;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Routes requests to host label (www, mobile, passport, ...) whose path starts with the prefix. */
    public void route(String hostLabel, String pathPrefix, Handler handler) {
        routes.put(hostLabel + " " + pathPrefix, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        Response res;
        try {
            Request req = parse(ex);
            Handler h = find(req);
            res = h == null ? null : h.handle(req);
            if (res == null) {
                res = Response.json("{\"success\":false,\"message\":\"not found\"}");
                res.status = 404;
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = Response.json("{\"success\":false,\"message\":\"" + e + "\"}");
            res.status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", res.type);
        if (res.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", res.setCookie);
        }
        ex.sendResponseHeaders(res.status, res.body.length);
        OutputStream os = ex.getResponseBody();
        os.write(res.body);
        os.close();
    }

    private Handler find(Request req) {
        Handler best = null;
        int len = -1;
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String key = e.getKey();
            int sp = key.indexOf(' ');
            String prefix = key.substring(sp + 1);
            if (key.substring(0, sp).equals(req.host) && req.path.startsWith(prefix) && prefix.length() > len) {
                best = e.getValue();
                len = prefix.length();
            }
        }
        return best;
    }

    private Request parse(HttpExchange ex) throws IOException {
        Request req = new Request();
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        req.host = host == null ? "" : host.split("[.:]")[0];
        req.path = uri.getRawPath();
        req.method = ex.getRequestMethod();
        query(uri.getRawQuery(), req.params);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        req.body = bos.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (req.body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
            query(new String(req.body, StandardCharsets.UTF_8), req.params);
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) {
                    req.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }
        req.user = store.sessionUser(req.cookies.get("JSESSIONID"));
        return req;
    }

    private static void query(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }
}
