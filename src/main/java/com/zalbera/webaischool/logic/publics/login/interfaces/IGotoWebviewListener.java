/*
 * Two no-argument callbacks that report whether opening a webview succeeded or failed.
 */
package com.zalbera.webaischool.logic.publics.login.interfaces;

public interface IGotoWebviewListener {
	void gotoWebviewSuccess();
	
	void gotoWebviewFailed();
}
