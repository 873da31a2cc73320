package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the web servers the app calls by fixed host names (TheTVDB, Trakt, the app's own
 * backends): one HTTP server on 127.0.0.1:80 and one HTTPS server on 127.0.0.1:443 inside the test
 * JVM, which hand each request by its Host to the stand-in registered for that host.
 * The host names reach it through the hosts file stubs/net/hosts (-Djdk.net.hosts.file) and https
 * clients trust its certificate stubs/net/server.p12 through -Djavax.net.ssl.trustStore (pom.xml).
 *
 * Tests (and the app's starter) call {@link #start()}: it starts the server once per JVM and may be
 * called any number of times. A stand-in is a {@link Handler}; add it as a field here and route its
 * host names to it in the static block.
 */
public final class StandInServer {

    /** TheTVDB's XML API and banner images. */
    public static final TvdbStandIn TVDB = new TvdbStandIn(new File("stubs/data/tvdb.json"));

    /** Trakt's API, OAuth and the shows Trakt knows of TheTVDB's catalogue. */
    public static final TraktStandIn TRAKT = new TraktStandIn(TVDB, new File("stubs/data/trakt.json"));

    /** The zine's blog API and its statistics. */
    public static final ZineStandIn ZINE = new ZineStandIn(new File("stubs/data/zine.json"));

    /** The app's own backends: polls, likes, suggestions, device registration and the show API. */
    public static final AppStandIn APP = new AppStandIn(TVDB, ZINE, new File("stubs/data/app.json"));

    private static final Map<String, Handler> ROUTES = new HashMap<>();

    static {
        route(TVDB, "thetvdb.com", "www.thetvdb.com");
        route(TRAKT, "api.trakt.tv", "api-v2launch.trakt.tv", "trakt.tv");
        route(ZINE, "zine.app.example", "stats.app.example");
        route(APP, "api.app.example", "api-go.app.example", "showapp.example");
    }

    /** Every request served, oldest first. */
    public static final List<Request> REQUESTS = new CopyOnWriteArrayList<>();

    public interface Handler {
        /** The reply to the request, or null for 404. */
        Reply handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String scheme, method, host, path, query, body;
        public final Map<String, List<String>> headers;

        Request(String scheme, String method, String host, String path, String query, String body, Map<String, List<String>> headers) {
            this.scheme = scheme;
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        public String header(String name) {
            List<String> v = headers.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** The decoded value of a query parameter, or null. */
        public String param(String name) throws UnsupportedEncodingException {
            if (query == null) return null;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (URLDecoder.decode(key, "UTF-8").equals(name))
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + scheme + "://" + host + path + (query == null ? "" : "?" + query);
        }
    }

    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        /** The Location header of a redirect, or null. */
        public final String location;

        public Reply(int status, String contentType, byte[] body) {
            this(status, contentType, body, null);
        }

        private Reply(int status, String contentType, byte[] body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }

        public static Reply redirect(String location) {
            return new Reply(302, "text/plain; charset=utf-8", new byte[0], location);
        }

        public static Reply xml(String s) {
            return new Reply(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(String s) {
            return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String s) {
            return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final String RUNNING = "standin.server";
    private static AutoCloseable running;

    private StandInServer() {
    }

    private static void route(Handler handler, String... hosts) {
        for (String host : hosts) ROUTES.put(host, handler);
    }

    /**
     * Starts the server unless it runs already. Each Robolectric sandbox loads its own copy of this
     * class; the running server is kept in the system properties, so a sandbox stops the one another
     * sandbox started (ports 80 and 443 are bound once) and starts its own.
     */
    public static synchronized void start() throws Exception {
        if (running != null && System.getProperties().get(RUNNING) == running) return;
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof AutoCloseable) ((AutoCloseable) other).close();
        running = open("127.0.0.1", "stubs/net/server.p12", "changeit".toCharArray());
        System.getProperties().put(RUNNING, running);
    }

    /** Stops the running server, as if the network were gone; start() brings it back. */
    public static synchronized void stop() throws Exception {
        Object other = System.getProperties().remove(RUNNING);
        if (other instanceof AutoCloseable) ((AutoCloseable) other).close();
    }

    private static AutoCloseable open(String address, String keyStoreFile, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password);
        // A private Conscrypt provider: a SunJSSE server hangs where Robolectric has put Conscrypt
        // first (shared/android-build-recipe/net/NET-RECIPE.md, pitfall 1).
        SSLContext tls = SSLContext.getInstance("TLS",
                (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance());
        tls.init(kmf.getKeyManagers(), null, null);

        final ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        final HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        final HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http.createContext("/", ex -> handle("http", ex));
        https.createContext("/", ex -> handle("https", ex));
        http.setExecutor(executor);
        https.setExecutor(executor);
        http.start();
        https.start();
        return () -> {
            http.stop(0);
            https.stop(0);
            executor.shutdownNow();
        };
    }

    private static void handle(String scheme, HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
            }
            Map<String, List<String>> headers = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            headers.putAll(ex.getRequestHeaders());
            // the raw target: java.net.URI reads "//data/..." as a host
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            Request request = new Request(scheme, ex.getRequestMethod(), host,
                    (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/"), q < 0 ? null : target.substring(q + 1),
                    body.toString("UTF-8"), headers);
            REQUESTS.add(request);

            Handler handler = ROUTES.get(host);
            Reply reply;
            try {
                reply = handler == null ? null : handler.handle(request);
                if (reply == null) reply = Reply.text(404, "Not found: " + request);
            } catch (Exception e) {
                reply = Reply.text(500, String.valueOf(e));
            }
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            ex.close();
        }
    }
}
