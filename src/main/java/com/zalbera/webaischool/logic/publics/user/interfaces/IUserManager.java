package com.zalbera.webaischool.logic.publics.user.interfaces;

import android.content.Context;

import com.zalbera.webaischool.logic.publics.login.response.LoginRsp;
import com.zalbera.webaischool.services.download.callable.IDownloadCallable;

/**
 * 用户操作接口。
 *
 */
public interface IUserManager {
	/**
	 * 获取当前用户信息
	 * 
	 * @return 当前用户
	 */
	User getCurrentUser();

	/**
	 * 设置当前用户信息
	 * 
	 * @param user
	 */
	void setCurrentUser(User user);

	/**
	 * 获取用户信息
	 * 
	 * @param context
	 * @param getUserInfoRequestListener
	 */
	void getUserInfo(Context context, IGetUserInfoRequestListener getUserInfoRequestListener);

	/**
	 * 解绑用户信息
	 * 
	 * @param unbindUserInfoRequestListener
	 */
	void unbindUserInfo(IUnbindUserInfoRequestListener unbindUserInfoRequestListener);

	/**
	 * 清除用户的注册信息。
	 */
	void unRegisterUserInfo();

	/**
	 * 判断是否需要下载头像。
	 * 
	 * @param portraitUrl
	 * @param portraitCallable
	 */
	String checkDownloadPortrait(String portraitUrl, IDownloadCallable portraitCallable);

	/**
	 * 保存用户信息
	 * @param rsp
	 * @param username
	 * @param password
	 */
	void saveUserInfo(LoginRsp rsp, String username, String password);

	/**
	 * 登出
	 */
	void loginOut();
}
