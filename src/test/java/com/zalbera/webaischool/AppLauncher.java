/*
 * Launches the app's launcher activity under Robolectric, with native graphics on a 360x640dp
 * xhdpi screen, alongside a PlatformServer. It then saves a PNG of the first screen under
 * target/screens and prints every visible non-empty text, plus the activity it started next, if
 * any. AppTestSupport.startApp creates the lazy Application first, and startPlatform points the
 * app's configuration at the server before the activity is built, so the first screen's requests
 * go there.
 */
package com.zalbera.webaischool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbera.webaischool.ui.app.WebAischoolApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import platform.PlatformServer;

/**
 * Starts the app as the home screen would, beside the platform stand-in, and shows its first screen:
 * a screenshot in target/screens/ and the texts on it. Run by name only:
 * {@code mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /**
     * Kept so tearDown can stop it even when launch fails partway. It stays null if startApp threw
     * before the server was started.
     */
    private PlatformServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void launch() throws Exception {
        WebAischoolApplication app = AppTestSupport.startApp();
        server = AppTestSupport.startPlatform();
        System.out.println("Platform stand-in: " + server.getBaseUrl());

        // The launch intent comes from the manifest's MAIN/LAUNCHER entry, and it is null when
        // there is none.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
        }
        // The class named by the intent is loaded by reflection. asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs what creation and resume posted to the main looper, so the screen is drawn in its
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started: " + launcher.getName());

        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, launcher.getSimpleName() + ".png");
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());

        System.out.println("Texts on the screen:");
        printTexts(decor);

        // Reports a screen such as a splash or guide that forwards elsewhere. It is null if
        // nothing was started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("It opened next: " + next.getComponent().getClassName());
        }
    }

    /**
     * Walks the view tree depth-first and prints texts in layout order. A view that is not VISIBLE
     * is skipped together with all of its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
