package com.tencent.grobot.presenter.business.callback;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.presenter.jce.AnswerItem;
import com.tencent.grobot.presenter.jce.OptionItem;

import java.util.ArrayList;

/**
 * Result of an engine request that the server answers with answer items and options.
 */
public interface EngineCallback {
    /**
     * seq is the request's sequence number; answerId the answer the request was about; answerTime
     * the server's time of the reply in milliseconds; rsp the decoded reply.
     */
    void onLoadSucceed(int seq, String questionId, String answerId, ArrayList<AnswerItem> answerToolBars, ArrayList<OptionItem> questionToolBars, boolean preload, long answerTime, JceStruct rsp);

    /**
     * errorCode is a chain code or the server's code for the request; rsp is null.
     */
    void onLoadFail(int seq, int errorCode, String msg, JceStruct rsp);
}
