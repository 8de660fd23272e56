/*
 * Tests AischoolHttpUtil.callInterface end to end against a local HttpServer serving PATH. setUp
 * resets the singletons, gives ApplicationServiceInfo the application context, starts the server,
 * writes a temporary properties file whose platformIP points at it, and swaps sysConfigFilePath's
 * default to that file. tearDown restores the default and resets the singletons again. call()
 * sends a GetSchoolNameListReq and blocks on a latch until either callback fires. The handler
 * records the method, headers and body, and replies 200 with the answer plus an X-Bussiness-Time
 * header.
 */
package com.zalbera.webaischool.logic.common.nets.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.logic.publics.login.model.GetSchoolNameListReq;
import com.zalbera.webaischool.logic.publics.login.response.GetSchoolListRsp;
import com.zalbera.webaischool.services.app.ApplicationServiceInfo;
import com.zalbera.webaischool.services.config.propertieConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AischoolHttpUtilTest {

    /**
     * Serves as both the server context and the interface path that callInterface appends to
     * platformIP.
     */
    private static final String PATH = "/manager/queryBureauList";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String savedConfigPath;
    private volatile String answer;
    private volatile String method;
    private volatile String body;
    private volatile Headers headers;

    @Before
    public void setUp() throws IOException {
        // Drops cached singletons first, so none made in an earlier test still hold that test's
        // configuration.
        SingletonFactory.releaseCache();
        SingletonFactory.getInstance(ApplicationServiceInfo.class).setApplicationContext(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                method = exchange.getRequestMethod();
                headers = exchange.getRequestHeaders();
                body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
                byte[] bytes = answer.getBytes("UTF-8");
                // The success test expects this value as getResponseTime.
                exchange.getResponseHeaders().add("X-Bussiness-Time", "20240506070809");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();

        // callInterface prefixes the platformIP value of the system config file.
        File configFile = tmp.newFile("webaischool.properties");
        Properties config = new Properties();
        // Written after server.start because the port is known only once the server is bound.
        config.setProperty("platformIP", "http://127.0.0.1:" + server.getAddress().getPort());
        FileOutputStream out = new FileOutputStream(configFile);
        config.store(out, null);
        out.close();
        // The default is static, so it is saved here and restored in tearDown. Otherwise later
        // tests in the same JVM would read this temporary file.
        savedConfigPath = propertieConfigInfo.sysConfigFilePath.getDefaultValue();
        propertieConfigInfo.sysConfigFilePath.setDefaultValue(configFile.getPath());
    }

    @After
    public void tearDown() {
        server.stop(0);
        propertieConfigInfo.sysConfigFilePath.setDefaultValue(savedConfigPath);
        // Cleared again so no singleton keeps this test's temporary config for the next test.
        SingletonFactory.releaseCache();
    }

    private String call() throws InterruptedException {
        // An array so the anonymous callback can set the result. The latch lets the test thread
        // wait for it.
        final String[] outcome = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        GetSchoolNameListReq req = new GetSchoolNameListReq();
        req.setBureauName("East");
        AischoolHttpUtil.callInterface(req, PATH, GetSchoolListRsp.class, new ISimpleJsonCallable<GetSchoolListRsp>() {
            @Override
            public void onSuccess(GetSchoolListRsp data) {
                outcome[0] = "success " + data.getBureauList().get(0).getName() + " at " + data.getResponseTime();
                done.countDown();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                outcome[0] = "failed " + errorCode + " " + errorMsg;
                done.countDown();
            }
        });
        // Fails with "no callback" after 20 seconds instead of hanging. outcome[0] is read only
        // after the latch opens.
        assertTrue("no callback", done.await(20, TimeUnit.SECONDS));
        return outcome[0];
    }

    @Test
    public void requestIsPostedAsJsonWithHeadersAndTheAnswerIsMapped() throws Exception {
        answer = "{\"serverResult\":{\"resultCode\":\"200\",\"resultMessage\":\"ok\"},"
                + "\"bureauList\":[{\"id\":\"b1\",\"name\":\"East School\"}]}";

        // The response time comes from the response header, so it must be set before onSuccess.
        assertEquals("success East School at 20240506070809", call());
        assertEquals("POST", method);
        // The body is parsed as JSON, so the check does not depend on field order or spacing.
        assertEquals("East", JSON.parseObject(body).getString("bureauName"));
        assertEquals("application/json", headers.getFirst("Content-Type"));
        assertEquals("1.0.0", headers.getFirst("X-Api-Version"));
        assertEquals("com.zalbera.webaischool", headers.getFirst("X-Request-AppName"));
    }

    @Test
    public void resultCodeOtherThan200ReachesOnFailed() throws Exception {
        // The HTTP status is still 200. Only serverResult's resultCode of 500 should send
        // callInterface to onFailed, with that code and the message busy.
        answer = "{\"serverResult\":{\"resultCode\":\"500\",\"resultMessage\":\"busy\"}}";

        assertEquals("failed 500 busy", call());
    }
}
