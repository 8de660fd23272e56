/*
 * Maps numeric codes for request, network, unzip and login failures to named constants, and
 * getInstance turns a raw code back into its constant.
 */
package com.zalbera.webaischool.logic.publics.login.util;

/**
 * 错误码定义
 */
public enum ErrorCode {
    /*
    * 请求语法错误
    */
    requestSyntaxError(400),

    /*
    * 请求URL错误
    */
    requestURLError(404),

    /*
    * 设备授权错误
    */
    deviceAuthorizedError(420),

    /*
    * 用户授权错误
    */
    userAuthorizedError(421),

    /*
    * 请求参数错误
    */
    requestParamsError(422),

    /*
    * 请求解析错误
    */
    requestAnalysisError(490),

    /*
    * 服务器错误
    */
    serverError(500),

    /*
    * 请求连接错误
    */
    requestConnectionError(430),

    /*
    * 请求超时错误
    */
    requestTimeOutError(431),

    /*
    *网络连接错误
    */
    netError(432),
    
    /**
     *解压错误
     */
    unZipFileError(600),

    /**
    * 其它错误
    */
    otherError(800),
    
    /**
     * 无此用户，用户名或者密码错误
     */
    noUserError(90001);

    ErrorCode(int value) {
        this.value = value;
    }

    /**
     * Mutable through setValue, although the constants themselves are shared.
     */
    private int value;

    public int getValue() {
        return value;
    }

    /**
     * Constants are shared, so a change here also changes which code getInstance matches for this
     * constant everywhere.
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Scans the constants in declaration order. Any unlisted value, for example 999, falls back to
     * otherError, so the result is never null.
     */
    public static ErrorCode getInstance(int value) {
        for (ErrorCode errorCode : ErrorCode.values()) {
            if (value == errorCode.getValue()) {
                return errorCode;
            }
        }

        return otherError;
    }
}
