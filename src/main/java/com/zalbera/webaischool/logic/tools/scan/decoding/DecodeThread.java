/*
 * Runs frame decoding on its own thread. run prepares a looper, builds the DecodeHandler from the
 * result handler and the hints, releases the latch and then loops on messages. The constructor
 * fills the hints before start, and getHandler blocks callers until run has made the handler.
 */
package com.zalbera.webaischool.logic.tools.scan.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes preview frames, through a DecodeHandler on its own looper.
 */
final class DecodeThread extends Thread {

	private final Handler resultHandler;
	/**
	 * Filled once in the constructor and handed to DecodeHandler in run, so it must be complete
	 * before the thread starts.
	 */
	private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
	/**
	 * Counted down once in run, after handler is assigned, so getHandler returns the built handler
	 * unless its wait is interrupted.
	 */
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	/**
	 * @param resultHandler receives decode_succeeded and decode_failed
	 * @param decodeFormats formats to look for; null for QR codes alone
	 * @param characterSet character set of the code's text; null to let the reader guess
	 */
	DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.resultHandler = resultHandler;
		// An empty vector is treated like null, so the hints always name at least one format.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
	}

	/**
	 * The decode handler; waits until the thread has made it.
	 */
	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// Keeps the interrupt flag set for the caller; handler may then still be null when
			// returned.
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(resultHandler, hints);
		// Released after the assignment but before loop, because loop does not return while the
		// looper runs.
		handlerInitLatch.countDown();
		Looper.loop();
	}
}
