package com.zalbera.webaischool.services.net.scoket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.net.socket.core.SocketServiceException;
import com.zalbera.service.net.socket.entity.SocketParameterHolder;
import com.zalbera.service.net.socket.interfaces.ISocketSession;
import com.zalbera.webaischool.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AbstractSocketServiceTest {

    /** A client of a text protocol: each frame is shown as "type:length:text". */
    static class TextSocketService extends AbstractSocketService<String> {
        @Override
        public String covertContentsToObject(byte[] infoType, int dataLength, byte[] dataContent) {
            return new String(infoType, StandardCharsets.US_ASCII) + ":" + dataLength + ":"
                    + new String(dataContent, StandardCharsets.UTF_8);
        }
    }

    private ServerSocket peer;

    @After
    public void tearDown() throws Exception {
        if (peer != null) {
            peer.close();
        }
    }

    private static byte[] frame(String type, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.writeInt(content.length);
        out.write(content);
        return bytes.toByteArray();
    }

    @Test
    public void clientSendsAndReceivesFramesUntilThePeerCloses() throws Exception {
        AppTestSupport.startApp();
        peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        TextSocketService service = new TextSocketService();
        service.connect("127.0.0.1", peer.getLocalPort(), new ISocketHandler<String>() {
            @Override
            public void exceptionCaught(ISocketSession session, SocketServiceException e) {
                events.add("ended " + e.getErrorCode());
            }

            @Override
            public void messageReceived(ISocketSession session, String message) {
                events.add(message);
            }

            @Override
            public void onConnectSuccess() {
                events.add("connected");
            }

            @Override
            public void setSocketParameter(SocketParameterHolder holder) {
            }
        });

        Socket socket = peer.accept();
        socket.setSoTimeout(5000);
        assertEquals("connected", events.poll(20, TimeUnit.SECONDS));

        assertTrue(service.getSocketService().writeContent("hello"));
        byte[] sent = new byte[5];
        new DataInputStream(socket.getInputStream()).readFully(sent);
        assertEquals("hello", new String(sent, StandardCharsets.UTF_8));

        // A frame longer than the client's 8 KB read buffer, then an empty one.
        char[] big = new char[10000];
        Arrays.fill(big, 'x');
        socket.getOutputStream().write(frame("TEXT", new String(big).getBytes(StandardCharsets.UTF_8)));
        socket.getOutputStream().write(frame("PING", new byte[0]));
        assertEquals("TEXT:10000:" + new String(big), events.poll(20, TimeUnit.SECONDS));
        assertEquals("PING:0:", events.poll(20, TimeUnit.SECONDS));

        socket.close();
        assertEquals("ended " + ServiceExceptionCode.socketErrorCode.getCodeValue(), events.poll(20, TimeUnit.SECONDS));
        assertTrue(service.getSocketService().isCancel());
    }
}
