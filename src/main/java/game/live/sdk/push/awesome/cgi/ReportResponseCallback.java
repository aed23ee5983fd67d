/*
 * Parses a data-report answer with the shared CGI rules and logs under its own tag.
 */
package game.live.sdk.push.awesome.cgi;

public final class ReportResponseCallback extends CgiResponseCallback {

    public ReportResponseCallback(CgiReportRequest request) {
        super("ZenvoTra.CgiDataReport", request.callback);
    }
}
