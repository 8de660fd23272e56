/*
 * Wraps item clicks so a subclass's onItemClickAvoidForce runs only for a tap that ClickEffectUtil
 * accepts, after the press animation starts. A refused tap goes to slowDownDialog instead.
 */
package com.zalbera.webaischool.ui.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * 避免强制点击
 * 
 * 
 */
public abstract class OnItemClickAvoidForceListener implements
		AdapterView.OnItemClickListener {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ClickEffectUtil clickEffectUtil = ClickEffectUtil.getInstance();
		// -1: the default lock time, as the other listeners start with.
		if (clickEffectUtil.isSmoothClick(-1)) {
			clickEffectUtil.playAnimation(view);
			onItemClickAvoidForce(parent, view, position, id);
		} else {
			clickEffectUtil.slowDownDialog(view.getContext());
		}
	}

	/**
	 * Subclasses put their click work here, not in onItemClick, or the tap check is bypassed.
	 */
	public abstract void onItemClickAvoidForce(AdapterView<?> parent,
			View view, int position, long id);
}
