package com.zalbera.webaischool.logic.common.nets.http;

/**
 * @ClassName: IHttpUploadResumeCallable
 * @Description: 断点上传文件回调
 */
public interface IHttpUploadResumeCallable extends IHttpUploadCallable {
	/**
	 * 文件大小切换回调
	 * @param proportion
	 */
	public void onSizeChange(double proportion);
}
