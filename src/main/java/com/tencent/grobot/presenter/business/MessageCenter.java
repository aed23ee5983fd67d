/*
 * Turns chat actions into single-request batches on ReqTransport and turns the answers into
 * display nodes. onSuccess and onFail decode by the type of the request sent and post every node
 * change to the main handler, where nodes are appended to cacheNodes and then passed to the
 * callback. The init answer's certificate rides along on every later question, and lastTimeStamp
 * carries the previous answer's time into the next parse.
 */
package com.tencent.grobot.presenter.business;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.GameParameters;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.common.model.BaseNode;
import com.tencent.grobot.core.PresenterCallback;
import com.tencent.grobot.presenter.PresenterService;
import com.tencent.grobot.presenter.jce.AnswerComponent;
import com.tencent.grobot.presenter.jce.AnswerItem;
import com.tencent.grobot.presenter.jce.AskReq;
import com.tencent.grobot.presenter.jce.AskRes;
import com.tencent.grobot.presenter.jce.FilterReq;
import com.tencent.grobot.presenter.jce.FilterRes;
import com.tencent.grobot.presenter.jce.InitReq;
import com.tencent.grobot.presenter.jce.InitRes;
import com.tencent.grobot.presenter.jce.OptionItem;
import com.tencent.grobot.presenter.transport.ChainProcessor;
import com.tencent.grobot.presenter.transport.JceUtils;
import com.tencent.grobot.presenter.transport.ReqTransport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat's requests (init, questions, the text filter) and their answers as display nodes. Nodes
 * go to the PresenterCallback on the main thread and are kept for loadNextDataFromCache.
 */
public class MessageCenter implements ReqTransport.TransportListener {
    /**
     * Nodes handed back by one loadNextDataFromCache.
     */
    public static final int PAGE_SIZE = 10;

    private final ReqTransport transport;
    /**
     * Volatile because it is written in onSuccess and read by sendValidMessage, possibly on
     * another thread; "" goes out in questions sent before init succeeds.
     */
    private volatile String certificate = "";
    /**
     * Set by initMessage; until then nodes are still cached but no one is told.
     */
    private PresenterCallback callback;
    // 以下只在主线程访问
    private final ArrayList<BaseNode> cacheNodes = new ArrayList<>();
    /**
     * Time of the last shown answer, INVLID_TIME before the first.
     */
    private long lastTimeStamp = DataProcessor.INVLID_TIME;

    public MessageCenter(ReqTransport transport) {
        this.transport = transport;
    }

    /**
     * The certificate of the last init, "" before one succeeded.
     */
    public String getCertificate() {
        return certificate;
    }

    /**
     * Opens the chat: the server's welcome answers and options are shown when showMsg is set.
     */
    public int initMessage(boolean showMsg, PresenterCallback callback) {
        this.callback = callback;
        GameParameters p = GRobotApplication.getInstance().getGameParam();
        // Needs GRobotManager.init to have run: before that, getGameParam() is null and this line
        // throws.
        InitReq req = new InitReq(p.gameId, p.source, p.systemId, p.platId, p.areaId, p.partitionId, p.roleId, p.regionId, (byte) (showMsg ? 1 : 0), p.question);
        return send(req);
    }

    public int sendValidMessage(String msg, String questionId, int botType, int questionOrderId) {
        // Posting the question node before sending keeps it ahead of the answer on the main queue;
        // questionOrderId goes only into this node, not into the request.
        showNodes(new ArrayList<BaseNode>(Collections.singletonList(DataProcessor.parseQuestion(questionId, msg, questionOrderId, botType))));
        return send(new AskReq(questionId, msg, "", botType, 0, certificate));
    }

    /**
     * The server filters the text first. Clean text is then asked; otherwise the filtered text is
     * shown with the server's message and nothing is asked.
     */
    public void sendUnfilteredMessage(String msg) {
        send(new FilterReq(msg));
    }

    /**
     * position: how many of the newest nodes the chat screen holds. Hands back the page before
     * them.
     */
    public void loadNextDataFromCache(int position) {
        // With 25 cached nodes, position 10 gives end 15 and start 5, so nodes 5 to 14 with
        // hasMore true; position 25 or more gives an empty page and false.
        int end = Math.max(0, cacheNodes.size() - position);
        int start = Math.max(0, end - PAGE_SIZE);
        if (callback != null) {
            // Copied because subList is a view that later additions to cacheNodes would break;
            // call this on the main thread, where cacheNodes is changed.
            callback.onCacheLoaded(new ArrayList<>(cacheNodes.subList(start, end)), start > 0);
        }
    }

