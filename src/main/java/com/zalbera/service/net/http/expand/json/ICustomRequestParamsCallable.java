package com.zalbera.service.net.http.expand.json;

/**
 * 自己处理请求参数与结果的 JSON 请求回调，发送时不再包装。
 *
 * @param <M> 响应对象类型
 */
public interface ICustomRequestParamsCallable<M> extends IJsonHttpCallable<M> {
}
