/*
 * Links a task to its download records, one row each. Setting only taskId on an instance makes an
 * example that finds all of that task's rows.
 */
package com.zalbera.webaischool.services.download.entity;

import com.zalbera.service.entity.BaseEntity;

/**
 * One row per download item of a task: the task id, the download record's id (stored as a
 * String) and that download's status (a DownloadStatus value, also a String). Fields are boxed,
 * so an unset field is left out of a query or update example.
 */
public class DownloadTaskDb extends BaseEntity<DownloadTaskDb> {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    private Integer id;
    private Integer taskId;
    /**
     * Holds the record's Integer id as text, so matching it against DownloadInfo.getId needs
     * String.valueOf or Integer.parseInt.
     */
    private String downloadId;
    private String downloadStatus;

    public Integer getId() {
        return id;
    }

    public Integer getTaskId() {
        return taskId;
    }

    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
