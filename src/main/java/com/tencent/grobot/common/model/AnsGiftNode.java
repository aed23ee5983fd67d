/*
 * Holds the gift cells and, after initGiftParam, the ids of the gift they offer.
 */
package com.tencent.grobot.common.model;

import java.util.ArrayList;

/**
 * Gift answer. amsId and groupId name the gift to obtain.
 */
public class AnsGiftNode extends BaseNode {
    public ArrayList<PicStyleElement> gifList = new ArrayList<>();
    public String amsId;
    public String groupId;

    /**
     * Takes the gift to obtain from the first element that names one.
     */
    public void initGiftParam() {
        for (PicStyleElement element : gifList) {
            // Null or empty ids are skipped; when no cell has one, amsId and groupId keep their
            // earlier values, which are null at first.
            if (element.amsId != null && element.amsId.length() > 0) {
                amsId = element.amsId;
                groupId = element.groupId;
                return;
            }
        }
    }
}
