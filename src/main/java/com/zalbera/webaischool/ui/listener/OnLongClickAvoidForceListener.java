/*
 * Same ClickEffectUtil gate for long presses on a single view, forwarding accepted presses to
 * onLongClickAvoidForce after the animation.
 */
package com.zalbera.webaischool.ui.listener;

import android.view.View;

/**
 * 避免强制点击
 * 
 * 
 */
public abstract class OnLongClickAvoidForceListener implements
		View.OnLongClickListener {

	private long lockTime = -1;

	public void setLockTime(long lockTime) {
		this.lockTime = lockTime;
	}

	@Override
	public boolean onLongClick(View view) {
		ClickEffectUtil clickEffectUtil = ClickEffectUtil.getInstance();
		if (clickEffectUtil.isSmoothClick(lockTime)) {
			clickEffectUtil.playAnimation(view);
			onLongClickAvoidForce(view);
		} else {
			ClickEffectUtil.getInstance().slowDownDialog(view.getContext());
		}

		// Consumed in both cases, so the view's click does not also fire after a long press.
		return true;
	}

	public abstract void onLongClickAvoidForce(View view);
}
