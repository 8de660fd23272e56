/*
 * Tests AbstractSocketService as a client of a real loopback ServerSocket that the test drives as
 * the peer. TextSocketService renders each received frame as "type:length:text". Events queues
 * connection, message and end events for the test to poll. Its setSocketParameter blocks on a
 * latch, so a test can hold the worker before the socket opens. Frames are built by frame() as
 * type bytes, a big-endian int length and the content. The first test covers sending, large, empty
 * and split frames, and the peer closing. The second covers a cancel issued before the socket
 * opens.
 */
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
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AbstractSocketServiceTest {

    /** A client of a text protocol: each frame is shown as "type:length:text". */
    static class TextSocketService extends AbstractSocketService<String> {
        @Override
        public String covertContentsToObject(byte[] infoType, int dataLength, byte[] dataContent) {
            // The type bytes are read as ASCII and the content as UTF-8; for example, a frame of
            // type TEXT carrying "hi" becomes "TEXT:2:hi".
            return new String(infoType, StandardCharsets.US_ASCII) + ":" + dataLength + ":"
                    + new String(dataContent, StandardCharsets.UTF_8);
        }
    }

    /**
     * Records what the client reports as "connected", "ended code" or the message. The worker
     * opens the socket only once {@code open} is counted down.
     */
    static class Events implements ISocketHandler<String> {
        /**
         * Filled from the client's threads and read by the test with timed polls.
         */
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
        final CountDownLatch open;

        Events(int holds) {
            // With 0 holds the latch is already open and setSocketParameter returns at once; with
            // 1 it waits for the test's countDown.
            open = new CountDownLatch(holds);
        }

        @Override
        public void exceptionCaught(ISocketSession session, SocketServiceException e) {
            queue.add("ended " + e.getErrorCode());
        }

        @Override
        public void messageReceived(ISocketSession session, String message) {
            queue.add(message);
        }

        @Override
        public void onConnectSuccess() {
            queue.add("connected");
        }

        @Override
        public void setSocketParameter(SocketParameterHolder holder) {
            try {
                // Waits at most 20 s, then lets the worker go on regardless.
                open.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the worker can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The listening side, closed after each test.
     */
    private ServerSocket peer;

    @After
    public void tearDown() throws Exception {
        if (peer != null) {
            peer.close();
        }
    }

    /**
     * Layout is type bytes, a 4-byte big-endian length, then the content; frame("TEXT", "hi") is 4
     * + 4 + 2 = 10 bytes.
     */
    private static byte[] frame(String type, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.writeInt(content.length);
        out.write(content);
        return bytes.toByteArray();
    }

    private TextSocketService connectToPeer(Events handler) throws Exception {
        AppTestSupport.startApp();
        // Port 0 takes any free port, with a backlog of 1, on loopback only.
        peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        TextSocketService service = new TextSocketService();
        // The worker opens the socket; the test then accepts it on the peer.
        service.connect("127.0.0.1", peer.getLocalPort(), handler);
        return service;
    }

    @Test
    public void clientSendsAndReceivesFramesUntilThePeerCloses() throws Exception {
        Events handler = new Events(0);
        BlockingQueue<String> events = handler.queue;
        TextSocketService service = connectToPeer(handler);

        // Blocks until the client's socket reaches the peer.
        Socket socket = peer.accept();
        // A 5 s read timeout so that a missing write fails the test instead of hanging it.
        socket.setSoTimeout(5000);
        assertEquals("connected", events.poll(20, TimeUnit.SECONDS));

        // The peer reads exactly the five UTF-8 bytes of the text, so writeContent puts no header
        // in front of them.
        assertTrue(service.getSocketService().writeContent("hello"));
        byte[] sent = new byte[5];
        new DataInputStream(socket.getInputStream()).readFully(sent);
        assertEquals("hello", new String(sent, StandardCharsets.UTF_8));

        // A frame longer than the client's 8 KB read buffer, then an empty one.
        char[] big = new char[10000];
        Arrays.fill(big, 'x');
        // 10000 bytes exceed the 8 KB buffer, so the client must join several reads into one
        // message.
        socket.getOutputStream().write(frame("TEXT", new String(big).getBytes(StandardCharsets.UTF_8)));
        socket.getOutputStream().write(frame("PING", new byte[0]));
        // Messages arrive in the order sent, with the empty frame's text left blank.
        assertEquals("TEXT:10000:" + new String(big), events.poll(20, TimeUnit.SECONDS));
        assertEquals("PING:0:", events.poll(20, TimeUnit.SECONDS));
        // A frame whose header comes in pieces, as the network may deliver it.
        byte[] split = frame("TEXT", "hi".getBytes(StandardCharsets.UTF_8));
        // For the 10-byte frame, bytes 0 to 2 split the type, 2 to 6 finish the type and start the
        // length, and 6 to 10 finish the length and carry the content; the flush and the 200 ms
        // pause make each piece likely to arrive on its own.
        for (int[] piece : new int[][] {{0, 2}, {2, 6}, {6, split.length}}) {
            socket.getOutputStream().write(split, piece[0], piece[1] - piece[0]);
            socket.getOutputStream().flush();
            Thread.sleep(200);
        }
        assertEquals("TEXT:2:hi", events.poll(20, TimeUnit.SECONDS));

        // The peer closing ends the read loop with socketErrorCode and leaves the service
        // cancelled.
        socket.close();
        assertEquals("ended " + ServiceExceptionCode.socketErrorCode.getCodeValue(), events.poll(20, TimeUnit.SECONDS));
        assertTrue(service.getSocketService().isCancel());
    }

    @Test
    public void cancelBeforeTheSocketOpensClosesItWhenItOpens() throws Exception {
        // One hold keeps the worker inside setSocketParameter, before the socket opens.
        Events handler = new Events(1);
        TextSocketService service = connectToPeer(handler);
        // cancel succeeds even though no socket exists yet.
        assertTrue(service.getSocketService().cancel());
        // Releases the worker, which opens the socket and only then finds the cancel.
        handler.open.countDown();

        // The connection is still made and then dropped by the client.
        Socket socket = peer.accept();
        socket.setSoTimeout(5000);
        assertEquals("ended " + ServiceExceptionCode.socketCancelErrorCode.getCodeValue(),
                handler.queue.poll(20, TimeUnit.SECONDS));
        try {
            // -1 is an orderly close; a reset is caught below instead.
            assertEquals(-1, socket.getInputStream().read());
        } catch (SocketException reset) {
            // The client closes with a reset, which ends the connection as well.
        }
        socket.close();
    }
}
