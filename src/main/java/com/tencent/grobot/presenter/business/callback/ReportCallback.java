/*
 * Reports the end of a report request with its seq and outcome code.
 */
package com.tencent.grobot.presenter.business.callback;

/**
 * End of a report: id is the request's seq, code 0 or the error.
 */
public interface ReportCallback {
    void onReportFinish(int id, int code);
}
