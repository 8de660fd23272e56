package com.zalbera.service.net.http.upload.interfaces;

/**
 * 文件上传回调，在上传线程中调用。
 *
 * @param <M> 服务器返回对象类型
 */
public interface IUploadCallable<M> {

    /**
     * @param model    服务器返回的对象
     * @param filePath 上传的本地文件路径
     */
    void onSuccess(M model, String filePath);

    /**
     * @param errorCode ServiceExceptionCode 的值，或非 200 的响应状态码
     * @param msg       错误说明
     * @param filePath  上传的本地文件路径，没有文件时为 ""
     */
    void onFailed(int errorCode, String msg, String filePath);
}
