/*
 * Describes one file a download task is to fetch: where from, where to, which thread pool type
 * runs it, and an optional priority and size key. toString lists all five for logs.
 */
package com.zalbera.webaischool.services.download.entity;

import com.zalbera.service.entity.BaseEntity;

/**
 * One download item of a DownloadTaskInfo. taskType must parse as an integer (the thread pool
 * type); priority and downloadFileSizeKey may be null.
 */
public class TaskItemInfo extends BaseEntity<TaskItemInfo> {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    private String url; // 下载地址
    private String filePath; // 文件保存路径
    /**
     * A number that is not one of ThreadPoolConstant's types still gets a pool, because
     * ThreadPoolParamter falls back to two threads.
     */
    private String taskType; // 任务类型
    /**
     * Held as the enum here, while DownloadInfo stores its integer, so copying across needs
     * getValue and a check for null.
     */
    private Priority priority; // 优先级
    private String downloadFileSizeKey;

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTaskType() {
        return taskType;
    }

    public Priority getPriority() {
        return priority;
    }

    public String getDownloadFileSizeKey() {
        return downloadFileSizeKey;
    }

    @Override
    public String toString() {
        return "TaskItemInfo [url=" + url + ", filePath=" + filePath + ", taskType=" + taskType
                + ", priority=" + priority + ", downloadFileSizeKey=" + downloadFileSizeKey + "]";
    }
}
