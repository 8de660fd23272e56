/*
 * Base listener that drags a view: on ACTION_DOWN it stores the raw pointer position and asks the
 * subclass for the view's start position, and on each ACTION_MOVE it passes that start plus the
 * raw-pointer offset to refreshView. For example, start (100, 200), down at (50, 50) and move to
 * (80, 40) give refreshView(130, 190).
 */
package com.zalbera.webaischool.ui.listener;

import android.view.MotionEvent;
import android.view.View;

import com.zalbera.service.log.Logger;

/**
 * View绑定监听器，实现拖动功能
 * 
 * 
 */
public abstract class MoveTouchListener implements View.OnTouchListener {

	public static final String TAG = "MoveTouchListener";
	private float[] downPosition = null;
	private int[] viewPosition = new int[2];

	public MoveTouchListener() {
		downPosition = new float[] {0.0f, 0.0f};
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Logger.i(TAG, "OnTouchListener event.getAction() =  "
				+ event.getAction(), false);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPosition[0] = event.getRawX();
			downPosition[1] = event.getRawY();
			getLocationBeforeMove(viewPosition);
			break;
		case MotionEvent.ACTION_MOVE:
			int xChanged = (int) (event.getRawX() - downPosition[0]);
			int yChanged = (int) (event.getRawY() - downPosition[1]);
			refreshView(viewPosition[0] + xChanged, viewPosition[1] + yChanged);
			break;
		}

		// Returning true for every action consumes the gesture, so the view's own touch handling
		// and click listeners do not run.
		return true;
	}

	/**
	 * 刷新View位置
	 * @param x
	 * @param y
	 */
	public abstract void refreshView(int x, int y);

	/**
	 * 获取View移动前的原位置
	 * @param location
	 */
	public abstract void getLocationBeforeMove(int[] location);
}
