/*
 * Runs one socket connection on pool threads and reports its events to an ISocketCallable. connect
 * claims the atomic cancel flag (true means idle or stopped), then on a worker thread opens the
 * socket through SocketConnectServiceImpl, calls onConnectSuccess and hands the input stream to
 * dataReceived. Writes and cancel are also passed to ThreadUtil and their results are taken
 * through get(). Every failure goes through handleException, which stops the connection if it is
 * still running and delivers the exception to exceptionCaught on another pool thread.
 */
package com.zalbera.service.net.socket.core;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.socket.entity.AddressInfo;
import com.zalbera.service.net.socket.entity.SocketParameterHolder;
import com.zalbera.service.net.socket.interfaces.ISocketCallable;
import com.zalbera.service.net.socket.interfaces.ISocketConnectService;
import com.zalbera.service.net.socket.interfaces.ISocketSession;
import com.zalbera.service.net.socket.util.NumberUtil;
import com.zalbera.service.pool.ThreadUtil;
import com.zalbera.service.pool.interfaces.ICallableExecuteWork;
import com.zalbera.service.pool.interfaces.IRunnableExecuteWork;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * socket服务实现类.
 */

public class SocketServiceImpl implements ISocketService{

    private static final String TAG=SocketServiceImpl.class.getSimpleName();
    private ISocketConnectService socketService=new SocketConnectServiceImpl();
    private ISocketSession session;
    private ISocketCallable socketCallable;
    /**
     * Starts as true so the first connect can flip it to false; cancel flips it back, which lets
     * the same object connect again afterwards.
     */
    private AtomicBoolean cancel =new AtomicBoolean(true);//是否终止整个过程
    /**
     * One holder is reused across connects; the callable may fill it in through setSocketParameter
     * before the socket opens.
     */
    private SocketParameterHolder socketParameterHolder=new SocketParameterHolder();
    private AddressInfo addressInfo;

    /**
     * 通用异常抛出处理.
     * @param exception
     */
    protected void handleException(final SocketServiceException exception) {
        ThreadUtil.execute(new IRunnableExecuteWork() {
            @Override
            public void run() {
                // If the connection was already cancelled, the error is reported with the cancel
                // code so the callable can tell it apart; otherwise cancel() runs first, so the
                // socket is closed before exceptionCaught is called.
                if(cancel.get()){
                    exception.setErrorCode(ServiceExceptionCode.socketCancelErrorCode.getCodeValue());
                }else{
                    SocketServiceImpl.this.cancel();
                }
                notifyHandleException(exception);
            }
        });
    }
    private void notifyHandleException(final SocketServiceException exception){
        // Exceptions thrown by the callback itself are logged and dropped, so they do not start
        // another round of handleException.
        if(socketCallable!=null){
            try {
                socketCallable.exceptionCaught(session, exception);
            }catch (Exception e){
                Logger.w(TAG,e.getLocalizedMessage(),e);
            }
        }
    }

    @Override
    public void connect(String ip, int port, ISocketCallable socketCallable) {
        // addressInfo is replaced even when the connect below is refused as already connected.
        addressInfo =new AddressInfo(ip,port,this);
        // Only one caller can move the flag from true to false; a second connect while running is
        // reported through handleException and changes nothing else.
        if(!cancel.compareAndSet(true,false)){
            handleException(new SocketServiceException(ServiceExceptionCode.socketAlreadyConnectedCode.getCodeValue(),
                    "connect socket ip = "+ip+",port = "+port+" is already connected."));
            return;
        }
        this.socketCallable=socketCallable;
        ThreadUtil.execute(new IRunnableExecuteWork(){
            @Override
            public void run() {
                Logger.i(TAG,"gaby socket init socket ip = " + ip + ",port = " + port+", socketHandler = "+String.valueOf(socketCallable),true);
                // The session is created before the socket opens, so exceptionCaught has a session
                // even when connecting fails.
                session=new SocketSession(socketService);
                if(socketCallable!=null){
                    socketCallable.setSocketParameter(socketParameterHolder);
                }
                try{
                    socketService.connect(ip,port , socketParameterHolder);
                    // A cancel() that ran before the socket was open had nothing to close: close it
                    // here and report the cancel instead of starting the reader.
                    if(cancel.get()){
                        socketService.close();
                        throw new SocketServiceException(ServiceExceptionCode.socketCancelErrorCode.getCodeValue(),
                                "connect socket ip = "+ip+",port = "+port+" is cancelled.");
                    }
                    Logger.i(TAG,"gaby socket socket connect ip = "+ip+",port = "+port+"  success.",true);
                    if(socketCallable!=null){
                        socketCallable.onConnectSuccess();
                    }
                    // dataReceived is called on this same worker thread, so the task lasts until
                    // that callback returns or throws.
                    handleInputstream(socketService.getDataInputStream());
                }catch(SocketServiceException e){
                    Logger.w(TAG,"gaby socket socket error,ip = "+ip+",port = "+port);
                    handleException(e);
                }catch(Throwable e){
                    Logger.w(TAG,"gaby socket socket error,ip = "+ip+",port = "+port);
                    handleException(new SocketServiceException(ServiceExceptionCode.socketErrorCode.getCodeValue(),e));
                }
            }
        });
    }

