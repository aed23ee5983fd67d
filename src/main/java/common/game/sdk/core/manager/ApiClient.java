/*
 * Builds JSON POST calls on one shared OkHttpClient. post only creates the Call, and nothing is
 * sent until the caller enqueues it.
 */
package common.game.sdk.core.manager;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts JSON to the CGI; the caller enqueues the returned call with its response callback.
 */
public final class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    /**
     * One client shares its connection pool and threads across every call.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public Call post(String uri, String json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return client.newCall(new Request.Builder().url(uri).post(body).build());
    }
}
