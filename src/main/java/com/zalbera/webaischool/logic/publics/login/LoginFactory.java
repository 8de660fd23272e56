/*
 * Returns the ILoginManager implementation as the LoginManagerImpl instance obtained from
 * SingletonFactory.getInstance.
 */
package com.zalbera.webaischool.logic.publics.login;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.logic.publics.login.interfaces.ILoginManager;
import com.zalbera.webaischool.logic.publics.login.manager.LoginManagerImpl;

public class LoginFactory {
	
	public static ILoginManager getLoginManager(){
		return SingletonFactory.getInstance(LoginManagerImpl.class);
	}
}
