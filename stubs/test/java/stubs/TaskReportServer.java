package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the task report servers: the report host's POST /task/report_data and the COS
 * bucket's PUT. It holds no RSA private key, so it checks the envelope's fields and their shape
 * (Base64, one 1024-bit RSA block, whole AES blocks, a 14-digit time) and answers code 0, 1 for a
 * bad envelope, or 2 (busy) for as many good ones as it was told to refuse. A PUT needs a
 * presigned target (a non-empty "sign" query parameter), else 403; its body is stored under host
 * and path.
 */
public final class TaskReportServer {
    private static final String[] FIELDS = {"event_name", "encrypted_key", "event_data", "event_time",
            "sdk_type", "sdk_tag", "version_name", "version_code"};
    private static final List<JSONObject> envelopes = Collections.synchronizedList(new ArrayList<JSONObject>());
    private static final List<Integer> answers = Collections.synchronizedList(new ArrayList<Integer>());
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private static int refusals;

    private TaskReportServer() {
    }

    /** Serves both from now on with nothing received yet, refusing the next refuse good reports. */
    public static synchronized void start(int refuse) {
        envelopes.clear();
        answers.clear();
        objects.clear();
        refusals = refuse;
        ApiServer.handle("/task/report_data", TaskReportServer::reportData);
        ApiServer.handle("/", TaskReportServer::cosPut);
    }

    public static List<JSONObject> envelopes() {
        return new ArrayList<>(envelopes);
    }

    public static List<Integer> answers() {
        return new ArrayList<>(answers);
    }

    /** The body stored under host + path, or null. */
    public static byte[] stored(String hostAndPath) {
        return objects.get(hostAndPath);
    }

    private static void reportData(HttpExchange exchange) throws IOException {
        int code;
        try {
            JSONObject envelope = new JSONObject(new String(body(exchange), StandardCharsets.UTF_8));
            envelopes.add(envelope);
            code = !wellFormed(envelope) ? 1 : refuse() ? 2 : 0;
        } catch (JSONException e) {
            code = 1;
        }
        answers.add(code);
        answer(exchange, 200, ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static synchronized boolean refuse() {
        return refusals-- > 0;
    }

    private static boolean wellFormed(JSONObject envelope) {
        for (String field : FIELDS) {
            if (envelope.optString(field).isEmpty()) {
                return false;
            }
        }
        try {
            byte[] key = Base64.getDecoder().decode(envelope.optString("encrypted_key"));
            byte[] data = Base64.getDecoder().decode(envelope.optString("event_data"));
            return key.length == 128 && data.length > 0 && data.length % 16 == 0
                    && envelope.optString("event_time").matches("\\d{14}");
        } catch (IllegalArgumentException notBase64) {
            return false;
        }
    }

    private static void cosPut(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String query = exchange.getRequestURI().getQuery();
        byte[] body = body(exchange);
        int status;
        // Only PUT is served here; COS also answers GET, HEAD and DELETE on stored objects, which
        // get 404 from this server.
        if (host == null || !host.contains(".cos.") || !"PUT".equals(exchange.getRequestMethod())) {
            status = 404;
        } else if (query == null || !("&" + query).matches(".*&sign=[^&]+.*")) {
            status = 403;
        } else {
            objects.put(host + exchange.getRequestURI().getPath(), body);
            status = 200;
        }
        answer(exchange, status, new byte[0]);
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
