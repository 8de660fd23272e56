/*
 * Gates clicks through the shared ClickEffectUtil: when isSmoothClick accepts lockTime, the view's
 * animation plays and onClickAvoidForce runs; otherwise a slow-down dialog is shown instead.
 */
package com.zalbera.webaischool.ui.listener;

import android.view.View;

/**
 * 自定义View点击监听器，避免强制点击，带点击效果
 * 
 * 
 */
public abstract class OnClickAvoidForceListener implements View.OnClickListener {

	private long lockTime = -1;

	/**
	 * Also resets the shared last-click time to 0 before the next check.
	 */
	public void setLockTime(long lockTime) {
		this.lockTime = lockTime;
		ClickEffectUtil.getInstance().setLastOnClickTime(0);
	}

	@Override
	public void onClick(View view) {

		ClickEffectUtil clickEffectUtil = ClickEffectUtil.getInstance();
		if (clickEffectUtil.isSmoothClick(lockTime)) {
			clickEffectUtil.playAnimation(view);
			onClickAvoidForce(view);
		} else {
			ClickEffectUtil.getInstance().slowDownDialog(view.getContext());
		}
	}

	public abstract void onClickAvoidForce(View view);
}
