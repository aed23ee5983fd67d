package com.qq.taf.jce;

/**
 * Stand-in for the JCE runtime's struct printer (outside code): display writes one indented
 * "name: value" line a field, displaySimple the values alone, joined by "|".
 */
public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    public JceDisplayer display(Object value, String name) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        sb.append(name).append(": ").append(value).append('\n');
        return this;
    }

    public JceDisplayer displaySimple(Object value, boolean hasNext) {
        sb.append(value);
        if (hasNext) {
            sb.append('|');
        }
        return this;
    }
}
