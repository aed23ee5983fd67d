/*
 * Routes chat messaging to a MessageCenter, and like, report and gift requests to engines created
 * on first use, all over one shared ReqTransport. The constructor builds the transport and message
 * center, so message calls work right away. Every engine request carries the certificate read from
 * the message center. Each engine is registered once, with a listener that forwards results to the
 * callback stored by the most recent call. Like and gift results are posted to the main thread;
 * report results are delivered on whatever thread the engine calls back on.
 */
package com.tencent.grobot.presenter;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.core.IService;
import com.tencent.grobot.core.IServiceCallback;
import com.tencent.grobot.core.PresenterCallback;
import com.tencent.grobot.presenter.business.MessageCenter;
import com.tencent.grobot.presenter.business.callback.EngineCallback;
import com.tencent.grobot.presenter.business.callback.ReportCallback;
import com.tencent.grobot.presenter.business.engine.LikesEngine;
import com.tencent.grobot.presenter.business.engine.ObtainGiftEngine;
import com.tencent.grobot.presenter.business.engine.ReportEngine;
import com.tencent.grobot.presenter.jce.AnswerItem;
import com.tencent.grobot.presenter.jce.OptionItem;
import com.tencent.grobot.presenter.transport.ReqTransport;

import java.util.ArrayList;
import java.util.List;

public class PresenterService implements IService {

    /**
     * Plain int codes passed as botType or quRobotType, which tell which kind of chat interaction
     * produced a question; they travel unchanged into requests and question nodes.
     */
    public static class RobotType {
        public static final int DEFAULT = 0;
        public static final int FIRST_QUES = 1;
        public static final int OPTION = 2;
        public static final int CONTAINER = 3;
        public static final int INPUT_PLUS = 4;
        public static final int ASK_EXTRA = 5;//用户追问机器人类型
        public static final int INPUT_RECOMMAND = 6;//用户问题推荐
        public static final int TEXT_CLICK = 7;//文本点击
        public static final int ANS_RESULT = 8;//直出结果
        public static final int VOICE = 9;//文本转语音
    }

    private ReqTransport transport;
    private MessageCenter msgCenter;
    private LikesEngine likesEngine;
    private ReportEngine reportEngine;
    private ObtainGiftEngine obtainGiftEngine;
    // The callbacks of the latest like, report and gift requests, which the engines' listeners call.
    private IServiceCallback lastLikeCallback;
    private IServiceCallback lastReportCallback;
    private IServiceCallback lastGiftCallback;

    /**
     * ReqTransport must exist before MessageCenter, which receives it; the engines created later
     * reuse this same instance.
     */
    public PresenterService() {
        this.transport = new ReqTransport();
        this.msgCenter = new MessageCenter(transport);
    }

    /**
     * Falls back to an empty string instead of null, so callers can append the result to URLs and
     * requests without checking.
     */
    public String getCertificate() {
        return this.msgCenter != null ? this.msgCenter.getCertificate() : "";
    }

    /**
     * Delegates directly; the return value and the callback timing are those of MessageCenter.
     */
    public int initMessage(boolean showMsg, PresenterCallback callback) {
        return msgCenter.initMessage(showMsg, callback);
    }

    public void loadNextDataFromCache(int position) {
        msgCenter.loadNextDataFromCache(position);
    }

    public int sendValidMessage(String msg, String questionId, int botType, int questionOrderId) {
        return msgCenter.sendValidMessage(msg, questionId, botType, questionOrderId);
    }

    public void sendUnfilteredMessage(String msg) {
        msgCenter.sendUnfilteredMessage(msg);
    }

    public void sendLikeMessage(String questionId, String answerId, byte likeStatus, IServiceCallback callback) {
        // Created and registered on the first like request only. Later requests reuse the same
        // engine and listener, which calls back the latest request's callback.
        lastLikeCallback = callback;
        if (likesEngine == null) {
            likesEngine = new LikesEngine();
            likesEngine.register(new EngineCallback() {
                @Override
                public void onLoadSucceed(int seq, String questionId, String answerId, ArrayList<AnswerItem> answerToolBars, ArrayList<OptionItem> questionToolBars, boolean preload, long answerTime, JceStruct rsp) {
                    // On success the message center rebuilds the liked answer with status byte 1,
                    // using the answer time and toolbars from the response.
                    msgCenter.buildLikeAnswer(answerId,questionId, (byte) 1,answerTime,answerToolBars,questionToolBars);
                    // Reads the shared field once into a final local before posting. The runnable
                    // therefore calls the callback that was current when the response arrived,
                    // even if a new like request replaces the field first.
                    final IServiceCallback likeCallback = lastLikeCallback;
                    // The caller's callback runs on the main looper, so it can touch views.
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (likeCallback != null) {
                                likeCallback.onResult(0, "", "");
                            }
                        }
                    });
                }

                // Failures produce no callback at all.
                @Override
                public void onLoadFail(int seq, int errorCode, String msg, JceStruct rsp) {
                }
            }, transport);
        }
        // Sent only after registration, so the listener is in place before any response can
        // arrive.
        likesEngine.sendLikeReq(questionId, answerId, likeStatus, getCertificate());
    }

    /**
     * Follows the same pattern as likes: the callback field is replaced on every call before the
     * request goes out, and the engine is created and registered only once.
     */
    public void reportActionInfo(List<String> itemList, final IServiceCallback callback) {
        lastReportCallback = callback;
        if (reportEngine == null) {
            reportEngine = new ReportEngine();
            reportEngine.register(new ReportCallback() {
                @Override
                public void onReportFinish(int id, int code) {
                    // This is not posted to the main thread; it runs on the thread the engine
                    // reports on. It reads the field when the report finishes, passes the engine's
                    // code through, and gives null as the message.
                    if (lastReportCallback != null) {
                        lastReportCallback.onResult(code, null, "");
                    }
                }
            }, transport);
        }

        reportEngine.reportActionInfo(itemList, getCertificate());
    }

    /**
     * Returns the engine's result for this request directly to the caller.
     */
    public int obtainGift(String amsId, String groupId, final IServiceCallback callback) {
        lastGiftCallback = callback;
        if (obtainGiftEngine == null) {
            obtainGiftEngine = new ObtainGiftEngine();
            obtainGiftEngine.register(new ObtainGiftEngine.GiftActionCallback() {
                @Override
                public void onLoadFinish(int seq, final int status, final String msg) {
                    // Unlike the like listener, the field is read inside the runnable. The
                    // callback used is whichever one is current when the main thread runs it, and
                    // it receives the status and message from the engine.
                    HandlerUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (lastGiftCallback != null) {
                                lastGiftCallback.onResult(status, msg, "");
                            }
                        }
                    });
                }
            }, transport);
        }
        return obtainGiftEngine.obtainGift(amsId, groupId, getCertificate());
    }
}
