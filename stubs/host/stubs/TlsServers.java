package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the maker's HTTPS hosts (sms-filter.example, updates.example) on this machine: one JDK
 * HttpsServer on port 443 of the address the hosts file gives those names (127.0.0.1), which the
 * stand-ins of those servers (FilterServer, UpdateServer) hang their paths on. The app's URLs stay as
 * written: the build (pom, generate-test-resources) makes that hosts file and a PKCS12 key store with a
 * self-signed certificate for both names; the test JVM is given them as {@code -Djdk.net.hosts.file} and
 * {@code -Djavax.net.ssl.trustStore} (+ {@code trustStorePassword}), and this server takes its key from
 * that same store. From Robolectric the handshake works only with
 * {@code @ConscryptMode(ConscryptMode.Mode.OFF)} on the test class.
 * <p>
 * {@code add(path, handler)} starts the server if needed and serves the path; {@code remove(path)} takes
 * it off again, and the server stops when it serves nothing.
 */
public final class TlsServers {
    private static HttpsServer server;
    private static final Map<String, HttpHandler> served = new HashMap<>();

    private TlsServers() {
    }

    public static synchronized void add(String path, HttpHandler handler) throws IOException {
        if (server == null) {
            // 127.0.0.1 unless the build chose another loopback address (see the pom)
            InetAddress address = InetAddress.getByName("sms-filter.example");
            server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            server.start();
        }
        if (served.containsKey(path)) server.removeContext(path);
        server.createContext(path, handler);
        served.put(path, handler);
    }

    public static synchronized void remove(String path) {
        if (served.remove(path) == null) return;
        server.removeContext(path);
        if (served.isEmpty()) {
            server.stop(0);
            server = null;
        }
    }

    /** Fields of an application/x-www-form-urlencoded body or query string. */
    public static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "");
        if (path == null) throw new IOException("no javax.net.ssl.trustStore given (the build makes it)");
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
