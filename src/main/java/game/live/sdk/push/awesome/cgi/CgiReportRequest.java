/*
 * Holder whose callback field ReportResponseCallback passes to the response parser.
 */
package game.live.sdk.push.awesome.cgi;

/**
 * One data report; its callback learns how the CGI answered.
 */
public final class CgiReportRequest {
    public Callback callback;

    public interface Callback extends CgiResponseCallback.Result {
    }
}