    public void handleInputstream(DataInputStream inputStream) {
        try {
            if(socketCallable!=null){
                socketCallable.dataReceived(session, inputStream);
            }
        } catch (Exception e) {
            // Any exception from dataReceived, for example a SocketTimeoutException after the read
            // timeout, is wrapped with the general socket error code and caught by connect's task.
            throw new SocketServiceException(ServiceExceptionCode.socketErrorCode.getCodeValue(),e);
        }
    }

    @Override
    public boolean writeContent(int content) {
        // The int is turned into bytes by NumberUtil.intToBytes and then sent like any byte array.
        return this.writeContent(NumberUtil.intToBytes(content));
    }

    @Override
    public boolean writeContent(final byte[] content) {
        // Once cancelled, writes return false without reaching the pool.
        if (cancel.get()) {
            return false;
        }
        ICallableExecuteWork<Boolean> callable = new ICallableExecuteWork<Boolean>() {
            @Override
            public Boolean run() {
                try {
                    // Checked again on the pool thread because the socket may not be open yet, or
                    // may have been closed since the cancel check.
                    if (!socketService.isConnect()) {
                        return false;
                    }
                    socketService.getDataOutputStream().write(content);
                    socketService.getDataOutputStream().flush();//必须刷新这里，否则数据写不进去
                    Logger.i(TAG, "gaby socket write content to socket success. content = " + Arrays.toString(content), true);
                } catch (IOException e) {
                    // Each failure path ends in handleException, which cancels the connection if
                    // it is still live, and the write returns false.
                    handleException(new SocketServiceException(ServiceExceptionCode.socketDataSendErrorCode.getCodeValue(), e));
                    return false;
                } catch (SocketServiceException e) {
                    handleException(e);
                    return false;
                } catch (Exception e) {
                    handleException(new SocketServiceException(ServiceExceptionCode.socketDataSendErrorCode.getCodeValue(), e));
                    return false;
                } catch (Throwable e) {
                    handleException(new SocketServiceException(ServiceExceptionCode.socketDataSendErrorCode.getCodeValue(), e));
                    return false;
                }
                return true;
            }
        };
        // The Boolean from the callable comes back through get(), so the caller sees false for
        // every failure path above.
        return ThreadUtil.execute(callable).get();
    }

    @Override
    public boolean writeContent(String content) {
        // A null string counts as nothing to send and is reported as success.
        if(content==null){
            Logger.i(TAG, "gaby socket content is null,not need send to server.", true);
            return true;
        }
        // getBytes uses the platform default charset, so the bytes sent for non-ASCII text depend
        // on the JVM's settings.
        return this.writeContent(content.getBytes());
    }

    @Override
    public ISocketSession getSocketSession() {
        return session;
    }

    @Override
    public boolean cancel(){
        // Only the caller that moves the flag from false to true closes the socket; later calls,
        // and calls when never connected, return true at once.
        if(!cancel.compareAndSet(false, true)){
            return true;
        }
        // The close runs as pool work and its result comes back through get().
        return ThreadUtil.execute(new ICallableExecuteWork<Boolean>() {
            @Override
            public Boolean run() {
                socketService.close();
                return true;
            }
        }).get();
    }

    @Override
    public boolean isCancel() {
        return cancel.get();
    }

    @Override
    public AddressInfo getAddressInfo() {
        return addressInfo;
    }
}
