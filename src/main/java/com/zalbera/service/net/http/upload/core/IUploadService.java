package com.zalbera.service.net.http.upload.core;

/**
 * 文件上传服务。
 *
 * @param <M> 服务器返回对象类型
 */
public interface IUploadService<M> {

    /**
     * 取消上传：正在发送时中断请求，否则不再发送。
     *
     * @return 是否已取消
     */
    boolean cancel();
}
