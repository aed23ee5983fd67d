package com.qq.taf.jce;

/**
 * Stand-in for the JCE runtime's field comparison helpers (outside code).
 */
public final class JceUtil {

    private JceUtil() {
    }

    public static boolean equals(int a, int b) {
        return a == b;
    }

    public static boolean equals(long a, long b) {
        return a == b;
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
