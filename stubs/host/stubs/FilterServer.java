package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's filter server, {@code https://sms-filter.example/antispam/check_json_13.php},
 * which com.sydalio.filter.web.ApiClient posts to (served through TlsServers). It takes the form fields
 * ApiClient sends: action ({@code check}, {@code spam}, {@code not_spam}), sender and message (SHA-256
 * hashes), id_phone (hashed device id) and country.
 * <p>
 * It keeps the spam and not-spam reports it receives per hashed sender and per hashed message, one report
 * per phone and item (a phone's later report replaces its earlier one), and answers {@code spam} and
 * {@code not_spam} with {@code {"status":"0"}}. It answers {@code check} with {@code status},
 * {@code message{spam,not_spam}} and {@code sender{spam,not_spam}} from those counts, and {@code is_spam}
 * 1 when the message has spam reports from two or more phones and no not-spam report, 0 when it has
 * not-spam reports from two or more phones and no spam report, -1 otherwise. Reports are seeded the way
 * phones send them (ReportSender / ReportTask), not by setting answers.
 */
public final class FilterServer {
    public static final String PATH = "/antispam/check_json_13.php";

    /** item hash -> (phone hash -> true for a spam report, false for a not-spam report) */
    private final Map<String, Map<String, Boolean>> bySender = new HashMap<>();
    private final Map<String, Map<String, Boolean>> byMessage = new HashMap<>();
    private int requests;

    public void start() throws IOException {
        TlsServers.add(PATH, this::handle);
    }

    public void stop() {
        TlsServers.remove(PATH);
    }

    /** Requests received so far, of any action. */
    public synchronized int requestCount() {
        return requests;
    }

    /** {spam, not_spam} report counts for a hashed sender. */
    public synchronized int[] senderReports(String hashedSender) {
        return count(bySender.get(hashedSender));
    }

    /** {spam, not_spam} report counts for a hashed message. */
    public synchronized int[] messageReports(String hashedMessage) {
        return count(byMessage.get(hashedMessage));
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            TlsServers.reply(exchange, 405, "{\"status\":\"1\"}");
            return;
        }
        TlsServers.reply(exchange, 200, answer(TlsServers.form(TlsServers.body(exchange))));
    }

    private synchronized String answer(Map<String, String> form) {
        requests++;
        String action = String.valueOf(form.get("action"));
        String sender = form.get("sender");
        String message = form.get("message");
        String phone = form.get("id_phone");
        if (action.equals("spam") || action.equals("not_spam")) {
            boolean spam = action.equals("spam");
            bySender.computeIfAbsent(sender, k -> new HashMap<>()).put(phone, spam);
            byMessage.computeIfAbsent(message, k -> new HashMap<>()).put(phone, spam);
            return "{\"status\":\"0\"}";
        }
        if (!action.equals("check")) return "{\"status\":\"1\"}";

        int[] m = count(byMessage.get(message));
        int[] s = count(bySender.get(sender));
        int isSpam = m[0] >= 2 && m[1] == 0 ? 1 : m[1] >= 2 && m[0] == 0 ? 0 : -1;
        return "{\"status\":\"0\",\"is_spam\":" + isSpam
                + ",\"message\":{\"spam\":" + m[0] + ",\"not_spam\":" + m[1] + "}"
                + ",\"sender\":{\"spam\":" + s[0] + ",\"not_spam\":" + s[1] + "}}";
    }

    private static int[] count(Map<String, Boolean> reports) {
        int[] counts = new int[2];
        if (reports == null) return counts;
        for (boolean spam : reports.values()) counts[spam ? 0 : 1]++;
        return counts;
    }
}
