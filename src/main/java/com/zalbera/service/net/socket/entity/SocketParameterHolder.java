/*
 * Mutable timeouts that a callable may change in setSocketParameter before connect uses them. Both
 * start at 0, so an untouched holder asks for the defaults, and no range is checked, so negative
 * values pass through unchanged.
 */
package com.zalbera.service.net.socket.entity;

/**
 * socket连接参数，单位毫秒；0表示使用默认值.
 */
public class SocketParameterHolder {

    private int connectionTimeOut;
    private int socketTimeOut;

    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public void setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }

    public int getSocketTimeOut() {
        return socketTimeOut;
    }

    public void setSocketTimeOut(int socketTimeOut) {
        this.socketTimeOut = socketTimeOut;
    }
}
