/*
 * Callback for a server time request: success gets the time text, failure gets the error message.
 */
package com.zalbera.webaischool.logic.tools.updatetime.interfaces;

/**
 * 获取时间监听
 * 
 * 
 */
public interface IGetSystemTimeListener {

	public void onUpdateSuccess(String systemTime);
	
	public void onUpdateFail(String msg);
	
}
