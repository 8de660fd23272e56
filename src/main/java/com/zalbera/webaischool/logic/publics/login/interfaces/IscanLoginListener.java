/*
 * Scan login outcomes: show user info, show the login button, or give an authentication failure
 * text.
 */
package com.zalbera.webaischool.logic.publics.login.interfaces;

public interface IscanLoginListener {
	public void onShowUserInfo();

	public void onShowLoginBt();

	public void onAuthenFailed(String description);
}
