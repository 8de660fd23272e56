package com.zalbera.webaischool.logic.publics.licensemanager.interfaces;

/**
 * 测评引擎初始化监听
 */
public interface IInitEngineListener {
	/**
	 * 初始化完成
	 */
	void onSucess();
}
