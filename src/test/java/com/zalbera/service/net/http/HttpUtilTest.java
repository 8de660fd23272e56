/*
 * Runs HttpUtil.sendRequest against a local HttpServer and records which callbacks arrive. Each
 * case must end in its own error callback and not in onSuccess: a non-200 status, a 200 body
 * lacking a required field, and a refused connection. Each test sets the server's status and body,
 * sends a request with a Recorder, and waits on the Recorder's latch for the first result
 * callback.
 */
package com.zalbera.service.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;
import com.zalbera.service.net.http.expand.json.IJsonHttpCallable;
import com.zalbera.webaischool.logic.publics.login.model.GetCurrentTimeRsp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilTest {

    private HttpServer server;
    /**
     * Volatile because the test thread writes these fields and the server's handler thread reads
     * them.
     */
    private volatile int status;
    private volatile String answer;

    @Before
    public void startServer() throws IOException {
        // Port 0 takes any free port, which url() reads back. A backlog of 0 leaves the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] bytes = answer.getBytes("UTF-8");
                // A length of 0 would mean chunked encoding; both bodies used here are non-empty,
                // so the exact length is sent.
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
        // A delay of 0 stops the server at once, and each test starts its own.
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/time";
    }

    @Test
    public void statusOtherThan200GoesToOnResponseCodeError() throws Exception {
        status = 503;
        answer = "{}";
        Recorder recorder = new Recorder();
        HttpUtil.sendRequest(null, url(), GetCurrentTimeRsp.class, recorder);

        // Only the code callback is expected, so no header event is recorded for a 503.
        assertEquals("[code 503]", recorder.await());
    }

    @Test
    public void nullRequiredFieldGoesToOnResponseDataError() throws Exception {
        status = 200;
        answer = "{\"currentTime\":\"20240101120000\"}";
        Recorder recorder = new Recorder();
        // The events expected below show the order: onResponseHeader first, then
        // onResponseDataError with the parsed object, whose currentTime is already set.
        HttpUtil.sendRequest(null, url(), GetCurrentTimeRsp.class, recorder);

        // loginId is @FieldValueNotNull and missing, so onSuccess never comes.
        assertEquals("[header, dataError " + ServiceExceptionCode.jsonParseExceptionCode.getCodeValue()
                + " 20240101120000]", recorder.await());
    }

    @Test
    public void refusedConnectionGoesToOnHttpRequestError() throws Exception {
        // Binding port 0 and then closing leaves a port nothing listens on, so the request is
        // refused rather than timing out.
        ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        Recorder recorder = new Recorder();
        HttpUtil.sendRequest(null, "http://127.0.0.1:" + port + "/time", GetCurrentTimeRsp.class, recorder);

        // No header event, because the connection fails before any response exists.
        assertEquals("[error " + ServiceExceptionCode.connectionErrorCode.getCodeValue() + "]", recorder.await());
    }

    /** Records the callbacks in order; a result callback ends the wait. */
    private static class Recorder implements IJsonHttpCallable<GetCurrentTimeRsp> {
        /**
         * CopyOnWriteArrayList because callbacks may arrive on another thread while the test
         * thread reads the list.
         */
        final List<String> events = new CopyOnWriteArrayList<String>();
        /**
         * A count of 1: the first result callback releases await, and header events do not count
         * it down.
         */
        final CountDownLatch done = new CountDownLatch(1);

        String await() throws InterruptedException {
            // Fails with this message if no result callback arrives within 20 seconds, instead of
            // hanging.
            assertTrue("no result callback", done.await(20, TimeUnit.SECONDS));
            return events.toString();
        }

        private void end(String event) {
            events.add(event);
            done.countDown();
        }

        @Override
        public void onSuccess(GetCurrentTimeRsp data) {
            end("success");
        }

        @Override
        public void onHttpRequestError(int httpExceptionCode) {
            end("error " + httpExceptionCode);
        }

        @Override
        public void onResponseCodeError(int responseCode) {
            end("code " + responseCode);
        }

        @Override
        public void addHttpHeader(Map<String, String> headerFields) {
        }

        @Override
        public void setRequestParam(RequestParamHolder requestParam) {
        }

        @Override
        public void onResponseHeader(Map<String, String> headerFields) {
            // Added without ending the wait, since a result callback follows the header.
            events.add("header");
        }

        @Override
        public void onResponseDataError(String errorCode, String errorMessage, GetCurrentTimeRsp data) {
            // Records the code and the parsed currentTime, which shows the body was parsed before
            // the field check failed.
            end("dataError " + errorCode + " " + data.getCurrentTime());
        }
    }
}
