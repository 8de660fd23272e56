/*
 * Callback pair for a user-info request: success delivers a UserInfoRsp, failure delivers a code
 * and error text.
 */
package com.zalbera.webaischool.logic.publics.user.interfaces;

import com.zalbera.webaischool.logic.publics.user.response.UserInfoRsp;

public interface IGetUserInfoRequestListener {
	void onSuccess(UserInfoRsp rsp);

	void onFailed(int code, String errorData);
}
