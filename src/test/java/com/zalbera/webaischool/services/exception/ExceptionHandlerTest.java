/*
 * Checks the app's uncaught-exception handler. Each test starts the app and a local platform
 * server, writes the server's SMTP port into the init config, saves a user, and then lets an
 * exception escape from a new thread. An ordinary exception is mailed to the server and also
 * handed on, as recorded in AppTestSupport.RUNTIME_UNCAUGHT. A ServiceException with the
 * closed-database code is mailed but not handed on.
 */
package com.zalbera.webaischool.services.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbera.service.exception.ServiceException;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.services.config.propertieConfigInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExceptionHandlerTest {

    private PlatformServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void startWithUser() throws Exception {
        AppTestSupport.startApp();
        server = AppTestSupport.startPlatform();
        // Points the mail port at the platform server so that reports appear in
        // server.getMessages().
        AppTestSupport.setInitConfig(propertieConfigInfo.mailServerPort.getKey(), String.valueOf(server.getSmtpPort()));
        // The saved user's login name and id appear at the top of the report body.
        AppTestSupport.saveUser("U1001", "alice", "alice123");
    }

    private static void crashThreadWith(RuntimeException crash) throws InterruptedException {
        Thread thread = new Thread(() -> {
            // The exception leaves run(), so the default uncaught handler receives it on this
            // thread.
            throw crash;
        }, "crashing");
        thread.start();
        // The uncaught handler runs on the dying thread before it ends, so once join returns the
        // mail has been sent; the 15 s bound only keeps a hung handler from stalling the test.
        thread.join(15000);
    }

    @Test
    public void uncaughtExceptionIsMailedWithTheUserAndPassedOn() throws Exception {
        startWithUser();

        IllegalStateException crash = new IllegalStateException("boom");
        crashThreadWith(crash);

        // The very same instance is handed on, exactly once.
        assertEquals(Collections.singletonList(crash), AppTestSupport.RUNTIME_UNCAUGHT);
        List<PlatformServer.MailMessage> mails = server.getMessages();
        assertEquals(1, mails.size());
        // The subject is the version name, an underscore, then the exception message.
        assertEquals("1.0.0_boom", mails.get(0).getSubject());
        assertEquals(Collections.singletonList("sender@mail.example"), mails.get(0).recipients);
        // The raw SMTP data is parsed back into a MimeMessage to get its decoded text body.
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(mails.get(0).data.getBytes(StandardCharsets.UTF_8)));
        // SMTP lines end in CRLF; they are normalised so the expected prefix can use \n.
        String body = ((String) message.getContent()).replace("\r\n", "\n");
        // The body opens with login name, user id and version lines, followed by the stack trace.
        assertTrue(body, body.startsWith("loginName = alice\nuserId = U1001\nVersionName = 1.0.0\n"));
        assertTrue(body, body.contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void closedDatabaseIsReportedButDoesNotEndTheProcess() throws Exception {
        startWithUser();

        crashThreadWith(new ServiceException(ServiceExceptionCode.databaeseIsCloseCode.getCodeValue(), "db closed"));

        assertEquals(1, server.getMessages().size());
        // Nothing was handed on, so the process is left running.
        assertTrue(AppTestSupport.RUNTIME_UNCAUGHT.isEmpty());
    }
}
