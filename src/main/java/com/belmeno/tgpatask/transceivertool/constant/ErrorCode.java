/*
 * Fixed set of upload result codes; each constant carries a distinct int, read through getKey, so
 * callers can compare or send plain numbers.
 */
package com.belmeno.tgpatask.transceivertool.constant;

/**
 * Result codes of the upload paths; SUCCESS is 0.
 */
public enum ErrorCode {
    SUCCESS(0),
    ERROR_PARAM_TASK_INVALID(1),
    ERROR_REPORTER_UNAVAIL(2),
    ERROR_REPORTER_EXE_FAIL(3),
    ERROR_HTTP_RESP_NULL(4),
    ERROR_AUTH_COS(5),
    ERROR_REPORTER_METHOD_UNSUPPORT(6);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
