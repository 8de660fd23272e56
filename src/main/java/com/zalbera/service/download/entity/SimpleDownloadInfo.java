/*
 * Mutable url and file path naming the download to cancel; both stay null until set, and the same
 * object is handed back to ICancelCallable.
 */
package com.zalbera.service.download.entity;

/**
 * 以url和文件路径指定一个下载（用于取消）.
 */
public class SimpleDownloadInfo {

    private String url;
    private String filePath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
