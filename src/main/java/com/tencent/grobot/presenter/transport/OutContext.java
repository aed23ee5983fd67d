/*
 * Pairs a step's status code with its untyped output; readers cast outContext to whatever the
 * producing step emits.
 */
package com.tencent.grobot.presenter.transport;

/**
 * What one interceptor step gives the next: a result code (0 to go on) and its output.
 */
public class OutContext {
    public int result;
    public Object outContext;

    public OutContext(int result, Object outContext) {
        this.result = result;
        this.outContext = outContext;
    }
}
