/*
 * Login response that adds the logged-in user's details to the BaseResponse result. The userInfo
 * field carries the FieldValueNotNull mark from the shared plug utilities.
 */
package com.zalbera.webaischool.logic.publics.login.response;

import com.zalbera.aischool.service.entity.BaseResponse;
import com.zalbera.service.utils.plug.FieldValueNotNull;
import com.zalbera.webaischool.logic.publics.user.vo.UserInfo;

/**
 * 登录响应：登录用户的信息。A refused login carries no userInfo, so it reaches onResponseDataError.
 */
public class LoginRsp extends BaseResponse<LoginRsp> {

	private static final long serialVersionUID = 1L;

	@FieldValueNotNull
	private UserInfo userInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public String toString() {
		// userInfo is printed through UserInfo.toString, which leaves out staticPassword.
		return "LoginRsp [serverResult=" + getServerResult() + ", userInfo=" + userInfo + "]";
	}
}
