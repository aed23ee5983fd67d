/*
 * Runs a fixed four-stage interceptor pipeline that turns a list of business request structs into
 * framed bytes, and turns response bytes back into business payloads. Each stage hands its
 * OutContext.outContext to the next. A stage that returns null or a nonzero result ends the walk,
 * and that context becomes the answer.
 */
package com.tencent.grobot.presenter.transport;

import com.tencent.grobot.presenter.transport.codec.BusinessBodyInterceptor;
import com.tencent.grobot.presenter.transport.codec.EncryptBodyInterceptor;
import com.tencent.grobot.presenter.transport.codec.HttpBodyInterceptor;
import com.tencent.grobot.presenter.transport.codec.IInterceptor;
import com.tencent.grobot.presenter.transport.codec.PkgInterceptor;

import java.util.ArrayList;
import java.util.List;

public class Chain {
    /**
     * Order matters: encoding goes Business, Encrypt, Pkg, Http, and decoding undoes it as Http,
     * Pkg, Encrypt, Business.
     */
    private final List<IInterceptor> interceptors = new ArrayList<>();
    
    public Chain() {
        interceptors.add(new BusinessBodyInterceptor());
        interceptors.add(new EncryptBodyInterceptor());
        interceptors.add(new PkgInterceptor());
        interceptors.add(new HttpBodyInterceptor());
    }

    /**
     * Synchronized so that one Chain shared by several worker threads runs one walk at a time. Any
     * throwable, such as a failed cast inside a stage, is printed and yields null.
     */
    public synchronized OutContext decodeProceed(byte[] data) {
        try {
            int lastRunningIndex = interceptors.size() - 1;
            OutContext ret = null;
            for (int index=lastRunningIndex; index>=0; index--) {
                Object input = null;
                if (index == lastRunningIndex) {
                    input = data;
                } else if (ret != null) {
                    input = ret.outContext;
                }
                
                IInterceptor interceptor = interceptors.get(index);
                if (interceptor == null) {
                    continue;
                }
                ret = interceptor.decoderProcess(input);
                // The failing context is returned as it is, so the caller reads its result code,
                // for example -204 from the Http stage.
                if (ret == null || ret.result != 0) {
                    break;
                }
            }
            return ret;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
    
    public synchronized OutContext encodeProceed(int seq, Object in) {
        int count = interceptors.size();
        OutContext ret = null;
        for (int index=0; index<count; index++) {
            Object input = null;
            if (index == 0) {
                input = in;
            } else if (ret != null) {
                input = ret.outContext;
            }
            
            IInterceptor interceptor = interceptors.get(index);
            if (interceptor == null) {
                continue;
            }
            ret = interceptor.encoderProcess(seq, input);
            if (ret == null || ret.result != 0) {
                break;
            }
        }
        return ret;
    }
}
