/*
 * Login screen callbacks: progress tips, switching between the login and main windows, and showing
 * server errors.
 */
package com.zalbera.webaischool.logic.publics.login.interfaces;

public interface ILoginListener {
	public void refreshLoginTip(int stage);

	public void onShowLoginWindow();

	public void onShowMainWindow();

	public void refreshLoginTip(int textId, int trydev);
	
	//登录的时候服务器异常提示
	public void onShowLoginError(int errCode, String errMsg);
}
