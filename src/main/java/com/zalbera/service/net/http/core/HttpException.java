/*
 * Thrown for HTTP request failures; it adds only constructors to ServiceException, and each one
 * requires an explicit error code, so the default 0 is always overwritten.
 */
package com.zalbera.service.net.http.core;

import com.zalbera.service.exception.ServiceException;

/**
 * Http 请求异常，错误码为 ServiceExceptionCode 的值（服务器状态码错误时为状态码本身）。
 */
public class HttpException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public HttpException(int errorCode, String message) {
        super(errorCode, message);
    }

    public HttpException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public HttpException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
