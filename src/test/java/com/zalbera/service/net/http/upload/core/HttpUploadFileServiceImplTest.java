/*
 * Tests the two upload services against a local JDK HttpServer on a port the OS picks. Each test
 * writes a temporary file of repeating letters, runs a service with a Recorder as its callback,
 * waits on the Recorder's latch, and then checks what the handler captured. The handler records
 * the dirType and Content-Type headers and the whole request body, then answers with the current
 * status and answer fields, which a test may change before it calls execute. These fields are
 * volatile because the handler runs on the server's thread while the assertions run on the test
 * thread.
 */
package com.zalbera.service.net.http.upload.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalbera.service.net.http.upload.interfaces.IUploadResumeCallable;
import com.zalbera.webaischool.logic.common.nets.http.HttpUploadAPIRsp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUploadFileServiceImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /**
     * Defaults to 200, which leads to onSuccess; statusOtherThan200IsTheFailureCode sets 500 to
     * get onFailed with that code.
     */
    private volatile int status = 200;
    /**
     * Maps f1 to a URL because Recorder.onSuccess reads getSuccFiles().get("f1") into its result
     * string.
     */
    private volatile String answer = "{\"succFiles\":{\"f1\":\"http://files/f1\"}}";
    private volatile String dirTypeHeader;
    private volatile String contentType;
    private volatile String body;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS choose a free port, and url() reads it back from the bound address,
        // so tests never clash over a fixed port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dirTypeHeader = exchange.getRequestHeaders().getFirst("dirType");
                contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                // ISO-8859-1 maps each byte to exactly one char, so the body's length is its byte
                // count and substring offsets match byte offsets, even inside binary or UTF-8
                // content.
                body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
                byte[] bytes = answer.getBytes("UTF-8");
                // The exact length is sent before the body is written, so the client sees a
                // fixed-length response rather than a chunked one.
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    /**
     * Byte i is 'a' + i % 26, so the content is the alphabet repeated. For example, byte 1024 is
     * 1024 % 26 = 10, which is 'k'.
     */
    private File newFile(String name, int size) throws IOException {
        File file = tmp.newFile(name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) ('a' + i % 26);
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    @Test
    public void sendsFileAsMultipartAndMapsTheAnswer() throws Exception {
        File file = newFile("note.txt", 100);
        Recorder recorder = new Recorder();
        new HttpUploadFileServiceImpl<HttpUploadAPIRsp>(url(), file, HttpUploadAPIRsp.class,
                Collections.singletonMap("dirType", "2"), recorder).execute();

        assertEquals("success http://files/f1 " + file.getPath(), recorder.await());
        assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
        assertEquals("2", dirTypeHeader);
        assertTrue(body, body.contains("name=\"dirType\"\r\n\r\n2\r\n"));
        assertTrue(body, body.contains("name=\"file\"; filename=\"note.txt\""));
        // The first 30 bytes of the 100-byte file: a to z, then wrapping to abcd.
        assertTrue(body, body.contains("abcdefghijklmnopqrstuvwxyzabcd"));
    }

    @Test
    public void statusOtherThan200IsTheFailureCode() throws Exception {
        status = 500;
        File file = newFile("note.txt", 10);
        Recorder recorder = new Recorder();
        new HttpUploadFileServiceImpl<HttpUploadAPIRsp>(url(), file, HttpUploadAPIRsp.class, null, recorder).execute();

        assertEquals("failed 500 " + file.getPath(), recorder.await());
    }

    @Test
    public void resumeSendsTheRestOfTheFileAndReportsBytesWritten() throws Exception {
        // Starting at 1024 of 5000 bytes should send 3976 bytes, beginning at byte 1024 ('k').
        File file = newFile("part.bin", 5000);
        Recorder recorder = new Recorder();
        new HttpUploadResumeFileServiceImpl<HttpUploadAPIRsp>(url(), file, HttpUploadAPIRsp.class, null, recorder,
                1024).execute();

        assertEquals("success http://files/f1 " + file.getPath(), recorder.await());
        // With null params the file is the only part, so the first blank line ends its headers and
        // the last CRLF plus "--" starts the closing boundary. The text between them is the file
        // data as sent.
        String content = body.substring(body.indexOf("\r\n\r\n") + 4, body.lastIndexOf("\r\n--"));
        assertEquals(5000 - 1024, content.length());
        assertTrue(content.startsWith("klmn"));
        // The last progress report is the whole body as the server received it.
        assertEquals(Long.valueOf(body.length()), recorder.sizes.get(recorder.sizes.size() - 1));
    }

    @Test
    public void paramValuesGoAsUtf8InBothServices() throws Exception {
        // The non-ASCII characters make the check fail if either service encodes param values in
        // anything but UTF-8.
        String value = "笔记 café";
        // The server keeps the body as ISO-8859-1 text, so the value shows as its UTF-8 bytes.
        String part = "name=\"title\"\r\n\r\n" + new String(value.getBytes("UTF-8"), "ISO-8859-1") + "\r\n";
        File file = newFile("note.txt", 10);
        Recorder plain = new Recorder();
        new HttpUploadFileServiceImpl<HttpUploadAPIRsp>(url(), file, HttpUploadAPIRsp.class,
                Collections.singletonMap("title", value), plain).execute();
        assertEquals("success http://files/f1 " + file.getPath(), plain.await());
        assertTrue(body, body.contains(part));

        // An offset of 0 makes the resume service send the whole file, so only the param encoding
        // differs from the first run.
        Recorder resumed = new Recorder();
        new HttpUploadResumeFileServiceImpl<HttpUploadAPIRsp>(url(), file, HttpUploadAPIRsp.class,
                Collections.singletonMap("title", value), resumed, 0).execute();
        assertEquals("success http://files/f1 " + file.getPath(), resumed.await());
        assertTrue(body, body.contains(part));
    }

    /**
     * Records the outcome of one upload. The latch counts down once, so the first of onSuccess or
     * onFailed releases await. sizes is a CopyOnWriteArrayList because progress may be reported
     * from another thread while the test reads it.
     */
    private static class Recorder implements IUploadResumeCallable<HttpUploadAPIRsp> {
        final List<Long> sizes = new CopyOnWriteArrayList<Long>();
        final CountDownLatch done = new CountDownLatch(1);
        volatile String result;

        String await() throws InterruptedException {
            // The test fails if neither result callback arrives within 20 seconds, instead of
            // hanging.
            assertTrue("no result callback", done.await(20, TimeUnit.SECONDS));
            return result;
        }

        @Override
        public void onSuccess(HttpUploadAPIRsp model, String filePath) {
            result = "success " + model.getSuccFiles().get("f1") + " " + filePath;
            done.countDown();
        }

        @Override
        public void onFailed(int errorCode, String msg, String filePath) {
            result = "failed " + errorCode + " " + filePath;
            done.countDown();
        }

        @Override
        public void onSizeChange(long transferredSize) {
            sizes.add(transferredSize);
        }
    }
}
