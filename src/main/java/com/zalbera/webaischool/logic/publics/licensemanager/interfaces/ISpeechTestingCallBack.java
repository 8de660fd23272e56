package com.zalbera.webaischool.logic.publics.licensemanager.interfaces;

import java.io.File;

/**
 * 录音完成后的测评回调
 */
public interface ISpeechTestingCallBack {
	/**
	 * @param result 录音文件
	 */
	void onSuccess(File result);
}
