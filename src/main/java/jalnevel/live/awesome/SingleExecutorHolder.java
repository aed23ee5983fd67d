/*
 * Kotlin Lambda used to initialize AwesomeTestManager.executorLazy. Each invoke builds a new
 * single-thread ExecutorService, so only the Lazy wrapper keeps one shared instance.
 */
package jalnevel.live.awesome;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SingleExecutorHolder extends Lambda<ExecutorService> implements Function0<ExecutorService> {
    public static final SingleExecutorHolder INSTANCE = new SingleExecutorHolder();

    public SingleExecutorHolder() {
        super(0);
    }

    @Override
    public ExecutorService invoke() {
        return Executors.newSingleThreadExecutor();
    }
}
