/*
 * Saves and loads app values as JSON strings in a private SharedPreferences file. Entries are
 * keyed either by SharedPreferencesKeyInfo constants or by free-form strings that must not match
 * those constants' keys. A second private file, "config", is only read, by getPortalValue. Each
 * write serializes with FastJsonUtil.toJson and commits synchronously. Each read passes the stored
 * string to FastJsonUtil.fromJson, and any exception is logged and turned into a null result.
 */
package com.zalbera.webaischool.services.utils.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.json.FastJsonUtil;
import com.zalbera.webaischool.services.app.ApplicationServiceInfo;

import java.io.Serializable;

/**
 * 用来保存增删改查除了业务外的其他值的公共类
 * 
 */
public class SharedPreferencesManager {

	/**
	 * 保存除了业务外的其他值到此key值所对应的文件
	 */
	private final static String STORE_SPACE = "aischool_store_space";
	private final static String APP_CONFIG = "config";
	private final static String TAG = SharedPreferencesManager.class
			.getSimpleName();

	private Context context;
	private SharedPreferences preferences;
	private SharedPreferences configPreferences;

	/**
	 * The application context comes from the ApplicationServiceInfo singleton, so that service
	 * must be usable before the first instance is built. Both preference files are opened once
	 * here.
	 */
	public SharedPreferencesManager() {
		this.context = SingletonFactory
				.getInstance(ApplicationServiceInfo.class)
				.getApplicationContext();
		this.preferences = context.getSharedPreferences(STORE_SPACE,
				Context.MODE_PRIVATE);
		this.configPreferences = context.getSharedPreferences(APP_CONFIG,
				Context.MODE_PRIVATE);
	}

	/**
	 * 清空所有SharedPreferences用到的存储键值
	 */
	public void clearSharePrefValues() {
		// Overwrites each enum key with the serialized empty string instead of removing it. Keys
		// written through the String-keyed setValue are left untouched.
		for (SharedPreferencesKeyInfo info : SharedPreferencesKeyInfo.values()) {
			setValue(info, "");
		}

	}

	/**
	 * 清空所有文件中的值
	 */
	public void clearAll() {
		// Clears only the store file; the config file read by getPortalValue keeps its contents.
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	public void removeValue(SharedPreferencesKeyInfo key) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key.getKey());
		editor.commit();
	}

	/**
	 * 保存sharePreProperties中的属性值
	 * 
	 * @param info
	 * @param value
	 */
	public <T extends Serializable> void setValue(SharedPreferencesKeyInfo info,
			T value) {
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		preferences.edit().putString(info.getKey(), FastJsonUtil.toJson(value))
				.commit();
	}

	/**
	 * 获取一对象
	 * 
	 * @param info
	 * @param clazz
	 * @return
	 */
	public <T extends Serializable> T getValue(SharedPreferencesKeyInfo info,
			Class<T> clazz) {
		T obj = null;
		try {
			String json = preferences.getString(info.getKey(), "");
			obj = FastJsonUtil.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, e.getLocalizedMessage(), e);
		}
		return obj;
	}

	/**
	 * Returns true only when key and value are non-null and the key matches no
	 * SharedPreferencesKeyInfo key. This stops enum-managed entries from being overwritten here;
	 * for example, "color" is rejected and returns false.
	 */
	public <T extends Serializable> boolean setValue(String key, T value) {
		boolean result = false;
		// 先保证保存的key不是已有的
		if (key != null && value != null
				&& SharedPreferencesKeyInfo.getInstance(key) == null) {
			preferences.edit().putString(key, FastJsonUtil.toJson(value))
					.commit();
			result = true;
		}
		return result;
	}

	public <T extends Serializable> T getValue(String key, Class<T> clazz) {
		T obj = null;
		try {
			String json = preferences.getString(key, "");
			obj = FastJsonUtil.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, e.getLocalizedMessage(), e);
		}
		return obj;
	}

	public <T extends Serializable> T getValue(String key, Class<T> clazz,
			String parentId) {
		T obj = null;
		try {
			// When the key is absent, parentId itself becomes the JSON text handed to fromJson.
			String json = preferences.getString(key, parentId);
			obj = FastJsonUtil.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, e.getLocalizedMessage(), e);
		}
		return obj;
	}

	/**
	 * 获取portal 实体
	 * 
	 * @param info
	 * @param clazz
	 * @return
	 */
	public <T extends Serializable> T getPortalValue(
			SharedPreferencesKeyInfo info, Class<T> clazz) {
		T obj = null;
		try {
			// Reads the config file rather than the store file, so nothing written by either
			// setValue method is seen here.
			String json = configPreferences.getString(info.getKey(), "");
			obj = FastJsonUtil.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, e.getLocalizedMessage(), e);
		}
		return obj;
	}
}
