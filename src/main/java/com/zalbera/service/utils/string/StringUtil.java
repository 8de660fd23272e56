/*
 * Emptiness check in which only null and zero length count as empty, so a string of spaces is not
 * empty.
 */
package com.zalbera.service.utils.string;

/**
 * 字符串工具。
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * @return null 或空串时为 true
     */
    public static boolean isNull(String s) {
        return s == null || s.length() == 0;
    }
}
