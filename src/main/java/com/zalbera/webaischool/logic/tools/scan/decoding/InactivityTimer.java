/*
 * Keeps one delayed finish task on the main looper. Each onActivity call removes the pending task
 * and posts it again five minutes out, and shutdown removes it so the activity is no longer
 * finished.
 */
package com.zalbera.webaischool.logic.tools.scan.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the activity when nothing has been scanned for five minutes, so an idle scan screen
 * does not keep the camera running.
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	/**
	 * Bound to the main looper, so finish runs on the UI thread whichever thread built the timer.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable finishTask;

	/**
	 * Starts counting at once.
	 */
	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	/**
	 * Starts the count again from now.
	 */
	public void onActivity() {
		// Removing first keeps at most one pending task, so repeated calls move the deadline
		// instead of stacking finishes.
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	/**
	 * Stops counting for good.
	 */
	public void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
