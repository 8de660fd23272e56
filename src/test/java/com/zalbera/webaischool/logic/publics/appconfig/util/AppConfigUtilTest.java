package com.zalbera.webaischool.logic.publics.appconfig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalbera.webaischool.logic.publics.appconfig.model.AppConfigurator;
import com.zalbera.webaischool.services.config.propertieConfigInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppConfigUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String savedPath;
    private File configFile;

    @Before
    public void setUp() {
        savedPath = propertieConfigInfo.appConfigFilePath.getDefaultValue();
        configFile = new File(tmp.getRoot(), "sysconfig/appConfig.properties");
        propertieConfigInfo.appConfigFilePath.setDefaultValue(configFile.getPath());
    }

    @After
    public void tearDown() {
        propertieConfigInfo.appConfigFilePath.setDefaultValue(savedPath);
    }

    @Test
    public void unsetKeyGivesItsDefaultAndNullKeyGivesNull() {
        AppConfigUtil util = new AppConfigUtil();

        assertEquals("zh_CN", util.getValue(AppConfigurator.defaultLang));
        assertEquals("", util.getValue(AppConfigurator.maischool_ssi));
        assertNull(util.getValue(null));
    }

    @Test
    public void storedValueWinsAndSurvivesARestart() {
        AppConfigUtil util = new AppConfigUtil();
        util.setValue("maischool_ssi", "http://127.0.0.1:9000/portal");
        util.setValue("default_lang", "en_US");

        assertEquals("http://127.0.0.1:9000/portal", util.getValue(AppConfigurator.maischool_ssi));
        assertTrue(configFile.isFile());

        AppConfigUtil restarted = new AppConfigUtil();
        assertEquals("http://127.0.0.1:9000/portal", restarted.getValue(AppConfigurator.maischool_ssi));
        assertEquals("en_US", restarted.getValue(AppConfigurator.defaultLang));

        restarted.setValue("default_lang", null);
        assertEquals("zh_CN", new AppConfigUtil().getValue(AppConfigurator.defaultLang));
    }
}
