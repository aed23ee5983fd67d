/*
 * Plain data: flowList starts empty, the other fields are null, 0 or false until set, and each
 * row's itemList is null until set.
 */
package com.tencent.grobot.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Flow table from a self-service tool: a head row, then data rows or one error row.
 */
public class AnsFlowNode extends BaseNode {
    public int timePeriod;
    public String name;
    public String appIndex;
    public String history;
    public String flowListAction;
    public List<FlowElement> flowList = new ArrayList<>();
    public boolean isErrorMsg;
    public float[] weights;

    /**
     * One row: its cells' texts.
     */
    public static class FlowElement {
        public List<String> itemList;
    }
}
