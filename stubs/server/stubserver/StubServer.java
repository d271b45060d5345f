// Stand-in server for the app's SOAP service and file hosts: HTTP entry point, reached as the JVM's HTTP proxy.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers http://service.example/PubService.ws (SOAP) and the plain file hosts *.example. Requests come
 * through the proxy settings, so the request line carries the full URL; routing is on its host and path.
 */
public final class StubServer {
    private static final Set<String> FILE_HOSTS = Set.of("files.example", "media.example", "sifa.example",
            "server.example", "downloads.example", "app.example");
    private static final Set<String> SOAP_HOSTS = Set.of("service.example", "127.0.0.1", "localhost");
    private static final Set<String> OPS = Set.of("login", "loadData", "loadDataList", "updateData", "UploadFile");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store = Store.load();
    private final Service service = new Service(store);

    private StubServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    /** Starts on 127.0.0.1:port (0 = a free port), with the tables freshly seeded. */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer s = new StubServer(http, pool);
            http.createContext("/", s::handle);
            http.setExecutor(pool);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live rows of a table (a test may change a row before the app asks for it). */
    public java.util.List<java.util.Map<String, Object>> table(String name) {
        synchronized (store) {
            return store.table(name);
        }
    }

    /** Sends every HTTP and HTTPS request of this JVM through this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.clearProperty("http.nonProxyHosts");
        // https too, so that no request leaves this machine (a CONNECT the stand-in does not serve is refused)
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(getPort()));
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.getPort());
        System.err.println("[stub] listening on 127.0.0.1:" + s.getPort() + " (use it as the HTTP proxy)");
    }

    private void handle(HttpExchange ex) {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost().toLowerCase() : hostHeader(ex);
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        int status = 500;
        try {
            if (SOAP_HOSTS.contains(host) && "/PubService.ws".equals(path)) status = soap(ex);
            else if (FILE_HOSTS.contains(host)) status = file(ex, path);
            else if ("portal.example".equals(host) && !"/".equals(path)) status = file(ex, path);
            else if ("portal.example".equals(host)) status = send(ex, 200, "text/plain; charset=utf-8", bytes("portal ok\n"));
            else if ("guide.example".equals(host) && "/client/sf.html".equals(path)) {
                status = send(ex, 200, "text/html; charset=utf-8", resource("/stubserver/sf.html"));
            } else status = send(ex, 404, "text/plain; charset=utf-8", bytes("not found\n"));
        } catch (Exception e) {
            System.err.println("[stub] " + ex.getRequestMethod() + " " + uri + " failed: " + e);
            try {
                send(ex, 500, "text/xml; charset=utf-8", bytes(Soap.fault(String.valueOf(e))));
            } catch (IOException ignored) {
                // the reply had already started
            }
        } finally {
            ex.close();
        }
        if (!"/PubService.ws".equals(path)) {
            System.err.println("[stub] " + ex.getRequestMethod() + " " + host + path + " -> " + status);
        }
    }

    private int soap(HttpExchange ex) throws Exception {
        if (!"POST".equals(ex.getRequestMethod())) return send(ex, 405, "text/plain", bytes("POST only\n"));
        Soap req = Soap.parse(ex.getRequestBody().readAllBytes());
        if (!OPS.contains(req.op)) return send(ex, 500, "text/xml; charset=utf-8", bytes(Soap.fault("unknown operation " + req.op)));
        String json = service.handle(req.op, req.reqxml);
        return send(ex, 200, "text/xml; charset=utf-8", bytes(Soap.reply(req.op, json)));
    }

    /** A file uploaded under this path, else one shipped in stubserver/files/. */
    private int file(HttpExchange ex, String path) throws IOException {
        String p = path.replaceFirst("^/+", "");
        byte[] body = null;
        if (!p.isEmpty() && !p.endsWith("/") && !p.contains("..")) {
            synchronized (store) {
                body = store.files.get(p);
            }
            if (body == null) body = resource("/stubserver/files/" + p);
        }
        if (body == null) return send(ex, 404, "text/plain; charset=utf-8", bytes("not found\n"));
        String type = p.endsWith(".apk") ? "application/vnd.android.package-archive" : URLConnection.guessContentTypeFromName(p);
        return send(ex, 200, type == null ? "application/octet-stream" : type, body);
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
        return status;
    }

    private static String hostHeader(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
