/*
 * Contract for a file download service: download starts a transfer in the pool chosen by
 * IPoolParameter and reports through IDownloadServiceCallable. getAllDownloading and isDownloading
 * cover both queued and running work. cancel stops a transfer and answers through ICancelCallable,
 * and filters are registered and removed as opaque IDownloadFileFilter objects.
 */
package com.zalbera.service.download.interfaces;

import com.zalbera.service.download.entity.DownloadFileTask;
import com.zalbera.service.download.entity.SimpleDownloadInfo;
import com.zalbera.service.pool.interfaces.IPoolParameter;

import java.util.List;

/**
 * 文件下载服务.
 */
public interface IDownloadService {

    /**
     * 在poolParameter对应的线程池中下载url到filePath，已有的文件内容会续传.
     * @return 下载任务；没有开始下载时返回null（原因通过onDownloadError通知）
     */
    DownloadFileTask download(String url, String filePath, IPoolParameter poolParameter);

    /**
     * @return 正在下载（含排队）的任务副本，不为null
     */
    List<DownloadFileTask> getAllDownloading();

    /**
     * 取消下载，下载停止后回调cancelCallable.
     */
    void cancel(SimpleDownloadInfo simpleDownloadInfo, ICancelCallable cancelCallable);

    void addDownloadFileFilter(IDownloadFileFilter downloadFileFilter);

    void removeDownloadFileFilter(IDownloadFileFilter downloadFileFilter);

    /**
     * 该文件路径是否正在下载（含排队）.
     */
    boolean isDownloading(String filePath);
}
