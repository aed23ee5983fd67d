/*
 * A display node whose only data is a mutable cell list that starts empty rather than null.
 */
package com.tencent.grobot.common.model;

import java.util.ArrayList;

/**
 * Table-style answer holding the components of one answer item.
 */
public class AnsComponentNode extends BaseNode {
    public ArrayList<PicStyleElement> nodeItemList = new ArrayList<>();
}
