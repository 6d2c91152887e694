package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's update server,
 * {@code https://updates.example/antispam/check_vers/check_vers.php?vers=&lang=&package=}, which
 * com.sydalio.update.UpdateFetcher reads (served through TlsServers, like FilterServer). It is told the
 * newest version of a package with its download link and text ({@code publish}); a GET whose {@code vers}
 * is older than that is answered {@code {"url":...,"text":...}}, any other (same or newer version, an
 * unknown package) with both fields empty, which the app reads as no update.
 */
public final class UpdateServer {
    public static final String PATH = "/antispam/check_vers/check_vers.php";
    private static final String NONE = "{\"url\":\"\",\"text\":\"\"}";

    private static final class Release {
        final int version;
        final String url;
        final String text;

        Release(int version, String url, String text) {
            this.version = version;
            this.url = url;
            this.text = text;
        }
    }

    private final Map<String, Release> newest = new HashMap<>();
    private int requests;

    public void start() throws IOException {
        TlsServers.add(PATH, this::handle);
    }

    public void stop() {
        TlsServers.remove(PATH);
    }

    /** Tells the server the newest version of a package, where to get it and what to say about it. */
    public synchronized void publish(String packageName, int version, String url, String text) {
        newest.put(packageName, new Release(version, url, text));
    }

    /** Requests received so far. */
    public synchronized int requestCount() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            TlsServers.reply(exchange, 405, NONE);
            return;
        }
        TlsServers.reply(exchange, 200, answer(TlsServers.form(exchange.getRequestURI().getRawQuery())));
    }

    private synchronized String answer(Map<String, String> query) {
        requests++;
        Release release = newest.get(query.get("package"));
        int vers;
        try {
            vers = Integer.parseInt(String.valueOf(query.get("vers")));
        } catch (NumberFormatException e) {
            return NONE;
        }
        if (release == null || vers >= release.version) return NONE;
        return "{\"url\":\"" + json(release.url) + "\",\"text\":\"" + json(release.text) + "\"}";
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}
