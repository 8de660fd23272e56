/*
 * Holds fixed request defaults: 30000 ms for connecting and for reading, and UTF-8 text. It has no
 * setters, so every user of the shared instance sees these values.
 */
package com.zalbera.service.net.http.core.entity;

/**
 * Http 请求的默认参数，通过 SingletonFactory 取得单例。
 */
public class HttpParameter {

    /** 连接超时（毫秒） */
    private int connectionTimeOut = 30 * 1000;

    /** 读取超时（毫秒） */
    private int socketTimeOut = 30 * 1000;

    /** 请求与响应的字符集 */
    private String charset = "UTF-8";

    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public int getSocketTimeOut() {
        return socketTimeOut;
    }

    public String getCharset() {
        return charset;
    }
}
