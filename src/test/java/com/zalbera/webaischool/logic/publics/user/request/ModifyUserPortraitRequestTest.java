/*
 * Sends a portrait-change request for a saved, logged-in user to the local platform server and
 * expects success with result code 200. The request reads both the server address and the saved
 * user. So the app and the server are started, and the platformIP config is pointed at the server,
 * before the user is saved and the request is sent. The request item is sent with no fields set.
 */
package com.zalbera.webaischool.logic.publics.user.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.logic.publics.user.interfaces.IModifyUserPortraitRequestListener;
import com.zalbera.webaischool.logic.publics.user.response.ModifyUserPortraitRsp;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.ui.app.WebAischoolApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ModifyUserPortraitRequestTest {

    private PlatformServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void portraitChangeIsAcceptedForTheLoggedInUser() throws Exception {
        WebAischoolApplication app = AppTestSupport.startApp();
        server = AppTestSupport.startPlatform();
        AppTestSupport.setConfig(propertieConfigInfo.platformIP.getKey(), server.getBaseUrl());
        AppTestSupport.saveUser("U1002", "bob", "bob-teacher");

        final String[] heard = new String[1];
        new ModifyUserPortraitRequest(app, new IModifyUserPortraitRequestListener() {
            @Override
            public void onSuccess(ModifyUserPortraitRsp res) {
                // Success is recorded together with the server's result code, so a success
                // carrying another code still fails the final assertion.
                heard[0] = "success " + res.getServerResult().getResultCode();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A failure's code and message end up in the assertion text, which makes the cause
                // visible when the test fails.
                heard[0] = "failed " + errorCode + " " + errorMsg;
            }
        }, new ModifyUserPortraitReqItem()).send();

        assertTrue("no answer", AppTestSupport.idleUntil(() -> heard[0] != null, 20000));
        assertEquals("success 200", heard[0]);
    }
}
