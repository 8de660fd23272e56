package com.zalbera.webaischool.services.exception;

/**
 * 描述: 异常处理接口.<br>
 */
public interface ExceptionListener {
    
    /**
     * 描述：处理异常
     */
    public void handleException(Throwable throwable);
}
