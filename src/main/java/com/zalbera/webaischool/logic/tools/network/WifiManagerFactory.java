/*
 * Lazily builds one WlanManager and returns it on every later call; the method is synchronized so
 * concurrent first calls create only one, and only the first caller's Context is used.
 */
package com.zalbera.webaischool.logic.tools.network;

import android.content.Context;

import com.zalbera.webaischool.logic.tools.network.interfaces.IWifiManager;
import com.zalbera.webaischool.logic.tools.network.manager.WlanManager;

/**
 * WIFI管理工厂类
 *
 *
 */
public class WifiManagerFactory {

    private static IWifiManager instance = null;

    public synchronized static IWifiManager getWifiManager(Context context) {
        if (instance == null) {
            instance = new WlanManager(context);
        }
        return instance;
    }

}
