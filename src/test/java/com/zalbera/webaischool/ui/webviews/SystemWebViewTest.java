/*
 * Robolectric tests for the portal screen, SystemWebView, reached as after a real start: with a
 * user saved by loginAs, LoadingActivity starts LoginActivity, which logs in and finishes, and the
 * portal is built from the intent it started. Tests act through the back key, the page's
 * JavaScript bridge from AppTestSupport.bridgeOf, the WebViewClient and new intents, then check
 * what the WebView shadow last loaded, which dialog shows and which activity starts next. The
 * controller is kept so that a test can deliver a new intent.
 */
package com.zalbera.webaischool.ui.webviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.common.appprocess.ApplicationProcessFactory;
import com.zalbera.webaischool.logic.common.interfaces.IOdpUICallback;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.ui.login.LoadingActivity;
import com.zalbera.webaischool.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SystemWebViewTest {

    private PlatformServer server;
    private ActivityController<SystemWebView> controller;
    private SystemWebView portal;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        server = AppTestSupport.startPlatform();
        AppTestSupport.markGuideSeen();
        // A user saved by an earlier login; this start logs in by itself and opens the portal.
        AppTestSupport.loginAs(server, "alice", "alice123", "S01");
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(loading).getNextStartedActivity()).setup().get();
        // The portal's intent is only read once login has finished, since before that
        // LoginActivity may not have started anything.
        assertTrue(AppTestSupport.idleUntil(login::isFinishing, 20000));
        controller = Robolectric.buildActivity(SystemWebView.class, shadowOf(login).getNextStartedActivity()).setup();
        portal = controller.get();
        page = AppTestSupport.pageOf(portal);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private IOdpUICallback bridge() {
        return AppTestSupport.bridgeOf(page);
    }

    private void pressBack() {
        // A whole key press is sent, down then up, through the activity's dispatchKeyEvent.
        portal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        portal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The exit question that is showing, or null. */
    private Dialog exitDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The exit question is told apart from other dialogs by its teacher_dialog_message view; a
        // dismissed or different dialog yields null.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.teacher_dialog_message) != null
                ? dialog : null;
    }

    private void cancelExit() {
        // Throws a NullPointerException when no exit question is showing, so each call also
        // asserts that one was; the assertNull then checks that cancel dismissed it.
        exitDialog().findViewById(R.id.teacher_dialog_button_cancel).performClick();
        assertNull(exitDialog());
    }

    @Test
    public void portalPageGoesBackThroughThePageAndAsksBeforeLeavingTheFirstOne() throws Exception {
        String url = portal.getIntent().getStringExtra("URL");
        // The portal URL carries the logged-in user's loginId U1001 and a time parameter after the
        // portal page path.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/portal/index.html?loginId=U1001&time="));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // On the first page both the back key and the page's close button ask to exit.
        pressBack();
        assertEquals(portal.getString(R.string.common_exit_text),
                ((android.widget.TextView) exitDialog().findViewById(R.id.teacher_dialog_message)).getText().toString());
        cancelExit();
        bridge().onCloseOdp();
        cancelExit();
        // The page's goBack does nothing on the first page.
        bridge().goBack();
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // A link followed inside the portal: now the page itself is asked to go back.
        String second = server.getBaseUrl() + "/portal/index.html?page=2";
        // Two history entries let the WebView go back, so the bridge's goBack now calls the page's
        // appGoBack function instead of doing nothing.
        shadowOf(page).pushEntryToHistory(url);
        shadowOf(page).pushEntryToHistory(second);
        bridge().goBack();
        assertEquals("javascript:appGoBack()", shadowOf(page).getLastLoadedUrl());
        page.loadUrl(second);
        // With history present the back key also goes to appGoBack, and neither the exit question
        // nor finishing follows.
        pressBack();
        assertEquals("javascript:appGoBack()", shadowOf(page).getLastLoadedUrl());
        assertNull(exitDialog());
        assertFalse(portal.isFinishing());
    }

    @Test
    public void linksToOtherSitesOpenInTheBrowserAndNotInThePortal() {
        String url = portal.getIntent().getStringExtra("URL");
        WebViewClient client = shadowOf(page).getWebViewClient();

        String other = "https://elsewhere.example.org/news.html";
        // shouldOverrideUrlLoading returns true both times: an outside host leaves the page as it
        // was and starts an ACTION_VIEW intent for the link, while a portal address is loaded into
        // the same WebView with no activity started.
        assertTrue(client.shouldOverrideUrlLoading(page, other));
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        Intent browser = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(other, browser.getDataString());

        // A page of the portal itself still loads in the portal.
        String second = server.getBaseUrl() + "/portal/index.html?page=2";
        assertTrue(client.shouldOverrideUrlLoading(page, second));
        assertEquals(second, shadowOf(page).getLastLoadedUrl());
        assertNull(shadowOf(portal).getNextStartedActivity());
    }

    @Test
    public void phoneDialsTheNumberAndPublicDataAnswers() {
        bridge().phone("10086");
        Intent dial = shadowOf(portal).getNextStartedActivity();
        // The number is called straight away with ACTION_CALL on a tel: URI, not merely dialled.
        assertEquals("android.intent.action.CALL", dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // The bridge's getPublicData answers null for this logged-in portal.
        assertNull(bridge().getPublicData());
    }

    @Test
    public void confirmingExitFinishesEveryActivityAndEndsTheProcess() {
        // Another screen of the app still open under the portal.
        LoadingActivity other = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        pressBack();
        // System.exit must not end the test JVM, so a temporary SecurityManager turns it into a
        // SecurityException carrying the status; its empty checkPermission permits everything
        // else, including putting the old manager back in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exitDialog().findViewById(R.id.teacher_dialog_button_ok).performClick();
            // Reached only if clicking OK returns without calling System.exit.
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // After the exit call, both the portal and the other LoadingActivity are finishing and the
        // process's list of activity objects is empty.
        assertTrue(portal.isFinishing());
        assertTrue(other.isFinishing());
        assertTrue(ApplicationProcessFactory.getIApplicationProcess().getActivityObject().isEmpty());
    }

    @Test
    public void loginOutForgetsTheUserAndReturnsToTheWelcomeScreen() {
        bridge().loginOut();

        assertTrue(portal.isFinishing());
        // loginOut clears the current user, finishes the portal and starts LoadingActivity.
        assertNull(UserFactory.getUserManager().getCurrentUser());
        Intent welcome = shadowOf(portal).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), welcome.getComponent().getClassName());
        // The welcome screen now stays: nobody is logged in by itself.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, welcome).setup().get();
        assertNull(shadowOf(loading).getNextStartedActivity());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.inputlogin_bt).getVisibility());
    }

    @Test
    public void errorPageReloadLogsInAgainAndReopensThePortal() throws Exception {
        String firstUrl = portal.getIntent().getStringExtra("URL");
        // A host-lookup error for the loaded URL switches the portal to its error layout.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", firstUrl);
        View errorPage = portal.findViewById(R.id.webview_error_layout);
        assertTrue(errorPage.isShown());
        // On the error page the back key asks to exit.
        pressBack();
        cancelExit();

        // The reload button logs in again rather than reloading the page: the portal finishes and
        // starts a new SystemWebView with a freshly built portal URL.
        assertTrue(AppTestSupport.tap(portal.findViewById(R.id.wrong_reload_bt)));

        assertTrue(AppTestSupport.idleUntil(portal::isFinishing, 20000));
        Intent reopened = shadowOf(portal).getNextStartedActivity();
        assertEquals(SystemWebView.class.getName(), reopened.getComponent().getClassName());
        String url = reopened.getStringExtra("URL");
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/portal/index.html?loginId=U1001&time="));
    }

    @Test
    public void aNewPortalAddressHidesTheErrorPageOfTheLastOne() {
        String firstUrl = portal.getIntent().getStringExtra("URL");
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", firstUrl);
        assertTrue(portal.findViewById(R.id.webview_error_layout).isShown());

        String next = server.getBaseUrl() + "/portal/index.html?loginId=U1001&time=2";
        // A new intent with another URL makes the same activity load it in the existing WebView
        // and hide the error layout left by the failed load.
        controller.newIntent(new Intent().putExtra("URL", next));

        assertEquals(next, shadowOf(page).getLastLoadedUrl());
        assertFalse(portal.findViewById(R.id.webview_error_layout).isShown());
    }
}
