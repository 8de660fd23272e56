/*
 * Carries one stored download between the database and the download code. Status, priority and
 * stop mode are held as their enums' integers, so a reader maps them back itself, as
 * Priority.getInstance does for priority. toString prints every field, including those with no
 * getter, for logs.
 */
package com.zalbera.webaischool.services.download.entity;

import com.zalbera.service.entity.BaseEntity;

/**
 * 下载记录，one row of t_downloadInfo. Field names are the column names. Every field is boxed,
 * so a field left unset is null and is skipped when the object serves as a query or update
 * example.
 */
public class DownloadInfo extends BaseEntity<DownloadInfo> {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    /**
     * Left null, it is skipped in an example, so a lookup by url or file path matches a record
     * whatever its id.
     */
    private Integer id;
    private String url; // 下载地址
    private String filePath; // 文件保存路径
    private String displayName; // 展示名称
    private Integer status; // DownloadStatus value
    private Long totalLen;
    /**
     * Both lengths are boxed and start unset, so reading either as a long while it is null throws
     * NullPointerException.
     */
    private Long currentLen;
    private Long startTime;
    private Long finishTime; // 0 表示未完成
    private String userId;
    private String httpTaskType; // 任务类型
    private Integer priority; // Priority value
    private Integer stopMode; // DownloadStopMode value
    private String downloadMaxSizeKey;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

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

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Takes a DownloadStatus's Integer value, not the enum. Passing null drops status from an
     * update example, so the stored status is left as it was.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getTotalLen() {
        return totalLen;
    }

    public void setTotalLen(Long totalLen) {
        this.totalLen = totalLen;
    }

    public Long getCurrentLen() {
        return currentLen;
    }

    public void setCurrentLen(Long currentLen) {
        this.currentLen = currentLen;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setFinishTime(Long finishTime) {
        this.finishTime = finishTime;
    }

    public String getHttpTaskType() {
        return httpTaskType;
    }

    public void setHttpTaskType(String httpTaskType) {
        this.httpTaskType = httpTaskType;
    }

    public Integer getPriority() {
        return priority;
    }

    /**
     * Expects Priority.getValue(), 0 to 2. Priority.getInstance maps any other stored number to
     * low.
     */
    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getStopMode() {
        return stopMode;
    }

    public void setStopMode(Integer stopMode) {
        this.stopMode = stopMode;
    }

    public void setDownloadMaxSizeKey(String downloadMaxSizeKey) {
        this.downloadMaxSizeKey = downloadMaxSizeKey;
    }

    @Override
    public String toString() {
        // String concatenation prints null for unset fields, so the output also shows which fields
        // an example leaves out.
        return "DownloadInfo [id=" + id + ", url=" + url + ", filePath=" + filePath
                + ", displayName=" + displayName + ", status=" + status + ", totalLen=" + totalLen
                + ", currentLen=" + currentLen + ", startTime=" + startTime + ", finishTime="
                + finishTime + ", userId=" + userId + ", httpTaskType=" + httpTaskType
                + ", priority=" + priority + ", stopMode=" + stopMode + ", downloadMaxSizeKey="
                + downloadMaxSizeKey + "]";
    }
}
