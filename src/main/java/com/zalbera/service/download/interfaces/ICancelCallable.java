package com.zalbera.service.download.interfaces;

import com.zalbera.service.download.entity.SimpleDownloadInfo;

/**
 * 取消下载的结果回调.
 */
public interface ICancelCallable {

    /**
     * 下载已停止（或本来就没有在下载）.
     */
    void onSuccess(SimpleDownloadInfo simpleDownloadInfo);

    /**
     * 取消失败，例如该下载已在取消中.
     */
    void onFailed(SimpleDownloadInfo simpleDownloadInfo, int errorCode, String errorMsg);
}
