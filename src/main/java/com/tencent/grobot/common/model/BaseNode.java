/*
 * Base of every chat-list node; nodeType is 0 until setNodeType. PicStyleElement is the cell type
 * of both component and gift answers, and AnsGiftNode.initGiftParam reads its amsId and groupId.
 */
package com.tencent.grobot.common.model;

/**
 * A display node of the chat list. nodeType tells the list how to show nodes whose kind depends
 * on their content, such as a table switched to the tool style.
 */
public class BaseNode {
    private int nodeType;

    public int getNodeType() {
        return nodeType;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * One picture-style cell: an image, video, tip, text or gift, with where a tap leads.
     */
    public static class PicStyleElement {
        public int type;
        public String thumbImageUrl;
        public String imageUrl;
        public String coverText;
        public String actionUrl;
        public String amsId;
        public String groupId;
        public String resourceId;
    }
}
