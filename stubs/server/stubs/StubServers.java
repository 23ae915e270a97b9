package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in servers for the hosts the app names (README, "Stand-ins"): one in-JVM program on
 * com.sun.net.httpserver, listening on 127.0.0.1 port 80 (http) and 443 (https). stubs/hosts maps
 * the host names here; the https side uses the key store the build makes (the trust store given
 * to the tests). Requests are routed by their Host header; an unknown host gets 404.
 */
public final class StubServers {

    public static final File DATA = new File("stubs/data");

    private static final Map<String, HttpHandler> HOSTS = new LinkedHashMap<String, HttpHandler>();
    private static final HttpHandler UPLOADS = new PushServer.UploadReceiver();

    static {
        HOSTS.put("push.example", new PushServer());
        HOSTS.put("files.example", new PushServer.Files());
        HOSTS.put("api.example", new PushServer.InfoReceiver());
        HOSTS.put("app.checkout.example", new CheckoutServer());
        HOSTS.put("sandbox.checkout.example", HOSTS.get("app.checkout.example"));
        HOSTS.put("www.shopvendor.example", new StoreServer());
    }

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;

    private StubServers() {
    }

    /** Starts both listeners; does nothing when they already run. */
    public static synchronized void start() throws Exception {
        if (http != null)
            return;
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        HttpHandler router = StubServers::route;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        http.createContext("/", router);
        http.setExecutor(executor);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", router);
        https.setExecutor(executor);
        http.start();
        https.start();
    }

    /** Stops both listeners, so that the hosts are unreachable until start is called again. */
    public static synchronized void stop() {
        if (http == null)
            return;
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        http = null;
        https = null;
    }

    private static void route(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            HttpHandler handler = exchange.getRequestURI().getPath().startsWith("/growth/mobile/json/post/")
                    ? UPLOADS : HOSTS.get(host);
            if (handler == null)
                reply(exchange, 404, "text/plain", "no such host: " + host);
            else
                handler.handle(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        reply(exchange, status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The JSON object a data file holds. */
    static JsonObject readJson(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The parameters of a query or form body; the values of a repeated one are joined by ",". */
    static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty())
            return params;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.merge(name, value, (first, next) -> first + "," + next);
        }
        return params;
    }
}
