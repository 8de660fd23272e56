/*
 * Checks that the current-time manager's entrySpace, given a platform whose getCurrentTime answers
 * with a failure result, reports failure and opens no screen. setUp resets the singletons, points
 * appConfigFilePath at a path in the temporary folder, and starts a local server for
 * /ClientApi/getCurrentTime. tearDown undoes all three. enter() calls entrySpace with the server's
 * base URL and idles the main looper for up to 15 seconds until a listener callback records its
 * outcome.
 */
package com.zalbera.webaischool.logic.publics.cloudzone.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.publics.cloudzone.GetCurrentTimeFactory;
import com.zalbera.webaischool.logic.publics.login.interfaces.IGotoWebviewListener;
import com.zalbera.webaischool.services.app.ApplicationServiceInfo;
import com.zalbera.webaischool.services.config.propertieConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CurrentTimeManagerImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String platform;
    private volatile String answer;
    private String savedPath;

    @Before
    public void setUp() throws IOException {
        SingletonFactory.releaseCache();
        SingletonFactory.getInstance(ApplicationServiceInfo.class).setApplicationContext(RuntimeEnvironment.getApplication());
        savedPath = propertieConfigInfo.appConfigFilePath.getDefaultValue();
        // Points the app config file at a path in the temporary folder. The old default is kept in
        // savedPath and restored in tearDown, because the default is static.
        propertieConfigInfo.appConfigFilePath.setDefaultValue(new File(tmp.getRoot(), "appConfig.properties").getPath());

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ClientApi/getCurrentTime", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The base URL handed to entrySpace, which the manager uses to reach getCurrentTime on
        // this server.
        platform = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        propertieConfigInfo.appConfigFilePath.setDefaultValue(savedPath);
        SingletonFactory.releaseCache();
    }

    private String[] enter(Activity activity) throws InterruptedException {
        final String[] outcome = new String[1];
        GetCurrentTimeFactory.getCurrentTimeManager().entrySpace(activity, platform, new IGotoWebviewListener() {
            @Override
            public void gotoWebviewSuccess() {
                outcome[0] = "success";
            }

            @Override
            public void gotoWebviewFailed() {
                outcome[0] = "failed";
            }
        });
        // idleUntil's answer is ignored. On timeout outcome[0] stays null, and the caller's
        // assertEquals then fails on null.
        AppTestSupport.idleUntil(() -> outcome[0] != null, 15000);
        return outcome;
    }

    @Test
    public void serverErrorReportsFailureAndOpensNothing() throws Exception {
        // Stores a maischool_ssi value on local port 1 first, so whatever the manager reads from
        // it stays on this machine.
        SingletonFactory.getInstance(AppConfigUtil.class).setValue("maischool_ssi", "http://127.0.0.1:1/portal");
        answer = "{\"serverResult\":{\"resultCode\":\"500\",\"resultMessage\":\"no\"}}";
        // A plain Activity built through setup serves as the context, and its shadow shows whether
        // anything was started from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("failed", enter(activity)[0]);
        // Null means entrySpace launched no activity after the failure.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
