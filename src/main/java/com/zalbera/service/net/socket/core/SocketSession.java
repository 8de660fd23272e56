/*
 * Ties a session to one connect service, fixed at construction because the field is final; it can
 * be passed wherever callbacks expect an ISocketSession.
 */
package com.zalbera.service.net.socket.core;

import com.zalbera.service.net.socket.interfaces.ISocketConnectService;
import com.zalbera.service.net.socket.interfaces.ISocketSession;

/**
 * socket会话，持有当前连接.
 */
public class SocketSession implements ISocketSession {

    private final ISocketConnectService connectService;

    public SocketSession(ISocketConnectService connectService) {
        this.connectService = connectService;
    }
}
