/*
 * Scales sizes designed for a 720 by 1232 reference screen to the actual display, through one
 * lazily created shared instance. The first getInstance reads the display's pixel size into
 * displayMetricsWidth, displayMetricsHeight and the screensize array; resetUiutils reads them
 * again. The getWidth and getHeight overloads that take a value multiply it by the ratio of actual
 * size to reference size, and the int versions round the result. getSystemBarHeight reads an
 * internal dimension by reflection and falls back to 48 pixels.
 */
package com.zalbera.webaischool.ui.common.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zalbera.service.log.Logger;

import java.lang.reflect.Field;

public class UIUtils {
	public static final int STANDARD_HEIGHT = 1232;
	public static final int STANDARD_WIDTH = 720;
	private static UIUtils uIUtils;

	private UIUtils(Context context) {
		initData(context);
	}

	/**
	 * 实例屏幕分辨率工具类
	 *
	 * @param context
	 */
	private void initData(Context context) {
		// Fills the fields only while either one is still zero, so the first construction reads
		// the display.
		if (displayMetricsWidth == 0 || displayMetricsHeight == 0) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			Logger.i("TAG", "PINGMU jar WIDTH=" + displayMetrics.widthPixels + "///HEIGHT = " + displayMetrics.heightPixels, false);

			int xstatusbarHeith = getSystemBarHeight(context);
			displayMetricsWidth = displayMetrics.widthPixels;
			displayMetricsHeight = displayMetrics.heightPixels;
			// screensize already exists here because field initializers run before the constructor
			// body, even though the field is declared at the end of the class.
			screensize[0] = (int) displayMetricsWidth;
			screensize[1] = (int) displayMetricsHeight;
		}
	}

	/**
	 * 重新读取屏幕分辨率
	 *
	 * @param context
	 */
	public void resetUiutils(Context context) {

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		Logger.i("TAG", "PINGMU jar WIDTH=" + displayMetrics.widthPixels + "///HEIGHT = " + displayMetrics.heightPixels, false);
		int xstatusbarHeith = getSystemBarHeight(context);
		// Both branches store the values as reported, so width and height follow the current
		// orientation.
		if (displayMetrics.widthPixels > displayMetrics.heightPixels) {// 横向
			displayMetricsWidth = displayMetrics.widthPixels;
			displayMetricsHeight = displayMetrics.heightPixels;

		} else {// 纵向
			displayMetricsHeight = displayMetrics.heightPixels;
			displayMetricsWidth = displayMetrics.widthPixels;
		}

		screensize[0] = (int) displayMetricsWidth;
		screensize[1] = (int) displayMetricsHeight;
	}

	private static final String DIMEN_CLAZZ = "com.android.internal.R$dimen";

	public static int getSystemBarHeight(Context context) {
		return getValue(context, DIMEN_CLAZZ, "system_bar_height", 48);
	}

	// 通过反射读取系统内部的尺寸资源，失败时返回默认值
	private static int getValue(Context context, String attrGroupClass, String attrName, int defVaule) {
		// Loads the internal dimen class, reads the named field as a resource id, and converts it
		// to pixels for this context. Any exception, such as a missing class or field, falls
		// through to the default.
		try {
			Class<?> clazz = Class.forName(attrGroupClass);
			Object object = clazz.newInstance();
			Field field = clazz.getField(attrName);
			int x = Integer.parseInt(field.get(object).toString());
			return context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {

		}
		return defVaule;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. The first caller's
	 * context sets the stored metrics until resetUiutils is called.
	 */
	public static synchronized UIUtils getInstance(Context context) {
		if (uIUtils == null) {
			uIUtils = new UIUtils(context);
		}
		return uIUtils;
	}

	// 屏幕分辨率宽
	public float displayMetricsWidth;
	// 屏幕分辨率高
	public float displayMetricsHeight;

	/**
	 * 获取当前屏幕宽度
	 *
	 * @return
	 */
	public int getWidth() {
		return (int) displayMetricsWidth;
	}

	/**
	 * 获取当前屏幕高度
	 *
	 * @return
	 */
	public int getHeight() {
		return (int) displayMetricsHeight;
	}

	/**
	 * 宽适配 根据屏幕分辨率适配
	 *
	 * @param width 需转换的宽度
	 * @return 本屏幕适配该的宽度
	 */
	public float getWidth(float width) {
		// Example: on a screen 1080 pixels wide, 100 becomes 1080 × 100 / 720 = 150.
		return displayMetricsWidth * width / (float) STANDARD_WIDTH;
	}

	/**
	 * 宽适配 根据屏幕分辨率适配
	 *
	 * @param width 需转换的宽度
	 * @return 本屏幕适配该的宽度
	 */
	public int getWidth(int width) {
		// Rounds to the nearest pixel: width 10 gives 15 on a 1080 screen, and 800 × 10 / 720 ≈
		// 11.11, rounded to 11, on an 800 screen.
		return Math.round(width * displayMetricsWidth / (float) STANDARD_WIDTH);
	}

	/**
	 * 高适配 根据屏幕分辨率适配
	 *
	 * @param height 需转换的高度
	 * @return 本屏幕适配该的高度
	 */
	public float getHeight(float height) {
		return displayMetricsHeight * height / (float) STANDARD_HEIGHT;
	}

	/**
	 * 高适配 根据屏幕分辨率适配
	 *
	 * @param height 需转换的高度
	 * @return 本屏幕适配该的高度
	 */
	public int getHeight(int height) {
		// Example: height 100 on a screen 1920 pixels tall gives 1920 × 100 / 1232 ≈ 155.84,
		// rounded to 156.
		return Math.round(height * displayMetricsHeight / (float) STANDARD_HEIGHT);
	}

	/**
	 * 返回当前屏幕的类型，1024 1280 1920
	 *
	 * @return
	 */
	public int getScreenType() {
		// Checks either dimension for an exact match, in the order 1024, 1280, 1920; a screen
		// matching none keeps the default 2. For example, 1080 by 1920 gives 3.
		int type = 2;// 2:1280 1:1024 3:1920
		if (displayMetricsWidth == 1024 || displayMetricsHeight == 1024) {
			type = 1;
		} else if (displayMetricsWidth == 1280 || displayMetricsHeight == 1280) {
			type = 2;
		} else if (displayMetricsWidth == 1920 || displayMetricsHeight == 1920) {
			type = 3;
		}
		return type;
	}

	/**
	 * 获取view的实例
	 *
	 * @param view
	 * @return UIUtils
	 */
	public static UIUtils getInstace(View view) {
		// Both overloads use the view's context only if the shared instance does not exist yet.
		return UIUtils.getInstance(view.getContext());
	}

	/**
	 * 获取view的实例
	 *
	 * @param view
	 * @return UIUtils
	 */
	public static UIUtils getInstace(ViewGroup view) {
		return UIUtils.getInstance(view.getContext());
	}

	private int[] screensize = new int[2];

	public int[] getScreenSize() {
		// Returns the internal array itself, so callers see later updates from resetUiutils, and
		// anything they write to it changes the stored values.
		return screensize;
	}

}
