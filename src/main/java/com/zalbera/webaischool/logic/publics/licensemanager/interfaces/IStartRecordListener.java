package com.zalbera.webaischool.logic.publics.licensemanager.interfaces;

/**
 * 开始录音的监听
 */
public interface IStartRecordListener {
	/**
	 * 录音已开始
	 */
	void onSuccess();

	/**
	 * 录音没有开始
	 */
	void onFailed();
}
