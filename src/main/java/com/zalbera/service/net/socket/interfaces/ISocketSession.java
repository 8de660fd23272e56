package com.zalbera.service.net.socket.interfaces;

/**
 * socket会话，回调时传给调用方.
 */
public interface ISocketSession {
}
