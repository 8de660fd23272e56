/*
 * Opens a socket connection through SocketServiceImpl and turns its byte stream into typed
 * messages for an ISocketHandler. Connection, parameter and error callbacks pass straight through
 * to the handler. Received data is read as a run of frames, each a 4-byte type, a 4-byte body
 * length and then the body. Each complete frame is decoded by the subclass's
 * covertContentsToObject and delivered through messageReceived, so subclasses only define how
 * bytes become T.
 */
package com.zalbera.webaischool.services.net.scoket;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.socket.core.ISocketService;
import com.zalbera.service.net.socket.core.SocketServiceException;
import com.zalbera.service.net.socket.core.SocketServiceImpl;
import com.zalbera.service.net.socket.entity.SocketParameterHolder;
import com.zalbera.service.net.socket.interfaces.ISocketCallable;
import com.zalbera.service.net.socket.interfaces.ISocketSession;
import com.zalbera.service.net.socket.util.NumberUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * 
 * 描述：与服务器建立Socket 连接，支持消息异步接收.<br>
 * 
 */
public abstract class AbstractSocketService<T> {

    public static final String LOG_FILTER = "gaby socket";
    private static final String TAG = AbstractSocketService.class.getSimpleName();

    private ISocketService socketService = new SocketServiceImpl();

    /**
     * Called once per complete frame with the raw type bytes, the declared length and a body of
     * exactly that many bytes; the result goes to messageReceived.
     */
    public abstract T covertContentsToObject(byte[] infoType, int dataLength, byte[] dataContent);

    
    /**
     * The handler may be null, in which case events are dropped and frames are still read but
     * never decoded.
     */
    public void connect(String ip,int port,final ISocketHandler<T> socketHandler){
        socketService.connect(ip, port, new ISocketCallable(){
            @Override
            public void setSocketParameter(SocketParameterHolder holder) {
                if(null !=socketHandler){
                    socketHandler.setSocketParameter(holder);
                }
            }
            @Override
            public void onConnectSuccess() {
                if(null !=socketHandler){
                    socketHandler.onConnectSuccess();
                }
            }
            @Override
            public void exceptionCaught(ISocketSession session, SocketServiceException e) {
                if(null !=socketHandler){
                    socketHandler.exceptionCaught(session, e);
                }
            }

            @Override
            public void dataReceived(ISocketSession session, DataInputStream dataInputStream) {
                byte[] dataType = new byte[4];
                byte[] dateLength = new byte[4];
                // Reused across frames as a chunk buffer, while each frame's body is collected in
                // its own stream.
                byte[] readBuffer = new byte[8192];
                try {

                    // Reads frame after frame; the loop ends only through an exception, such as
                    // EOFException when the stream closes inside or between headers.
                    while (true) {
                        // A header may arrive in pieces: readFully waits for all four bytes, and
                        // throws EOFException when the stream ends first.
                        dataInputStream.readFully(dataType);
                        
                        Logger.i(TAG, LOG_FILTER+" dataType:" + Arrays.toString(dataType), true);
                        
                        dataInputStream.readFully(dateLength);

                        int dataContentLength = NumberUtil.bytesToInt(dateLength);

                        Logger.i(TAG, LOG_FILTER+" dataContentLength = " + dataContentLength, true);
                        
                        // A negative length cannot be a body size, so the frame is rejected; zero
                        // gives an empty body.
                        if (dataContentLength < 0) {
                            throw new SocketServiceException(ServiceExceptionCode.socketDataAnalyzeErrorCode.getCodeValue(),
                                            "dataContentLength illegal, dataContentLength = " + dataContentLength);
                        }

                        ByteArrayOutputStream contentOs = new ByteArrayOutputStream();
                        long length = 0;
                        while (length < dataContentLength) {
                            // Never asks for more bytes than this frame still owes, so the next
                            // header is not consumed: for a length of 10000 it reads at most 8192
                            // and then at most 1808. The cast cannot overflow since the value is
                            // at most 8192.
                            int count = dataInputStream.read(readBuffer, 0,
                                            (int) Math.min(readBuffer.length, dataContentLength - length));
                            // A negative count means the stream ended mid-body; the shortfall is
                            // reported below.
                            if (count < 0) {
                                break;
                            }
                            contentOs.write(readBuffer, 0, count);
                            length += count;
                        }
                        byte[] dataContent = contentOs.toByteArray();
                        
                        // Decoded with the platform default charset only for logging; the bytes
                        // passed on are unchanged.
                        Logger.i(TAG, LOG_FILTER+" dataContent:" + new String(dataContent), true);
                        
                        // Rejects a body cut short by end of stream, so a partial frame is never
                        // delivered.
                        if (length < dataContentLength) {
                            throw new SocketServiceException(ServiceExceptionCode.socketDataAnalyzeErrorCode.getCodeValue(),
                                            "read dataContent return length illegal, length = " + length);
                        }
                        if (null != socketHandler) {
                            socketHandler.messageReceived(session, covertContentsToObject(dataType,
                                            dataContentLength, dataContent));
                        }
                    }

                } catch (IOException e) {
                    // I/O failures, including end of stream, surface as a SocketServiceException
                    // carrying socketErrorCode.
                    throw new SocketServiceException(ServiceExceptionCode.socketErrorCode.getCodeValue(), e);
                }
            }
        });
    }

    /**
     * Returns the same instance that connect uses.
     */
    public ISocketService getSocketService() {
        return socketService;
    }

}
