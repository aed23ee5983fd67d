/*
 * Each implementation pairs an outgoing encoder with its matching decoder, and both report success
 * as result 0.
 */
package com.tencent.grobot.presenter.transport.codec;

import com.tencent.grobot.presenter.transport.OutContext;

/**
 * One step of the Chain: encodes a request on its way out and decodes the answer on its way back.
 */
public interface IInterceptor {
    OutContext decoderProcess(Object data);

    OutContext encoderProcess(int seq, Object in);
}
