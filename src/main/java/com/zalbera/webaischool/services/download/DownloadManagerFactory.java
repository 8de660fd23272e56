/*
 * Static entry points that return the download manager and the download task manager, each
 * obtained from SingletonFactory by its implementation class, so callers depend only on the
 * interfaces.
 */
package com.zalbera.webaischool.services.download;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.services.download.interfaces.IDownloadManager;
import com.zalbera.webaischool.services.download.interfaces.IDownloadTaskManager;
import com.zalbera.webaischool.services.download.service.DownloadManagerImpl;
import com.zalbera.webaischool.services.download.service.DownloadTaskManagerImpl;

public class DownloadManagerFactory {
    public static IDownloadManager getDownloadManager() {
        return SingletonFactory.getInstance(DownloadManagerImpl.class);
    }

    public static IDownloadTaskManager getDownloadTaskManager() {
        return SingletonFactory.getInstance(DownloadTaskManagerImpl.class);
    }
}
