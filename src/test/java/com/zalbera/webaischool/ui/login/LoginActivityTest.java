/*
 * Robolectric tests that drive manual and automatic login end to end. setUp starts a local
 * platform server and tearDown stops it. openLoginFromWelcome reaches the login screen the way a
 * user does and waits until its start-up check has ended. pickSchool fills the school field from
 * the server's list. The tests then type credentials, tap login and use AppTestSupport.idleUntil
 * to wait until the screen finishes or re-enables its button. Results are read from started
 * intents, toasts, the tips text and the saved current user.
 */
package com.zalbera.webaischool.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.publics.appconfig.model.AiSchoolConfigurator;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.ui.app.WebAischoolApplication;
import com.zalbera.webaischool.ui.webviews.SystemWebView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginActivityTest {

    /**
     * Kept so popup() can ask the application's shadow for the latest popup window, which is where
     * the school list appears.
     */
    private WebAischoolApplication app;
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.startApp();
        server = AppTestSupport.startPlatform();
        AppTestSupport.markGuideSeen();
    }

    @After
    public void tearDown() {
        // Stopped after every test, so the next test's setUp starts its own server.
        server.stop();
    }

    private static void tap(View view) {
        // A false result from AppTestSupport.tap fails the test at the tap itself rather than at a
        // later timeout.
        assertTrue(AppTestSupport.tap(view));
    }

    /** The welcome screen, then its manual-login button, as a user starts. */
    private LoginActivity openLoginFromWelcome(LoadingActivity loading) throws Exception {
        tap(loading.findViewById(R.id.inputlogin_bt));
        Intent toLogin = shadowOf(loading).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Building LoginActivity from the very intent the welcome screen started keeps that
        // intent's extras, such as isAutoLogin.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // The start-up check runs on AsyncTask's serial executor: a task queued after it runs once it has ended.
        CountDownLatch checked = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(checked::countDown);
        assertTrue(checked.await(20, TimeUnit.SECONDS));
        // The task's result is posted to the main looper, so the looper is drained before the
        // button state is read.
        shadowOf(Looper.getMainLooper()).idle();
        // An enabled login button is the sign that the screen is ready for input.
        assertTrue(login.findViewById(R.id.chinesedictation_login_start).isEnabled());
        return login;
    }

    /** Types part of a school name and picks the one school the stand-in lists for it. */
    private void pickSchool(LoginActivity login, String typed, String expectedName) throws Exception {
        EditText school = login.findViewById(R.id.chinesedictation_select_school);
        school.setText(typed);
        // Setting the text starts the school search. The popup shows only after the reply arrives,
        // so the main looper is idled until it appears, for up to 20 seconds.
        assertTrue(AppTestSupport.idleUntil(() -> popup() != null && popup().isShowing(), 20000));
        ListView list = popup().getContentView().findViewById(R.id.schoolname_listview);
        assertEquals(1, list.getAdapter().getCount());
        // Building row 0 from the adapter and clicking it acts as a user's pick without the list
        // having to be laid out.
        list.getAdapter().getView(0, null, list).performClick();
        // The list closes itself half a second after the pick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(expectedName, school.getText().toString());
        assertFalse(popup().isShowing());
    }

    private PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    @Test
    public void manualLoginOpensThePortalAndClosesWelcomeAndLogin() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        LoginActivity login = openLoginFromWelcome(loading);

        pickSchool(login, "middle", "Zalbera Demo Middle School");
        // Picking a school also stores its platform address in the configurator. Here that address
        // is the server's own base URL.
        assertEquals(server.getBaseUrl(), SingletonFactory.getInstance(AiSchoolConfigurator.class)
                .getValue(propertieConfigInfo.platformIP));

        ((EditText) login.findViewById(R.id.chinesedictation_login_username_edit)).setText("alice");
        ((EditText) login.findViewById(R.id.chinesedictation_login_password_edit)).setText("middle-alice");
        tap(login.findViewById(R.id.chinesedictation_login_start));

        // The screen finishes only once the portal is started, so isFinishing is the signal to
        // read the started intent.
        assertTrue(AppTestSupport.idleUntil(login::isFinishing, 20000));
        Intent portal = shadowOf(login).getNextStartedActivity();
        assertEquals(SystemWebView.class.getName(), portal.getComponent().getClassName());
        String url = portal.getStringExtra("URL");
        // Only the part before the time value is compared, because that value is taken at run
        // time. The message argument prints the actual URL if the check fails.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/portal/index.html?loginId=U2001&time="));
        // A successful login also finishes the welcome screen that opened it.
        assertTrue(loading.isFinishing());
        // The saved current user holds the id the server returned and the typed password.
        User saved = UserFactory.getUserManager().getCurrentUser();
        assertEquals("U2001", saved.getUserId());
        assertEquals("middle-alice", saved.getPassword());
    }

    @Test
    public void aSchoolListThatCannotBeFetchedIsReported() throws Exception {
        // The school list address is repointed only after the login screen is ready, so only the
        // search typed below hits the path the server does not serve.
        LoginActivity login = openLoginFromWelcome(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        // The school list's address answers nothing but "no such path".
        AppTestSupport.setConfig(propertieConfigInfo.maischool_url.getKey(), server.getBaseUrl() + "/none");

        ((EditText) login.findViewById(R.id.chinesedictation_select_school)).setText("middle");

        // The error arrives as a toast whose view holds a ListView; its first item is the message
        // text.
        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 20000));
        ListView shown = ShadowToast.getLatestToast().getView().findViewById(R.id.list);
        assertEquals(login.getString(R.string.login_get_school_error), shown.getAdapter().getItem(0));
    }

    @Test
    public void aLoginWithoutAppConfigOrPortalAddressLeavesTheScreenOpenForAnotherTry() throws Exception {
        // The platform accepts the login but fails its app config request.
        ((HttpServer) ReflectionHelpers.getField(server, "http")).createContext("/ClientApi/getAppConfigInfo", ex -> {
            // This handler answers every app config request with status 500. A length of -1 means
            // no response body is sent.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        // The failing path was registered before the login screen opens, so every app config
        // request in this test fails.
        LoginActivity login = openLoginFromWelcome(Robolectric.buildActivity(LoadingActivity.class).setup().get());
        pickSchool(login, "middle", "Zalbera Demo Middle School");
        ((EditText) login.findViewById(R.id.chinesedictation_login_username_edit)).setText("alice");
        ((EditText) login.findViewById(R.id.chinesedictation_login_password_edit)).setText("middle-alice");
        View loginButton = login.findViewById(R.id.chinesedictation_login_start);
        tap(loginButton);

        // A failed attempt re-enables the button, so waiting for that marks the end of the attempt
        // without a fixed sleep.
        assertTrue(AppTestSupport.idleUntil(loginButton::isEnabled, 20000));
        ListView shown = ShadowToast.getLatestToast().getView().findViewById(R.id.list);
        assertEquals(login.getString(R.string.login_get_shcool_serverurl_error), shown.getAdapter().getItem(0));
        assertTrue(login.findViewById(R.id.chinesedictation_login_username_edit).isEnabled());
        // The fields stay enabled and the screen stays open, so the user can try again.
        assertFalse(login.isFinishing());
    }

    @Test
    public void aSavedUserIsLoggedInByItselfOnTheNextStart() throws Exception {
        // loginAs signs in through the server and saves the user, as an earlier run would.
        AppTestSupport.loginAs(server, "carol", "carol-parent", "S02");
        // The next start: nothing of the last run is left in memory, only what was saved.
        SingletonFactory.releaseCache();

        // With the singleton cache released, the welcome screen has only saved data to go on. It
        // starts login by itself with isAutoLogin true, and no tap is needed.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent toLogin = shadowOf(loading).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(toLogin.getBooleanExtra("isAutoLogin", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // The saved login name is already in the field before the automatic login ends.
        assertEquals("carol", ((EditText) login.findViewById(R.id.chinesedictation_login_username_edit))
                .getText().toString());

        assertTrue(AppTestSupport.idleUntil(login::isFinishing, 20000));
        Intent portal = shadowOf(login).getNextStartedActivity();
        assertEquals(SystemWebView.class.getName(), portal.getComponent().getClassName());
        assertTrue(portal.getStringExtra("URL").startsWith(server.getBaseUrl() + "/portal/index.html?loginId=U2002&time="));
        assertTrue(loading.isFinishing());
    }

    @Test
    public void emptyFieldsShowTheirHintAndAWrongPasswordTheServerMessage() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        LoginActivity login = openLoginFromWelcome(loading);
        pickSchool(login, "primary", "Zalbera Demo Primary School");
        EditText user = login.findViewById(R.id.chinesedictation_login_username_edit);
        EditText password = login.findViewById(R.id.chinesedictation_login_password_edit);
        TextView tips = login.findViewById(R.id.login_tips_text);
        View loginButton = login.findViewById(R.id.chinesedictation_login_start);

        password.setText("alice123");
        tap(loginButton);
        // The empty-name check comes before the password check and before any request. The tip is
        // set at once, so no idling is needed, and the button stays enabled.
        assertEquals(login.getString(R.string.login_username_not_null), tips.getText().toString());
        assertTrue(loginButton.isEnabled());

        user.setText("alice");
        // A password made only of spaces is treated as empty.
        password.setText("  ");
        tap(loginButton);
        assertEquals(login.getString(R.string.login_password_not_null), tips.getText().toString());
        assertTrue(loginButton.isEnabled());

        password.setText("middle-alice");
        tap(loginButton);
        // This password does not match the school picked above. The server refuses it, and its own
        // message text lands in the tips view unchanged.
        assertTrue(AppTestSupport.idleUntil(loginButton::isEnabled, 20000));
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("no such user or wrong password", tips.getText().toString());
        assertFalse(login.isFinishing());
        // No portal intent is queued after a refused login.
        assertNull(shadowOf(login).getNextStartedActivity());
        // Only the device id is kept on the current user (DeviceUtils keeps it there).
        assertNull(UserFactory.getUserManager().getCurrentUser().getLoginName());
    }
}
