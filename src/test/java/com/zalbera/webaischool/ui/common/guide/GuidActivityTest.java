/*
 * Checks the first-start guide. LoadingActivity starts GuidActivity, and its pager has three
 * pages. Two swipes reach the last page, whose end button finishes the guide and stores "true"
 * under the guide's class name in the "my_pref" preferences. A second LoadingActivity then starts
 * nothing. swipeLeft sends a full touch sequence to the pager and drains the main looper so that
 * the page change has happened before the next check.
 */
package com.zalbera.webaischool.ui.common.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.ui.common.ui.UIUtils;
import com.zalbera.webaischool.ui.login.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GuidActivityTest {

    @Test
    public void firstStartShowsGuideWhoseLastPageEndsItForGood() throws Exception {
        AppTestSupport.startApp();
        LoadingActivity welcome = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The guide is built from the very intent that the loading screen started.
        Intent guideIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(GuidActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuidActivity guide = Robolectric.buildActivity(GuidActivity.class, guideIntent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
        assertEquals(3, pager.getAdapter().getCount());
        // The first page's picture is sized for the screen like the rest of the app.
        assertEquals(UIUtils.getInstance(guide).getWidth(500), guide.findViewById(R.id.guide_image1).getLayoutParams().width);
        // Each swipe moves one page, so two take it from page 0 to page 2, the last.
        swipeLeft(pager);
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());

        // true means a click listener handled the tap.
        assertTrue(guide.findViewById(R.id.guide_end_bt).performClick());
        assertTrue(guide.isFinishing());
        assertEquals("true", guide.getSharedPreferences("my_pref", Context.MODE_PRIVATE)
                .getString(GuidActivity.class.getName(), null));

        // With the flag stored, loading starts no guide.
        LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** A finger drawn from right to left across the pager. */
    private static void swipeLeft(ViewPager pager) {
        // Touches stay on the pager's vertical centre.
        float y = pager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The finger goes down at 90 % of the width.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.9f, y, 0));
        // Eight moves, 10 ms apart, each 10 % further left, so the finger ends at 10 % after 80
        // ms.
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    pager.getWidth() * (0.9f - i * 0.1f), y, 0));
        }
        // Lifted at 90 ms after travelling 80 % of the width, well past half a page.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, pager.getWidth() * 0.1f, y, 0));
        // Runs the work the gesture queued on the main looper before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
