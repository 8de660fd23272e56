/*
 * Opens one TCP socket to a given address and exposes its data streams, with connect and close
 * guarded by the same ReentrantLock so the two never overlap. connect fills in default timeouts on
 * the shared SocketParameterHolder, opens the socket, sets its options and wraps its streams;
 * close shuts the streams and the socket and clears the connected flag. Any failure while
 * connecting is wrapped in a SocketServiceException and rethrown to the caller through
 * handleException.
 */
package com.zalbera.service.net.socket.core;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.socket.entity.SocketParameterHolder;
import com.zalbera.service.net.socket.interfaces.ISocketConnectService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

/**
 * socket连接服务实现类.
 * 维护长连接. <br>
 */

public class SocketConnectServiceImpl implements ISocketConnectService{

    private static final String TAG=SocketConnectServiceImpl.class.getSimpleName();
    /**
     * Used when the holder's connection timeout is zero or negative, so a holder left unset still
     * gets a 10000 ms connect limit.
     */
    private static final int CONNECT_TIME_OUT=10000;//连接超时时间，毫秒级
    /**
     * Applied with setSoTimeout, so a blocking read on the input stream gives up after this many
     * milliseconds.
     */
    private static final int SOCKET_TIME_OUT=10000;//阻塞时间。毫秒级
    private Socket socket;
    private DataInputStream socketInputStream;
    private DataOutputStream socketOutputStream;
    private String ip;
    private int port;
    private ReentrantLock lock=new ReentrantLock();
    SocketParameterHolder socketParameterHolder;
    /**
     * Set only after socket.connect returns and cleared by close; isConnect and isClosed are both
     * derived from it.
     */
    private boolean isConnect=false;

    @Override
    public void connect(String ip, int port , SocketParameterHolder socketParameterHolder) {
        lock.lock();
        this.ip=ip;
        this.port=port;
        this.socketParameterHolder=socketParameterHolder;
        socket=new Socket();
        // The holder is changed in place, so the caller sees the filled-in defaults after this
        // call.
        if(socketParameterHolder.getConnectionTimeOut()<=0){
            socketParameterHolder.setConnectionTimeOut(CONNECT_TIME_OUT);
        }
        if(socketParameterHolder.getSocketTimeOut()<=0){
            socketParameterHolder.setSocketTimeOut(SOCKET_TIME_OUT);
        }
        try {
            socket.connect(new InetSocketAddress(ip, port), socketParameterHolder.getConnectionTimeOut());
            // Set before the socket options and streams are made, so if one of those steps throws,
            // the flag stays true and a later close still shuts whatever was opened.
            isConnect=true;
            socket.setKeepAlive(true);
            socket.setTcpNoDelay(true);
            // Linger on with 0 seconds makes close drop any unsent data and reset the connection
            // instead of waiting.
            socket.setSoLinger(true,0);
            socket.setSoTimeout(socketParameterHolder.getSocketTimeOut());
            socketInputStream= new DataInputStream (socket.getInputStream());
            socketOutputStream=new DataOutputStream(socket.getOutputStream());
        }catch(IOException e){
            // handleException throws, so the exception leaves connect; the finally block still
            // releases the lock.
            handleException(new SocketServiceException(ServiceExceptionCode.socketConnectErrorCode.getCodeValue(),e));
        }catch(Exception e){
            handleException(new SocketServiceException(ServiceExceptionCode.socketConnectErrorCode.getCodeValue(),e));
        }finally {
            lock.unlock();
        }
    }

    @Override
    public boolean close() {
        lock.lock();
        try {
            // A repeated call, or a call before any successful connect, returns true without
            // touching anything.
            if (isClosed()) {
                return true;
            }
            // Each close is caught and logged on its own, so a failing stream close does not stop
            // the socket itself from being closed.
            if(socketInputStream!=null){
                try {
                    socketInputStream.close();
                } catch (IOException e) {
                    Logger.w(TAG,e.getLocalizedMessage(),e);
                }
            }
            if(socketOutputStream!=null){
                try {
                    socketOutputStream.close();
                } catch (IOException e) {
                    Logger.w(TAG,e.getLocalizedMessage(),e);
                }
            }
            if(socket!=null){
                try {
                    socket.close();
                } catch (IOException e) {
                    Logger.w(TAG,e.getLocalizedMessage(),e);
                }
            }
            isConnect=false;
        }finally {
            lock.unlock();
        }
        return true;
    }

    @Override
    public boolean isConnect() {
        return isConnect;
    }

    @Override
    public boolean isClosed() {
        return !isConnect;
    }

    @Override
    public void handleException(SocketServiceException exception){
        // Every error goes straight back to whoever called connect; nothing is kept or retried
        // here.
        throw exception;
    }

    @Override
    public DataInputStream getDataInputStream() {
        return socketInputStream;
    }


    @Override
    public DataOutputStream getDataOutputStream() {
        return socketOutputStream;
    }

    @Override
    public String getIp() {
        return ip;
    }

    @Override
    public int getPort() {
        return port;
    }


    @Override
    public SocketParameterHolder getSocketParameterHolder() {
        return socketParameterHolder;
    }
}
