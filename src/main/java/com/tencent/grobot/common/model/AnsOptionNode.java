/*
 * Unlike the other nodes' lists, optionItems starts null, so readers must check it before
 * iterating.
 */
package com.tencent.grobot.common.model;

import com.tencent.grobot.presenter.jce.OptionItem;

import java.util.ArrayList;

/**
 * The options offered after an answer.
 */
public class AnsOptionNode extends BaseNode {
    public ArrayList<OptionItem> optionItems;
}
