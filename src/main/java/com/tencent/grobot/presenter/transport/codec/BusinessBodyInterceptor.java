/*
 * Innermost stage: on encode it serializes each business struct into its own ReqBody, and on
 * decode it unwraps each RspBody into its business payload, keeping list order.
 */
package com.tencent.grobot.presenter.transport.codec;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.presenter.jce.ReqBody;
import com.tencent.grobot.presenter.jce.RspBody;
import com.tencent.grobot.presenter.transport.JceUtils;
import com.tencent.grobot.presenter.transport.OutContext;

import java.util.ArrayList;
import java.util.List;

public class BusinessBodyInterceptor implements IInterceptor {
    @Override
    public OutContext decoderProcess(Object data) {
        if (data == null) {
            return null;
        }
        List<RspBody> rspBodies = (ArrayList<RspBody>) data;
        int result = 0;
        List<Object> ls = new ArrayList<Object>();
        for (RspBody body : rspBodies) {
            if (body.errCode != 0) {
                // The first nonzero errCode wins and later bodies are skipped; the returned
                // context then carries that code with no payload.
                result = body.errCode;
                break;
            }
            ls.add(body.businessRspBody);
        }
        if (result == 0) {
            return new OutContext(result, ls);
        } else {
            return new OutContext(result, null);
        }
    }

    @Override
    public OutContext encoderProcess(int seq, Object in) {
        if (in == null) {
            return null;
        }

        List<JceStruct> ls = (List<JceStruct>) in;
        int result = 0;
        List<Object> reqBody = new ArrayList<>();
        for (JceStruct obj : ls) {
            ReqBody body = new ReqBody();
            byte[] tmp = JceUtils.jceObj2Bytes(obj);
            body.businessReqBody = tmp;
            if (tmp == null) {
                // The partial list goes back with -101, which makes Chain stop before the Encrypt
                // stage. An empty input list yields result 0 and an empty list.
                result = -101;
                break;
            }
            reqBody.add(body);
        }
        return new OutContext(result, reqBody);
    }
}
