/*
 * Reports only success or failure of a config update, with no detail.
 */
package com.zalbera.webaischool.logic.publics.login.interfaces;

/* 
 *获取配置更新的结果 
 */
public interface IUpdataConfigListener {
	void onSuccess();
	
	void onFailed();
}
