/*
 * A single no-argument callback named for sending the login request after a scan.
 */
package com.zalbera.webaischool.logic.publics.login.interfaces;

public interface IScanResultListener {
	void sendLoginRequest();
}
