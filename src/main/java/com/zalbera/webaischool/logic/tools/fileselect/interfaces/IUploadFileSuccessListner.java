package com.zalbera.webaischool.logic.tools.fileselect.interfaces;

import com.zalbera.webaischool.logic.common.nets.http.UploadInfo;

import java.util.List;

/**
 * Receives either the uploaded file list or an error message for an upload.
 */
public interface IUploadFileSuccessListner {
	/**
	 * 成功回调
	 * @param upfileList 上传信息列表
	 */
	void onSuccess(List<UploadInfo> upfileList);
	/**
	 * 失败回调
	 * @param errormsg 错误消息
	 */
	void onUploadFailed(String errormsg);
}
