/*
 * Checks two of the user manager's platform calls, fetching user info and unbinding the device,
 * against the local platform server. Each test first runs startLoggedIn. It starts the app and the
 * server, points the platformIP config at the server, and saves a current user with a known id,
 * login name, password and type, so the requests carry that user's details. Answers arrive
 * asynchronously through listeners that write into a one-element array, which the test polls for
 * up to 20000 ms.
 */
package com.zalbera.webaischool.logic.publics.user.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.logic.publics.user.interfaces.IGetUserInfoRequestListener;
import com.zalbera.webaischool.logic.publics.user.interfaces.IUnbindUserInfoRequestListener;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;
import com.zalbera.webaischool.logic.publics.user.response.UserInfoRsp;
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
public class UserManagerImplTest {

    private PlatformServer server;
    private WebAischoolApplication app;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The app beside the platform, with U1001 saved as the logged-in user as a login leaves it. */
    private void startLoggedIn() throws Exception {
        app = AppTestSupport.startApp();
        server = AppTestSupport.startPlatform();
        AppTestSupport.setConfig(propertieConfigInfo.platformIP.getKey(), server.getBaseUrl());
        User user = new User();
        user.setUserId("U1001");
        user.setLoginName("alice");
        user.setPassword("alice123");
        user.setUserType("1");
        // The name saved here differs from the one the platform returns, so the later assertions
        // can tell an updated user from the original.
        user.setUserName("old name");
        // setCurrentUser stores the user the way a login would, and the requests below read that
        // user.
        UserFactory.getUserManager().setCurrentUser(user);
    }

    @Test
    public void userInfoFromThePlatformUpdatesAndStoresTheCurrentUser() throws Exception {
        startLoggedIn();
        // A one-element array lets the anonymous listener record its answer, since locals captured
        // by it must be effectively final. Null means no answer yet.
        final String[] heard = new String[1];
        UserFactory.getUserManager().getUserInfo(app, new IGetUserInfoRequestListener() {
            @Override
            public void onSuccess(UserInfoRsp rsp) {
                heard[0] = "success " + rsp.getUserInfo().getUserName();
            }

            @Override
            public void onFailed(int code, String errorData) {
                // A failure is recorded as text as well. An unexpected failure then shows its code
                // and message in the assertion instead of merely timing out.
                heard[0] = "failed " + code + " " + errorData;
            }
        });
        assertTrue("no answer", AppTestSupport.idleUntil(() -> heard[0] != null, 20000));
        assertEquals("success Alice Chen", heard[0]);

        // As the next start reads it: from t_user, login name and password decoded.
        SingletonFactory.releaseCache();
        User stored = UserFactory.getUserManager().getCurrentUser();
        assertEquals("U1001", stored.getUserId());
        assertEquals("alice", stored.getLoginName());
        assertEquals("alice123", stored.getPassword());
        assertEquals("Alice Chen", stored.getUserName());
        assertEquals("C0301", stored.getClassId());
        assertEquals("S01", stored.getSchoolId());
        assertEquals("Zalbera Demo Primary School", stored.getSchoolName());
        // The expected portrait address is built on the server's base URL, so it follows whatever
        // port the server started on.
        assertEquals(server.getBaseUrl() + "/portrait/U1001.png", stored.getPortraitUrl());
    }

    @Test
    public void unbindingTheDeviceSucceeds() throws Exception {
        startLoggedIn();
        final String[] heard = new String[1];
        UserFactory.getUserManager().unbindUserInfo(new IUnbindUserInfoRequestListener() {
            @Override
            public void onSuccess() {
                heard[0] = "success";
            }

            @Override
            public void onFailed() {
                heard[0] = "failed";
            }
        });
        assertTrue("no answer", AppTestSupport.idleUntil(() -> heard[0] != null, 20000));
        assertEquals("success", heard[0]);
    }
}
