/*
 * Decides whether a tap counts and supplies the effects for either outcome. isSmoothClick both
 * decides and records, so calling it twice for one tap refuses the second call. playAnimation and
 * slowDownDialog are what a listener calls for an accepted or a refused tap.
 */
package com.zalbera.webaischool.ui.listener;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;

/**
 * Shared by the AvoidForce listeners: refuses a tap that follows the last accepted one too
 * closely, and gives an accepted tap a short press effect.
 */
public class ClickEffectUtil {

	private static final String TAG = "ClickEffectUtil";

	/**
	 * Lock time used when a listener sets none (lock time below 0).
	 */
	private static final long DEFAULT_LOCK_TIME = 500L;

	private static final long ANIMATION_DURATION = 100L;

	/**
	 * Wall-clock time of the last accepted tap; 0 when none counts.
	 */
	private long lastOnClickTime = 0;

	public static ClickEffectUtil getInstance() {
		return SingletonFactory.getInstance(ClickEffectUtil.class);
	}

	/**
	 * Setting 0 lets the next tap through at once, since now minus 0 is far above any lock time.
	 */
	public void setLastOnClickTime(long lastOnClickTime) {
		this.lastOnClickTime = lastOnClickTime;
	}

	/**
	 * True, and the tap is recorded, when at least lockTime ms (the default for a value below
	 * 0) have passed since the last accepted tap of any listener.
	 */
	public boolean isSmoothClick(long lockTime) {
		long now = System.currentTimeMillis();
		long lock = lockTime < 0 ? DEFAULT_LOCK_TIME : lockTime;
		// With the default 500 ms, a tap at 1000 after one accepted at 700 gives 300, below 500,
		// so it is refused without moving lastOnClickTime. A tap at 1250 is then accepted.
		if (now - lastOnClickTime < lock) {
			return false;
		}
		// Only accepted taps move the mark, so steady tapping faster than the lock still gets one
		// tap through per lock period.
		lastOnClickTime = now;
		return true;
	}

	/**
	 * Shrinks the view slightly and back.
	 */
	public void playAnimation(View view) {
		ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(ANIMATION_DURATION);
		// One repeat in REVERSE mode plays the shrink and then the return, 200 ms in all, ending
		// at full size.
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}

	/**
	 * Answers a refused tap. The app has no text for it, so it is only logged.
	 */
	public void slowDownDialog(Context context) {
		Logger.i(TAG, "tap refused: too soon after the last one", false);
	}
}
