/*
 * Callbacks a caller implements to receive AbstractSocketService's connection events, errors,
 * socket parameter setup and decoded messages of type T.
 */
package com.zalbera.webaischool.services.net.scoket;

import com.zalbera.service.net.socket.core.SocketServiceException;
import com.zalbera.service.net.socket.entity.SocketParameterHolder;
import com.zalbera.service.net.socket.interfaces.ISocketSession;

public interface ISocketHandler<T> {

    public void exceptionCaught(ISocketSession session, SocketServiceException e);

    public void messageReceived(ISocketSession session, T message);

    public void onConnectSuccess();
    
    public void setSocketParameter(SocketParameterHolder socketParamerterHolder);
}
