package com.zalbera.service.net.http.upload.interfaces;

/**
 * 取消上传的回调。
 *
 * @param <M> 服务器返回对象类型
 */
public interface IUploadCancelCallable<M> {

    /**
     * @param filePath 上传的本地文件路径
     * @param aborted  true：中断了正在发送的请求；false：没有正在发送的请求
     */
    void onCancelUploadFile(String filePath, boolean aborted);
}
