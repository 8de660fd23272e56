package com.zalbera.service.net.socket.interfaces;

import com.zalbera.service.net.socket.core.SocketServiceException;
import com.zalbera.service.net.socket.entity.SocketParameterHolder;

import java.io.DataInputStream;

/**
 * socket连接与数据接收的回调.
 */
public interface ISocketCallable {

    /**
     * 连接之前调用，可修改超时参数.
     */
    void setSocketParameter(SocketParameterHolder socketParameterHolder);

    /**
     * 连接成功.
     */
    void onConnectSuccess();

    /**
     * 出现异常，连接已被关闭.
     */
    void exceptionCaught(ISocketSession session, SocketServiceException e);

    /**
     * 连接成功后在工作线程中调用，读取服务器发来的数据.
     */
    void dataReceived(ISocketSession session, DataInputStream dataInputStream);
}
