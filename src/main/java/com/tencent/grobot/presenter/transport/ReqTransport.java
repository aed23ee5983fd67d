/*
 * Submits each request list to a fixed pool of ten worker threads, where a ChainProcessor is given
 * the shared Chain and the listener. Each send takes a process-wide sequence number starting at 1
 * and returns it, so callers can match callbacks to requests.
 */
package com.tencent.grobot.presenter.transport;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.thread.CommonThreadFactory;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class ReqTransport {
    private static final String TAG = "Presenter.ReqTransport";
    static final int MAX_RUNNING_THREAD = 10;
    protected ExecutorService executors = Executors.newFixedThreadPool(MAX_RUNNING_THREAD, new CommonThreadFactory("ReqTransport"));
    protected Chain chain = new Chain();
    /**
     * Holds only the most recently submitted task, so cancel affects that one alone; earlier tasks
     * keep running.
     */
    private Future<?> future;

    public boolean cancel() {
        if (future != null && !future.isDone()) {
            // Passing true interrupts the worker if the task has already started.
            return future.cancel(true);
        }
        return false;
    }

    public int send(List<JceStruct> req, TransportListener listener) {
        int seq = SeqGenerator.get();
        ChainProcessor runnable = new ChainProcessor(seq, req, chain, listener);
        TLog.d(TAG, "send, seq:" + seq);
        future = executors.submit(runnable);
        return seq;
    }

    public interface TransportListener {
        void onSuccess(int seq, List<Object> resp, List<? extends JceStruct> req);
        void onFail(int seq, int error, List<? extends JceStruct> req);
    }
    
    public static class SeqGenerator {
        private static AtomicInteger SEQ = new AtomicInteger(1);
        public static int get() {
            return  SEQ.getAndIncrement();
        }
    }
}
