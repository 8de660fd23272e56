/*
 * Does the decoding on the decode thread. It crops each frame to where the scan frame lies in the
 * preview and reads it with a MultiFormatReader set up with the hints given at construction. It
 * answers exactly one message to resultHandler per frame, which keeps the scan loop going.
 */
package com.zalbera.webaischool.logic.tools.scan.decoding;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.tools.scan.camera.CameraManager;

import java.util.Hashtable;

/**
 * Runs on the decode thread: decodes each R.id.decode frame within the scan frame and answers
 * decode_succeeded (obj the Result) or decode_failed; R.id.quit ends the thread.
 */
final class DecodeHandler extends Handler {

	private final Handler resultHandler;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(Handler resultHandler, Hashtable<DecodeHintType, Object> hints) {
		this.resultHandler = resultHandler;
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == R.id.quit) {
			// This handler runs on the decode thread, so quitting its looper ends that thread's
			// message loop, and later messages are not handled.
			Looper.myLooper().quit();
		}
	}

	/**
	 * Decodes the part of an NV21 frame under the scan frame; its luminance plane alone is read.
	 */
	private void decode(byte[] data, int width, int height) {
		// Frames only come from an open camera, and openDriver sets the preview size, so this rect
		// exists by the time a frame arrives.
		Rect rect = CameraManager.get().getFramingRectInPreview();
		// Only the luminance bytes inside the crop are read, and the false argument means the
		// image is not flipped horizontally.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				rect.left, rect.top, rect.width(), rect.height(), false);
		Result rawResult = null;
		try {
			rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// no code in this frame
		} finally {
			// reset runs even when decoding fails, so reader state from this frame does not carry
			// into the next. decodeWithState keeps the hints set in the constructor.
			multiFormatReader.reset();
		}
		// Failure is reported as well as success, since the main-thread handler waits for one of
		// the two before asking for another frame.
		if (rawResult != null) {
			Message.obtain(resultHandler, R.id.decode_succeeded, rawResult).sendToTarget();
		} else {
			Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
		}
	}
}
