package com.zalbera.service.net.http.core.entity;

/**
 * 单次请求的参数，先取 HttpParameter 的默认值，回调的 setRequestParam 可以修改。
 */
public class RequestParamHolder {

    /** 连接超时（毫秒） */
    private int connectionTimeOut;

    /** 读取超时（毫秒） */
    private int socketTimeOut;

    public RequestParamHolder(HttpParameter httpParameter) {
        connectionTimeOut = httpParameter.getConnectionTimeOut();
        socketTimeOut = httpParameter.getSocketTimeOut();
    }

    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public int getSocketTimeOut() {
        return socketTimeOut;
    }
}
