/*
 * Checks that fetching the app config sets the app's locale. With no saved language it comes from
 * the platform's default language; once a language is saved, it comes from that.
 * updateAppConfigGives sends the app config request through AppConfigManagerImpl, waits for both
 * the listener's answer and the expected locale, and asserts each. This lets the single test run
 * it twice with different saved state.
 */
package com.zalbera.webaischool.logic.tools.languagechange.manager;

import static org.junit.Assert.assertEquals;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.logic.publics.appconfig.manager.AppConfigManagerImpl;
import com.zalbera.webaischool.logic.publics.login.interfaces.IUpdataConfigListener;
import com.zalbera.webaischool.logic.tools.languagechange.LanguageChangeFactory;
import com.zalbera.webaischool.logic.tools.languagechange.model.LanguageConfig;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.ui.app.WebAischoolApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Locale;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LanguageChangeManageImplTest {

    private PlatformServer server;
    private WebAischoolApplication app;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Fetches the app config as the login screen does and waits for the locale it should leave behind. */
    private void updateAppConfigGives(Locale expected) throws Exception {
        // A one-element array carries the listener's answer out of the anonymous class; null means
        // no answer yet.
        final String[] heard = new String[1];
        SingletonFactory.getInstance(AppConfigManagerImpl.class).sendAppconfigRequest(app, new IUpdataConfigListener() {
            @Override
            public void onSuccess() {
                heard[0] = "success";
            }

            @Override
            public void onFailed() {
                heard[0] = "failed";
            }
        });
        // The locale is applied right after the listener hears of the success.
        AppTestSupport.idleUntil(() -> heard[0] != null && expected.equals(app.getResources().getConfiguration().locale), 20000);
        assertEquals("success", heard[0]);
        assertEquals(expected, app.getResources().getConfiguration().locale);
    }

    @Test
    public void localeFollowsTheSavedLanguageElseThePlatformDefault() throws Exception {
        app = AppTestSupport.startApp();
        server = AppTestSupport.startPlatform();
        AppTestSupport.setConfig(propertieConfigInfo.platformIP.getKey(), server.getBaseUrl());

        // No languageconfig.json: the platform's default_lang (zh_CN).
        updateAppConfigGives(Locale.CHINA);
        // getLanguage reports the language as an underscore code matching the locale just applied.
        assertEquals("zh_CN", LanguageChangeFactory.getLanguageChangeManager().getLanguage());

        LanguageConfig english = new LanguageConfig();
        // After this language config is saved, the next fetch must give English, so the saved
        // language now wins over the platform default.
        english.setLanguage("2");
        LanguageChangeFactory.getLanguageChangeManager().save(english);

        updateAppConfigGives(Locale.ENGLISH);
        assertEquals("en_US", LanguageChangeFactory.getLanguageChangeManager().getLanguage());
    }
}
