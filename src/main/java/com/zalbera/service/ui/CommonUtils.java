/*
 * Small device and network queries: connectivity through ConnectivityManager, the API level from
 * Build, and a fixed listener port.
 */
package com.zalbera.service.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 设备与网络信息。
 */
public final class CommonUtils {

    /**
     * 本应用没有开启侦听端口，请求头 X-Listener-Port 报 "0"（表示无端口）。
     */
    private static final String NO_LISTENER_PORT = "0";

    private CommonUtils() {
    }

    /**
     * @return 有已连接的活动网络时为 true
     */
    public static boolean checkNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline rather than throwing.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network, as in airplane mode, also reads as offline, and isConnected also
        // rules out a network that is still connecting.
        return info != null && info.isConnected();
    }

    /**
     * @return 系统 API 级别
     */
    public static int getAndroidSDK() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * @return 本机侦听端口号（请求头 X-Listener-Port）
     */
    public static String getPortNum(Context context) {
        return NO_LISTENER_PORT;
    }
}
