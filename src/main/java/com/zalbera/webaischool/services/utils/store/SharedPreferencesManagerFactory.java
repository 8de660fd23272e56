/*
 * Hands out the SharedPreferencesManager instance held by SingletonFactory.
 */
package com.zalbera.webaischool.services.utils.store;

import com.zalbera.service.base.SingletonFactory;

public class SharedPreferencesManagerFactory {
	public static SharedPreferencesManager getSharedPreferencesManager() {
		return SingletonFactory.getInstance(SharedPreferencesManager.class);
	}
}
