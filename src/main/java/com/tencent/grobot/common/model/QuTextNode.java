/*
 * Plain data for a sent question; every field is null or 0 until set.
 */
package com.tencent.grobot.common.model;

/**
 * A question the user sent.
 */
public class QuTextNode extends BaseNode {
    public String questionId;
    public String text;
    public int position;
    public int robotType;
    public int quSendingState;
    public int questionOrderId;
}
