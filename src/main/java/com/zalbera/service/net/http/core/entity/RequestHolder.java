/*
 * Carries one request for HttpTask, which reads all three fields once per run. A null or empty url
 * ends in onHttpRequestError, and a null request object means the POST has no body.
 */
package com.zalbera.service.net.http.core.entity;

import com.zalbera.service.net.http.core.callable.IHttpCallable;

/**
 * 一次请求的内容：请求对象、地址和回调。
 *
 * @param <T> 请求对象类型
 */
public class RequestHolder<T> {

    /** 请求对象，以 JSON 发送；为 null 时不带请求体 */
    private T requestInfo;

    private String url;

    /**
     * Supplies headers and parameters before sending, and receives one result callback afterwards.
     */
    private IHttpCallable httpCallable;

    public T getRequestInfo() {
        return requestInfo;
    }

    public void setRequestInfo(T requestInfo) {
        this.requestInfo = requestInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public IHttpCallable getHttpCallable() {
        return httpCallable;
    }

    public void setHttpCallable(IHttpCallable httpCallable) {
        this.httpCallable = httpCallable;
    }
}
