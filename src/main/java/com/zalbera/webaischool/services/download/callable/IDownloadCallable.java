/*
 * Listener for one download's lifecycle, keyed by download ID: status changes, total length,
 * progress with percent and speed, success, errors with code and message, and record add or
 * removal.
 */
package com.zalbera.webaischool.services.download.callable;

import com.zalbera.service.download.entity.DownloadStatus;

public interface IDownloadCallable {

    void onDownloadStatusChanged(int downloadId, DownloadStatus status);

    void onTotalLengthReceived(int downloadId, long totalLength);

    void onCurrentSizeChanged(int downloadId, double downloadPercent, long speed);

    void onDownloadSuccess(int downloadId);

    void onDownloadError(int downloadId, int errorCode, String errorMessage);

    void onDownloadInfoAdd(int downloadId);

    void onDownloadInfoRemove(int downloadId);
}
