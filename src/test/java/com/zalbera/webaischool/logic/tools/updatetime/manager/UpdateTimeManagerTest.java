/*
 * Checks getPlantFormTime against the local platform server with the server's clock shifted. With
 * the clock an hour ahead, the answer sets the device clock to the platform time and stores the
 * difference as timeInterval in shared preferences. With no shift, nothing is stored.
 * askPlatformTime does the setup, times the request into requestMillis, and returns the listener's
 * answer as text for the tests to check.
 */
package com.zalbera.webaischool.logic.tools.updatetime.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.utils.date.DateUtil;
import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.logic.tools.updatetime.UpdateTimeFactory;
import com.zalbera.webaischool.logic.tools.updatetime.interfaces.IGetSystemTimeListener;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.services.utils.store.SharedPreferencesKeyInfo;
import com.zalbera.webaischool.services.utils.store.SharedPreferencesManager;
import com.zalbera.webaischool.ui.app.WebAischoolApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpdateTimeManagerTest {

    private PlatformServer server;
    /**
     * Wall-clock duration of the last request, used to widen the lower bound on the stored
     * interval.
     */
    private long requestMillis;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Asks the platform for its time as the app does and returns what the listener heard. */
    private String askPlatformTime(long platformAheadMillis) throws Exception {
        WebAischoolApplication app = AppTestSupport.startApp();
        server = AppTestSupport.startPlatform();
        AppTestSupport.setConfig(propertieConfigInfo.platformIP.getKey(), server.getBaseUrl());
        // The offset makes the server's reported time lead the real time by the given
        // milliseconds.
        server.setClockOffset(platformAheadMillis);
        final String[] heard = new String[1];
        long start = System.currentTimeMillis();
        UpdateTimeFactory.getUpdateTimeManager().getPlantFormTime(app, new IGetSystemTimeListener() {
            @Override
            public void onUpdateSuccess(String systemTime) {
                heard[0] = "time " + systemTime;
            }

            @Override
            public void onUpdateFail(String msg) {
                heard[0] = "failed " + msg;
            }
        });
        assertTrue("no answer", AppTestSupport.idleUntil(() -> heard[0] != null, 20000));
        // Measured from before the call until the answer is seen, so it covers the whole round
        // trip.
        requestMillis = System.currentTimeMillis() - start;
        return heard[0];
    }

    private static String storedInterval() {
        return SingletonFactory.getInstance(SharedPreferencesManager.class)
                .getValue(SharedPreferencesKeyInfo.timeInterval, String.class);
    }

    @Test
    public void platformTimeAnHourAheadIsStoredAsTheInterval() throws Exception {
        String heard = askPlatformTime(3600000L);

        // An answer starting with "time 20" shows a success carrying a date rather than a failure
        // message; the exact value is checked next.
        assertTrue(heard, heard.startsWith("time 20"));
        // The device clock (under Robolectric its SystemClock, never this machine's) was set to the platform's.
        assertEquals(DateUtil.getSimpleDateByParse(heard.substring(5)).getTime(), SystemClock.uptimeMillis());
        // Example: with the 3600000 ms offset and a 300 ms request, the interval must lie between
        // 3600000 - 1000 - 300 = 3598700 and 3600000.
        long interval = Long.parseLong(storedInterval());
        // The platform sends whole seconds, and the device clock went on while the answer travelled.
        assertTrue(interval + " after " + requestMillis + " ms",
                interval <= 3600000L && interval >= 3600000L - 1000 - requestMillis);
    }

    @Test
    public void driftUnderFiveSecondsLeavesTheIntervalAlone() throws Exception {
        String heard = askPlatformTime(0);

        assertTrue(heard, heard.startsWith("time 20"));
        // No stored interval shows the zero offset was not recorded.
        assertNull(storedInterval());
    }
}
