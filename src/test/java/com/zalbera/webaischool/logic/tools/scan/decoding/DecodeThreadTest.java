/*
 * Checks the scan decoder's failure path: a plain preview frame with no code in it, passed through
 * the camera's preview callback, makes DecodeThread send decode_failed to its result handler.
 * setUp opens the camera driver on a surface, starts the preview, and then starts the decode
 * thread. tearDown sends the thread quit, waits up to 5000 ms for it to end, and only then stops
 * the preview and closes the driver. It runs with a plain Application, so the app's own startup is
 * not involved.
 */
package com.zalbera.webaischool.logic.tools.scan.decoding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.zalbera.webaischool.AppTestSupport;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.tools.scan.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A preview frame without a code, handed to the camera's callback, comes back from the decode thread as a failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DecodeThreadTest {

    private CameraManager manager;
    private DecodeThread decodeThread;
    /**
     * Results posted to the main-looper handler; scan expects exactly one.
     */
    private final List<Message> results = new ArrayList<Message>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraManager.init(app);
        manager = CameraManager.get();
        manager.openDriver(new SurfaceView(app).getHolder());
        manager.startPreview();
        Handler resultHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message, because the original is recycled once
                // handleMessage returns and its fields would no longer hold.
                results.add(Message.obtain(msg));
            }
        };
        decodeThread = new DecodeThread(resultHandler, null, null);
        decodeThread.start();
    }

    @After
    public void tearDown() throws Exception {
        // The quit message goes to the decode thread's own handler. join waits at most 5000 ms
        // before the camera is released.
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        decodeThread.join(5000);
        manager.stopPreview();
        manager.closeDriver();
    }

    @Test
    public void frameWithoutCodeFails() throws Exception {
        assertEquals(R.id.decode_failed, scan().what);
    }

    /** Requests a frame and hands the camera a white NV21 frame. */
    private Message scan() throws Exception {
        manager.requestPreviewFrame(decodeThread.getHandler());
        // The camera field is read by reflection to reach its Robolectric shadow, which can invoke
        // the registered preview callback.
        Camera camera = ReflectionHelpers.getField(manager, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by interleaved chroma at half that size. For
        // example, a 640x480 preview needs 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        // The luma plane is set to 255 and the chroma left at 128, giving a uniform white frame
        // with nothing to decode.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);

        AppTestSupport.idleUntil(() -> !results.isEmpty(), 10000);
        // The one requested frame must give exactly one answer, not several.
        assertEquals(1, results.size());
        return results.get(0);
    }
}
