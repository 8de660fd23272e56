/*
 * Callback for a batch cancel, reporting success or the download IDs that failed.
 */
package com.zalbera.webaischool.services.download.callable;

import java.util.List;

public interface IBatchRemoveDownloadCallable {
    /**
     * 批量取消下载成功
     */
    void onSuccess();

    /**
     * 批量取消下载失败的downloadId
     *
     * @param downloadIds 下载失败ID列表
     */
    void onFailed(List<Integer> downloadIds);
}
