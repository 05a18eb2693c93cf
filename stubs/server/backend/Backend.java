/*
 * Stand-in for the school's backend servers (*.coursehub.example, *.learnhub.example): no server of the maker's
 * can be had, so this small HTTP server on a loopback port answers the app instead. The app reaches it through
 * the JVM's proxy setting (http.proxyHost/http.proxyPort), so every request line carries the full URL and the
 * server dispatches on host and path. An https request comes as a CONNECT through the same proxy (https.proxyHost/
 * https.proxyPort) and is answered over TLS with the stand-in's own certificate (stubs/server/backend.p12, for
 * *.coursehub.example and *.learnhub.example), which the JVM is made to trust. Its data lives in memory, seeded from stubs/server/data.json; each answer
 * is computed from that store and the request.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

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
        /** Whether the request came over TLS (https). */
        public boolean secure;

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
    private final ServerSocket server;
    private final SSLContext tls;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    /** Requests accepted and not yet answered. */
    public final AtomicInteger answering = new AtomicInteger();
    /** key: first label of the host + " " + path prefix */
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();

    private Backend() throws IOException {
        store = Store.load();
        relay = new Relay(store);
        // a plain HTTP/1.1 server of its own: the JDK's one rewrites header names ("Set-cookie"),
        // and the app reads "Set-Cookie" exactly
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        try (InputStream keys = new FileInputStream("stubs/server/backend.p12")) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(keys, "backend".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, "backend".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    answering.incrementAndGet();
                    pool.execute(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        Account.register(this);
        Web.register(this);
        Courses.register(this);
        Learning.register(this);
        Pay.register(this);
        Lessons.register(this);
        Exams.register(this);
        Live.register(this);
        Groups.register(this);
        Messages.register(this);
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
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(running.port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(running.tls.getSocketFactory());
        return running;
    }

    public int port() {
        return server.getLocalPort();
    }

    /**
     * Routes requests to host label (www, mobile, passport, ...) whose path starts with the prefix. Areas that share
     * a path (one *.do, several actions) each answer their own requests: a handler answering null hands on to the
     * one routed there before it.
     */
    public void route(String hostLabel, String pathPrefix, Handler handler) {
        Handler before = routes.get(hostLabel + " " + pathPrefix);
        routes.put(hostLabel + " " + pathPrefix, before == null ? handler : req -> {
            Response r = handler.handle(req);
            return r != null ? r : before.handle(req);
        });
    }

    private void serve(Socket socket) {
        try (Socket sk = socket) {
            InputStream in = new BufferedInputStream(sk.getInputStream());
            OutputStream os = sk.getOutputStream();
            Response res;
            try {
                Request req = parse(in);
                if ("CONNECT".equals(req.method)) {
                    // an https request: the tunnel is opened, then the request itself comes over TLS
                    os.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                    os.flush();
                    SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(sk, null, sk.getPort(), false);
                    tunnel.setUseClientMode(false);
                    in = new BufferedInputStream(tunnel.getInputStream());
                    os = tunnel.getOutputStream();
                    req = parse(in);
                    req.secure = true;
                }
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
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(res.status).append(res.status == 200 ? " OK" : " Error").append("\r\n");
            head.append("Content-Type: ").append(res.type).append("\r\n");
            head.append("Content-Length: ").append(res.body.length).append("\r\n");
            if (res.setCookie != null) {
                head.append("Set-Cookie: ").append(res.setCookie).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            os.write(head.toString().getBytes(StandardCharsets.UTF_8));
            os.write(res.body);
            os.flush();
        } catch (IOException e) {
            // the client went away
        } finally {
            answering.decrementAndGet();
        }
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

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString("UTF-8");
    }

    private Request parse(InputStream in) throws IOException {
        Request req = new Request();
        String[] first = line(in).split(" ");
        req.method = first[0];
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (String h; !(h = line(in)).isEmpty(); ) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
        }
        URI uri = URI.create(first[1]);
        String host = uri.getHost() != null ? uri.getHost() : headers.get("Host");
        req.host = host == null ? "" : host.split("[.:]")[0];
        req.path = uri.getRawPath();
        query(uri.getRawQuery(), req.params);
        int length = headers.containsKey("Content-Length") ? Integer.parseInt(headers.get("Content-Length")) : 0;
        req.body = new byte[length];
        for (int n = 0; n < length; ) {
            int r = in.read(req.body, n, length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        String type = headers.get("Content-Type");
        if (req.body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
            query(new String(req.body, StandardCharsets.UTF_8), req.params);
        }
        String cookie = headers.get("Cookie");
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
