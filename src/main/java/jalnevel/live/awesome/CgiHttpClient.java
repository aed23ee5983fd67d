/*
 * Keeps one OkHttpClient in a volatile static field, so callers that go through instance share one
 * client and its connection pool.
 */
package jalnevel.live.awesome;

import okhttp3.OkHttpClient;

/**
 * The HTTP client of the CGI data reports; GameUtils creates the one instance on first use.
 */
public final class CgiHttpClient {
    public static volatile CgiHttpClient instance;

    public final OkHttpClient client = new OkHttpClient();
}
