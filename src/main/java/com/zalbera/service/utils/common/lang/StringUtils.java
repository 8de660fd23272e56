/*
 * Null-safe string equality in which null equals only null, so an empty string and null compare
 * unequal.
 */
package com.zalbera.service.utils.common.lang;

/**
 * 字符串工具。
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * 比较两个字符串，可为 null；两者都为 null 时相等。
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
