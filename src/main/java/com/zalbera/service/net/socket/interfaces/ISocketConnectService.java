/*
 * Contract for one long-lived connection: connect to an ip and port with the given timeouts, read
 * and write through the data streams, and close. Failures are wrapped in SocketServiceException
 * and routed through handleException. The getters describe the endpoint and parameters of the
 * connection.
 */
package com.zalbera.service.net.socket.interfaces;

import com.zalbera.service.net.socket.core.SocketServiceException;
import com.zalbera.service.net.socket.entity.SocketParameterHolder;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * socket连接服务接口，维护一个长连接.
 */
public interface ISocketConnectService {

    /**
     * 连接socket，失败时通过handleException抛出SocketServiceException.
     */
    void connect(String ip, int port, SocketParameterHolder socketParameterHolder);

    /**
     * 关闭连接.
     */
    boolean close();

    boolean isConnect();

    boolean isClosed();

    /**
     * 处理连接过程中的异常.
     */
    void handleException(SocketServiceException exception);

    DataInputStream getDataInputStream();

    DataOutputStream getDataOutputStream();

    String getIp();

    int getPort();

    SocketParameterHolder getSocketParameterHolder();
}
