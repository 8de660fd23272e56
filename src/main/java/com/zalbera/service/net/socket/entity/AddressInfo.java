/*
 * An immutable record of a socket endpoint and the service it belongs to; all three fields are
 * final and are set only by the constructor.
 */
package com.zalbera.service.net.socket.entity;

import com.zalbera.service.net.socket.core.ISocketService;

/**
 * socket连接的ip、端口与所属服务.
 */
public class AddressInfo {

    private final String ip;
    private final int port;
    private final ISocketService socketService;

    public AddressInfo(String ip, int port, ISocketService socketService) {
        this.ip = ip;
        this.port = port;
        this.socketService = socketService;
    }
}
