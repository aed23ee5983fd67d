package com.tencent.grobot.core;

import com.tencent.grobot.common.model.BaseNode;

import java.util.ArrayList;

/**
 * How MessageCenter hands display nodes to the chat screen. Called on the main thread.
 */
public interface PresenterCallback {
    /**
     * Nodes to append to the chat list: a question sent, or an answer.
     */
    void onNodesLoaded(ArrayList<BaseNode> nodes);

    /**
     * The request seq failed: a chain error code, or the server's code for the business request.
     */
    void onLoadFailed(int seq, int errorCode);

    /**
     * A page of earlier nodes from the cache, the oldest first. hasMore while older ones remain.
     */
    void onCacheLoaded(ArrayList<BaseNode> nodes, boolean hasMore);
}
