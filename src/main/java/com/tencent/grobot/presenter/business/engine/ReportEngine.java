/*
 * Batches player action records into one LogReq and reports the outcome through ReportCallback.
 * Each string is parsed into a LogParams, and the whole batch goes out as a single request whose
 * seq reportActionInfo returns. The transport's reply then ends in one onReportFinish with that
 * seq. register must run first.
 */
package com.tencent.grobot.presenter.business.engine;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.presenter.business.callback.ReportCallback;
import com.tencent.grobot.presenter.jce.LogParams;
import com.tencent.grobot.presenter.jce.LogReq;
import com.tencent.grobot.presenter.jce.LogRes;
import com.tencent.grobot.presenter.transport.ChainProcessor;
import com.tencent.grobot.presenter.transport.JceUtils;
import com.tencent.grobot.presenter.transport.ReqTransport;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reports the player's actions. Each item is a JSON object:
 * {"moduleId":1,"clickId":2,"content":"...","extension":"..."}.
 */
public class ReportEngine implements ReqTransport.TransportListener {
    private static final String TAG = "Presenter.ReportEngine";
    private ReportCallback callback;
    private ReqTransport transport;

    public void register(ReportCallback callback, ReqTransport transport) {
        this.callback = callback;
        this.transport = transport;
    }

    /**
     * Items that are not JSON objects are left out of the report.
     */
    public int reportActionInfo(List<String> itemList, String certificate) {
        ArrayList<LogParams> logs = new ArrayList<>();
        for (String item : itemList) {
            try {
                JSONObject json = new JSONObject(item);
                // optInt and optString fill missing keys with 0 and the empty string, so
                // {"clickId":2} gives moduleId 0, clickId 2, and empty content and extension.
                logs.add(new LogParams(json.optInt("moduleId"), json.optInt("clickId"), json.optString("content"), json.optString("extension")));
            } catch (JSONException e) {
                TLog.d(TAG, "reportActionInfo skips " + item);
            }
        }
        // The request is sent even when the list was empty or every item was skipped, and it then
        // carries an empty logs list.
        return transport.send(Collections.<JceStruct>singletonList(new LogReq(certificate, logs)), this);
    }

    @Override
    public void onSuccess(int seq, List<Object> resp, List<? extends JceStruct> req) {
        LogRes res = JceUtils.bytes2JceObj((byte[]) resp.get(0), LogRes.class);
        // Only whether the LogRes decodes matters: any readable reply counts as code 0, and an
        // unreadable one as ERROR_NO_RESULT (-200).
        callback.onReportFinish(seq, res != null ? 0 : ChainProcessor.ERROR_NO_RESULT);
    }

    @Override
    public void onFail(int seq, int error, List<? extends JceStruct> req) {
        callback.onReportFinish(seq, error);
    }
}
