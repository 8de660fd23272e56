package com.zalbera.service.net.http.core.entity;

/**
 * 单次请求的参数，交给回调的 setRequestParam；超时取 HttpParameter 的值，由共用的 HttpClient 设定。
 */
public class RequestParamHolder {
}
