/*
 * Holder for the caller's callback, which RoundClearResponseCallback passes on as the response
 * parser's result.
 */
package game.live.sdk.push.awesome.cgi;

/**
 * The semi-auto test's request to clear the user's rounds on the server; its callback learns how
 * the CGI answered.
 */
public final class RoundClearRequest {
    public Callback callback;

    public interface Callback extends CgiResponseCallback.Result {
    }
}
