/*
 * Requests a gift for the player's role and reports the outcome through GiftActionCallback.
 * register must run before obtainGift. obtainGift sends one GiftRequest filled from the game
 * parameters. Whichever transport path follows ends in one onLoadFinish with the same seq: a
 * readable reply gives the server's status, anything else gives a transport error code.
 */
package com.tencent.grobot.presenter.business.engine;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.GameParameters;
import com.tencent.grobot.presenter.jce.GiftRequest;
import com.tencent.grobot.presenter.jce.GiftResponse;
import com.tencent.grobot.presenter.transport.ChainProcessor;
import com.tencent.grobot.presenter.transport.JceUtils;
import com.tencent.grobot.presenter.transport.ReqTransport;

import java.util.Collections;
import java.util.List;

/**
 * Obtains a gift (AMS activity and group) for the player's role.
 */
public class ObtainGiftEngine implements ReqTransport.TransportListener {
    private GiftActionCallback callback;
    private ReqTransport transport;

    /**
     * status is the server's code for the gift (0 obtained), or the request's error code.
     */
    public interface GiftActionCallback {
        void onLoadFinish(int seq, int status, String msg);
    }

    public void register(GiftActionCallback callback, ReqTransport transport) {
        this.callback = callback;
        this.transport = transport;
    }

    /**
     * Returns the request's seq.
     */
    public int obtainGift(String amsId, String groupId, String certificate) {
        GameParameters p = GRobotApplication.getInstance().getGameParam();
        // loginType, platId and areaId go out as decimal strings, so an areaId of 3 is sent as
        // "3"; partitionId and roleId are passed as they are.
        GiftRequest req = new GiftRequest(amsId, groupId, p.openid, p.source, certificate, String.valueOf(p.loginType),
                String.valueOf(p.platId), String.valueOf(p.areaId), p.partitionId, p.roleId, p.gameId);
        return transport.send(Collections.<JceStruct>singletonList(req), this);
    }

    @Override
    public void onSuccess(int seq, List<Object> resp, List<? extends JceStruct> req) {
        GiftResponse res = JceUtils.bytes2JceObj((byte[]) resp.get(0), GiftResponse.class);
        if (res == null) {
            onFail(seq, ChainProcessor.ERROR_NO_RESULT, req);
            return;
        }
        // A readable reply is reported with the server's own errCode and errMsg even when errCode
        // is not 0, so the caller must check status itself.
        callback.onLoadFinish(seq, res.errCode, res.errMsg);
    }

    @Override
    public void onFail(int seq, int error, List<? extends JceStruct> req) {
        callback.onLoadFinish(seq, error, "obtain gift failed");
    }
}
