/*
 * Thread factory for named pools; the counter starts at 1 for each factory.
 */
package com.tencent.grobot.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread after its pool: "ReqTransport-1", "ReqTransport-2", ...
 */
public class CommonThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger(1);

    public CommonThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        // getAndIncrement keeps numbers unique when threads are made concurrently; each thread
        // inherits the creating thread's daemon status and priority.
        return new Thread(r, name + "-" + count.getAndIncrement());
    }
}
