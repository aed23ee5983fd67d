package stubs;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game CGI under https://api.example/cgi-bin/, served through ApiServer. A call
 * without an access_token is refused with errcode 41001. The data report keeps the custom_data of
 * each report; the config answers with the config held for the request's app_id, errcode 40013 for
 * an app it does not know; the test API (test environments only) clears a user's rounds (cmd 1)
 * or sets a round's status and score (cmd 2).
 */
public final class CgiServer {
    /** The custom_data of each report received, in order of arrival. */
    public static final BlockingQueue<JSONObject> reports = new LinkedBlockingQueue<>();
    /** Per app id, the config the CGI holds: {"enable": ..., "min_space_mb": ...}. */
    public static final Map<String, JSONObject> configs = new ConcurrentHashMap<>();
    /** Per user open_id, the rounds of the test API: round id -> status and score. */
    public static final Map<String, Map<String, JSONObject>> rounds = new ConcurrentHashMap<>();

    interface Answer {
        JSONObject to(JSONObject request) throws JSONException;
    }

    public static void start() {
        serve("/cgi-bin/comm/datareport", request -> {
            JSONArray list = request.getJSONArray("report_list");
            for (int i = 0; i < list.length(); i++) {
                reports.add(list.getJSONObject(i).getJSONObject("custom_data"));
            }
            return error(0, "ok");
        });
        serve("/cgi-bin/gamewonderfulvideoaccesswap/getawesomeconfig", request -> {
            JSONObject config = configs.get(request.getString("app_id"));
            return config == null ? error(40013, "invalid appid") : new JSONObject(config.toString()).put("errcode", 0);
        });
        serve("/cgi-bin/gamewonderfulvideoaccesswap/autotestapilist", request -> {
            int cmd = request.getInt("cmd");
            if (!request.getBoolean("is_game_test_env") || cmd < 1 || cmd > 2) {
                return error(40001, "not a test environment or command");
            }
            Map<String, JSONObject> userRounds = rounds.computeIfAbsent(
                    request.getJSONObject("user").getString("open_id"), user -> new ConcurrentHashMap<>());
            if (cmd == 1) {
                userRounds.clear();
            } else {
                userRounds.put(request.getString("round_id"), new JSONObject()
                        .put("round_status", request.getInt("round_status")).put("score", request.getInt("score")));
            }
            return error(0, "ok");
        });
    }

    static JSONObject error(int errcode, String errmsg) {
        return new JSONObject(Map.of("errcode", errcode, "errmsg", errmsg));
    }

    static void serve(String path, Answer answer) {
        ApiServer.handle(path, exchange -> {
            String query = exchange.getRequestURI().getQuery();
            JSONObject reply;
            try {
                reply = query == null || !query.matches("(.*&)?access_token=[^&]+.*")
                        ? error(41001, "access_token missing")
                        : answer.to(new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                                StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                reply = error(44002, e.getMessage());
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
