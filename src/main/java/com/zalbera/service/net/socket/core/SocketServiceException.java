/*
 * An unchecked exception carrying a ServiceExceptionCode value plus either a cause or a message;
 * the socket layer passes it to handleException and exceptionCaught.
 */
package com.zalbera.service.net.socket.core;

import com.zalbera.service.exception.ServiceException;

/**
 * socket服务异常（运行时异常），错误码取自ServiceExceptionCode.
 */
public class SocketServiceException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public SocketServiceException(int errorCode, Throwable cause) {
        super(errorCode, cause);
    }

    public SocketServiceException(int errorCode, String message) {
        super(errorCode, message);
    }
}
