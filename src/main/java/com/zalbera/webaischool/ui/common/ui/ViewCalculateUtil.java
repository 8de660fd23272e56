/*
 * Turns design-unit sizes, margins, paddings and text sizes into pixels through UIUtils and writes
 * them to a view. The layout setters share marginParams, which reuses or converts the view's
 * LayoutParams, and the scaling helpers, which leave the special size values alone. Each setter
 * ends with setLayoutParams so the view is laid out again.
 */
package com.zalbera.webaischool.ui.common.ui;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Applies sizes given in design units (720 x 1232, see UIUtils) to views. Widths and left/right
 * values are scaled with UIUtils.getWidth, heights and top/bottom values with UIUtils.getHeight.
 * MATCH_PARENT (-1) and WRAP_CONTENT (-2) pass through unscaled.
 */
public class ViewCalculateUtil {

	private ViewCalculateUtil() {
	}

	/**
	 * 设置宽高和外边距（上、下、左、右），在视图已有的 LayoutParams 上修改。
	 */
	public static void setViewLayoutParam(View view, int width, int height, int topMargin,
			int bottomMargin, int leftMargin, int rightMargin) {
		MarginLayoutParams params = marginParams(view, null);
		applySizeAndMargins(view, params, width, height, topMargin, bottomMargin, leftMargin, rightMargin);
	}

	/**
	 * 同 setViewLayoutParam，用于 FrameLayout 中的视图；没有 LayoutParams 时新建 FrameLayout.LayoutParams。
	 */
	public static void setViewFrameLayoutParam(View view, int width, int height, int topMargin,
			int bottomMargin, int leftMargin, int rightMargin) {
		// The FrameLayout fallback is used only when the view has no params yet, as before it is
		// added to a parent. Params already set, of any type, take precedence over it.
		MarginLayoutParams params = marginParams(view,
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		applySizeAndMargins(view, params, width, height, topMargin, bottomMargin, leftMargin, rightMargin);
	}

	/**
	 * 设置宽高，用于 LinearLayout 中的视图；没有 LayoutParams 时新建 LinearLayout.LayoutParams。
	 */
	public static void setViewLinearLayoutParam(View view, int width, int height) {
		MarginLayoutParams params = marginParams(view,
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		UIUtils uiUtils = UIUtils.getInstance(view.getContext());
		// Only the size is set; any margins already on the view's params stay as they were.
		params.width = scaleWidth(uiUtils, width);
		params.height = scaleHeight(uiUtils, height);
		view.setLayoutParams(params);
	}

	/**
	 * 以像素设置字号，设计字号按屏幕高度缩放。
	 */
	public static void setTextSize(TextView view, int size) {
		// Scaled by height, not width, so text keeps its proportion to screen height.
		// COMPLEX_UNIT_PX stops the system from applying density or font scale a second time.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.getInstance(view.getContext()).getHeight(size));
	}

	/**
	 * 设置内边距（上、下、左、右）。
	 */
	public static void setViewPadding(View view, int topPadding, int bottomPadding, int leftPadding,
			int rightPadding) {
		UIUtils uiUtils = UIUtils.getInstance(view.getContext());
		// setPadding takes left, top, right, bottom, a different order from this method's top,
		// bottom, left, right parameters.
		view.setPadding(uiUtils.getWidth(leftPadding), uiUtils.getHeight(topPadding),
				uiUtils.getWidth(rightPadding), uiUtils.getHeight(bottomPadding));
	}

	/**
	 * The view's own params when they already carry margins, a margin copy of plain params, or
	 * the given fallback (a plain MarginLayoutParams when null) when the view has none.
	 */
	private static MarginLayoutParams marginParams(View view, MarginLayoutParams fallback) {
		LayoutParams params = view.getLayoutParams();
		// Returning the view's own object means the changes land on it directly. The later
		// setLayoutParams call still makes the view lay out again.
		if (params instanceof MarginLayoutParams) {
			return (MarginLayoutParams) params;
		}
		if (params != null) {
			// Copies width and height only, so margins start at 0. On this path
			// setViewLinearLayoutParam leaves them at 0.
			return new MarginLayoutParams(params);
		}
		return fallback != null ? fallback
				: new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	private static void applySizeAndMargins(View view, MarginLayoutParams params, int width, int height,
			int topMargin, int bottomMargin, int leftMargin, int rightMargin) {
		UIUtils uiUtils = UIUtils.getInstance(view.getContext());
		params.width = scaleWidth(uiUtils, width);
		params.height = scaleHeight(uiUtils, height);
		// Margins and padding skip the special-value check, so -1 or -2 here is scaled as a plain
		// number.
		params.topMargin = uiUtils.getHeight(topMargin);
		params.bottomMargin = uiUtils.getHeight(bottomMargin);
		params.leftMargin = uiUtils.getWidth(leftMargin);
		params.rightMargin = uiUtils.getWidth(rightMargin);
		view.setLayoutParams(params);
	}

	private static int scaleWidth(UIUtils uiUtils, int width) {
		// For example, -1 (MATCH_PARENT) is returned as -1, while 360 goes through
		// UIUtils.getWidth. The special values must stay unscaled because the framework reads them
		// as flags, not pixels.
		return isSpecialSize(width) ? width : uiUtils.getWidth(width);
	}

	private static int scaleHeight(UIUtils uiUtils, int height) {
		return isSpecialSize(height) ? height : uiUtils.getHeight(height);
	}

	private static boolean isSpecialSize(int size) {
		return size == LayoutParams.MATCH_PARENT || size == LayoutParams.WRAP_CONTENT;
	}
}
