/*
 * Runs a small state machine on the main thread. PREVIEW means a frame or focus request is out,
 * SUCCESS means a code was found and scanning waits, and DONE means quit was called. Frame
 * requests are sent to the decode thread's handler, which answers back here. Decoding therefore
 * happens off the main thread while every state change stays on it.
 */
package com.zalbera.webaischool.logic.tools.scan.decoding;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.tools.scan.camera.CameraManager;
import com.zalbera.webaischool.ui.scan.CaptureActivity;

import java.util.Vector;

/**
 * Drives the scan loop of CaptureActivity on the main thread: asks the camera for a frame,
 * has the decode thread read it, asks for the next frame after a failure, and gives a decoded
 * code to the activity. The loop then rests until R.id.restart_preview.
 */
public final class CaptureActivityHandler extends Handler {

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	/**
	 * Starts the decode thread and the preview, and asks for the first frame. The camera must
	 * be open.
	 *
	 * @param decodeFormats formats to look for; null for QR codes alone
	 * @param characterSet character set of the code's text; null to let the reader guess
	 */
	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(this, decodeFormats, characterSet);
		decodeThread.start();
		// Starting in SUCCESS lets the restartPreviewAndDecode call below pass its guard and
		// launch the first round.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.auto_focus) {
			// Focus again and again while scanning.
			if (state == State.PREVIEW) {
				// After a code is found or quit is called, state is no longer PREVIEW, so the
				// focus loop stops here.
				CameraManager.get().requestAutoFocus(this);
			}
		} else if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			// Leaving PREVIEW stops new frame and focus requests until restart_preview arrives.
			state = State.SUCCESS;
			// The activity does not show the code's picture.
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			// Try the next frame.
			state = State.PREVIEW;
			// The frame is routed to the decode thread's handler, not to this one.
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler());
		}
	}

	/**
	 * Stops the preview, ends the decode thread and waits for it, and drops every pending
	 * message, so nothing reaches the activity afterwards.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// DecodeHandler quits its looper on R.id.quit. The join below then waits for the thread to
		// end.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it, and the cleanup below still
			// runs.
			Thread.currentThread().interrupt();
		}
		// This runs after join, so it removes both the messages the decode thread sent before
		// ending and any delayed auto_focus.
		removeCallbacksAndMessages(null);
	}

	/**
	 * Resumes scanning after a decoded code; does nothing while already scanning or after quit.
	 */
	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler());
			CameraManager.get().requestAutoFocus(this);
			activity.drawViewfinder();
		}
	}
}
