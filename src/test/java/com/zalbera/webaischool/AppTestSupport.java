/*
 * Resets and drives the whole app for Robolectric tests. startApp must come first: it clears what
 * an earlier test left in the process (uncaught handler, Application instance, SingletonFactory
 * cache, DAO managers, the app folder), lets Robolectric create the lazy Application, and sends
 * crash mail to a closed local port. The other helpers depend on that Application and its
 * singletons. They write configuration through AiSchoolConfigurator, drive app config and login
 * through the app's own managers, and wait by idling the main looper until a condition holds.
 * startPlatform sets maischool_url, while fetchAppConfig and loginAs each set platformIP
 * themselves before their request.
 */
package com.zalbera.webaischool;

import android.os.Environment;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.service.sdcardspace.SDCardUtils;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.webaischool.logic.common.interfaces.IOdpUICallback;
import com.zalbera.webaischool.logic.publics.appconfig.manager.AppConfigManagerImpl;
import com.zalbera.webaischool.logic.publics.appconfig.model.AiSchoolConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.logic.publics.appconfig.util.AppConfigUtil;
import com.zalbera.webaischool.logic.publics.login.LoginFactory;
import com.zalbera.webaischool.logic.publics.login.interfaces.ILoginListener;
import com.zalbera.webaischool.logic.publics.user.UserFactory;
import com.zalbera.webaischool.logic.publics.user.interfaces.User;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.ui.app.WebAischoolApplication;
import com.zalbera.webaischool.ui.common.guide.GuidActivity;
import com.zalbera.webaischool.ui.listener.ClickEffectUtil;
import com.zalbera.webaischool.ui.webviews.SystemWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;

/**
 * Starts the app as Android does, once per test: storage mounted, a fresh WebAischool folder, and the
 * process-wide state of an earlier test in the same sandbox gone. Test classes that use it carry
 * {@code @LazyApplication(LazyApplication.LazyLoad.ON)} so that the Application is made here.
 */
public final class AppTestSupport {

    /** What reached the runtime's uncaught-exception handler since the last startApp. */
    public static final List<Throwable> RUNTIME_UNCAUGHT = new CopyOnWriteArrayList<>();

    /**
     * Only static helpers, so there are no instances.
     */
    private AppTestSupport() {
    }

