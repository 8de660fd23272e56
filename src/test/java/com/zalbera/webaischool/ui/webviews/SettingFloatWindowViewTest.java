/*
 * Single Robolectric test for the floating settings button: it starts the app and the fake
 * platform, writes the platform's base URL into the config, shows the window over a bare Activity
 * and taps its button, then expects the update dialog. tearDown stops the server only when the
 * test got far enough to start it.
 */
package com.zalbera.webaischool.ui.webviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.ui.login.view.UpdataDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingFloatWindowViewTest {

    private PlatformServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void floatingButtonShowsAndItsClickOffersTheNewerVersion() throws Exception {
        AppTestSupport.startApp();
        server = AppTestSupport.startPlatform();
        AppTestSupport.setConfig(propertieConfigInfo.platformIP.getKey(), server.getBaseUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new SettingFloatWindowView(activity).show();
        // The shadow window manager lists the views added through it in order, so the last one is
        // taken as the floating window that show() just added.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View button = views.get(views.size() - 1).findViewById(R.id.btn_setting);
        AppTestSupport.tap(button);

        // Once the main looper has run, the tap must have led to an UpdataDialog that is showing
        // with its update button visible.
        assertTrue(AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdataDialog, 20000));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.chinesedictation_update_btn).getVisibility());
    }
}
