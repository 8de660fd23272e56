package com.zalbera.service.net.http.expand.json;

import com.zalbera.service.net.http.core.entity.RequestParamHolder;

import java.util.Map;

/**
 * 简化的 JSON 请求回调：各种失败都归到 onFailed。在线程池线程中调用。
 *
 * @param <M> 响应对象类型
 */
public interface ICustomHttpCallable<M> {

    /**
     * 修改本次请求的参数
     */
    void setRequestParam(RequestParamHolder params);

    /**
     * 请求成功
     */
    void onSuccess(M response);

    /**
     * 请求失败
     *
     * @param key       错误码：ServiceExceptionCode 的值或响应状态码
     * @param stateDesc 错误说明，可能为 null
     */
    void onFailed(int key, String stateDesc);

    /**
     * 填写请求消息头
     */
    void addHttpHeader(Map<String, String> headerFields);
}
