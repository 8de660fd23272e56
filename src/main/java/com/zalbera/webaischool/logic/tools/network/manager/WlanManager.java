/*
 * Looks up the device MAC address. It prefers a value cached in a text file under the macInfo
 * storage directory and falls back to the Wi-Fi service's connection info. A value fetched from
 * Wi-Fi is written back to the cache, so later calls read the file instead of querying the system
 * service.
 */
package com.zalbera.webaischool.logic.tools.network.manager;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.common.io.FileUtils;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.webaischool.logic.tools.network.interfaces.IWifiManager;
import com.zalbera.webaischool.services.utils.filter.sdcardspace.InternalStorageFileDirectory;

import java.io.File;
import java.io.IOException;

/**
 * 无线网络管理器
 *
 */
public class WlanManager implements IWifiManager {

    private WifiManager wifiService = null;

    private static final String TAG = "WlanManager";

    public WlanManager(Context context) {
        // Stays null if the system returns no Wi-Fi service; getMac then returns a cached value if
        // there is one and null otherwise.
        wifiService = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public String getMac() {
        String mac = null;

        File macInfoFilePath = new File(InternalStorageFileDirectory.macInfo.getValue(), MACINFO_FILE_NAME);
        File parentFile = macInfoFilePath.getParentFile();
        // Makes sure the cache directory exists so that the later write has somewhere to go.
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }

		try {
			// A missing or unreadable cache file is only logged; mac stays null and the Wi-Fi
			// lookup runs instead.
			mac = FileUtils.readFileToString(macInfoFilePath);
		} catch (IOException e) {
			Logger.w(TAG, e.getLocalizedMessage(), e);
		}
        // 缓存文件中没有有效值时，从wifi信息中获取并缓存
        if(mac == null || mac.isEmpty() || mac.equals("-1")) {
            if (wifiService != null) {
                WifiInfo wifiInfo = wifiService.getConnectionInfo();
                if (wifiInfo == null) {
                    return null;
                } else {
                    mac = wifiInfo.getMacAddress();
                    // A "-1" from the Wi-Fi info is rejected and never written to the cache.
                    if ("-1".equals(mac)) {
                        return null;
                    } else {
						try {
							// A failed cache write is only logged; the MAC that was just read is
							// still returned.
							FileUtil.saveStringToFile(mac, macInfoFilePath);
						} catch (IOException e) {
							Logger.w(TAG, e.getLocalizedMessage(), e);
						}
                    }
                }
            } else {
                return null;
            }
        }
        return mac;
    }

}
