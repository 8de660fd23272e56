/*
 * Callback that receives the UploadInfo result once a speech recording upload finishes.
 */
package com.zalbera.webaischool.logic.tools.fileselect.interfaces;

import com.zalbera.webaischool.logic.common.nets.http.UploadInfo;

public interface IUploadSpeechRecordListener {
	/**
	 * 上传语音文件
	 * @param uploadInfo 上传结果
	 */
	void uploadFinish(UploadInfo uploadInfo);
}
