package com.zalbera.service.net.http.upload.interfaces;

/**
 * 断点续传的回调，另报告已发送的字节数。
 *
 * @param <M> 服务器返回对象类型
 */
public interface IUploadResumeCallable<M> extends IUploadCallable<M> {

    /**
     * @param transferredSize 本次请求体已写出的字节数（含 multipart 的分隔与字段）
     */
    void onSizeChange(long transferredSize);
}
