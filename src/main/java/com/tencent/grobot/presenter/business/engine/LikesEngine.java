/*
 * Sends a like status for one answer and turns the transport's reply into EngineCallback events.
 * register must run first, because sendLikeReq uses the stored transport and both reply paths use
 * the stored callback. sendLikeReq builds a single LikesReq from the game parameters and returns
 * the transport's seq. The transport later calls onSuccess or onFail with that seq, and either
 * path ends in exactly one callback call.
 */
package com.tencent.grobot.presenter.business.engine;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.GameParameters;
import com.tencent.grobot.presenter.business.callback.EngineCallback;
import com.tencent.grobot.presenter.jce.LikesReq;
import com.tencent.grobot.presenter.jce.LikesRes;
import com.tencent.grobot.presenter.transport.ChainProcessor;
import com.tencent.grobot.presenter.transport.JceUtils;
import com.tencent.grobot.presenter.transport.ReqTransport;

import java.util.Collections;
import java.util.List;

/**
 * Sends a like or dislike of an answer. The server replies with answer items of its own.
 */
public class LikesEngine implements ReqTransport.TransportListener {
    private EngineCallback callback;
    private ReqTransport transport;

    public void register(EngineCallback callback, ReqTransport transport) {
        this.callback = callback;
        this.transport = transport;
    }

    public int sendLikeReq(String questionId, String answerId, byte likeStatus, String certificate) {
        GameParameters gameParam = GRobotApplication.getInstance().getGameParam();
        LikesReq req = new LikesReq(questionId, answerId, likeStatus, gameParam.gameId, gameParam.source, gameParam.openid, certificate);
        return transport.send(Collections.<JceStruct>singletonList(req), this);
    }

    @Override
    public void onSuccess(int seq, List<Object> resp, List<? extends JceStruct> req) {
        // The reply list holds the encoded LikesRes bytes at index 0, matching the single request
        // sent; a reply that does not decode is routed through onFail as ERROR_NO_RESULT.
        LikesRes res = JceUtils.bytes2JceObj((byte[]) resp.get(0), LikesRes.class);
        if (res == null) {
            onFail(seq, ChainProcessor.ERROR_NO_RESULT, req);
            return;
        }
        LikesReq likesReq = (LikesReq) req.get(0);
        // The ids come from the sent request, not the reply. Multiplying by 1000L turns the
        // server's seconds into milliseconds in long arithmetic, so 1,700,000,000 becomes
        // 1,700,000,000,000 without int overflow.
        callback.onLoadSucceed(seq, likesReq.questionId, likesReq.answerId, res.answer, res.option, false, res.timestamp * 1000L, res);
    }

    @Override
    public void onFail(int seq, int error, List<? extends JceStruct> req) {
        callback.onLoadFail(seq, error, "like failed", null);
    }
}
