/*
 * Holds the two parts every parsed server reply shares, a ServerResult and a response time kept as
 * an unparsed string, while subclasses name themselves as T and add their own body fields.
 */
package com.zalbera.aischool.service.entity;

import java.io.Serializable;

/**
 * 服务端 JSON 应答的基类：serverResult 来自应答体，responseTime 来自应答头。
 */
public abstract class BaseResponse<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private ServerResult serverResult;

    private String responseTime;

    public ServerResult getServerResult() {
        return serverResult;
    }

    public void setServerResult(ServerResult serverResult) {
        this.serverResult = serverResult;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }
}