    public void buildLikeAnswer(String answerId, String questionId, byte status, long answerTime, ArrayList<AnswerItem> answers, ArrayList<OptionItem> options) {
        // Shows an answer built locally, without a request, with the same time tracking and
        // caching as a server answer.
        showAnswer(answerId, questionId, status, answerTime, answers, options);
    }

    private int send(JceStruct req) {
        // Always one request per batch, which is why onSuccess reads only index 0 of req and resp.
        return transport.send(Collections.singletonList(req), this);
    }

    @Override
    public void onSuccess(int seq, List<Object> resp, List<? extends JceStruct> req) {
        JceStruct request = req.get(0);
        byte[] body = (byte[]) resp.get(0);
        if (request instanceof InitReq) {
            InitRes res = JceUtils.bytes2JceObj(body, InitRes.class);
            if (res != null) {
                // Kept even when showMsg was off, so questions sent after a silent init still
                // carry it.
                certificate = res.certificate;
                if (((InitReq) request).flag == 1) {
                    // Seconds times 1000L, kept in long arithmetic, give the milliseconds that
                    // answer times use elsewhere.
                    showAnswer(res.answerId, res.questionId, (byte) 1, res.timestamp * 1000L, res.answer, res.option);
                }
                return;
            }
        } else if (request instanceof AskReq) {
            AskRes res = JceUtils.bytes2JceObj(body, AskRes.class);
            if (res != null) {
                showAnswer(res.answerId, res.questionId, (byte) (res.isLikeDisplay ? 0 : 1), res.timestamp * 1000L, res.answer, res.option);
                return;
            }
        } else {
            FilterRes res = JceUtils.bytes2JceObj(body, FilterRes.class);
            if (res != null) {
                if (res.dirtyFlag <= 0) {
                    // Clean text goes through the normal path, so its question node and request
                    // are made like a user's own question.
                    sendValidMessage(res.text, "", PresenterService.RobotType.DEFAULT, 0);
                } else {
                    // 含敏感词
                    showNodes(new ArrayList<BaseNode>(Collections.singletonList(DataProcessor.parseQuestion("", res.text, 0, PresenterService.RobotType.DEFAULT))));
                    // The server's message is shown as a one-text answer with no ids or options;
                    // it is posted after the question node, so it appears below it.
                    AnswerComponent tip = new AnswerComponent();
                    tip.text = res.msg;
                    AnswerItem item = new AnswerItem((byte) DataProcessor.ANSWER_ITEM_TEXT, new ArrayList<>(Collections.singletonList(tip)));
                    showAnswer("", "", (byte) 1, System.currentTimeMillis(), new ArrayList<>(Collections.singletonList(item)), null);
                }
                return;
            }
        }
        // Reached only when bytes2JceObj returned null, and reported like a transport failure.
        onFail(seq, ChainProcessor.ERROR_NO_RESULT, req);
    }

    @Override
    public void onFail(final int seq, final int error, List<? extends JceStruct> req) {
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoadFailed(seq, error);
                }
            }
        });
    }

    private void showAnswer(final String answerId, final String questionId, final byte status, final long answerTime, final ArrayList<AnswerItem> answers, final ArrayList<OptionItem> options) {
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<BaseNode> nodes = DataProcessor.parseAnswer(questionId, answerId, status, lastTimeStamp, answerTime, answers, options);
                // Updated inside the posted task, so answers are parsed in posting order and each
                // sees the previous answer's time.
                lastTimeStamp = answerTime;
                addNodes(nodes);
            }
        });
    }

    private void showNodes(final ArrayList<BaseNode> nodes) {
        HandlerUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                addNodes(nodes);
            }
        });
    }

    private void addNodes(ArrayList<BaseNode> nodes) {
        // Nodes are cached even while callback is null, so loadNextDataFromCache can still return
        // them later.
        cacheNodes.addAll(nodes);
        if (callback != null) {
            callback.onNodesLoaded(nodes);
        }
    }
}
