package com.zalbera.webaischool.logic.tools.scan.decoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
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

/** A preview frame handed to the camera's callback travels to the decode thread and back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DecodeThreadTest {

    private static final String LOGIN_CODE = "http://127.0.0.1/s?c=info,tom,pw,7,http://127.0.0.1:8080";

    private CameraManager manager;
    private DecodeThread decodeThread;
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
                results.add(Message.obtain(msg));
            }
        };
        decodeThread = new DecodeThread(resultHandler, null, null);
        decodeThread.start();
    }

    @After
    public void tearDown() throws Exception {
        Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
        decodeThread.join(5000);
        manager.stopPreview();
        manager.closeDriver();
    }

    @Test
    public void qrCodeInsideTheScanFrameIsDecoded() throws Exception {
        Message result = scan(true);

        assertEquals(R.id.decode_succeeded, result.what);
        assertEquals(LOGIN_CODE, ((Result) result.obj).getText());
        Bitmap barcode = result.getData().getParcelable(DecodeHandler.BARCODE_BITMAP);
        assertNotNull(barcode);
    }

    @Test
    public void frameWithoutCodeFails() throws Exception {
        assertEquals(R.id.decode_failed, scan(false).what);
    }

    /** Requests a frame, hands the camera a white NV21 frame (with the code in the scan frame). */
    private Message scan(boolean withCode) throws Exception {
        manager.requestPreviewFrame(decodeThread.getHandler());
        Camera camera = ReflectionHelpers.getField(manager, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        Rect rect = manager.getFramingRectInPreview();
        assertTrue(rect.right <= size.width && rect.bottom <= size.height);
        if (withCode) {
            int side = Math.min(rect.width(), rect.height());
            BitMatrix code = new QRCodeWriter().encode(LOGIN_CODE, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        frame[(rect.top + y) * size.width + rect.left + x] = 0;
                    }
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);

        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, results.size());
        return results.get(0);
    }
}
