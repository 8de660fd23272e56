package com.zalbera.webaischool.logic.publics.licensemanager.interfaces;

/**
 * 获取测评引擎序列号的监听
 */
public interface IGetSerialNumberListener {
	/**
	 * @param serial 序列号，没有获取到时为空
	 */
	void onGetSerialNumber(String serial);
}
