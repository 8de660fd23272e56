/*
 * Contract for the app update flow: check for an update, store the download info, download, then
 * install. It also covers the version lookup and cancelling download callbacks.
 */
package com.zalbera.webaischool.logic.publics.update.interfaces;

import android.content.Context;

public interface IUpdateManager {

    void checkUpdate(Context context,IUpdateCheckListener listener);

    void downloadUpdateFile(Context context,String downloadId,IUpdateDownloadListener listener);
    
    boolean startUpdate(Context context);

    /**
     * Caches the package location, version and size for the next downloadUpdateFile call.
     */
    void setDownLoadInfo(String downloadPath,String downloadVersion,long packageSize);
    
    String getVersionName(Context context);
    
    
    void cancelDownload();
    
}
