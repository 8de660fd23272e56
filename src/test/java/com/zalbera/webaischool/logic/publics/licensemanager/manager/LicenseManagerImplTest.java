/*
 * Checks that asking for speech verification, when the licence server always refuses, leaves "-1"
 * as the licence result and reports speech as unusable. The test starts the app, starts the local
 * platform server, points the app config's twsm_portal value at it, and then polls for the
 * asynchronous answer. tearDown stops the server so the next test can start its own.
 */
package com.zalbera.webaischool.logic.publics.licensemanager.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.publics.licensemanager.LicenseFactory;
import com.zalbera.webaischool.logic.publics.licensemanager.interfaces.ILicenseManager;
import com.zalbera.webaischool.ui.app.WebAischoolApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LicenseManagerImplTest {

    private PlatformServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void speechVerificationIsRefusedAndStoredSo() throws Exception {
        WebAischoolApplication app = AppTestSupport.startApp();
        server = AppTestSupport.startPlatform();
        // As the fetched app config stores it: the licence server is the stand-in, which always refuses.
        SingletonFactory.getInstance(AppConfigUtil.class).setValue("twsm_portal", server.getBaseUrl());
        final ILicenseManager licence = LicenseFactory.getLicenseManager();

        licence.aiSpeechVerification(app);

        // queryLicenseInfo's result stays null until the reply arrives. Polling for a non-null
        // result, for up to 20000 ms, is how the test knows the verification has finished before
        // it checks the value.
        assertTrue(AppTestSupport.idleUntil(() -> licence.queryLicenseInfo().getResult() != null, 20000));
        assertEquals("-1", licence.queryLicenseInfo().getResult());
        assertFalse(licence.isAiSpeechCanUsed());
    }
}
