/*
 * Parses a round-clear answer with the shared CGI rules and logs under its own tag.
 */
package game.live.sdk.push.awesome.cgi;

public final class RoundClearResponseCallback extends CgiResponseCallback {

    public RoundClearResponseCallback(RoundClearRequest request) {
        super("ZenvoTra.CgiClearRounds", request.callback);
    }
}
