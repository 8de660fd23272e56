/*
 * Per-download state handed to IDownloadServiceCallable: url and path are fixed at construction,
 * while status and total length change as the transfer moves on.
 */
package com.zalbera.service.download.entity;

/**
 * 下载服务回调中的下载项：url、文件路径、状态与总长度.
 */
public class DownloadItemInfo {

    private final String url;
    private final String filePath;
    /**
     * Volatile so a status or length written on the download thread is seen by other threads
     * reading the same item; every new item starts as waitting.
     */
    private volatile DownloadStatus status = DownloadStatus.waitting;
    /** 总长度，未知时为-1 */
    private volatile long totalLength = -1;

    public DownloadItemInfo(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }
}
