/*
 * Carries the result code and message from a reply body, with the code kept as a string, which is
 * the form SuccessCode.contain compares against.
 */
package com.zalbera.aischool.service.entity;

import java.io.Serializable;

/**
 * 服务端返回的结果码与结果信息。
 */
public class ServerResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String resultCode;

    private String resultMessage;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
