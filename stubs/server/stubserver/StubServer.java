// Stand-in server for the app's SOAP service and file hosts: HTTP entry point, reached as the JVM's HTTP proxy.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Answers http://service.example/PubService.ws (SOAP) and the plain file hosts *.example. Requests come
 * through the proxy settings, so the request line carries the full URL; routing is on its host and path.
 */
public final class StubServer {
    private static final Set<String> FILE_HOSTS = Set.of("files.example", "media.example", "sifa.example",
            "server.example", "downloads.example", "app.example");
    private static final Set<String> SOAP_HOSTS = Set.of("service.example", "127.0.0.1", "localhost");
    private static final Set<String> OPS = Set.of("login", "loadData", "loadDataList", "updateData", "UploadFile");
    /** https hosts the app names, answered inside a CONNECT tunnel over TLS (certificate: stubserver/tls/server.p12). */
    private static final Set<String> HTTPS_HOSTS = Set.of("aip.baidubce.com");
    /** Password of stubserver/tls/server.p12 and trust.p12 (made once with keytool, see stubs/README.md). */
    static final String TLS_PASSWORD = "stubserver";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store = Store.load();
    private final Service service = new Service(store);
    private final FaceCloud faceCloud = new FaceCloud(store);
    private SSLContext tls;
    private ServerSocket tunnels;
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<>());

    private StubServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
    }

    /**
     * Starts on 127.0.0.1:port (0 = a free port), with the tables freshly seeded; also the CONNECT proxy for https
     * (a free port, see useAsProxy), which answers the https hosts over TLS inside the tunnel.
     */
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
            s.tls = serverTls();
            s.tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            pool.execute(s::acceptTunnels);
            return s;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The TLS context of the https hosts, with the shipped self-signed certificate. The first provider's: under
     * Robolectric that is Conscrypt, and the JDK's own TLS classes can't start once Conscrypt leads the providers.
     */
    private static SSLContext serverTls() throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/tls/server.p12")) {
            ks.load(in, TLS_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, TLS_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        try {
            tunnels.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        synchronized (open) {
            for (Socket socket : open) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // closing anyway
                }
            }
        }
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
        relayPort80();
        // https too, so that no request leaves this machine (a CONNECT the stand-in does not serve is refused)
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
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

    /** One request to an https host (the tunnel's host), null when nothing answers there: the JSON reply. */
    private String https(String host, String method, String target, String body) {
        URI uri = URI.create(target);
        String json = "aip.baidubce.com".equals(host)
                ? faceCloud.handle(uri.getPath(), FaceCloud.params(uri.getRawQuery(), body)) : null;
        System.err.println("[stub] " + method + " https://" + host + uri.getPath() + " -> " + (json == null ? 404 : 200));
        return json;
    }

    /**
     * Clients that ignore the proxy settings (the app's Apache HttpClient downloads) find the *.example hosts on this
     * machine through the hosts file the test JVM is given (stubs/server/hosts), and so come to port 80. One relay per
     * JVM (whichever class loader starts it) hands each such connection on to the server the proxy settings name now.
     */
    private static synchronized void relayPort80() {
        if (System.getProperty("stubserver.relay80") != null) return;
        System.setProperty("stubserver.relay80", "tried");
        try {
            ServerSocket relay = new ServerSocket();
            relay.setReuseAddress(true);
            relay.bind(new InetSocketAddress("127.0.0.1", 80));
            Thread t = new Thread(() -> {
                while (true) {
                    Socket client = null;
                    try {
                        client = relay.accept();
                        Socket server = new Socket("127.0.0.1", Integer.getInteger("http.proxyPort"));
                        copy(client, server);
                        copy(server, client);
                    } catch (IOException e) {
                        System.err.println("[stub] port 80 relay: " + e);
                        // with no server to hand it to, the connection ends as a refused one would
                        try {
                            if (client != null) client.close();
                        } catch (IOException ignored) {
                            // already closed
                        }
                    }
                }
            }, "stub-relay-80");
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            System.err.println("[stub] port 80 not served (" + e.getMessage() + "): Apache HttpClient downloads will fail");
        }
    }

    /** Copies one direction of a relayed connection on its own thread; the end of it closes both sockets' output. */
    private static void copy(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (IOException e) {
                try {
                    from.close();
                    to.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }, "stub-relay-copy");
        t.setDaemon(true);
        t.start();
    }

    private void acceptTunnels() {
        while (!tunnels.isClosed()) {
            try {
                Socket client = tunnels.accept();
                pool.execute(() -> tunnel(client));
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    /**
     * CONNECT host:443 to an https host: "200", then TLS with the shipped certificate on the same connection and
     * HTTP/1.1 requests inside it (Content-Length bodies, keep-alive); any other request or host: 403.
     */
    private void tunnel(Socket client) {
        open.add(client);
        try (client) {
            String[] request = readHead(client.getInputStream()).split("\r\n", 2)[0].split(" ");
            String host = request.length > 1 ? request[1].replaceFirst(":\\d+$", "").toLowerCase() : "";
            OutputStream out = client.getOutputStream();
            if (!"CONNECT".equals(request[0]) || !HTTPS_HOSTS.contains(host)) {
                out.write(bytes("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n"));
                System.err.println("[stub] " + String.join(" ", request) + " -> 403");
                return;
            }
            out.write(bytes("HTTP/1.1 200 Connection established\r\n\r\n"));
            out.flush();
            try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(client, host, client.getPort(), true)) {
                ssl.setUseClientMode(false);
                InputStream in = ssl.getInputStream();
                OutputStream reply = ssl.getOutputStream();
                for (String head; !(head = readHead(in)).isEmpty(); ) {
                    String[] lines = head.split("\r\n");
                    String[] line = lines[0].split(" ");
                    int length = 0;
                    for (String h : lines) {
                        if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
                    }
                    String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
                    String json = https(host, line[0], line[1], body);
                    byte[] b = bytes(json == null ? "not found\n" : json);
                    reply.write(bytes((json == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                            + "\r\nContent-Type: " + (json == null ? "text/plain" : "application/json") + "; charset=utf-8"
                            + "\r\nContent-Length: " + b.length + "\r\n\r\n"));
                    reply.write(b);
                    reply.flush();
                }
            }
        } catch (IOException e) {
            // the app closed the tunnel, or stop() did
        } catch (RuntimeException | Error e) {
            System.err.println("[stub] https tunnel failed: " + e);
        } finally {
            open.remove(client);
        }
    }

    /** The request line and headers, up to the empty line. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c, last4 = 0;
        while ((c = in.read()) != -1) {
            head.write(c);
            last4 = (last4 << 8) | c;
            if (last4 == 0x0D0A0D0A) break;
        }
        return head.toString(StandardCharsets.ISO_8859_1);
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
