/*
 * Declares MAC address lookup and the name of the file that caches it.
 */
package com.zalbera.webaischool.logic.tools.network.interfaces;

public interface IWifiManager {

    public static final String MACINFO_FILE_NAME = "macInfo.txt";

    /**
     * 获取mac地址
     *
     * @return
     */
    public String getMac();

}
