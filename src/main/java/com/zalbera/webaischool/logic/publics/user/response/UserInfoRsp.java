/*
 * Response that wraps one UserInfo beside the server result. Unlike LoginRsp, its userInfo carries
 * no FieldValueNotNull mark. toString prints both parts.
 */
package com.zalbera.webaischool.logic.publics.user.response;

import com.zalbera.aischool.service.entity.BaseResponse;
import com.zalbera.webaischool.logic.publics.user.vo.UserInfo;

/**
 * 获取用户信息的响应。
 */
public class UserInfoRsp extends BaseResponse<UserInfoRsp> {

	private static final long serialVersionUID = 1L;

	private UserInfo userInfo;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public String toString() {
		return "UserInfoRsp [serverResult=" + getServerResult() + ", userInfo=" + userInfo + "]";
	}
}
