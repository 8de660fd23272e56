/*
 * Holds one download's DownloadInfo together with its speed and completed percentage, so a single
 * object carries both the stored record and live progress. It is a plain holder: the values are
 * set once through the full constructor or one at a time through the setters.
 */
package com.zalbera.webaischool.services.download.entity;

/**
 * 文件下载扩展信息
 */
public class DownloadExtendInfo {
    private DownloadInfo downloadInfo; // 下载信息
    private long downloadSpeed; // 下载速度
    private double downloadpercent; // 下载百分比

    /**
     * The no-argument constructor leaves downloadInfo null and both numbers at zero until the
     * setters fill them.
     */
    public DownloadExtendInfo() {

    }

    public DownloadExtendInfo(DownloadInfo downloadInfo, long downloadSpeed, double downloadpercent) {
        this.downloadInfo = downloadInfo;
        this.downloadSpeed = downloadSpeed;
        this.downloadpercent = downloadpercent;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public double getDownloadpercent() {
        return downloadpercent;
    }

    public void setDownloadpercent(double downloadpercent) {
        this.downloadpercent = downloadpercent;
    }
}
