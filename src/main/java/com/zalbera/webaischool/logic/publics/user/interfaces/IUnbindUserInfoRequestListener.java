package com.zalbera.webaischool.logic.publics.user.interfaces;

/**
 * 解绑当前登录的监听者。
 *
 */
public interface IUnbindUserInfoRequestListener {
	/**
	 * 解绑成功。
	 */
	void onSuccess();
	/**
	 * 解绑失败。
	 */
	void onFailed();
}
