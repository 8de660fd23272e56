/*
 * A download task given as a list of TaskItemInfo entries, one per file.
 * DownloadTaskManagerImpl.download rejects a null or empty list and starts each entry as its own
 * download.
 */
package com.zalbera.webaischool.services.download.entity;

import com.zalbera.service.entity.BaseEntity;

import java.util.List;

public class DownloadTaskInfo extends BaseEntity<DownloadTaskInfo> {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;
    private List<TaskItemInfo> taskItemInfoList;

    public List<TaskItemInfo> getTaskItemInfoList() {
        return taskItemInfoList;
    }

    public void setTaskItemInfoList(List<TaskItemInfo> taskItemInfoList) {
        this.taskItemInfoList = taskItemInfoList;
    }

    @Override
    public String toString() {
        return "DownloadTaskInfo [taskItemInfoList=" + taskItemInfoList + "]";
    }
}
