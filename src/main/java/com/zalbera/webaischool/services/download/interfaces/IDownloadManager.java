package com.zalbera.webaischool.services.download.interfaces;

import com.zalbera.service.download.interfaces.IDownloadFileFilter;
import com.zalbera.webaischool.services.download.callable.IDownloadCallable;
import com.zalbera.webaischool.services.download.callable.IReDownloadCallable;
import com.zalbera.webaischool.services.download.callable.IRemoveDownloadCallable;
import com.zalbera.webaischool.services.download.callable.ITaskCancelCallable;
import com.zalbera.webaischool.services.download.entity.DownloadInfo;
import com.zalbera.webaischool.services.download.entity.DownloadMatchInfo;
import com.zalbera.webaischool.services.download.entity.DownloadStopMode;
import com.zalbera.webaischool.services.download.entity.Priority;
import com.zalbera.webaischool.services.download.entity.TaskItemInfo;

import java.util.List;

/**
 * 下载管理
 */
public interface IDownloadManager {

    /**
     * 下载文件
     * @param task 下载信息
     * @return -1：下载任务添加失败；> 0，返回下载任务ID
     */
    public int download(TaskItemInfo task);
    

    /**
     * 下载文件 url和savePath组合成唯一key
     * @param url 下载地址
     * @param savePath 保存路径
     */
    public int download(String url, String savePath, String displayName, String taskType, Priority priority, String downloadFileSizeKey);

    /**
     * 恢复下载项
     * @param downloadId
     * @param priority 下载级别,为NULL，不改变级别
     */
    public void resumeItem(int downloadId,Priority priority);
    
    /**
     * 恢复自动取消下载项
     */
    public void resumeAutoCancelItem();

    /**
     * 根据下载ID删除下载任务
     * @param downloadId 下载ID
     * @param downloadStopMode 下载停止类型 用户手工还是系统自动停止
     */
    public void cancel(int downloadId, ITaskCancelCallable iTaskCancelCallable, DownloadStopMode downloadStopMode);

    /**
     * 重新下载
     * @param downloadId
     * @param iReDownloadCallable 重新下载的回调，如果重新下载成功则成功 ，否则返回失败
     */
    public void reDownload(int downloadId, IReDownloadCallable iReDownloadCallable);

    /**
     * 删除已下载内容
     * @param downloadId
     * @param iRemoveDownloadCallable 删除失败，则返回失败
     */
    public void removeDownload(int downloadId, IRemoveDownloadCallable iRemoveDownloadCallable);

    /**
     * 判断是否已下载
     * @param downloadId 下载ID
     * @return true:已下载 false:未下载
     */
    public boolean isDownloading(int downloadId);

    /**
     * 判断是否已下载
     * @param url 下载地址
     * @param savePath 保存路径
     * @return true:已下载过或者正在下载，但还不满足下载条件 false:未开始下载或者停止下载
     */
    public boolean isDownloading(String url, String savePath);

    /**
     * 查找下载信息
     * @param downloadId 下载ID
     */
    public DownloadInfo findDownloadInfo(int downloadId);

    /**
     * 根据url+savepath查询下载对象
     * @param url
     * @param savePath
     */
    public DownloadInfo findDownloadInfo(String url, String savePath);
    
    /**
     * 根据下载地址查询总下载列表，此url可能对应多条记录，因为url下载，名称不一样
     * @param destIp
     */
    public List<DownloadInfo> findDownloadInfo(String destIp);

    
    /**
     * 查询下载进度百分比
     * @param downloadId
     */
    public DownloadMatchInfo findDownloadMatchInfo(int downloadId);
    
    /**
     * 根据URL查询下载进度
     * @param destIp
     */
    public DownloadMatchInfo findDownloadMatchInfo(String destIp);
    

    /**
     * 添加回调函数
     * @param downloadCallable
     */
    public void addDownloadCallable(IDownloadCallable downloadCallable);

    /**
     * 删除回调函数
     * @param downloadCallable
     */
    public void removeDownloadCallable(IDownloadCallable downloadCallable);

    /**
     * 添加文件过滤器
     * @param downloadFileFilter
     */
    public void addDownloadFileFilter(IDownloadFileFilter downloadFileFilter);

    /**
     * 删除文件过滤器
     * @param downloadFileFilter
     */
    public void removeDownloadFileFilter(IDownloadFileFilter downloadFileFilter);

}
