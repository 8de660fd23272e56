package com.zalbera.webaischool.logic.publics.licensemanager.interfaces;

/**
 * 创建测评引擎的监听
 */
public interface IGetAiSpeechEngineListener {
	/**
	 * 引擎已创建
	 */
	void onSuccess();

	/**
	 * 引擎创建失败
	 */
	void onFailed();
}
