/*
 * Call order matters. First call init once with a context, then get. Next call openDriver on a
 * ready surface and then startPreview. Only after that do requestPreviewFrame and requestAutoFocus
 * take effect; they are ignored unless the camera is open and previewing. Each request puts a
 * handler into a one-slot field, and the camera callback empties that slot after one message, so
 * every frame and every focus result must be asked for again. stopPreview empties both slots
 * early. Screen and preview sizes are worked out on the first openDriver and kept, and both
 * framing rects are built on first use and cached.
 */
package com.zalbera.webaischool.logic.tools.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.zalbera.webaischool.R;
import com.zalbera.webaischool.ui.common.ui.UIUtils;

import java.io.IOException;
import java.util.List;

/**
 * Owns the camera for the scan screen: opens it on the preview surface, runs the preview,
 * hands single preview frames and auto-focus results to a handler, and knows where the scan
 * frame lies on the screen and in the preview image.
 *
 * The scan screen is fixed to portrait, so the preview is turned 90 degrees: its long side,
 * the frame's width, runs down the screen.
 */
public final class CameraManager {

	/**
	 * Delay before an auto_focus message, which asks for the next focus.
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	/**
	 * The scan frame in design units (720 x 1232): a 420-unit square, centred across the screen,
	 * between the top bar and the user information below.
	 */
	private static final int FRAME_SIZE = 420;
	/**
	 * Top edge of the frame in the same design units, measured from the top of the screen.
	 */
	private static final int FRAME_TOP = 200;

	/**
	 * Null until init runs, so get returns null before then.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	/**
	 * True between startPreview and either stopPreview or closeDriver. It stops the preview from
	 * being started or stopped twice and makes requests do nothing while no preview runs.
	 */
	private boolean previewing;

	/**
	 * Screen size in pixels, portrait.
	 */
	private Point screenResolution;

	/**
	 * Preview frame size in pixels, as the camera delivers it (landscape).
	 */
	private Point cameraResolution;

	/**
	 * Both rects are built once and never reset, so they keep the sizes seen on first use.
	 */
	private Rect framingRect;
	private Rect framingRectInPreview;

	/**
	 * Receives the next preview frame as R.id.decode; cleared once it is sent.
	 */
	private Handler previewHandler;

	/**
	 * Receives the next focus result as R.id.auto_focus; cleared once it is sent.
	 */
	private Handler autoFocusHandler;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (previewHandler != null) {
				// arg1 and arg2 are the preview size chosen in openDriver, which the decoder needs
				// to read the flat byte array.
				previewHandler.obtainMessage(R.id.decode, cameraResolution.x, cameraResolution.y, data).sendToTarget();
				// Clearing the slot makes each requestPreviewFrame produce at most one frame
				// message.
				previewHandler = null;
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			if (autoFocusHandler != null) {
				// The result is posted 1.5 seconds late rather than at once. A receiving handler
				// that asks for focus again on each result therefore refocuses at most once every
				// 1.5 seconds.
				autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(R.id.auto_focus, success), AUTO_FOCUS_INTERVAL_MS);
				autoFocusHandler = null;
			}
		}
	};

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Creates the single instance once; later calls keep it.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the back camera, if not open yet, and shows its preview on holder.
	 *
	 * @throws IOException if there is no back camera or the surface cannot take the preview
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// A second call while the camera is open changes nothing, not even the preview surface.
		if (camera != null) {
			return;
		}
		// Camera.open() with no argument opens the first back-facing camera and returns null when
		// there is none.
		camera = Camera.open();
		if (camera == null) {
			throw new IOException("no back-facing camera");
		}
		camera.setPreviewDisplay(holder);
		// Sizes are chosen on the first open only and reused on later opens.
		if (cameraResolution == null) {
			UIUtils uiUtils = UIUtils.getInstance(context);
			screenResolution = new Point(uiUtils.getWidth(), uiUtils.getHeight());
			cameraResolution = findPreviewSize(camera.getParameters().getSupportedPreviewSizes());
		}
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		camera.setParameters(parameters);
		// Turns the on-screen preview to portrait. The frame data stays landscape, and
		// getFramingRectInPreview maps between the two.
		camera.setDisplayOrientation(90);
	}

	/**
	 * Releases the camera; does nothing if it is not open.
	 */
	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// Reset so that startPreview will run again after the next openDriver.
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Stops the preview and drops pending frame and focus requests.
	 */
	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			// With both handlers dropped, a callback still in flight sends nothing.
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	/**
	 * Asks for one preview frame, which arrives at handler as R.id.decode with obj the NV21
	 * data, arg1 the width and arg2 the height.
	 */
	public void requestPreviewFrame(Handler handler) {
		if (camera != null && previewing) {
			previewHandler = handler;
			// A one-shot callback: the camera calls previewCallback for the next frame only.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Starts a focus; R.id.auto_focus reaches handler a moment after it ends.
	 */
	public void requestAutoFocus(Handler handler) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			// The camera calls autoFocusCallback once per autoFocus call.
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * The scan frame in screen pixels, where the viewfinder draws it.
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			UIUtils uiUtils = UIUtils.getInstance(context);
			int size = uiUtils.getWidth(FRAME_SIZE);
			// Centres the square across the screen. For example, with a 720-pixel-wide screen and
			// a size of 420, left = (720 - 420) / 2 = 150.
			int left = (uiUtils.getWidth() - size) / 2;
			int top = uiUtils.getHeight(FRAME_TOP);
			framingRect = new Rect(left, top, left + size, top + size);
		}
		return framingRect;
	}

	/**
	 * The scan frame in preview-frame pixels; null until the camera has been opened. The
	 * preview is turned 90 degrees on screen, so screen rows are frame columns, and the frame's
	 * last row is the screen's left edge.
	 */
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null && cameraResolution != null) {
			Rect rect = getFramingRect();
			// The screen's vertical axis maps to the frame's x axis, and the screen's horizontal
			// axis, reversed, to its y axis. For example, with a 720 x 1280 screen, a 1280 x 720
			// preview and a framing rect of (150, 200, 570, 620), the result is left 200, right
			// 620, top 720 - 570 = 150 and bottom 720 - 150 = 570.
			int left = rect.top * cameraResolution.x / screenResolution.y;
			int right = rect.bottom * cameraResolution.x / screenResolution.y;
			int top = cameraResolution.y - rect.right * cameraResolution.y / screenResolution.x;
			int bottom = cameraResolution.y - rect.left * cameraResolution.y / screenResolution.x;
			framingRectInPreview = new Rect(left, top, right, bottom);
		}
		return framingRectInPreview;
	}

	/**
	 * The supported preview size nearest the screen laid on its side.
	 */
	private Point findPreviewSize(List<Camera.Size> sizes) {
		// Camera sizes are landscape, so the screen's long and short sides are compared with each
		// size's width and height.
		int longSide = Math.max(screenResolution.x, screenResolution.y);
		int shortSide = Math.min(screenResolution.x, screenResolution.y);
		Camera.Size best = sizes.get(0);
		for (Camera.Size size : sizes) {
			// Picks the size with the smallest sum of side differences. For a 720 x 1280 screen,
			// 1280 x 720 scores 0 and beats 1920 x 1080, which scores 640 + 360 = 1000. The strict
			// < keeps the earlier of two equal sizes, and an empty list throws at get(0).
			if (Math.abs(size.width - longSide) + Math.abs(size.height - shortSide)
					< Math.abs(best.width - longSide) + Math.abs(best.height - shortSide)) {
				best = size;
			}
		}
		return new Point(best.width, best.height);
	}
}
