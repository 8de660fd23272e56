/*
 * Events a download service raises for one DownloadItemInfo on the download thread: status
 * changes, a single total-length notice, progress as a 0-to-1 fraction with bytes per second, and
 * success or an error carrying a ServiceExceptionCode value.
 */
package com.zalbera.service.download.interfaces;

import com.zalbera.service.download.entity.DownloadItemInfo;

/**
 * 下载服务的事件回调，在下载线程中调用.
 */
public interface IDownloadServiceCallable {

    void onDownloadStatusChanged(DownloadItemInfo downloadItemInfo);

    /**
     * 得知文件总长度时调用一次.
     */
    void onTotalLengthReceived(DownloadItemInfo downloadItemInfo);

    /**
     * @param downloadpercent 已下载比例，0到1
     * @param speed 速度，字节/秒
     */
    void onCurrentSizeChanged(DownloadItemInfo downloadItemInfo, double downloadpercent, long speed);

    void onDownloadSuccess(DownloadItemInfo downloadItemInfo);

    /**
     * @param errorCode ServiceExceptionCode的值
     */
    void onDownloadError(DownloadItemInfo downloadItemInfo, int errorCode, String errorMsg);
}
