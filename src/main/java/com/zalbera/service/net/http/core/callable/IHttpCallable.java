package com.zalbera.service.net.http.core.callable;

import com.zalbera.service.net.http.core.entity.RequestParamHolder;

import java.util.Map;

/**
 * HttpTask 的回调：请求前取消息头与参数，请求后得到原始结果。在线程池线程中调用。
 */
public interface IHttpCallable {

    /**
     * 填写请求消息头
     */
    void addHttpHeader(Map<String, String> headerFields);

    /**
     * 修改本次请求的参数
     */
    void setRequestParam(RequestParamHolder requestParam);

    /**
     * 请求失败（连接、传输等），参数为 ServiceExceptionCode 的值
     */
    void onHttpRequestError(int httpExceptionCode);

    /**
     * 响应状态码不是 200
     */
    void onResponseCodeError(int responseCode);

    /**
     * 响应消息头，在 onSuccess 之前调用
     */
    void onResponseHeader(Map<String, String> headerFields);

    /**
     * 状态码 200 时的响应体
     */
    void onSuccess(String responseData);
}
