/*
 * Drives Configurator with a subclass that reads one properties file in a temporary folder and
 * names platformIP as a key to copy into shared preferences. The test writes the file and builds
 * the configurator. It then checks the preference copy, reads with defaults, and checks that
 * setValue rewrites the file, keeps other keys, and updates both the preference and a newly built
 * configurator.
 */
package com.zalbera.service.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfiguratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Read by the subclass hooks, which run inside the super constructor. */
    private static File configFile;

    /**
     * Points Configurator at the test application's context, the one preference key and the one
     * file.
     */
    static class FileConfigurator extends Configurator {
        @Override
        protected Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        protected List<String> getKeyNeedsSaveSharedPreferences() {
            return Collections.singletonList("platformIP");
        }

        @Override
        protected List<File> getConfigFiles() {
            return Collections.singletonList(configFile);
        }
    }

    @Test
    public void fileValueIsKeptInPreferencesAndSetValuePersists() throws IOException {
        // Assigned before either configurator is built, because the hooks read it during
        // construction.
        configFile = tmp.newFile("webaischool.properties");
        Properties initial = new Properties();
        initial.setProperty("platformIP", "http://127.0.0.1:8080");
        initial.setProperty("readTimeout", "10000");
        store(initial);

        Configurator configurator = new FileConfigurator();
        // Opened through Configurator's own file name constant, so it reads the preferences that
        // construction wrote.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(Configurator.SYSTEM_PROPERTIES_XML, Context.MODE_PRIVATE);

        // platformIP is in the preference key list, so construction has copied its file value
        // there.
        assertEquals("http://127.0.0.1:8080", prefs.getString("platformIP", ""));
        assertEquals("10000", configurator.getValue("readTimeout", "1"));
        // A key found in neither the file nor the preferences returns the given default.
        assertEquals("1", configurator.getValue("missing", "1"));

        // Changes one key by file path. The file's readTimeout must survive the rewrite, as the
        // next checks confirm.
        assertTrue(configurator.setValue(configFile.getPath(), "platformIP", "http://127.0.0.1:9090"));
        assertEquals("http://127.0.0.1:9090", load().getProperty("platformIP"));
        assertEquals("10000", load().getProperty("readTimeout"));
        assertEquals("http://127.0.0.1:9090", prefs.getString("platformIP", ""));
        // A new configurator still sees the new address, since the rewritten file and the
        // preferences now agree.
        assertEquals("http://127.0.0.1:9090", new FileConfigurator().getValue("platformIP", ""));
    }

    /**
     * Writes with Properties.store; closing in finally releases the stream even if store throws.
     */
    private static void store(Properties properties) throws IOException {
        OutputStream out = new FileOutputStream(configFile);
        try {
            properties.store(out, null);
        } finally {
            out.close();
        }
    }

    private static Properties load() throws IOException {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(configFile);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties;
    }
}
