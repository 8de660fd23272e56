package com.zalbera.webaischool.services.download.interfaces;

import com.zalbera.webaischool.services.download.callable.IDownloadTaskCallable;
import com.zalbera.webaischool.services.download.callable.IRemoveDownloadTaskCallable;
import com.zalbera.webaischool.services.download.entity.DownloadTaskInfo;

/**
 * task 下载任务调度类
 */
public interface IDownloadTaskManager {

    /**
     * 下载文件
     * @param downloadTaskInfo 下载任务
     * @param downloadTaskCallable 下载回调函数
     * @return 返回下载任务ID
     */
    public Integer download(DownloadTaskInfo downloadTaskInfo, IDownloadTaskCallable downloadTaskCallable);

    /**
     * 恢复任务下载
     * @param downloadTaskId 下载任务ID
     * @param downloadTaskCallable 下载回调函数
     */
    public void resume(Integer downloadTaskId, IDownloadTaskCallable downloadTaskCallable);

    /**
     * 重新下载任务信息
     * @param downloadTaskId
     * @param downloadTaskCallable
     */
    public void reDownload(Integer downloadTaskId, IDownloadTaskCallable downloadTaskCallable);

    /**
     * 移除下载任务
     * @param downloadTaskId 下载任务ID
     * @param downloadTaskCallable 移除下载任务的回调函数
     */
    public void remove(Integer downloadTaskId, IRemoveDownloadTaskCallable downloadTaskCallable);

}
