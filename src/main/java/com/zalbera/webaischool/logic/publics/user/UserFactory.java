/*
 * Hands out the IUserManager implementation by asking SingletonFactory for UserManagerImpl by
 * class, so callers never construct it themselves.
 */
package com.zalbera.webaischool.logic.publics.user;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.webaischool.logic.publics.user.interfaces.IUserManager;
import com.zalbera.webaischool.logic.publics.user.manager.UserManagerImpl;

/**
 * 用户工厂类
 */
public class UserFactory {
	/**
	 * 获取用户操作类
	 * 
	 * @return 用户操作类实例
	 */
	public static IUserManager getUserManager() {
		return SingletonFactory.getInstance(UserManagerImpl.class);
	}
}
