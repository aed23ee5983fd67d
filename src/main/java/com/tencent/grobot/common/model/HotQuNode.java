/*
 * hotQuItems starts empty, while each group's contentList is null until set.
 */
package com.tencent.grobot.common.model;

import com.tencent.grobot.presenter.jce.QuestionElement;

import java.util.ArrayList;

/**
 * Hot questions, grouped under titles.
 */
public class HotQuNode extends BaseNode {
    public ArrayList<HotQuElement> hotQuItems = new ArrayList<>();

    public static class HotQuElement {
        public String title;
        public ArrayList<QuestionElement> contentList;
    }
}
