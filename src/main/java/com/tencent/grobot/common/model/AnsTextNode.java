/*
 * Answer text node: parseRichText builds the shown text, initTime stamps it with the current time,
 * and the ids tie it to its question and answer.
 */
package com.tencent.grobot.common.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;

/**
 * Text answer. status 1 hides the like buttons.
 */
public class AnsTextNode extends BaseNode {
    public String questionId;
    public String answerId;
    public byte status;
    public CharSequence text = "";
    public long time;

    /**
     * The text, with the first linkWord in it linking to url when both are given.
     */
    public void parseRichText(String text, String url, String linkWord) {
        SpannableString rich = new SpannableString(text == null ? "" : text);
        // Only the first case-sensitive match is linked: text "open help now" with linkWord "help"
        // spans characters 5 to 9. No match gives -1 and plain text.
        int start = TextUtils.isEmpty(url) || TextUtils.isEmpty(linkWord) ? -1 : rich.toString().indexOf(linkWord);
        if (start >= 0) {
            rich.setSpan(new URLSpan(url), start, start + linkWord.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.text = rich;
    }

    public void initTime() {
        time = System.currentTimeMillis();
    }
}
