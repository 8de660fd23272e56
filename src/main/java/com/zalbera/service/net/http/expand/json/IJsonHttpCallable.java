package com.zalbera.service.net.http.expand.json;

import com.zalbera.service.net.http.core.entity.RequestParamHolder;

import java.util.Map;

/**
 * JSON 请求回调。在线程池线程中调用。
 *
 * @param <M> 响应对象类型
 */
public interface IJsonHttpCallable<M> {

    /**
     * 响应解析成功，且必填字段都有值
     */
    void onSuccess(M data);

    /**
     * 请求失败，参数为 ServiceExceptionCode 的值
     */
    void onHttpRequestError(int httpExceptionCode);

    /**
     * 响应状态码不是 200
     */
    void onResponseCodeError(int responseCode);

    /**
     * 填写请求消息头
     */
    void addHttpHeader(Map<String, String> headerFields);

    /**
     * 修改本次请求的参数
     */
    void setRequestParam(RequestParamHolder requestParam);

    /**
     * 响应消息头，在 onSuccess 之前调用
     */
    void onResponseHeader(Map<String, String> headerFields);

    /**
     * 响应中有 FieldValueNotNull 字段为空
     *
     * @param errorCode    错误码（数字字符串）
     * @param errorMessage 服务器的 resultMessage；响应中没有时为该字段的说明
     * @param data         解析出的响应对象
     */
    void onResponseDataError(String errorCode, String errorMessage, M data);
}
