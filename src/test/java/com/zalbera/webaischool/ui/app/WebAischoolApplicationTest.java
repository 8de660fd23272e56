/*
 * Checks that starting the app registers the instance, creates the config folder, writes non-empty
 * system and init config files at their default paths, and installs ExceptionHandler as the
 * default uncaught-exception handler.
 */
package com.zalbera.webaischool.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.services.exception.ExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebAischoolApplicationTest {

    @Test
    public void startMakesFoldersCopiesConfigAndInstallsCrashHandler() throws Exception {
        WebAischoolApplication app = AppTestSupport.startApp();

        assertEquals(app, WebAischoolApplication.getInstance());
        assertTrue(new File(propertieConfigInfo.configDirPath.getDefaultValue()).isDirectory());
        // length() is 0 for a missing file, so this checks that the file exists and has content.
        assertTrue(new File(propertieConfigInfo.sysConfigFilePath.getDefaultValue()).length() > 0);
        assertTrue(new File(propertieConfigInfo.initConfigFilePath.getDefaultValue()).length() > 0);
        // Process-wide; ExceptionHandlerTest's mailed reports depend on this handler being
        // installed.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
    }
}
