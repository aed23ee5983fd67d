/*
 * One listener method for every service result; what data holds depends on the call.
 */
package com.tencent.grobot.core;

/**
 * Result of a service call: a code (0 for success), a message and the call's data.
 */
public interface IServiceCallback {
    void onResult(int code, String msg, Object data);
}
