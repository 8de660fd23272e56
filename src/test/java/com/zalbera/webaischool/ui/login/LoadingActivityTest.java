/*
 * Robolectric tests of the welcome screen. Each test first starts the app through AppTestSupport
 * and marks the guide as seen, so the screen is built directly. One test taps the scan and
 * manual-login buttons and reads, from the activity's shadow, which screen each tap starts. The
 * other recreates the activity as a rotation would and checks the application process's list of
 * activity objects.
 */
package com.zalbera.webaischool.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.common.appprocess.ApplicationProcessFactory;
import com.zalbera.webaischool.ui.scan.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoadingActivityTest {

    @Before
    public void startAfterTheGuide() throws Exception {
        AppTestSupport.startApp();
        // Runs before each test builds its activity, so the welcome screen is set up as if the
        // guide had already been shown.
        AppTestSupport.markGuideSeen();
    }

    @Test
    public void scanAndManualButtonsOpenTheirScreens() {
        LoadingActivity welcome = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The queue of started intents is empty after setup, so each of the next two reads returns
        // the intent of exactly one tap.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        AppTestSupport.tap(welcome.findViewById(R.id.scan_bt));
        Intent scan = shadowOf(welcome).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        AppTestSupport.tap(welcome.findViewById(R.id.inputlogin_bt));
        Intent manual = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), manual.getComponent().getClassName());
        // hasExtra tells a missing flag from one set to false. The read below defaults to true, so
        // an absent flag would fail that check as well.
        assertTrue(manual.hasExtra("isAutoLogin"));
        assertFalse(manual.getBooleanExtra("isAutoLogin", true));
    }

    @Test
    public void aWelcomeScreenRebuiltOnRotationLeavesOnlyTheNewOneInTheAppsScreens() {
        ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        LoadingActivity before = controller.get();
        // recreate destroys the first instance and builds a new one, as a configuration change
        // does. The process's list must then hold only the new instance, not the old one.
        controller.recreate();

        List<Object> screens = ApplicationProcessFactory.getIApplicationProcess().getActivityObject();
        assertFalse(screens.contains(before));
        assertTrue(screens.contains(controller.get()));
    }
}
