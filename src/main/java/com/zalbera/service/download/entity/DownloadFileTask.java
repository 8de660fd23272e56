/*
 * Immutable url and target file path of a download the service accepted; IDownloadService.download
 * returns one, and getAllDownloading lists copies of them.
 */
package com.zalbera.service.download.entity;

/**
 * 已交给下载服务的下载任务.
 */
public class DownloadFileTask {

    private final String url;
    private final String filePath;

    public DownloadFileTask(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }
}
