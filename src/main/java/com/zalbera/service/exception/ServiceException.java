/*
 * Unchecked exception carrying an int error code; constructors without a code keep 0, and
 * setErrorCode can change the code after construction.
 */
package com.zalbera.service.exception;

/**
 * 服务层的运行时异常，带错误码（ServiceExceptionCode 的值）。
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Set before any constructor body runs, so the coded constructors overwrite it and the
     * no-argument one keeps 0.
     */
    private int errorCode = ServiceExceptionCode.defaultExceptionCode.getCodeValue();

    public ServiceException() {
        super();
    }

    public ServiceException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ServiceException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ServiceException(int errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
