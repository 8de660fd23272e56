/*
 * Robolectric tests that go from the welcome screen's scan button into CaptureActivity and then
 * feed it camera frames holding QR codes. setUp builds both activities from real intents and calls
 * surfaceCreated on each callback of the preview's fake surface holder, after which showCode
 * expects CameraManager to hold a camera. Each test lets the main looper run through
 * AppTestSupport.idleUntil, up to 20 seconds, and then checks views, toasts, the stored platform
 * address or the next started activity. tearDown runs the scanner to destroyed before stopping the
 * fake platform server.
 */
package com.zalbera.webaischool.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.bitmap.BitmapUtilFactory;
import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.publics.appconfig.model.AiSchoolConfigurator;
import com.zalbera.webaischool.logic.tools.scan.camera.CameraManager;
import com.zalbera.webaischool.services.config.propertieConfigInfo;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;
import com.zalbera.webaischool.ui.login.LoadingActivity;
import com.zalbera.webaischool.ui.webviews.SystemWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import platform.PlatformServer;

/** The welcome screen's scan button, a QR login code in front of the camera, and the portal. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CaptureActivityTest {

    private PlatformServer server;
    private ActivityController<LoadingActivity> welcome;
    private ActivityController<CaptureActivity> scanner;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startApp();
        AppTestSupport.markGuideSeen();
        server = AppTestSupport.startPlatform();
        // Each media source gets info with a 250 ms duration and no preparation delay, since
        // Robolectric's player shadow rejects a data source it has no info for.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(250, 0));
        welcome = Robolectric.buildActivity(LoadingActivity.class).setup();
        AppTestSupport.tap(welcome.get().findViewById(R.id.scan_bt));
        // The tap has to start CaptureActivity, and the scanner is then built from that same
        // intent so it receives whatever the welcome screen put into it.
        Intent scan = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup();
        SurfaceView preview = scanner.get().findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @After
    public void tearDown() {
        scanner.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void loginCodeShowsTheUserAndItsButtonOpensThePortal() throws Exception {
        CaptureActivity activity = scanner.get();
        // The screen keeps the portrait download's id only after the download has started, and takes no
        // success before it: the portrait comes once the name is shown, as over a network.
        server.holdPortraits(true);
        // The code is a platform URL whose c parameter holds five comma-separated fields, with the
        // fake server's base URL last.
        showCode(server.getBaseUrl() + "/qr?c=info,alice,alice123,S01," + server.getBaseUrl());

        TextView name = activity.findViewById(R.id.scan_name);
        assertTrue(AppTestSupport.idleUntil(() -> name.getText().toString().startsWith("Alice Chen"), 20000));
        server.holdPortraits(false);
        View loginBt = activity.findViewById(R.id.scan_login_bt);
        assertTrue(AppTestSupport.idleUntil(() -> loginBt.getVisibility() == View.VISIBLE, 20000));
        assertEquals("Zalbera Demo Primary School",
                ((TextView) activity.findViewById(R.id.scan_school_info)).getText().toString());
        // By the time the user is shown, the platform address carried in the code has been written
        // into AiSchoolConfigurator.
        assertEquals(server.getBaseUrl(), SingletonFactory.getInstance(AiSchoolConfigurator.class)
                .getValue(propertieConfigInfo.platformIP));
        ImageView portrait = activity.findViewById(R.id.scan_portrait);
        String portraitFile = InternalStorageFileDirectory.portail.getValue() + "portrait.jpg";
        // The portrait must be the very Bitmap object cached in memory under the saved file's
        // path, not just an equal image.
        assertTrue(AppTestSupport.idleUntil(() -> portrait.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) portrait.getDrawable()).getBitmap()
                        == BitmapUtilFactory.getInstance().getBitmapFromMemCache(portraitFile), 20000));
        // A saved file with the stub PNG's byte length shows the download was written out whole.
        assertEquals(new File("stubs/platform/portrait.png").length(),
                new File(portraitFile).length());

        AppTestSupport.tap(loginBt);
        // Tapping login finishes the scanner and starts SystemWebView on a URL under the
        // platform's /portal/ path, and the welcome screen underneath is finishing too.
        assertTrue(AppTestSupport.idleUntil(activity::isFinishing, 20000));
        Intent portal = shadowOf(activity).getNextStartedActivity();
        assertEquals(SystemWebView.class.getName(), portal.getComponent().getClassName());
        assertTrue(portal.getStringExtra("URL"), portal.getStringExtra("URL").startsWith(server.getBaseUrl() + "/portal/"));
        assertTrue(welcome.get().isFinishing());
    }

    @Test
    public void otherCodeIsIgnoredAndAfterTwoSecondsAWrongPasswordShowsTheServersMessage() throws Exception {
        Vibrator vibrator = (Vibrator) scanner.get().getSystemService(Context.VIBRATOR_SERVICE);
        // Six fields and no URL around them: the scan is answered with a vibration, yet the stored
        // platform address stays empty, so the code was not acted on.
        showCode("info,alice,alice123,S01," + server.getBaseUrl() + ",more");
        assertTrue(AppTestSupport.idleUntil(() -> shadowOf(vibrator).getMilliseconds() > 0, 20000));
        assertEquals("", SingletonFactory.getInstance(AiSchoolConfigurator.class).getValue(propertieConfigInfo.platformIP));

        // Moves the main looper clock two seconds on before the next frame; going by the test's
        // name, a new code is only taken after this pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        showCode("info,alice,wrong,S01," + server.getBaseUrl());

        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 20000));
        // The toast carries a custom view whose ListView lists messages; its first item is the
        // server's text for the rejected password.
        ListView shown = ShadowToast.getLatestToast().getView().findViewById(R.id.list);
        assertEquals("no such user or wrong password", shown.getAdapter().getItem(0));
        // The platform address is stored even though login failed, while the name field stays
        // empty.
        assertEquals(server.getBaseUrl(), SingletonFactory.getInstance(AiSchoolConfigurator.class)
                .getValue(propertieConfigInfo.platformIP));
        assertEquals("", ((TextView) scanner.get().findViewById(R.id.scan_name)).getText().toString());
    }

    @Test
    public void aLoginCodeWhosePlatformFailsShowsTheError() throws Exception {
        // The code's platform address answers nothing but "no such path".
        showCode("info,alice,alice123,S01," + server.getBaseUrl() + "/none");

        assertTrue(AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 20000));
        ListView shown = ShadowToast.getLatestToast().getView().findViewById(R.id.list);
        // Unlike a wrong password, a failing address shows the app's own network-response error
        // string rather than text from the server.
        assertEquals(scanner.get().getString(R.string.common_net_response_error), shown.getAdapter().getItem(0));
        assertEquals("", ((TextView) scanner.get().findViewById(R.id.scan_name)).getText().toString());
    }

    /** Hands the camera's preview callback an NV21 frame with the code drawn inside the scan frame. */
    private void showCode(String text) throws Exception {
        CameraManager manager = CameraManager.get();
        // Reads CameraManager's private camera field by reflection so its shadow can deliver
        // frames; null here means no camera was opened.
        Camera camera = ReflectionHelpers.getField(manager, "camera");
        assertNotNull(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is a full-size luma plane followed by interleaved chroma at quarter
        // resolution, width*height*3/2 bytes: a 640x480 preview gives 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 128, neutral chroma, and the luma plane is then overwritten with
        // 255, giving a plain white image.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        Rect rect = manager.getFramingRectInPreview();
        // The shorter side of the framing rectangle keeps the square code inside it; ZXing's
        // encoder pads the code with a white quiet zone within that square.
        int side = Math.min(rect.width(), rect.height());
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Dark modules set luma to 0 at row rect.top + y, column rect.left + x: with
                    // rect.left 100, rect.top 50 and width 640, module pixel (0, 0) lands at 50 *
                    // 640 + 100 = 32100. Chroma is left as is.
                    frame[(rect.top + y) * size.width + rect.left + x] = 0;
                }
            }
        }
        // Hands the frame to the preview callback the screen registered on the shadow camera, as
        // if the camera had produced it.
        shadowOf(camera).invokePreviewCallback(frame);
    }
}
