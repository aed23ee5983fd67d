/*
 * Plain data; timestamp is 0 and the flag false until set.
 */
package com.tencent.grobot.common.model;

/**
 * A time shown between answers. isShowLatestTime marks the first one of a chat.
 */
public class TimestampNode extends BaseNode {
    public long timestamp;
    public boolean isShowLatestTime;
}
