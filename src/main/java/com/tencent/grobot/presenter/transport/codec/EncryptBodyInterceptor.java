/*
 * Wraps the list of ReqBody into a PkgReqBody whose ReqHead carries the sequence number, device
 * details and a login ticket. On decode it checks the RspHead and passes the body list inward. The
 * guid the server returns is stored through DeviceUtils.setGUID, so later heads built by
 * buildReqHead send it back.
 */
package com.tencent.grobot.presenter.transport.codec;

import com.tencent.grobot.DeviceUtils;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.GameParameters;
import com.tencent.grobot.common.FuncUtils;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.presenter.jce.ITopTicket;
import com.tencent.grobot.presenter.jce.MsdkBackstageTicket;
import com.tencent.grobot.presenter.jce.PkgReqBody;
import com.tencent.grobot.presenter.jce.PkgRspBody;
import com.tencent.grobot.presenter.jce.ReqHead;
import com.tencent.grobot.presenter.jce.RspHead;
import com.tencent.grobot.presenter.jce.Ticket;
import com.tencent.grobot.presenter.transport.JceUtils;
import com.tencent.grobot.presenter.transport.OutContext;

import java.util.ArrayList;

public class EncryptBodyInterceptor implements IInterceptor {
    private static final String TAG = "EncryptBodyInterceptor";

    public ReqHead buildReqHead(int seq) {
        ReqHead head = new ReqHead();
        head.seq = seq;
        head.ticket = getTicket();
        head.encodingType = 0;
        head.deviceInfo = GRobotApplication.getInstance().getDeviceInfo();
        head.guid = DeviceUtils.getGUID();
        head.version = DeviceUtils.getVerName();
        return head;
    }
    
    @Override
    public OutContext decoderProcess(Object data) {
        // Anything other than a PkgRspBody, including null, gives null and stops the chain.
        if (data == null || !(data instanceof PkgRspBody)) {
            return null;
        }
        PkgRspBody body = (PkgRspBody) data;
        RspHead header = body.head;
        if (header == null || header.iRet != 0) {
            // A missing head maps to -202, and a nonzero iRet is passed through as the result. The
            // body still rides along, but Chain stops on the nonzero code.
            return new OutContext(header == null ? -202 : header.iRet, body.body);
        }
        DeviceUtils.setGUID(header.guid);
        return new OutContext(0, body.body);
    }

    @Override
    public OutContext encoderProcess(int seq, Object in) {
        if (in == null) {
            return null;
        }
        // Raw cast: expects the ArrayList of ReqBody that BusinessBodyInterceptor produces.
        ArrayList body = (ArrayList) in;
        PkgReqBody pkgReq = new PkgReqBody();
        pkgReq.head = buildReqHead(seq);
        pkgReq.body = body;

        return new OutContext(0, pkgReq);
    }

    /**
     * Builds the ticket from the game parameters. msdkVer 3 fills an MsdkBackstageTicket tagged
     * loginType 13; any other version fills an ITopTicket tagged 16. With no game parameters useX5
     * stays true, so an unfilled MsdkBackstageTicket is sent with loginType 13.
     */
    private Ticket getTicket() {
        MsdkBackstageTicket ticket = new MsdkBackstageTicket();
        ITopTicket itopTicket = new ITopTicket();
        boolean useX5 = true;
        GameParameters gameParam = GRobotApplication.getInstance().getGameParam();
        if (gameParam != null) {
            if (gameParam.msdkVer == 3) {
                useX5 = true;
            } else {
                useX5 = false;
            }

            if (useX5) {
                ticket.appid = gameParam.appid;
                ticket.openid = gameParam.openid;
                ticket.accesstoken = gameParam.accessToken;
                ticket.logintype = gameParam.loginType;
                ticket.enc = gameParam.enc;
                ticket.sig = gameParam.sig;
                ticket.timestamp = gameParam.timestamp;
                TLog.d(TAG, "MSDK V3, ticket: appid=" + ticket.appid + ", openid=" + ticket.openid
                        + ", loginType=" + ticket.logintype + ", enc=" + ticket.enc + ", time stamp =" + ticket.timestamp);
            } else {
                itopTicket.appId = gameParam.appid;
                itopTicket.itopGamId = String.valueOf(gameParam.msdkGameId);
                itopTicket.channelId = gameParam.msdkChannelId;
                // Timestamp in whole seconds. The same stored value also goes into the string
                // hashed below, so both come from this one read.
                itopTicket.timestamp = System.currentTimeMillis() / 1000;
                // The string passed to getStringMD5 is the path and query, then an openid/token
                // block, then msdkSigKey. For example, channel 1 and game 2 give
                // "/v2/auth/verify_login?channelid=1&gameid=2&os=4&source=0&ts=" plus the
                // timestamp, followed by the block. The os and source values here match the fields
                // set just below.
                String sig = "/v2/auth/verify_login" + "?channelid=" + gameParam.msdkChannelId + "&gameid=" 
                        + gameParam.msdkGameId + "&os=4" + "&source=0" + "&ts=" + itopTicket.timestamp
                        + "{" + "\"openid\":\"" + gameParam.openid + "\"," 
                        + "\"token\":\"" + gameParam.msdkToken + "\"}" + gameParam.msdkSigKey; 
                itopTicket.sig = FuncUtils.getStringMD5(sig);
                itopTicket.openId = gameParam.openid;
                itopTicket.token = gameParam.msdkToken;
                itopTicket.source = 0;
                itopTicket.os = 4; 
                TLog.d(TAG, "MSDK V5, ticket: appid=" + itopTicket.appId + ", gameid=" + itopTicket.itopGamId 
                        + ", channelID=" + itopTicket.channelId + ", timestamp=" + itopTicket.timestamp 
                        + ", sig=" + itopTicket.sig + ", openid=" + itopTicket.openId);
            }
        }
        Ticket ticketHead = new Ticket();
        if (useX5) {
            ticketHead.ticket = JceUtils.jceObj2Bytes(ticket);
            ticketHead.loginType = 13;
        } else {
            ticketHead.ticket = JceUtils.jceObj2Bytes(itopTicket);
            ticketHead.loginType = 16;
        }
        return ticketHead;
    }
}
