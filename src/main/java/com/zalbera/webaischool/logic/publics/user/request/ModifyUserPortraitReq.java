/*
 * Request body for the portrait change call: a serializable entity that wraps one
 * ModifyUserPortraitReqItem under the userInfo field, filled by ModifyUserPortraitRequest.send
 * before posting.
 */
package com.zalbera.webaischool.logic.publics.user.request;

import com.zalbera.service.entity.BaseEntity;

/**
 * 修改用户头像 请求 VO
 */
public class ModifyUserPortraitReq extends BaseEntity<ModifyUserPortraitReq> {

    private static final long serialVersionUID = 1L;
    
    private ModifyUserPortraitReqItem userInfo;

	public ModifyUserPortraitReqItem getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(ModifyUserPortraitReqItem userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public String toString() {
		return "ModifyUserPortraitReq [userInfo=" + userInfo + "]";
	}

}