    /** A new process's start: mounted storage, no data of an earlier test, then Application.onCreate. */
    public static WebAischoolApplication startApp() throws Exception {
        // Set before the Application exists, so its start sees mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The crash handler of an earlier test's Application would otherwise be chained in. In its place the
        // handler Android's runtime installs before the app (there it ends the process) keeps what reaches it.
        RUNTIME_UNCAUGHT.clear();
        // Installed before the Application is created, and the list is cleared just before, so
        // RUNTIME_UNCAUGHT holds only throwables from the current test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            RUNTIME_UNCAUGHT.add(e);
        });
        // Clears the Application's static instance field so nothing from an earlier test's
        // Application is reused.
        setStatic(WebAischoolApplication.class, "instance", null);
        SingletonFactory.releaseCache();
        // The static MANAGERS map is emptied so no DAO manager made in an earlier test is handed
        // out again. The cast assumes the field is a Map.
        Map<?, ?> managers = (Map<?, ?>) getStatic(DaoManagerFactory.class, "MANAGERS");
        managers.clear();
        // Removes the WebAischool folder under the internal storage path, so the app starts with
        // no data files.
        FileUtil.deleteFile(new java.io.File(SDCardUtils.internalStoragePath + "WebAischool"));
        // With lazy loading on, this call is what creates the Application and runs onCreate, after
        // all the resets above.
        WebAischoolApplication app = (WebAischoolApplication) RuntimeEnvironment.getApplication();
        // A crash mails a report: no test may reach the code's default mail server, so it goes to a closed local port.
        setInitConfig(propertieConfigInfo.mailServerHost.getKey(), "127.0.0.1");
        setInitConfig(propertieConfigInfo.mailServerPort.getKey(), "1");
        return app;
    }

    /** Starts the platform stand-in and points the started app's configuration at it. */
    public static PlatformServer startPlatform() throws Exception {
        // maischool_url is written only after start, because the base URL is known only then.
        PlatformServer server = PlatformServer.start(0);
        setConfig(propertieConfigInfo.maischool_url.getKey(), server.getBaseUrl());
        return server;
    }

    /**
     * Points platformIP at the stand-in and fetches its app config as the login screen does, waiting until it is
     * stored (its download base among it).
     */
    public static void fetchAppConfig(PlatformServer server) throws InterruptedException {
        // platformIP is set before the request, because the app config request is sent to it.
        setConfig(propertieConfigInfo.platformIP.getKey(), server.getBaseUrl());
        // The null callback leaves completion unreported, so the method polls the stored config
        // instead.
        SingletonFactory.getInstance(AppConfigManagerImpl.class).sendAppconfigRequest(RuntimeEnvironment.getApplication(), null);
        if (!idleUntil(() -> (server.getBaseUrl() + "/download").equals(
                SingletonFactory.getInstance(AppConfigUtil.class).getValue(AppConfigurator.dls_redirect_url_wan)), 20000)) {
            throw new AssertionError("app config not fetched");
        }
    }

    /** Writes a key into sysconfig/webaischool.properties through the app's own configurator. */
    public static void setConfig(String key, String value) {
        // The path is sysConfigFilePath's current default, so a test that changes that default
        // also redirects these writes.
        SingletonFactory.getInstance(AiSchoolConfigurator.class)
                .setValue(propertieConfigInfo.sysConfigFilePath.getDefaultValue(), key, value);
    }

    /**
     * Writes a key into sysconfig/initConfig.properties, the file the configurator reads last: for its keys (the
     * mail server, timeouts) a value in webaischool.properties gives way to it on the next reload.
     */
    public static void setInitConfig(String key, String value) {
        SingletonFactory.getInstance(AiSchoolConfigurator.class)
                .setValue(propertieConfigInfo.initConfigFilePath.getDefaultValue(), key, value);
    }

    /**
     * A user's tap: the app's click debounce (one ClickEffectUtil for every screen) is cleared first, then the
     * main looper runs what the click posted. Returns performClick's answer.
     */
    public static boolean tap(android.view.View view) {
        ClickEffectUtil.getInstance().setLastOnClickTime(0);
        boolean handled = view.performClick();
        // Runs what the click posted to the main looper before returning, so callers can assert on
        // its effects at once.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return handled;
    }

    /**
     * Idles the main looper until done is true or timeoutMs has passed (work of pool threads lands there);
     * returns done's last answer.
     */
    public static boolean idleUntil(java.util.function.BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // The deadline is computed once. Each round idles, checks done, checks the clock, then
        // sleeps 20 ms so pool threads can post their results. After the deadline passes, done
        // still gets one last idle and check before false is returned.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /**
     * Logs a user of the stand-in in through the app's login manager (platformIP pointed at the stand-in), as a
     * login screen does, and waits until the app has saved that user.
     */
    public static void loginAs(PlatformServer server, String loginName, String password, String schoolId)
            throws InterruptedException {
        setConfig(propertieConfigInfo.platformIP.getKey(), server.getBaseUrl());
        // A one-element array because the anonymous listener can only capture effectively final
        // locals. A later callback overwrites an earlier one.
        final String[] outcome = new String[1];
        LoginFactory.getLoginManager().inputLogin(RuntimeEnvironment.getApplication(), loginName, password, schoolId,
                new ILoginListener() {
                    @Override
                    public void onShowLoginWindow() {
                    }

                    @Override
                    public void refreshLoginTip(int strId) {
                    }

                    @Override
                    public void refreshLoginTip(int strId, int colorId) {
                    }

                    @Override
                    public void onShowMainWindow() {
                        outcome[0] = "saved";
                    }

                    @Override
                    public void onShowLoginError(int errorCode, String errorMessage) {
                        outcome[0] = "refused: " + errorMessage;
                    }
                });
        // Throws when no callback came within 20 seconds (the message then shows null) or when the
        // login was refused.
        if (!idleUntil(() -> outcome[0] != null, 20000) || !"saved".equals(outcome[0])) {
            throw new IllegalStateException("login of " + loginName + " failed: " + outcome[0]);
        }
    }

    /** The guide was seen on an earlier start, as GuidActivity records it. */
    public static void markGuideSeen() {
        // commit writes synchronously, so the guide's flag is stored before any screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("my_pref", android.content.Context.MODE_PRIVATE)
                .edit().putString(GuidActivity.class.getName(), "true").commit();
    }

    /** A user saved by an earlier login (id, login name, password) is the current one. */
    public static void saveUser(String userId, String loginName, String password) {
        // Makes a current user without any network login. The fields not set here keep the User
        // defaults.
        User user = new User();
        user.setUserId(userId);
        user.setLoginName(loginName);
        user.setPassword(password);
        UserFactory.getUserManager().setCurrentUser(user);
    }

    /** The portal as a login opens it, on the stand-in's page. */
    public static SystemWebView openPortal(PlatformServer server) {
        // Builds SystemWebView with the URL extra set to the server's portal page, and runs it
        // through create, start and resume.
        return Robolectric.buildActivity(SystemWebView.class,
                new android.content.Intent().putExtra("URL", server.getBaseUrl() + "/portal/index.html")).setup().get();
    }

    /** The system WebView inside the portal's tbs WebView, which shows the page. */
    public static android.webkit.WebView pageOf(SystemWebView portal) {
        // webview_player holds the tbs WebView. The cast of getView holds only while that WebView
        // is backed by the system WebView.
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) portal.findViewById(R.id.webview_player)).getView();
    }

    /** The object the portal hands its page as window.webaischool. */
    public static IOdpUICallback bridgeOf(android.webkit.WebView page) {
        // The shadow returns the object the portal added with addJavascriptInterface under the
        // name webaischool, or null if it added none.
        return (IOdpUICallback) org.robolectric.Shadows.shadowOf(page).getJavascriptInterface("webaischool");
    }

    /**
     * getDeclaredField finds only fields declared on that exact class, and setAccessible allows
     * private ones. A renamed field throws NoSuchFieldException, which fails startApp.
     */
    private static Object getStatic(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
