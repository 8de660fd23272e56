package com.zalbera.webaischool;

import android.os.Environment;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.service.sdcardspace.SDCardUtils;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.webaischool.logic.publics.appconfig.model.AiSchoolConfigurator;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.ui.app.WebAischoolApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import platform.PlatformServer;

/**
 * Starts the app as Android does, once per test: storage mounted, a fresh WebAischool folder, and the
 * process-wide state of an earlier test in the same sandbox gone. Test classes that use it carry
 * {@code @LazyApplication(LazyApplication.LazyLoad.ON)} so that the Application is made here.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** A new process's start: mounted storage, no data of an earlier test, then Application.onCreate. */
    public static WebAischoolApplication startApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The crash handler of an earlier test's Application would otherwise be chained in.
        Thread.setDefaultUncaughtExceptionHandler(null);
        setStatic(WebAischoolApplication.class, "instance", null);
        SingletonFactory.releaseCache();
        Map<?, ?> managers = (Map<?, ?>) getStatic(DaoManagerFactory.class, "MANAGERS");
        managers.clear();
        FileUtil.deleteFile(new java.io.File(SDCardUtils.internalStoragePath + "WebAischool"));
        return (WebAischoolApplication) RuntimeEnvironment.getApplication();
    }

    /** Starts the platform stand-in and points the started app's configuration at it. */
    public static PlatformServer startPlatform() throws Exception {
        PlatformServer server = PlatformServer.start(0);
        setConfig(propertieConfigInfo.maischool_url.getKey(), server.getBaseUrl());
        return server;
    }

    /** Writes a key into sysconfig/webaischool.properties through the app's own configurator. */
    public static void setConfig(String key, String value) {
        SingletonFactory.getInstance(AiSchoolConfigurator.class)
                .setValue(propertieConfigInfo.sysConfigFilePath.getDefaultValue(), key, value);
    }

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
