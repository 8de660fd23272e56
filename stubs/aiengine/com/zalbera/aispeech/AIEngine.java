/*
 * Stand-in for the native speech scoring engine (a vendor JNI library), which can't be had here.
 * It is pure Java and has only the members the app calls. It scores nothing: it hands out engine
 * handles, reports a device id, a version and no scoring modules. The app gets its scores from the
 * server's /Testing call, not from this engine.
 */
package com.zalbera.aispeech;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 测评引擎（替身）。
 */
public final class AIEngine {

	/** aiengine_opt：取引擎版本 */
	public static final int AIENGINE_OPT_GET_VERSION = 1;

	/** aiengine_opt：取引擎已加载的模块 */
	public static final int AIENGINE_OPT_GET_MODULES = 2;

	private static final String VERSION = "stand-in";

	private static final String PREFS_NAME = "aiengine";
	private static final String PREFS_DEVICE_ID = "deviceId";

	private static final Charset ASCII = Charset.forName("US-ASCII");

	private static long nextEngine = 1;

	private AIEngine() {
	}

	/**
	 * 引擎回调。
	 */
	public static interface aiengine_callback {
	}

	/**
	 * 创建引擎。
	 *
	 * @param cfg 引擎配置（JSON）
	 * @param context 应用 Context
	 * @return 引擎句柄；cfg 为 null 时为 0（失败）
	 */
	public static synchronized long aiengine_new(String cfg, Context context) {
		if (cfg == null) {
			return 0;
		}
		return nextEngine++;
	}

	/**
	 * 释放引擎。
	 *
	 * @return 0
	 */
	public static synchronized int aiengine_delete(long engine) {
		return 0;
	}

	/**
	 * 把设备 id（ASCII）写到 buf 的开头，其余字节不变。设备 id 在第一次调用时生成并保存。
	 *
	 * @return 写入的字节数
	 */
	public static synchronized int aiengine_get_device_id(byte[] buf, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String deviceId = prefs.getString(PREFS_DEVICE_ID, null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(PREFS_DEVICE_ID, deviceId).commit();
		}
		return put(deviceId, buf, buf.length);
	}

	/**
	 * 查询引擎信息，结果（ASCII）写到 buf 的开头。不需要已创建的引擎。
	 *
	 * @param opt AIENGINE_OPT_GET_VERSION 或 AIENGINE_OPT_GET_MODULES
	 * @param size buf 可用的字节数
	 * @return 写入的字节数；不认识的 opt 为 0
	 */
	public static int aiengine_opt(long engine, int opt, byte[] buf, int size) {
		switch (opt) {
			case AIENGINE_OPT_GET_VERSION:
				return put(VERSION, buf, size);
			case AIENGINE_OPT_GET_MODULES:
				// 替身不带评分模块
				return put("", buf, size);
			default:
				return 0;
		}
	}

	private static int put(String value, byte[] buf, int size) {
		byte[] bytes = value.getBytes(ASCII);
		int n = Math.min(bytes.length, Math.min(size, buf.length));
		System.arraycopy(bytes, 0, buf, 0, n);
		return n;
	}
}
