/*
 * Lists the result codes that count as success and checks a received code against them.
 */
package com.zalbera.aischool.service.entity;

/**
 * 表示成功的结果码。
 */
public enum SuccessCode {
    success("200");

    private final String code;

    SuccessCode(String code) {
        this.code = code;
    }

    /**
     * @return resultCode 是否为成功码之一
     */
    public static boolean contain(String resultCode) {
        for (SuccessCode successCode : values()) {
            // The comparison is exact on the stored string, so a null resultCode, or one with
            // extra spaces, returns false.
            if (successCode.code.equals(resultCode)) {
                return true;
            }
        }
        return false;
    }
}
