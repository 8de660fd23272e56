/*
 * Applies the ClickEffectUtil gate to long presses on adapter items: an accepted press plays the
 * animation and calls onItemLongClickAvoidForce, and a rejected one shows the slow-down dialog.
 */
package com.zalbera.webaischool.ui.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * 避免强制点击
 * 
 * 
 */
public abstract class OnItemLongClickAvoidForceListener implements
		AdapterView.OnItemLongClickListener {

	private long lockTime = -1;

	/**
	 * Unlike OnClickAvoidForceListener, this does not reset the shared last-click time.
	 */
	public void setLockTime(long lockTime) {
		this.lockTime = lockTime;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2,
			long arg3) {
		ClickEffectUtil clickEffectUtil = ClickEffectUtil.getInstance();
		if (clickEffectUtil.isSmoothClick(lockTime)) {
			clickEffectUtil.playAnimation(view);
			onItemLongClickAvoidForce(arg0, view, arg2, arg3);
		} else {
			ClickEffectUtil.getInstance().slowDownDialog(view.getContext());
		}

		// Returns true either way, so a rejected press is consumed too and no item click follows.
		return true;
	}

	public abstract void onItemLongClickAvoidForce(AdapterView<?> arg0,
			View view, int arg2, long arg3);

}
