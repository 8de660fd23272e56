package com.zalbera.webaischool.logic.common.nets.http;

/**
 * @Title: IHttpUploadCallable
 * @Description:文件上传后操作回调
 */
public interface IHttpUploadCallable {
	/**
	 * 上传成功后回调接口
	 * 
	 * @param uploadInfo
	 */
	public void onSuccess(UploadInfo uploadInfo);

	/**
	 * 上传失败后回调接口
	 * 
	 * @param httpExceptionCode
	 * @param msg
	 * @param filePath
	 */
	public void onFailed(int httpExceptionCode, String msg, String filePath);
}
